/*
 * Fills a grid of menu icons. Each cell loads its bean's image URL through Picasso into a 55 dp
 * square, shows a placeholder while the image loads, and sets the bean's action name as its
 * caption. A null list shows no cells.
 */
package com.melvitix.iap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.MenuIconSubBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MenuIconAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuIconSubBean> items;
	
	public MenuIconAdapter(Context context, ArrayList<MenuIconSubBean> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Converts dp to pixels with the screen density, and the added 0.5 rounds to the nearest
	 * pixel. For example, 55 dp at density 1.5 gives 82.5 + 0.5 = 83 px.
	 */
	private int dpToPx(float value) {
		float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_view_menu_gridview_sub,null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// RGB_565 uses two bytes per pixel and has no alpha. centerInside fits the whole image
		// inside the 55 dp box and keeps its aspect ratio.
		Picasso.with(context)
				.load(items.get(position).getImageUrl())
				.config(Bitmap.Config.RGB_565)
				.resize(dpToPx(55), dpToPx(55))
				.centerInside()
				.placeholder(R.drawable.home_vp_def)
				.into(holder.imageView);
		holder.titleView.setText(items.get(position).getActionName());
		return convertView;
	}
	
	private class ViewHolder{
		ImageView imageView;
		TextView titleView;
	}
}
