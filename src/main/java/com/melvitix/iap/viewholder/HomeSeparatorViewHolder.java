/*
 * Bare row holder with no cached views; only this package or subclasses can construct it.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 首页分隔符布局
 * 
 */
public class HomeSeparatorViewHolder extends RecyclerView.ViewHolder {

	protected HomeSeparatorViewHolder(View itemView) {
		super(itemView);
	}
}
