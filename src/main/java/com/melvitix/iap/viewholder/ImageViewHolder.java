/*
 * Row holder with the same lookup as HotProductViewHolder: the iv_hot_pic TouchImageView, cached
 * in the public field hotPic.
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
public class ImageViewHolder extends RecyclerView.ViewHolder {
	public TouchImageView hotPic;

	public ImageViewHolder(View view) {
		super(view);
		hotPic = (TouchImageView) view.findViewById(R.id.iv_hot_pic);
	}
}
