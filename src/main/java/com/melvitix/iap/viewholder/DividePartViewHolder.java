/*
 * Row holder caching the ll_parent LinearLayout privately; binding code reaches it only through
 * getParentLayout.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

/**
 * 业务品类排版
 * 
 */
public class DividePartViewHolder extends RecyclerView.ViewHolder {

	private LinearLayout parentLayout;

	public DividePartViewHolder(View view) {
		super(view);
		parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
	}

	/**
	 * Returns the reference found at construction, without a new lookup.
	 */
	public LinearLayout getParentLayout() {
		return parentLayout;
	}
}
