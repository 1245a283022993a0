/*
 * A Picasso Transformation that passes each loaded bitmap through ResourceHelper.scaleBitmap with
 * the stored size, then through toCircleBitmap.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 图片变换：缩放后转为圆形
 *
 */
public class ImageResizer implements Transformation {

	private Context context;
	private int width;
	private int height;

	public ImageResizer(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String key() {
		return "Circle";
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap temp = ResourceHelper.toCircleBitmap(ResourceHelper.scaleBitmap(source, width, height));
		// Picasso expects transform to recycle the source when it returns a different bitmap.
		source.recycle();
		return temp;
	}
}
