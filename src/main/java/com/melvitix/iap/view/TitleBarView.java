/*
 * Builds a page title bar entirely in code. It has a left group with a back icon and text, a right
 * group with text and an icon box carrying a red badge dot, a centered title with a center image,
 * and a divider line and thin progress bar along the bottom. The constructor builds the views
 * once, and initDefault then sets their default content and visibility. Many public methods just
 * forward to initDefault, refreshLayout, hide or the show/hide pairs. The right icon is shown and
 * hidden together with its box, so both visibilities matter.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

/**
 * 页面标题栏：左侧返回图标/文字，中间标题文字/图片，右侧图标/文字(带角标)，底部分隔线和加载进度条。
 * 左侧图标的 id 为 R.id.iv_left，右侧文字的 id 为 R.id.tv_right_title。
 */
public class TitleBarView extends RelativeLayout {

	/**
	 * These child references are set once in build and never replaced. The show, hide and getter
	 * methods all act on these same views.
	 */
	private ImageView leftImageView;
	private TextView leftTitleTextView;
	private TextView centerTitleTextView;
	private ImageView centerImageView;
	private ImageView rightImageView;
	private TextView rightTitleTextView;
	private View rightBadge;
	private View bottomLine;
	private ProgressBar bottomProgressBar;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// build must run before initDefault, which uses every field.
		build(context);
		initDefault();
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void build(Context context) {
		LinearLayout left = new LinearLayout(context);
		left.setOrientation(LinearLayout.HORIZONTAL);
		left.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(left, leftParams);

		leftImageView = new ImageView(context);
		// The fixed id lets other code find the back icon with findViewById.
		leftImageView.setId(R.id.iv_left);
		leftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		leftImageView.setPadding(dp(12), dp(12), dp(12), dp(12));
		// A 44×48 dp touch target with 12 dp padding leaves a 20×24 dp area for the icon.
		LinearLayout.LayoutParams ivLeftParams = new LinearLayout.LayoutParams(dp(44), dp(48));
		left.addView(leftImageView, ivLeftParams);

		leftTitleTextView = new TextView(context);
		leftTitleTextView.setTextColor(Color.WHITE);
		leftTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		leftTitleTextView.setSingleLine(true);
		left.addView(leftTitleTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout right = new LinearLayout(context);
		right.setOrientation(LinearLayout.HORIZONTAL);
		right.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(right, rightParams);

		rightTitleTextView = new TextView(context);
		rightTitleTextView.setId(R.id.tv_right_title);
		rightTitleTextView.setTextColor(Color.WHITE);
		rightTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightTitleTextView.setSingleLine(true);
		rightTitleTextView.setGravity(Gravity.CENTER);
		rightTitleTextView.setPadding(dp(12), 0, dp(12), 0);
		right.addView(rightTitleTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The box holds the icon and the badge, so the badge sits over the icon's top-right
		// corner.
		RelativeLayout rightIconBox = new RelativeLayout(context);
		right.addView(rightIconBox, new LinearLayout.LayoutParams(dp(44), dp(48)));
		rightImageView = new ImageView(context);
		rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightImageView.setPadding(dp(12), dp(12), dp(12), dp(12));
		rightIconBox.addView(rightImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rightBadge = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		// A red oval 8 dp across, placed 10 dp from the top and 8 dp from the right of the icon
		// box.
		rightBadge.setBackgroundDrawable(dot);
		LayoutParams badgeParams = new LayoutParams(dp(8), dp(8));
		badgeParams.addRule(ALIGN_PARENT_RIGHT);
		badgeParams.addRule(ALIGN_PARENT_TOP);
		badgeParams.topMargin = dp(10);
		badgeParams.rightMargin = dp(8);
		rightIconBox.addView(rightBadge, badgeParams);

		centerTitleTextView = new TextView(context);
		centerTitleTextView.setTextColor(Color.WHITE);
		centerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		centerTitleTextView.setSingleLine(true);
		centerTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		// The screen width minus 150 dp is kept for the side groups. At 1080 px and density 3, the
		// title can use 630 px. This is computed once at build time.
		centerTitleTextView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(150));
		LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.addRule(CENTER_IN_PARENT);
		addView(centerTitleTextView, centerParams);

		centerImageView = new ImageView(context);
		centerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LayoutParams centerImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerImageParams.addRule(CENTER_IN_PARENT);
		// Centered at the same spot as the title, so showing both overlaps them. initDefault hides
		// the image.
		addView(centerImageView, centerImageParams);

		bottomLine = new View(context);
		bottomLine.setBackgroundColor(0x33000000);
		// The height is 1 px at any density.
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottomLine, lineParams);

		bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bottomProgressBar.setMax(100);
		LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(2));
		progressParams.addRule(ALIGN_PARENT_BOTTOM);
		// Added after the line, so the progress bar draws over it at the bottom. A max of 100
		// makes progress a percentage.
		addView(bottomProgressBar, progressParams);

		setMinimumHeight(dp(48));
	}

