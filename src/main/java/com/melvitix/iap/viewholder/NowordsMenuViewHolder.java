/*
 * Row holder caching the dividepart NOScrollGridView in the public field dividePartGrid, looked up
 * once at construction.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.NOScrollGridView;

/**
 * 首页品类布局
 * 
 */
public class NowordsMenuViewHolder extends RecyclerView.ViewHolder {
	public NOScrollGridView dividePartGrid;

	public NowordsMenuViewHolder(View view) {
		super(view);
		dividePartGrid = (NOScrollGridView) view.findViewById(R.id.dividepart);

	}
}
