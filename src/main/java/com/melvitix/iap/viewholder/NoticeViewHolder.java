/*
 * Bare row holder with no cached views; only this package or subclasses can construct it.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 通知公告
 * 
 */
public class NoticeViewHolder extends RecyclerView.ViewHolder {

	protected NoticeViewHolder(View itemView) {
		super(itemView);
	}
}
