/*
 * At construction, builds a ViewFlipper wrapped in an inner LinearLayout. The flipper cycles its
 * children with up_in/down_out animations and uses the drawable named notice as its background.
 * Both constructors store the context before calling init, because the flipper setup reads that
 * field. The gesture callbacks do nothing, and the ones that return a value return false.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.melvitix.iap.util.ResourceHelper;

/**
 * 功能：公告View
 */
public class PublicNoticeView extends LinearLayout implements OnGestureListener{

	private Context context;
	private ViewFlipper flipper;

	public PublicNoticeView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PublicNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		setupFlipper();
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0) then
	 * leaves the flipper without a background.
	 */
	public int getDrawableId(String name) {
		int id = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return id;
	}

	/**
	 * 功能：启动Flipper
	 */
	public void setupFlipper() {
		LinearLayout relative = new LinearLayout(context);
		// One params object serves both the wrapper and the flipper: full width, with height
		// wrapped to content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		relative.setLayoutParams(params);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(params);
		flipper.setFlipInterval(5000);
		flipper.setPadding(5, 5, 5, 5);
		flipper.setBackgroundResource(getDrawableId("notice"));
		relative.addView(flipper);
		addView(relative);
		flipper.setInAnimation(AnimationUtils.loadAnimation(context,
				ResourceHelper.getInstance().getResourceId(context, "up_in", "anim")));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				ResourceHelper.getInstance().getResourceId(context, "down_out", "anim")));
		// This 3000 ms value replaces the 5000 ms set earlier, so children advance every three
		// seconds.
		flipper.setFlipInterval(3000);
		// No child is added here, so any notices added to the flipper later join the running
		// rotation.
		flipper.startFlipping();
	}

	public void getPublicNotices() {
	}
	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
