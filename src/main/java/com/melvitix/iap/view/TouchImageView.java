/*
 * Maps a tap on the view to one of several rectangular regions given in source-image pixels, and
 * routes the bean whose region was hit. onTouchEvent hands every touch to the gesture detector
 * built in the constructor. A single tap calls findRegion, which rescales the tap by each bean's
 * image size over the padded content area. The first bean in list order whose region contains the
 * point goes to the router.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melvitix.iap.bean.TouchImageFactorBean;
import com.melvitix.iap.core.RouterControl;

import java.util.ArrayList;

/**
 * 分区可点的图片：每个 TouchImageFactorBean 给出原图尺寸（imgWidth/imgHeight）和一个区域（subImgLeft/Top/Right/Bottom，原图像素）。
 * 点击时把触点按图片显示区域换算成原图坐标，落在哪个区域就路由该区域的数据。
 */
public class TouchImageView extends ImageView {

	/**
	 * Only setData replaces this list, and it never becomes null; an empty list means no tap
	 * matches.
	 */
	private ArrayList<TouchImageFactorBean> data = new ArrayList<TouchImageFactorBean>();
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN makes onTouchEvent return true, so the rest of the gesture
				// reaches this view and onSingleTapUp can fire.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				TouchImageFactorBean hit = findRegion(e.getX(), e.getY());
				if (hit != null) {
					RouterControl.getInstance(getContext()).routeObject(getContext(), hit);
					return true;
				}
				// With no hit, onTouchEvent falls back to ImageView's own handling.
				return false;
			}
		});
	}

	public void setData(ArrayList<TouchImageFactorBean> data) {
		this.data = data == null ? new ArrayList<TouchImageFactorBean>() : data;
	}

	private static float parse(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			// Null, blank or non-numeric values become -1, and findRegion skips a bean whose image
			// size is -1.
			return -1f;
		}
	}

	/** 视图坐标 (x, y) 所在的区域，没有则为 null */
	private TouchImageFactorBean findRegion(float x, float y) {
		// The mapping assumes the drawable is stretched over exactly this padded area; the scale
		// type is not consulted.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return null;
		}
		for (TouchImageFactorBean bean : data) {
			float imgWidth = parse(bean.getImgWidth());
			float imgHeight = parse(bean.getImgHeight());
			if (imgWidth <= 0 || imgHeight <= 0) {
				continue;
			}
			// Example: paddingLeft 10, content width 360, imgWidth 720, tap at x=100 gives
			// (100-10)*720/360 = 180 source pixels.
			float srcX = (x - getPaddingLeft()) * imgWidth / width;
			float srcY = (y - getPaddingTop()) * imgHeight / height;
			// Edges are inclusive, and overlapping regions resolve to the earliest bean in the
			// list.
			if (srcX >= parse(bean.getSubImgLeft()) && srcX <= parse(bean.getSubImgRight())
					&& srcY >= parse(bean.getSubImgTop()) && srcY <= parse(bean.getSubImgBottom())) {
				return bean;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		return handled || super.onTouchEvent(event);
	}
}
