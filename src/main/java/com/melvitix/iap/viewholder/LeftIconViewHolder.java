/*
 * Row holder caching a title, a subtitle and the iv_pic RecyclableImageView in public fields;
 * RightIconViewHolder performs the same lookups with the same ids, so the two differ only by type.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.RecyclableImageView;

/**
 * 业务品类排版
 * 
 */
public class LeftIconViewHolder extends RecyclerView.ViewHolder {

	public TextView title;
	public TextView subTitle;
	public RecyclableImageView pic;

	public LeftIconViewHolder(View view) {
		super(view);
		title = (TextView) view.findViewById(R.id.tv_title);
		subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
		pic = (RecyclableImageView) view.findViewById(R.id.iv_pic);

	}
}
