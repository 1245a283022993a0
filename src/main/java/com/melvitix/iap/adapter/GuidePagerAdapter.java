/*
 * Pages a ViewPager over a list of ready-made views, using each view as its own page key. A view
 * is added when its page is created and removed when it is destroyed. The no-argument constructor
 * starts with an empty list, so it shows no pages.
 */
package com.melvitix.iap.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> views;

	public GuidePagerAdapter() {
		this(new ArrayList<View>());
	}

	public GuidePagerAdapter(List<View> views) {
		this.views = views;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matching by identity works because instantiateItem returns the view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
