/*
 * Row holder that looks up the AdvertisementViewPager with id advertisement once, at construction.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.AdvertisementViewPager;

/**
 * 广告栏
 * 
 */
public class AdvertisementViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Public so binding code reads it directly; null if the layout lacks that id.
	 */
	public AdvertisementViewPager advertisementPager;

	public AdvertisementViewHolder(View view) {
		super(view);
		advertisementPager = (AdvertisementViewPager) view
				.findViewById(R.id.advertisement);

	}

}
