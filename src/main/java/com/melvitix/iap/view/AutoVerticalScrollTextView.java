/*
 * Cycles single-line news titles through a TextSwitcher, sliding each new title up into view, and
 * passes the visible item to a click listener. Setup order matters: setTextStyle before
 * setAnimTime, because setAnimTime registers this class as the view factory and the text views are
 * built then with the current style. setTextStillTime must come before startScrolling, which does
 * nothing while no handler exists. The handler re-posts itself to step through the list, and
 * stopScrolling cancels the pending step.
 */
package com.melvitix.iap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvitix.iap.bean.NewsSubBean;

import java.util.ArrayList;

/**
 * 
 *  <p>自动上下滚动的广告标识</p>
 *  <p>包含滚动时间间隔、文本样式（大小、内边距、颜色）、文本集合、动画（出现和消失、时间间隔）和Item的点击事件回调的设置</p>
 *
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	/**
	 * Titles wrap around, so the index into this list is always currentIndex % size.
	 */
	private ArrayList<NewsSubBean> texts;
	
	private Context context;
	
	private OnNewsClickListener listener;
	
	private Handler scrollHandler;
	
	private float textSize = 14;
	
	private int padding = 0;
	
	private int textColor = Color.BLACK;
	
	/**
	 * -1 means no title has been shown yet; the first step raises it to 0, and clicks are ignored
	 * until then.
	 */
	private int currentIndex = -1;
	
	public AutoVerticalScrollTextView(Context context) {
		// The two-argument constructor already stores the context; the assignment here repeats it.
		this(context,null);
		this.context = context;
	}

	public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 开始滚动
	 */
	public void startScrolling() {
		// Message 0 shows the next title at once and then schedules the following one.
		if(scrollHandler != null)
			scrollHandler.sendEmptyMessage(0);
	}

	/**
	 * Affects only text views created after this call, since makeView reads these fields.
	 */
	public void setTextStyle(float textSize,int padding,int color){
		this.textSize = textSize;
		this.padding = padding;
		this.textColor = color;
	}

	/**
	 * 停止滚动
	 */
	public void stopScrolling() {
		if(scrollHandler != null)
			scrollHandler.sendEmptyMessage(1);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public View makeView() {
		// Called by the switcher for each of its two child views; both share this style and click
		// handler.
		TextView t = new TextView(context);
		t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		t.setMaxLines(1);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setPadding(padding, padding, padding, padding);
		t.setTextColor(textColor);
		t.setTextSize(textSize);
		t.setClickable(true);
		t.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the title currently shown, e.g. with 3 items and currentIndex 4 that is
				// item 4 % 3 = 1.
				if(listener!= null && texts.size()>0 && currentIndex != -1)
					listener.onItemClick(texts.get(currentIndex%texts.size()));
			}
		});
		return t;
	}

	/**
	 * 动画时间
	 * @param duration
	 */
	public void setAnimTime(long duration) {
		// Registering the factory makes the switcher create its text views immediately.
		setFactory(this);
		// The duration value also serves as the slide distance in pixels, e.g. 500 slides the new
		// title up from 500 px below over 500 ms, and the old one leaves 500 px upward.
		Animation in = new TranslateAnimation(0, 0, duration, 0);
		in.setDuration(duration);
		in.setInterpolator(new AccelerateInterpolator());
		Animation out = new TranslateAnimation(0, 0, 0, -duration);
		out.setDuration(duration);
		out.setInterpolator(new AccelerateInterpolator());
		setInAnimation(in);
		setOutAnimation(out);
	}
	
	public void setOnItemClickListener(OnNewsClickListener listener){
		this.listener = listener;
	}

	public interface OnNewsClickListener{
		/**
		 * <p>
		 * 具体的点击响应事件
		 * <p>
		 */
		public void onItemClick(NewsSubBean news);
	}

	public void setTextList(ArrayList<NewsSubBean> texts) {
		this.texts = texts;
		// Restarts at the first title on the next step.
		currentIndex = -1;
	}

	public void setTextStillTime(final long delay) {
		// Each call replaces the handler, and messages still queued on the old one keep running on
		// it.
		scrollHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// An empty list shows nothing but still reschedules, so titles appear once the
					// list has items.
					if(texts.size()>0){
						currentIndex++;
						setText(texts.get(currentIndex%texts.size()).getTitle());
					}
					// Re-posting after each step is what keeps the loop going at the given
					// interval.
					scrollHandler.sendEmptyMessageDelayed(0, delay);
					break;
				case 1:
					// Removes the queued next step so the loop ends; the current title stays
					// visible.
					scrollHandler.removeMessages(0);
					break;
				default:
					break;
				}
			};
		};
	}

}
