/*
 * Shows a banner carousel of advertisement images in a ViewPager that pages without end, with a
 * row of indicator dots and a five-second automatic advance. setData must run first: it builds one
 * image view per advertisement, doubles that set when there are fewer than three, sizes everything
 * from the screen width and the declared image ratio, and wires the adapter and page listener.
 * startAutoScroll and stopAutoScroll only start or shut down a background timer. That timer posts
 * to scrollHandler, so the page change itself runs on the thread that built this view.
 */
package com.melvitix.iap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.AdvertisementBean;
import com.melvitix.iap.bean.AdvertisementSubBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
@SuppressWarnings("rawtypes")
public class AdvertisementViewPager extends RelativeLayout{
	private ViewPager viewPager;

	private View maskView;

	private TextView titleView;

	private LinearLayout indicatorLayout;

	/**
	 * 滚动图片视图 数组
	 */
	private List<RecyclableImageView> imageViews;

	/**
	 * 点视图的数组
	 */
	private List<View> dotViews;
	/**
	 * 当前图片的索引号
	 */
	@SuppressWarnings("unused")
	private int pendingIndex = 0;
	/**
	 * 当前点view的索引号
	 */
	private int currentDotIndex = 0;
	/**
	 * 定时任务
	 */
	private ScheduledExecutorService scheduler;
	
	/**
	 * Kept in a field so the click handlers read whichever listener the latest setData call passed
	 * in.
	 */
	private OnAdClickListener listener;
	
	private Context context;

	public AdvertisementViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public AdvertisementViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 该方法利用上下文对象和本地数据及屏幕大小设置view
	 * @param data
	 */
	private void setView(AdvertisementBean data) {
		ImageSizeBean imageSize = data.getImageSize();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int xScale = Integer.parseInt(imageSize.getWidth());
		
		// Banner height keeps the image's aspect ratio at full screen width, e.g. a 750x300 image
		// on a 1080 px screen gives 300*1080/750 = 432 px.
		int height = Integer.parseInt(imageSize.getHeight())*width/xScale;
		this.viewPager = new ViewPager(context);
		LayoutParams viewPagerLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		viewPager.setLayoutParams(viewPagerLp);
		//设置半透明蒙层View
		maskView = new View(context);
		// The mask and the title view get layout parameters here, but only the pager and the
		// indicator row are added below.
		LayoutParams maskLp = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(25));
		maskLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		maskView.setBackgroundColor(Color.argb(70, 0, 0, 0));
		maskView.setLayoutParams(maskLp);
		
		//设置广告标题
		titleView = new TextView(context);
		
		LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		titleLp.setMargins(dpToPx(10), 0, 0, dpToPx(3));
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleView.setLayoutParams(titleLp);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		//设置绘制界面的指示器
		indicatorLayout = new LinearLayout(context);
		// Dot row is 15% of the banner height, truncated, e.g. 432 * 0.15 = 64.8 becomes 64 px.
		LayoutParams indicatorLp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(height*0.15));
		indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorLp.setMargins(0, 0, 0, dpToPx(8));
		indicatorLayout.setLayoutParams(indicatorLp);
		indicatorLayout.setGravity(Gravity.CENTER);
		
		// Pager is added before the indicator so the dots draw on top of the images.
		this.addView(viewPager);
		this.addView(indicatorLayout);
	}

	
	/**
	 * Rounds to the nearest pixel, e.g. 8 dp at density 2.75 is 22 + 0.5 truncated to 22, and at
	 * density 3 gives 24.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = (int) (dp * displayMetrics.density + 0.5f);
		return px;
	}
	
	/**
	 * getIdentifier returns 0 when no drawable with that name exists in this package.
	 */
	public int getDrawableId(String imageName){
		int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		return id;
	}
	/**
	 * 开始轮换图片
	 */
	public void startAutoScroll() {
		// A new single-thread executor is created on each call, so stopAutoScroll should run
		// before calling this again.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// 每5秒切换一次图片显示
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 5, 5, TimeUnit.SECONDS);
	}
	
	/**
	 * 设置数据
	 * @param advertisement 广告bean，包含广告子bean的集合及图片尺寸
	 * @param listener ViewPager上点击的响应
	 */
	@SuppressWarnings("unchecked")
	public void setData(AdvertisementBean advertisement,final OnAdClickListener listener){
		// Returns without touching any view when there is no data or no image size, so the
		// carousel stays empty.
		if(advertisement == null || advertisement.getList() == null || advertisement.getList().size() == 0 || advertisement.getImageSize() == null){
			return;
		}
		this.listener = listener;
		imageViews = new ArrayList<RecyclableImageView>();
		dotViews = new ArrayList<View>();
		final List<AdvertisementSubBean> data = advertisement.getList();
		
		ImageSizeBean imageSize = advertisement.getImageSize();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Image width and height come as strings; a non-numeric value throws
		// NumberFormatException, and a width of 0 makes the integer division below throw.
		int xScale = Integer.parseInt(imageSize.getWidth());
		int yScale = Integer.parseInt(imageSize.getHeight());
		for(int i=0;i<data.size();i++){
			final AdvertisementSubBean subBean = data.get(i);
			RecyclableImageView image = new RecyclableImageView(context);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AdvertisementViewPager.this.listener != null)
						AdvertisementViewPager.this.listener.onClick(subBean);
				}
			});
			// Picasso decodes at banner size in RGB_565, which uses 2 bytes per pixel instead of
			// 4.
			Picasso.with(context)
				.load(subBean.getImageUrl()).config(Bitmap.Config.RGB_565)
				.resize(width, width*yScale/xScale).placeholder(R.drawable.home_vp_def).into(image);
			imageViews.add(image);
			// A single advertisement gets no dots; otherwise the first dot starts selected,
			// matching the first page shown.
			if(data.size() > 1){
			
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(8), dpToPx(8));
				lp.setMargins(0, 0, dpToPx(5), 0);
				if(i == 0){
					View selectedDot = new View(context);
					selectedDot.setLayoutParams(lp);
					selectedDot.setBackgroundResource(getDrawableId("selected"));
					dotViews.add(selectedDot);
				}else{
					View normalDot = new View(context);
					normalDot.setLayoutParams(lp);
					normalDot.setBackgroundResource(getDrawableId("normal"));
					dotViews.add(normalDot);
				}
			}
		}
		// ViewPager keeps the current page and one neighbour on each side attached, and one view
		// can have only one parent, so fewer than three distinct views are doubled: 1 ad becomes 2
		// views, 2 ads become 4. Three or more ads are not doubled.
		if(imageViews.size() < 3){
			for(int i=0;i<data.size();i++){
				final AdvertisementSubBean subBean = data.get(i);
				RecyclableImageView image = new RecyclableImageView(context);
				image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(AdvertisementViewPager.this.listener != null)
							AdvertisementViewPager.this.listener.onClick(subBean);
					}
				});
				Picasso.with(context)
					.load(subBean.getImageUrl()).config(Bitmap.Config.RGB_565)
					.resize(width, width*yScale/xScale).placeholder(R.drawable.home_vp_def).into(image);
				imageViews.add(image);
			}
		}
		
		// Builds the pager and the dot row now that the view count is final; the dots built above
		// are then moved into the fresh row.
		setView(advertisement);
		indicatorLayout.removeAllViews();
		for(int i=0;i<dotViews.size();i++){
			indicatorLayout.addView(dotViews.get(i));
		}
		
		titleView.setText(data.get(0).getTitle());
		viewPager.setAdapter(new MyPagerAdapter(imageViews));
		// Starts near the middle of the huge page range on a multiple of the view count, so
		// position % size is 0 and the user can swipe both ways. With 4 views, 1073741823 % 4 = 3,
		// giving page 1073741820.
		int initialItem=1073741823-1073741823%imageViews.size();
		viewPager.setCurrentItem(initialItem);
		// 当ViewPager中的页面改变时更新标题和指示点
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// 图片被复制过一份时，按原始数量取索引
				if(imageViews.size() != data.size()){
					// After doubling, half the view count equals the ad count, e.g. 2 ads, 4
					// views, page 5 gives 5 % 2 = 1, the second ad.
					titleView.setText(data.get(position%(imageViews.size()/2)).getTitle());
					// The new dot is marked selected before the old one is reset, and both indices
					// are checked against the dot list, which is empty for a single ad.
					if(dotViews!=null && position%(imageViews.size()/2)<dotViews.size() && currentDotIndex < dotViews.size()){
						dotViews.get(position%(imageViews.size()/2)).setBackgroundResource(getDrawableId("selected"));
						dotViews.get(currentDotIndex).setBackgroundResource(getDrawableId("normal"));
					}
					
					// Remembered so the next page change knows which dot to clear.
					currentDotIndex = position%(imageViews.size()/2);
				}else{
					titleView.setText(data.get(position%imageViews.size()).getTitle());
					if(dotViews!=null && position%imageViews.size()<dotViews.size() && currentDotIndex < dotViews.size()){
						dotViews.get(position%imageViews.size()).setBackgroundResource(getDrawableId("selected"));
						dotViews.get(currentDotIndex).setBackgroundResource(getDrawableId("normal"));
					}
					
					currentDotIndex = position%imageViews.size();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});		
	}
	
	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Views are reused in rotation; page p shows items.get(p % size).
		 */
		private List<? extends View> items;
		public MyPagerAdapter(List<? extends View> items) {
			this.items = items;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Detaches the view from wherever it is still attached, since ViewPager may ask for it
			// at a new position before destroying the old one.
			if(items.size() >0 && items.get(position%items.size()).getParent() != null){
				((ViewPager) items.get(position%items.size()).getParent()).removeView(items.get(position%items.size()));
			}
			try{
				((ViewPager) container).addView(items.get(position%items.size()));
			}catch(Exception e){}
			// The view itself is the page key, which isViewFromObject compares by identity.
			return items.get(position%items.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(items.get(position%items.size()));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Reports an effectively unlimited page count so swiping never reaches an end.
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			// Does nothing until setData has built the views, then hands the page change to the
			// handler because the timer thread must not touch views.
			if(imageViews != null)
			scrollHandler.obtainMessage().sendToTarget();
		}

	}

	/**
	 * 换行切换任务
	 */
	private Handler scrollHandler = new Handler() {
		// Advances one page; the adapter's modulo indexing makes this wrap around the ads.
		public void handleMessage(Message msg) {
			AdvertisementViewPager.this.viewPager.setCurrentItem(AdvertisementViewPager.this.viewPager.getCurrentItem() + 1);
		};
	};

	/**
	 * 暂停图片的自动滚动
	 */
	public void stopAutoScroll() {

		// shutdown lets no new runs start, so an already queued message may still advance one more
		// page.
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}

	/**
	 * 设置广告页图片的点击事件监听
	 */
	public interface OnAdClickListener{
		/**
		 * <p>
		 * 具体的点击事件
		 * <p>
		 */
		public void onClick(AdvertisementSubBean advertisement);
	}

}
