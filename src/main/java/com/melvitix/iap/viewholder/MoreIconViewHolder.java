/*
 * Row holder for a header row: caches the ll_container layout and tv_title text in public fields,
 * looked up once at construction.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

/**
 * 查看所有详情页面头部样式
 *
 */
public class MoreIconViewHolder extends RecyclerView.ViewHolder {

	public LinearLayout container;

	public TextView title;

	public MoreIconViewHolder(View view) {
		super(view);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		title = (TextView) view.findViewById(R.id.tv_title);
	}
}
