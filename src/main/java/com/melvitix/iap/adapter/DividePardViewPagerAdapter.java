/*
 * Pages a ViewPager over a fixed list of GridViews, with each grid serving as its own page. A grid
 * is added to the container when its page is created and removed when it is destroyed. A null list
 * gives zero pages.
 */
package com.melvitix.iap.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

public class DividePardViewPagerAdapter extends PagerAdapter {

	private ArrayList<GridView> gridViews;

	public DividePardViewPagerAdapter(ArrayList<GridView> gridViews) {
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return gridViews == null ? 0 : gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the grid itself, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(gridViews.get(position));
		return gridViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(gridViews.get(position));
	}
}
