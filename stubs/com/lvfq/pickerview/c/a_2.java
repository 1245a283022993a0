// Stand-in for lvfq PickerView (not served): a bottom dialog with a single NumberPicker wheel and cancel/confirm buttons.
package com.lvfq.pickerview.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class a_2 {

	/** Callback of a picker button: the clicked view and the selected index. */
	public interface a_3 {
		void onClick(View v, int index);
	}

	public static void a(Context context, ArrayList<String> items, a_3 onSelect) {
		a(context, items, null, onSelect);
	}

	/** Shows the picker; cancel calls onCancel (if any), confirm calls onSelect with the selected index. */
	public static void a(Context context, ArrayList<String> items, final a_3 onCancel, final a_3 onSelect) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setBackgroundColor(Color.TRANSPARENT);
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setTextColor(Color.parseColor("#28acff"));
		confirm.setBackgroundColor(Color.TRANSPARENT);
		View space = new View(context);
		bar.addView(cancel);
		bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
		bar.addView(confirm);
		root.addView(bar);

		final NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		if (items != null && !items.isEmpty()) {
			picker.setMinValue(0);
			picker.setMaxValue(items.size() - 1);
			picker.setDisplayedValues(items.toArray(new String[items.size()]));
		}
		picker.setPadding(0, pad, 0, pad);
		root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onCancel != null) {
					onCancel.onClick(v, picker.getValue());
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onSelect != null) {
					onSelect.onClick(v, picker.getValue());
				}
			}
		});

		// Back key or a touch outside counts as cancel.
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface d) {
				if (onCancel != null) {
					onCancel.onClick(picker, picker.getValue());
				}
			}
		});
		dialog.setContentView(root);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}
}
