/*
 * Builds a dropdown menu from a list of MenuItemBean. Each item becomes a row with an optional
 * icon and a title inside a focusable PopupWindow with a rounded, bordered white background. Each
 * row remembers its item and index. A tap closes the popup first and then calls whatever listener
 * is set at that moment. show and showAt both place the window at screen coordinates measured from
 * the top-left.
 */
package com.melvitix.iap.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvitix.iap.core.bean.MenuItemBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 标题栏下拉菜单：每项为图标 + 标题，点击后关闭菜单并回调 OnMenuItemClickListener。
 */
public class PopupMenu {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(MenuItemBean item, int index);
	}

	private final Activity activity;
	private final PopupWindow popupWindow;
	private OnMenuItemClickListener listener;

	/**
	 * width and height go to the PopupWindow unchanged. A null list gives an empty menu that still
	 * shows its padded background.
	 */
	public PopupMenu(Activity activity, int width, int height, List<MenuItemBean> items) {
		this.activity = activity;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// The 4 dp corner radius and the 1 px border come from this drawable. The vertical padding
		// below keeps the first and last rows off the rounded edges.
		background.setCornerRadius(dp(4));
		background.setStroke(1, 0xFFDDDDDD);
		content.setBackgroundDrawable(background);
		content.setPadding(0, dp(4), 0, dp(4));
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				content.addView(createItemView(items.get(i), i));
			}
		}
		// Focusable, so the popup takes key events such as back. The non-null transparent
		// background together with outside-touchable lets a touch outside close it.
		popupWindow = new PopupWindow(content, width, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				activity.getResources().getDisplayMetrics());
	}

	private View createItemView(final MenuItemBean item, final int index) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(16), dp(10), dp(24), dp(10));
		// The icon view is added only when the item has a non-empty image URL, so rows without one
		// start directly with the title.
		if (item != null && !TextUtils.isEmpty(item.getImageUrl())) {
			ImageView icon = new ImageView(activity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(20), dp(20));
			iconParams.rightMargin = dp(10);
			row.addView(icon, iconParams);
			// Picasso loads the image asynchronously and fits it inside the 20 dp box.
			Picasso.with(activity).load(item.getImageUrl()).resize(dp(20), dp(20)).centerInside().into(icon);
		}
		TextView title = new TextView(activity);
		title.setTextColor(0xFF333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// A null item gives an empty title. Tapping that row passes null to the listener.
		title.setText(item == null ? "" : item.getTitle());
		row.addView(title);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (listener != null) {
					// The listener is read at tap time, so it can be set after the menu is built.
					listener.onMenuItemClick(item, index);
				}
			}
		});
		return row;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/** 在屏幕坐标 (x, y) 处弹出菜单，anchor 提供窗口 */
	public void show(View anchor, int x, int y) {
		// Coordinates are measured from the top-left of the anchor's window. The anchor view only
		// supplies that window.
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);
	}

	public void showAt(View anchor, int x, int y) {
		show(anchor, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
