/*
 * GalleryFinal scroll listener that pauses and resumes Picasso requests tagged with the scrolling
 * list's Context.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * 图片选择列表滚动时暂停、停止后恢复 Picasso 的加载（以列表所在的 Context 为 tag）。
 */
public class ImageLoadConfig extends PauseOnScrollListener {

	private Context context;

	public ImageLoadConfig(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The Context is stored before the parent handles the state change, so pause() and
		// resume() have a tag to use. Until the first scroll event both do nothing.
		context = view.getContext();
		super.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void resume() {
		if (context != null) {
			Picasso.with(context).resumeTag(context);
		}
	}

	@Override
	public void pause() {
		if (context != null) {
			Picasso.with(context).pauseTag(context);
		}
	}
}
