/*
 * Bare row holder with no cached views; only this package or subclasses can construct it.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 业务品类排版
 * 
 */
public class FunctionSubViewHolder extends RecyclerView.ViewHolder {

	protected FunctionSubViewHolder(View itemView) {
		super(itemView);
	}
}
