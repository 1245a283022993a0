/*
 * Modal loading dialog that draws itself in code: onCreate builds a rounded card holding a looping
 * eight-frame animation loaded from assets and a loading label. An optional timeout is armed in
 * onStart with a Timer whose task posts a message to the handler; on the handler's thread the
 * dialog, if still showing, calls the OnTimeOutListener and dismisses itself. onStop stops the
 * animation and cancels the timer, and show and dismiss act only when the showing state would
 * change.
 */
package com.melvitix.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog{
	private Context context = null;
	
	// 加载动画
	private ImageView iconView = null;
	// 加载文字
	private TextView messageView = null;
	// 超时时长
	private long timeoutMillis = 0;
	// 超时监听
	private OnTimeOutListener timeOutListener = null;
	// 超时计算器
	private Timer timer = null;
	// 窗口样式
	private int style = 0;
	
	public interface OnTimeOutListener{
		public abstract void onTimeOut(Dialog dialog);
	}
	
	private int dpToPx(Context context, float dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * metrics.density + 0.5f);
	}
	
	public LoadingDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	
	/**
	 * Dialog生成辅助方法
	 * @param context 上下文
	 * @param timeoutMillis 超时时长
	 * @param timeOutListener 超时触发
	 * @return 对话框
	 */
	public static LoadingDialog create(Context context, long timeoutMillis, OnTimeOutListener timeOutListener){
		LoadingDialog dialog = new LoadingDialog(context);
		// A timeout of 0 means no timer is scheduled; the dialog is made non-cancelable so the
		// back key does not close it.
		if (timeoutMillis != 0) {
			dialog.setTimeOut(timeoutMillis, timeOutListener);
		}
		dialog.setCancelable(false);
		return dialog;
	}
	
	/*
	 * 创建动画
	 * @return 动画背景
	 */
	public AnimationDrawable buildAnimation(){
		// Eight 100ms frames give an 800ms cycle.
		AnimationDrawable animation = new AnimationDrawable();

		Drawable frame1 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading1.png"));
		Drawable frame2 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading2.png"));
		Drawable frame3 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading3.png"));
		Drawable frame4 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading4.png"));
		Drawable frame5 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading5.png"));
		Drawable frame6 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading6.png"));
		Drawable frame7 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading7.png"));
		Drawable frame8 = new BitmapDrawable(context.getResources(), DrawableUtils.loadAssetBitmap(context, "image/loading/loading8.png"));

		animation.addFrame(frame1, 100);
		animation.addFrame(frame2, 100);
		animation.addFrame(frame3, 100);
		animation.addFrame(frame4, 100);
		animation.addFrame(frame5, 100);
		animation.addFrame(frame6, 100);
		animation.addFrame(frame7, 100);
		animation.addFrame(frame8, 100);
		
		animation.setOneShot(false);
		
		return animation;
	}
	
	/**
	 * 设置超时监听方法
	 * @param timeoutMillis 超时时长
	 * @param listener 超时监听
	 */
	public void setTimeOut(long timeoutMillis, OnTimeOutListener listener){
		this.timeoutMillis = timeoutMillis;
		// A null listener keeps any earlier listener; with none at all the timeout still dismisses
		// the dialog without a callback.
		if (listener != null) {
			this.timeOutListener = listener;
		}
	}

	@Override
	public void dismiss() {
		// Dismissing only while showing makes repeat calls, such as a timeout firing after the
		// caller dismissed, a no-op.
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置根元素
		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(rootParams);
		rootView.setPadding(dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 12));
		
		// 创建渐变背景
		int radius = dpToPx(context, 10);
		int color = Color.TRANSPARENT;
		// style selects the look: 0 gives a white card with a white outline, 1 a transparent card
		// with the label hidden; it starts at 0.
		switch (style) {
		case 0:
			color = Color.WHITE;
			break;

		case 1:
			color = Color.parseColor("#00000000");
			break;
		}
		
		GradientDrawable contentBg = new GradientDrawable();
		contentBg.setColor(color);
		contentBg.setCornerRadius(radius);
		
		switch (style) {
		case 0:
			contentBg.setStroke(1, Color.WHITE);
			break;

		case 1:
			contentBg.setStroke(1, Color.parseColor("#00000000"));
			break;
		}
		
		rootView.setBackgroundDrawable(contentBg);
		
		// 加载动画
		iconView = new ImageView(context);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(context, 50), dpToPx(context, 50));
		iconParams.gravity = Gravity.CENTER;
		iconView.setLayoutParams(iconParams);
		// The animation is attached as the background so it can be started at the end of onCreate
		// and restarted from show.
		iconView.setBackgroundDrawable(buildAnimation());
		
		// 提示文字
		messageView = new TextView(context);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageParams.gravity = Gravity.CENTER;
		messageParams.topMargin = dpToPx(context, 8);
		messageView.setLayoutParams(messageParams);
		messageView.setTextColor(Color.GRAY);
		messageView.setTextSize(16);
		messageView.setText("加载中...");
		
		switch (style) {
		case 1:
			messageView.setVisibility(View.GONE);
			break;
		}
		
		rootView.addView(iconView);
		rootView.addView(messageView);
		
		setContentView(rootView);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		this.getWindow().setAttributes(lp);
		
		GradientDrawable windowBg = new GradientDrawable();
		// A transparent window background leaves only the rounded card visible.
		windowBg.setColor(Color.parseColor("#00000000"));
		this.getWindow().setBackgroundDrawable(windowBg);
		
		((AnimationDrawable)iconView.getBackground()).start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 超时计算
		if (timeoutMillis != 0) {
			// A fresh Timer is created on every start because onStop cancels the previous one and
			// a cancelled Timer cannot schedule again; with timeoutMillis 15000 the message is
			// sent 15s after the dialog appears.
			timer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					// The task runs on the Timer's background thread, so it only posts a message
					// and leaves the dialog work to the handler.
					Message message = handler.obtainMessage();
					handler.sendMessage(message);
				}
			};
			
			timer.schedule(task, timeoutMillis);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (iconView != null) {
			((AnimationDrawable)iconView.getBackground()).stop();
		}
		if (timer != null) {
			// Cancelling drops the pending timeout if the dialog stops first, and nulling the
			// field lets the next onStart start over.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void show() {
		// On the first show super.show() runs onCreate, which creates iconView; on later shows
		// this restarts the animation that onStop halted.
		if (!isShowing()) {
			super.show();
			if (iconView != null) {
				((AnimationDrawable)iconView.getBackground()).start();
			}
		}
	}
	
	/**
	 * Created with the no-argument constructor, the handler uses the looper of the thread that
	 * constructs the dialog.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The listener runs before dismiss and receives this dialog; if the dialog was closed
			// meanwhile, nothing happens.
			if (LoadingDialog.this.isShowing()) {
				if (null != timeOutListener) {
					timeOutListener.onTimeOut(LoadingDialog.this);
					LoadingDialog.this.dismiss();
				} else {
					LoadingDialog.this.dismiss();
				}
			}
		}
	};
}
