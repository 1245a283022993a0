/*
 * Picasso Transformation that passes the bitmap to ResourceHelper.toCircleBitmap. When a different
 * bitmap comes back, the source is recycled, as Picasso expects.
 */
package com.melvitix.iap.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 图片变换：裁成圆形
 */
public class CircleTransform implements Transformation {

	private Context context;

	public CircleTransform(Context context) {
		this.context = context;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = ResourceHelper.toCircleBitmap(source);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		// Picasso uses this fixed key when caching transformed images.
		return "CircleTransform";
	}
}
