/*
 * Row holder caching the load prompt text and progress bar by id in public fields, so binding code
 * can update both without repeated lookups.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zyt.mobile.R;

/**
 * 列表底部样式
 *
 */
public  class FooterViewHolder extends RecyclerView.ViewHolder {

	public  TextView loadPrompt;

	public  ProgressBar progressBar;

	public FooterViewHolder(View view) {
		super(view);
		loadPrompt = (TextView) view.findViewById(R.id.tv_load_prompt);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
	}
}
