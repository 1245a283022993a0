/*
 * Row holder that looks up a title, a subtitle and a background image by id once and exposes them
 * as public fields for binding code to fill.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

/**
 * 风格排版
 * 
 */
public class ClassificationViewHolder extends RecyclerView.ViewHolder {

	public TextView title;
	public TextView subtitle;
	public ImageView background;

	public ClassificationViewHolder(View view) {
		super(view);
		title = (TextView) view.findViewById(R.id.tv_title);
		subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
		background = (ImageView) view.findViewById(R.id.iv_bg);
	}
}
