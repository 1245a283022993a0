/*
 * Keeps the text grouped by the pattern, with the separator between groups, and shows a drawn
 * cross as the right compound drawable while the field is focused, enabled and non-empty. Tapping
 * the cross clears the field. After each edit, the TextWatcher reformats unless the formatting
 * flag marks a change the view made itself, and it then refreshes the icon. The setters reformat
 * the current text at once.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 按分组(pattern)自动插入分隔符的输入框，如卡号"6217 0000 0000 0000"；获得焦点且有内容时右侧显示清除图标。
 */
public class XEditText extends EditText {

	private String separator = "";
	private int[] pattern;
	/**
	 * Set around the view's own replacements so that afterTextChanged does not reformat its own
	 * output again.
	 */
	private boolean formatting;
	private Drawable clearDrawable;

	public XEditText(Context context) {
		this(context, null);
	}

	public XEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clearDrawable = createClearDrawable();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!formatting) {
					reformat(s);
				}
				// This runs even while formatting is set, so the icon also follows clearing and
				// setTextToSeparate.
				updateClearIcon(hasFocus());
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				handleFocusChange(v, hasFocus);
			}
		});
	}

	private Drawable createClearDrawable() {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				getResources().getDisplayMetrics());
		Path path = new Path();
		// Two strokes form an X with a 5-unit margin inside the 18-unit viewport, which is scaled
		// to 18dp.
		path.moveTo(5f, 5f);
		path.lineTo(13f, 13f);
		path.moveTo(13f, 5f);
		path.lineTo(5f, 13f);
		ShapeDrawable d = new ShapeDrawable(new PathShape(path, 18f, 18f));
		d.getPaint().setColor(Color.GRAY);
		d.getPaint().setStyle(Paint.Style.STROKE);
		d.getPaint().setStrokeWidth(2f);
		d.getPaint().setAntiAlias(true);
		d.setIntrinsicWidth(size);
		d.setIntrinsicHeight(size);
		// Bounds must be set here because setCompoundDrawables uses the drawable's existing
		// bounds, and onTouchEvent reads their width.
		d.setBounds(0, 0, size, size);
		return d;
	}

	/** 分隔符，如 " " */
	public void setSeparator(String separator) {
		this.separator = separator == null ? "" : separator;
		reformat(getText());
	}

	/** 每组的字符个数，如 {4, 4, 4, 4, 4, 4, 1} */
	public void setPattern(int[] pattern) {
		this.pattern = pattern;
		reformat(getText());
	}

	/** 设置文字并按分组插入分隔符 */
	public void setTextToSeparate(CharSequence text) {
		String raw = removeSeparator(text == null ? "" : text.toString());
		// The text is formatted already, so the flag keeps the watcher from reformatting it.
		formatting = true;
		setText(format(raw));
		formatting = false;
		setSelection(getText().length());
	}

	/** 去掉分隔符后的文字 */
	public String getNonSeparatorText() {
		return removeSeparator(getText().toString());
	}

	/** 焦点变化时显示/隐藏清除图标；自行设置了 OnFocusChangeListener 时由调用方转调 */
	public void handleFocusChange(View view, boolean hasFocus) {
		updateClearIcon(hasFocus);
	}

	private void updateClearIcon(boolean show) {
		Drawable[] ds = getCompoundDrawables();
		Drawable right = show && isEnabled() && getText().length() > 0 ? clearDrawable : null;
		// Index 2 is the right drawable; the identity check avoids resetting the drawables on
		// every keystroke.
		if (ds[2] != right) {
			setCompoundDrawables(ds[0], ds[1], right, ds[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			// Clearing fires the watcher, which hides the icon because the length is now 0.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private String removeSeparator(String text) {
		if (TextUtils.isEmpty(separator)) {
			return text;
		}
		return text.replace(separator, "");
	}

	private String format(String raw) {
		if (TextUtils.isEmpty(separator) || pattern == null || pattern.length == 0) {
			return raw;
		}
		StringBuilder sb = new StringBuilder();
		int index = 0;
		// Example: pattern {4,4}, separator " ", raw "1234567890" builds "1234 5678". The leftover
		// "90" is then appended with no separator, giving "1234 567890".
		for (int i = 0; i < pattern.length && index < raw.length(); i++) {
			int end = Math.min(raw.length(), index + pattern[i]);
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(raw, index, end);
			index = end;
		}
		if (index < raw.length()) {
			sb.append(raw.substring(index));
		}
		return sb.toString();
	}

	private void reformat(Editable s) {
		if (s == null) {
			return;
		}
		String current = s.toString();
		String raw = removeSeparator(current);
		String formatted = format(raw);
		// An unchanged result ends the watcher cycle and leaves the cursor where it is.
		if (formatted.equals(current)) {
			return;
		}
		int selection = Math.max(0, Math.min(getSelectionEnd(), current.length()));
		// The cursor is counted in raw characters so that it survives separators being inserted or
		// removed.
		int rawCursor = removeSeparator(current.substring(0, selection)).length();
		formatting = true;
		s.replace(0, s.length(), formatted);
		formatting = false;
		// Example: "12345" with cursor 5, pattern {4,4} and " " becomes "1234 5"; rawCursor 5
		// formats to length 6, so the cursor lands after the 5.
		int cursor = Math.min(format(raw.substring(0, Math.min(rawCursor, raw.length()))).length(), s.length());
		setSelection(cursor);
	}
}
