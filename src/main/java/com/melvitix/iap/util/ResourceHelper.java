/*
 * Small bitmap and resource helpers: looking up a resource id by name, decoding and scaling
 * drawables, and cropping a bitmap to a circle. Only getResourceId needs the lazily created
 * singleton; the other methods are static.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 资源与位图处理
 */
public class ResourceHelper {

	private static ResourceHelper instance;

	public static synchronized ResourceHelper getInstance() {
		if (instance == null) {
			instance = new ResourceHelper();
		}
		return instance;
	}

	/**
	 * 按名称和类型（anim、drawable…）查找应用资源的id，找不到时为0
	 */
	public int getResourceId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * 解码drawable资源
	 */
	public static Bitmap decodeBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 缩放到给定宽高
	 */
	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		// The true flag turns on filtering for smoother scaling.
		return Bitmap.createScaledBitmap(source, width, height, true);
	}

	/**
	 * 取位图中心的正方形，裁成圆形
	 */
	public static Bitmap toCircleBitmap(Bitmap source) {
		// Side of the largest centred square. For example, a 300x200 bitmap gives size 200, left
		// 50 and top 0.
		int size = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is drawn first. SRC_IN then keeps source pixels only where the circle
		// is, so the corners stay transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
