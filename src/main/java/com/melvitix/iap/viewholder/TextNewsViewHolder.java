/*
 * Bare row holder with no cached views; only this package or subclasses can construct it.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 文本区域布局
 * 
 */
public class TextNewsViewHolder extends RecyclerView.ViewHolder {

	protected TextNewsViewHolder(View itemView) {
		super(itemView);
	}
}
