/*
 * Row holder that caches the ll_container LinearLayout once, in a public field, so binding code
 * skips repeated lookups.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

/**
 * 风格排版
 * 
 */
public class ArticlesViewHolder extends RecyclerView.ViewHolder {

	public LinearLayout container;

	public ArticlesViewHolder(View view) {
		super(view);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
	}
}
