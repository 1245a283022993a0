// Stand-in for Bigkoo AlertView (not served): a modal alert on android.app.Dialog with title, message, icon, custom view and buttons.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

	/**
	 * Only Alert exists here; Bigkoo AlertView's Style also offers ActionSheet, which is laid out
	 * as a bottom sheet.
	 */
	public enum Style {
		Alert
	}

	private final Context context;
	private final String title;
	private final String msg;
	private final int iconRes;
	private final String cancel;
	private final List<String> items = new ArrayList<String>();
	private final OnItemClickListener listener;
	private final List<Button> itemButtons = new ArrayList<Button>();
	private View customView;
	private boolean itemsEnabled = true;
	private Dialog dialog;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener listener) {
		this(title, msg, 0, cancel, destructive, others, context, style, listener);
	}

	/**
	 * The style argument is never stored, so every instance is drawn as the same centred dialog
	 * whatever style is passed, unlike Bigkoo AlertView, which builds a different layout for each
	 * style.
	 */
	public AlertView(String title, String msg, int iconRes, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener listener) {
		this.context = context;
		this.title = title;
		this.msg = msg;
		this.iconRes = iconRes;
		this.cancel = cancel;
		if (destructive != null) {
			items.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			items.addAll(Arrays.asList(others));
		}
		this.listener = listener;
	}

	/** Adds a view under the message. */
	public AlertView a(View view) {
		customView = view;
		return this;
	}

	/** Enables or disables the buttons other than cancel. */
	public void a(boolean enabled) {
		itemsEnabled = enabled;
		for (Button b : itemButtons) {
			b.setEnabled(enabled);
			b.setAlpha(enabled ? 1f : 0.4f);
		}
	}

	public void show() {
		if (dialog == null) {
			dialog = createDialog();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean f() {
		return dialog != null && dialog.isShowing();
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
	}

	/**
	 * This stub is built on android.app.Dialog, while Bigkoo AlertView adds its own view to the
	 * activity's content view.
	 */
	private Dialog createDialog() {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		int pad = dp(16);

		if (title != null) {
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, 0);
			root.addView(tv);
		}
		if (iconRes != 0) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(iconRes);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = pad;
			root.addView(iv, lp);
		}
		if (msg != null) {
			TextView tv = new TextView(context);
			tv.setText(msg);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(Color.DKGRAY);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, 0);
			root.addView(tv);
		}
		if (customView != null) {
			if (customView.getParent() instanceof ViewGroup) {
				((ViewGroup) customView.getParent()).removeView(customView);
			}
			root.addView(customView);
		}

		// Cancel first (left), then destructive and other buttons; side by side for two, stacked for more.
		LinearLayout buttons = new LinearLayout(context);
		int count = items.size() + (cancel != null ? 1 : 0);
		boolean horizontal = count <= 2;
		buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		buttons.setPadding(0, pad, 0, 0);
		itemButtons.clear();
		if (cancel != null) {
			buttons.addView(makeButton(cancel, -1), buttonParams(horizontal));
		}
		for (int i = 0; i < items.size(); i++) {
			Button b = makeButton(items.get(i), i);
			b.setEnabled(itemsEnabled);
			b.setAlpha(itemsEnabled ? 1f : 0.4f);
			itemButtons.add(b);
			buttons.addView(b, buttonParams(horizontal));
		}
		root.addView(buttons);

		d.setContentView(root);
		Window w = d.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return d;
	}

	private LinearLayout.LayoutParams buttonParams(boolean horizontal) {
		return horizontal ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private Button makeButton(String text, final int position) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextColor(position == -1 ? Color.DKGRAY : Color.parseColor("#28acff"));
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(AlertView.this, position);
				}
				dismiss();
			}
		});
		return b;
	}

	public static class Builder {
		private Context context;
		private Style style = Style.Alert;
		private String title;
		private String msg;
		private String cancel;
		private String[] destructive;
		private OnItemClickListener listener;

		public Builder a(String title) {
			this.title = title;
			return this;
		}

		public Builder b(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder c(String cancel) {
			this.cancel = cancel;
			return this;
		}

		public Builder a(String... destructive) {
			this.destructive = destructive;
			return this;
		}

		public Builder setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setStyle(Style style) {
			this.style = style;
			return this;
		}

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public AlertView build() {
			return new AlertView(title, msg, cancel, destructive, null, context, style, listener);
		}
	}
}
