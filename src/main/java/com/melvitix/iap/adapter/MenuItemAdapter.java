/*
 * Fills the rows of a popup list. Each row has an optional icon loaded by Picasso at 15 dp and an
 * optional title. When a bean has no image URL or no title, that view is hidden instead of filled.
 */
package com.melvitix.iap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.core.bean.MenuItemBean;
import com.melvitix.iap.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuItemBean> items;

	public MenuItemAdapter(Context context, ArrayList<MenuItemBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		if (items != null && items.size() != 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_title_popup_item, null, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.ic_item);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may have been hidden or shown
		// for another item. INVISIBLE keeps the icon's space in the layout, while GONE would free
		// it.
		if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
			holder.iconView.setVisibility(View.VISIBLE);
			Picasso.with(context).load(items.get(position).getImageUrl())
					.config(Bitmap.Config.RGB_565)
					.resize(CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 15))
					.centerInside().into(holder.iconView);
		} else {
			holder.iconView.setVisibility(View.INVISIBLE);
		}
		// An empty title hides the view but leaves the recycled row's old text in it, so the text
		// is never shown.
		if (!TextUtils.isEmpty(items.get(position).getTitle())) {
			holder.titleView.setText(items.get(position).getTitle());
			holder.titleView.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView titleView;
	}
}
