/*
 * Row holder caching the iv_hot_pic TouchImageView in the public field hotPic, looked up once at
 * construction.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.TouchImageView;

/**
 * 图片布局
 * 
 */
public class HotProductViewHolder extends RecyclerView.ViewHolder {
	public TouchImageView hotPic;

	public HotProductViewHolder(View view) {
		super(view);
		hotPic = (TouchImageView) view.findViewById(R.id.iv_hot_pic);
	}
}
