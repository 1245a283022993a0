/*
 * Static drawing helpers: converting dp to pixels, loading a bitmap from the app's assets,
 * building a colored GradientDrawable with separate top and bottom corner radii and a 1px outline,
 * and combining two drawables into a pressed-state selector.
 */
package com.melvitix.framework.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {
	private static int PRIMARY_COLOR = Color.parseColor("#007aff");
	
	private static int dpToPx(Context context, float dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28px.
		return (int) (dp * metrics.density + 0.5f);
	}
	
	public static Bitmap loadAssetBitmap(Context context, String path){
		AssetManager assets = context.getResources().getAssets();
		
		Bitmap bitmap = null;
		
		try {
			// The path is relative to the assets folder; null is returned when it cannot be
			// opened, and decodeStream also yields null for data it cannot decode.
			InputStream inputStream = assets.open(path);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * 创建圆角背景
	 * @param context 上下文
	 * @param color 背景色的颜色值
	 * @param topRadius 圆角半径
	 * @param bottomRadius 圆角半径
	 * @return GradientDrawable
	 */
	public static GradientDrawable createRoundedDrawable(Context context, int color, float topRadius, float bottomRadius){
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		float top = dpToPx(context, topRadius);
		float bottom = dpToPx(context, bottomRadius);
		// Radii come as x/y pairs per corner in the order top-left, top-right, bottom-right,
		// bottom-left.
		drawable.setCornerRadii(new float[]{
				top, top, top, top,
				bottom, bottom, bottom, bottom
		});
		
		drawable.setStroke(1, Color.parseColor("#2E3135"));
		
		return drawable;
	}
	/**
	 * 选择效果辅助方法
	 * @param normal 正常Drawable
	 * @param pressed 按下Drawable
	 * @return StateListDrawable
	 */
	public static StateListDrawable createPressedSelector(Drawable normal, Drawable pressed){
		StateListDrawable drawable = new StateListDrawable();
		Paint paint = new Paint();
		int color = 0x40222222;
		paint.setColor(color);
		
		// StateListDrawable picks the first matching entry, so pressed-and-enabled must come
		// before the plain enabled entry; the empty set last matches disabled views and also shows
		// normal.
		drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
		drawable.addState(new int[]{}, normal);
		
		return drawable;
	}
}
