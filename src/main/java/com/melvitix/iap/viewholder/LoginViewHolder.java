/*
 * Row holder for the user row: the constructor looks up an avatar image, three user text views, an
 * info text, a container and a right arrow by id once, and getters hand those cached references to
 * binding code.
 */
package com.melvitix.iap.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.view.RecyclableImageView;

/**
 * 登录布局
 *
 */
public class LoginViewHolder extends RecyclerView.ViewHolder {

	private LinearLayout container;

	private RecyclableImageView pic;

	private TextView user;
	private TextView userMore;
	private TextView userAuth;

	private TextView infoText;

	private ImageView rightArrow;

	/**
	 * Each lookup needs its id in the given view, or that field stays null; the order of lookups
	 * does not matter.
	 */
	public LoginViewHolder(View view) {
		super(view);
		pic = (RecyclableImageView) view.findViewById(R.id.iv_pic);
		user = (TextView) view.findViewById(R.id.tv_user);
		userMore = (TextView) view.findViewById(R.id.tv_user_more);
		userAuth = (TextView) view.findViewById(R.id.tv_user_auth);
		container = (LinearLayout) view.findViewById(R.id.ll_container);
		rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
		infoText = (TextView) view.findViewById(R.id.my_info_tv);

	}

	/**
	 * Returns the tv_user_more text view.
	 */
	public TextView getUserMore() {
		return userMore;
	}

	public TextView getInfoText() {
		return infoText;
	}

	public RecyclableImageView getPic() {
		return pic;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public ImageView getRightArrow() {
		return rightArrow;
	}

	public TextView getUserAuth() {
		return userAuth;
	}

	public TextView getUser() {
		return user;
	}
}
