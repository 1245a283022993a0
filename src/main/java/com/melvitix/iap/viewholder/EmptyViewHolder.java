/*
 * Row holder that wraps the given view as is and caches no child views.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 不占界面空间的数据展示布局
 * 
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

	public EmptyViewHolder(View view) {
		super(view);
	}
}
