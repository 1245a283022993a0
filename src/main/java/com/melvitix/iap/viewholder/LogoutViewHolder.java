/*
 * Row holder caching the iv_bg ImageView privately, reached through getBackground; being a holder
 * rather than a View, it overrides nothing.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.zyt.mobile.R;

/**
 * 退出登录
 * 
 */
public class LogoutViewHolder extends RecyclerView.ViewHolder {

	private ImageView background;

	public LogoutViewHolder(View view) {
		super(view);

		background = (ImageView) view.findViewById(R.id.iv_bg);

	}

	public ImageView getBackground() {
		return background;
	}
}
