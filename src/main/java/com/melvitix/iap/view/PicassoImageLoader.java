/*
 * Plugs Picasso into the gallery library's ImageLoader interface so that images are decoded from
 * local file paths by Picasso. Every load uses the Bitmap.Config chosen at construction and skips
 * Picasso's memory cache, both when looking up and when storing.
 */
package com.melvitix.iap.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * File: PicassoImageLoader.java

 * Function:  为gallery-final提供Picasso图片加载（不使用内存缓存）
 */
public class PicassoImageLoader implements ImageLoader {

    private Bitmap.Config config;
    /**
     * RGB_565 drops the alpha channel and uses two bytes per pixel instead of four.
     */
    public PicassoImageLoader() {
        this(Bitmap.Config.RGB_565);
    }

    public PicassoImageLoader(Bitmap.Config config) {
        this.config = config;
    }

    @Override
    public void a() {

    }
    @Override
	public void a(Activity activity, String path, GFImageView imageView,
			Drawable defaultDrawable, int witdh, int height) {

        // Calling centerInside after resize keeps the aspect ratio, so a 4000x3000 file asked into
        // 200x200 comes out 200x150.
        Picasso
                .with(activity)
                .load(new File(path))
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .config(config)
                .resize(witdh, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
	}
}
