/*
 * Row holder for a notice row: caches a small notice icon, an AutoVerticalScrollTextView and the
 * ll_parent layout privately, each looked up once and handed out by getters.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.AutoVerticalScrollTextView;

/**
 * 通知公告
 * 
 */
public class NewsViewHolder extends RecyclerView.ViewHolder {

	private ImageView smallNotice;
	private AutoVerticalScrollTextView newsText;
	private LinearLayout parentLayout;

	public NewsViewHolder(View view) {
		super(view);
		smallNotice = (ImageView) view.findViewById(R.id.iv_small_notice);
		newsText = (AutoVerticalScrollTextView) view.findViewById(R.id.tv_news);
		parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);

	}

	/**
	 * Returns the scrolling text view found by id tv_news, the same instance on every call.
	 */
	public AutoVerticalScrollTextView getNewsText() {
		return newsText;
	}

	public LinearLayout getParentLayout() {
		return parentLayout;
	}

	public ImageView getSmallNotice() {
		return smallNotice;
	}
}
