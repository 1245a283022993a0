/*
 * Bare row holder; only this package or subclasses can construct it.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TestViewHolder extends RecyclerView.ViewHolder {

	protected TestViewHolder(View itemView) {
		super(itemView);
	}
}
