/*
 * Fills a grid of image-only menu cells from a NowordsMenuBean. Each cell's width is a share of
 * the screen width set by the bean's column count. Its height comes from the bean's ImageSize
 * ratio, or from the image itself when that size is unusable. Picasso then loads the image at that
 * size, and a transformation shrinks it to the view's current width.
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
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.NowordsMenuBean;
import com.melvitix.iap.bean.NowordsMenuSubBean;
import com.melvitix.iap.util.CardNoValidator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class NowordsMenuAdapter extends BaseAdapter {

	private Context context;
	private NowordsMenuBean menuBean;

	public NowordsMenuAdapter(Context context, NowordsMenuBean menuBean) {
		this.context = context;
		this.menuBean = menuBean;
	}

	@Override
	public int getCount() {
		// A null bean, a null list or an empty list all give zero cells.
		return (menuBean != null && menuBean.getList() != null && menuBean
				.getList().size() != 0) ? menuBean.getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return menuBean.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_view_nowordsmenu_item, null);
			holder.menuView = (ImageView) convertView.findViewById(R.id.menu);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_container);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArrayList<NowordsMenuSubBean> list = menuBean.getList();
		// Shrinks the bitmap to the view's current width and keeps its aspect ratio, for example
		// 600x300 into a 200 px view gives 200x100. A source narrower than the view is returned
		// unchanged. Before layout, the view's width is 0, the computed height is 0, and the
		// source is returned as is.
		Transformation transformation = new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				int targetWidth = holder.menuView.getWidth();
				if (source.getWidth() != 0 && source.getWidth() >= targetWidth) {
					int height = (int) ((source.getHeight() / (double) source
							.getWidth()) * targetWidth);
					int width = targetWidth;
					if (height != 0 && width != 0) {
						Bitmap result = Bitmap.createScaledBitmap(source,
								width, height, false);
						// Picasso requires a transformation to recycle the source when it returns
						// a new bitmap.
						if (result != source) {
							source.recycle();
						}
						return result;
					} else {
						return source;
					}
				} else {
					return source;
				}
			}

			@Override
			public String key() {
				// Picasso uses this key as part of its cache key, so every cell shares one
				// constant key.
				return "transformation" + " desiredWidth";
			}
		};
		// Integer division happens before scaling, for example 1080 / 3 = 360, and 360 * 0.9 =
		// 324. An empty column count falls back to "3". A non-numeric count throws
		// NumberFormatException, and "0" throws ArithmeticException.
		int dp60 = (int) (context.getResources().getDisplayMetrics().widthPixels
				/ Integer
						.parseInt((TextUtils.isEmpty(menuBean.getColumns()) ? "3"
								: menuBean.getColumns())) * 0.9);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.menuView
				.getLayoutParams();
		params.width = dp60;
		// The height follows ImageSize when its width and height are numeric and the width is
		// nonzero; otherwise the image keeps its own ratio (a resize height of 0).
		// Multiplying before dividing keeps integer precision: 50 * 324 / 100 = 162.
		ImageSizeBean size = menuBean.getImageSize();
		boolean sized = size != null && CardNoValidator.isNumeric(size.getWidth())
				&& CardNoValidator.isNumeric(size.getHeight()) && Integer.parseInt(size.getWidth()) != 0;
		params.height = sized ? Integer.parseInt(size.getHeight())
				* params.width
				/ Integer.parseInt(size.getWidth()) : LinearLayout.LayoutParams.WRAP_CONTENT;
		holder.menuView.setLayoutParams(params);
		// The placeholder is shown while the image loads.
		Picasso.with(context).load(list.get(position).getImageUrl())
				.config(Bitmap.Config.RGB_565).resize(params.width, sized ? params.height : 0)
				.transform(transformation).placeholder(R.drawable.home_vp_def)
				.into(holder.menuView);
		return convertView;
	}

	class ViewHolder {
		private ImageView menuView;
		private LinearLayout container;
	}
}
