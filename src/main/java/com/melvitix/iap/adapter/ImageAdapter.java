/*
 * Feeds an endless carousel: the pager is told there are Integer.MAX_VALUE pages, and each
 * position maps onto the image list by modulo, so the images repeat in order. The list must not be
 * empty, because the modulo would divide by zero.
 */
package com.melvitix.iap.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
	
	private ArrayList<ImageView> images;

	public ImageAdapter(ArrayList<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// For example, with 3 images, position 7 gives index 1. The check below moves a negative
		// remainder into range.
		int pos = position % images.size();
		if(pos < 0){
			pos = pos + images.size();
		}
		View view = images.get(pos);
		// The same image can come back for another position while it is still attached elsewhere.
		// A View can have only one parent, so it is detached first, or addView would throw.
		ViewParent vp =view.getParent();
		if (vp!=null){
			ViewGroup parent = (ViewGroup)vp;
			parent.removeView(view);
		}
		container.addView(view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		
	}

}
