// Stand-in for FlycoDialog (not served): alert dialog on android.app.Dialog with a title, content text and 1-3 buttons.
package com.flyco.dialog.c;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class a_2 extends Dialog {

	protected final TextView titleView;
	protected final TextView contentView;
	private final LinearLayout buttonBar;
	private final TextView[] buttons = new TextView[3];
	private final OnBtnClickL[] listeners = new OnBtnClickL[3];
	private int buttonCount = 2;
	protected int style;

	public a_2(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(5));
		root.setBackground(bg);
		int pad = dp(15);

		titleView = new TextView(context);
		titleView.setTextColor(Color.parseColor("#383838"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(pad, pad, pad, 0);
		root.addView(titleView);

		contentView = new TextView(context);
		contentView.setTextColor(Color.parseColor("#383838"));
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(pad, pad, pad, pad);
		root.addView(contentView);

		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			TextView b = new TextView(context);
			b.setGravity(Gravity.CENTER);
			b.setPadding(0, pad, 0, pad);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			b.setTextColor(Color.parseColor("#8a000000"));
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listeners close the dialog themselves; a button without one just closes it.
					if (listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			buttons[i] = b;
			buttonBar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(buttonBar);
		setContentView(root);
		Window w = getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setLayout(context.getResources().getDisplayMetrics().widthPixels * 22 / 25,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		b(buttonCount);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}

	/** Title text size, sp. */
	public a_2 c(float size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	/** Content style: 0 = centred text, otherwise left aligned. */
	public a_2 c(int style) {
		this.style = style;
		contentView.setGravity(style == 0 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
		return this;
	}

	/** Number of buttons (1 to 3). */
	public a_2 b(int count) {
		// Counts outside 1 to 3 are clamped here (0 gives one button, 5 gives three), unlike
		// FlycoDialog's alert dialogs, which throw IllegalStateException for them.
		buttonCount = Math.max(1, Math.min(3, count));
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(i < buttonCount ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	/** Content text. */
	public a_2 a(String content) {
		contentView.setText(content);
		return this;
	}

	/** Button texts, left to right. */
	public a_2 a(String... texts) {
		for (int i = 0; i < texts.length && i < buttons.length; i++) {
			buttons[i].setText(texts[i]);
		}
		return this;
	}

	/** Button text colours, left to right. */
	public a_2 a(int... colors) {
		for (int i = 0; i < colors.length && i < buttons.length; i++) {
			buttons[i].setTextColor(colors[i]);
		}
		return this;
	}

	/** Button text sizes in sp, left to right; one size applies to all. */
	public a_2 d(float... sizes) {
		for (int i = 0; i < buttons.length; i++) {
			if (sizes.length == 1 || i < sizes.length) {
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, sizes.length == 1 ? sizes[0] : sizes[i]);
			}
		}
		return this;
	}

	/** Listener i for button i, left to right. */
	public void a(OnBtnClickL... l) {
		for (int i = 0; i < listeners.length; i++) {
			listeners[i] = i < l.length ? l[i] : null;
		}
	}
}
