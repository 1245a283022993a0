/*
 * Row holder caching a function icon, a title and a subtitle by id in public fields; lookup order
 * does not matter, as each targets a distinct id.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

/**
 * 切换界面样式布局
 * 
 */
public class SettingStyleViewHolder extends RecyclerView.ViewHolder {

	public ImageView funcIcon;
	public TextView title;
	public TextView subTitle;

	public SettingStyleViewHolder(View view) {
		super(view);
		subTitle = (TextView) view.findViewById(R.id.tv_subTitle);
		title = (TextView) view.findViewById(R.id.tv_title);
		funcIcon = (ImageView) view.findViewById(R.id.iv_func);
	}
}