	/** 白色"<"返回箭头 */
	private Drawable createBackArrow() {
		Path path = new Path();
		// Draws a stroke in an 18×24 viewport. PathShape scales it to the drawable bounds, and the
		// intrinsic size is 18×24 dp.
		path.moveTo(13f, 3f);
		path.lineTo(5f, 12f);
		path.lineTo(13f, 21f);
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 18f, 24f));
		arrow.getPaint().setColor(Color.WHITE);
		arrow.getPaint().setStyle(Paint.Style.STROKE);
		arrow.getPaint().setStrokeWidth(2.5f);
		arrow.getPaint().setAntiAlias(true);
		arrow.getPaint().setStrokeCap(Paint.Cap.ROUND);
		arrow.getPaint().setStrokeJoin(Paint.Join.ROUND);
		arrow.setIntrinsicWidth(dp(18));
		arrow.setIntrinsicHeight(dp(24));
		return arrow;
	}

	// ---------- 默认样式 ----------

	/** 恢复默认样式：显示返回图标和标题，隐藏右侧内容、中间图片和进度条 */
	public void initDefault() {
		// Resets everything build or later calls may have changed, including the whole bar's
		// visibility and the progress value.
		setBackgroundColor(getResources().getColor(R.color.common_theme_color));
		setVisibility(View.VISIBLE);
		leftImageView.setImageDrawable(createBackArrow());
		leftImageView.setVisibility(View.VISIBLE);
		leftTitleTextView.setText("");
		leftTitleTextView.setVisibility(View.GONE);
		centerTitleTextView.setText("");
		centerTitleTextView.setTextColor(Color.WHITE);
		centerTitleTextView.setVisibility(View.VISIBLE);
		centerImageView.setImageDrawable(null);
		centerImageView.setVisibility(View.GONE);
		rightImageView.setImageDrawable(null);
		// Hides the icon and its box so an empty 44 dp box takes no room on the right.
		rightImageView.setVisibility(View.GONE);
		((View) rightImageView.getParent()).setVisibility(View.GONE);
		rightBadge.setVisibility(View.GONE);
		rightTitleTextView.setText("");
		rightTitleTextView.setTextColor(Color.WHITE);
		rightTitleTextView.setVisibility(View.GONE);
		bottomLine.setVisibility(View.VISIBLE);
		bottomProgressBar.setProgress(0);
		bottomProgressBar.setVisibility(View.GONE);
		refreshLayout();
	}

	/**
	 * Same effect as initDefault.
	 */
	public void init() {
		initDefault();
	}

	/**
	 * Same effect as initDefault.
	 */
	public void reset() {
		initDefault();
	}

	/**
	 * Same effect as initDefault.
	 */
	public void initDefaultStyle() {
		initDefault();
	}

	/** 按当前设置重新布局 */
	public void refreshLayout() {
		// Asks for a new measure and layout pass and a redraw, so visibility changes take effect.
		requestLayout();
		invalidate();
	}

	public void applyStyle() {
		refreshLayout();
	}

	// ---------- 整个标题栏 ----------

	public void hide() {
		// Hides the whole bar. Only initDefault or a direct setVisibility makes it visible again.
		setVisibility(View.GONE);
	}

	public void hideTitleBar() {
		hide();
	}

	// ---------- 文字 ----------

	public void setCenterTitleText(String text) {
		centerTitleTextView.setText(text);
	}

	public void setLeftTitleText(String text) {
		leftTitleTextView.setText(text);
	}

	/** 设置右侧文字：有文字时显示，空文字时隐藏 */
	public void setRightTitleText(String text) {
		rightTitleTextView.setText(text);
		// Empty or null text hides the view, so an empty title leaves no padded gap.
		rightTitleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setRightTitleTextColor(int colorResId) {
		// Takes a color resource id, not a color value.
		rightTitleTextView.setTextColor(getResources().getColor(colorResId));
	}

	public void setRightDrawable(int drawableResId) {
		// Only sets the image. After initDefault, showRightDrawable is still needed to make it
		// visible.
		rightImageView.setImageResource(drawableResId);
	}

	// ---------- 点击 ----------

	public void setLeftDrawableOnClickListener(View.OnClickListener listener) {
		// Attached to the icon only, so taps on the left text are not handled.
		leftImageView.setOnClickListener(listener);
	}

	public void setRightDrawableOnClickListener(View.OnClickListener listener) {
		// Attached to the icon, which fills the box. Taps on the badge area reach the icon too,
		// since the badge has no listener.
		rightImageView.setOnClickListener(listener);
	}

	public void setRightTitleOnClickListener(View.OnClickListener listener) {
		rightTitleTextView.setOnClickListener(listener);
	}

	// ---------- 左侧图标 ----------

	public void showLeftDrawable() {
		// Affects only the icon. The left group container stays visible.
		leftImageView.setVisibility(View.VISIBLE);
	}

	public void hideLeftDrawable() {
		leftImageView.setVisibility(View.GONE);
	}

	/**
	 * Alias of showLeftDrawable.
	 */
	public void showBackButton() {
		showLeftDrawable();
	}

	/**
	 * Alias of hideLeftDrawable.
	 */
	public void hideBackButton() {
		hideLeftDrawable();
	}

	public void setLeftButtonVisible() {
		showLeftDrawable();
	}

	public void showLeftIcon() {
		showLeftDrawable();
	}

	public void showLeftImage() {
		showLeftDrawable();
	}

	public void hideLeftImage() {
		hideLeftDrawable();
	}

	// ---------- 右侧图标 ----------

	public void showRightDrawable() {
		((View) rightImageView.getParent()).setVisibility(View.VISIBLE);
		// Both the box and the icon are made visible, because initDefault hides both. Showing only
		// the box would leave the icon hidden.
		rightImageView.setVisibility(View.VISIBLE);
	}

	public void hideRightDrawable() {
		// Hides both the icon and the box, matching initDefault, so showRightDrawable can undo it.
		rightImageView.setVisibility(View.GONE);
		((View) rightImageView.getParent()).setVisibility(View.GONE);
	}

	public void showRightButton() {
		showRightDrawable();
	}

	public void hideRightButton() {
		hideRightDrawable();
	}

	public void showRightImage() {
		showRightDrawable();
	}

	public void hideRightImage() {
		hideRightDrawable();
	}

	/** 隐藏右侧的图标和文字 */
	public void hideRightView() {
		// Hides both right-side parts. The badge is not changed here.
		hideRightDrawable();
		hideRightTitle();
	}

	public void hideRightBadge() {
		// Hides only the badge. The icon and its box stay as they are.
		rightBadge.setVisibility(View.GONE);
	}

	// ---------- 标题文字/图片 ----------

	public void showRightTitle() {
		// Shows the text even when it is empty. Compare setRightTitleText, which hides empty text.
		rightTitleTextView.setVisibility(View.VISIBLE);
	}

	public void hideRightTitle() {
		rightTitleTextView.setVisibility(View.GONE);
	}

	public void showLeftTitle() {
		leftTitleTextView.setVisibility(View.VISIBLE);
	}

	public void hideLeftTitle() {
		leftTitleTextView.setVisibility(View.GONE);
	}

	public void showCenterTitle() {
		centerTitleTextView.setVisibility(View.VISIBLE);
	}

	public void hideCenterTitle() {
		centerTitleTextView.setVisibility(View.GONE);
	}

	public void showCenterImage() {
		// Does not hide the center title. Both share the center position and would overlap.
		centerImageView.setVisibility(View.VISIBLE);
	}

	public void hideCenterImage() {
		centerImageView.setVisibility(View.GONE);
	}

	// ---------- 底部 ----------

	public void showBottomProgressBar() {
		// Only toggles visibility. Progress is set through getBottomProgressBar and goes back to 0
		// in initDefault.
		bottomProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideBottomProgressBar() {
		bottomProgressBar.setVisibility(View.GONE);
	}

	public void hideBottomLine() {
		// Only initDefault shows the line again.
		bottomLine.setVisibility(View.GONE);
	}

	// ---------- 取子控件 ----------

	public ImageView getLeftImageView() {
		// Returns the live child view. Changes made through it last until initDefault resets them.
		return leftImageView;
	}

	public ImageView getRightImageView() {
		return rightImageView;
	}

	public ImageView getCenterImageView() {
		return centerImageView;
	}

	public TextView getLeftTitleTextView() {
		return leftTitleTextView;
	}

	public TextView getRightTitleTextView() {
		return rightTitleTextView;
	}

	public TextView getCenterTitleTextView() {
		return centerTitleTextView;
	}

	public View getBottomLine() {
		return bottomLine;
	}

	public ProgressBar getBottomProgressBar() {
		return bottomProgressBar;
	}
}
