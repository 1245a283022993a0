/*
 * Row holder caching the ll_container LinearLayout privately, looked up once and returned by
 * getContainer.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

/**
 * 富文本布局
 * 
 */
public class RichTextViewHolder extends RecyclerView.ViewHolder {

	private LinearLayout container;

	public RichTextViewHolder(View view) {
		super(view);

		container = (LinearLayout) view.findViewById(R.id.ll_container);

	}

	/**
	 * Returns the cached container without a new lookup.
	 */
	public LinearLayout getContainer() {
		return container;
	}
}
