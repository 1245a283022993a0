/*
 * Binds a NewsBean row as a vertically scrolling news ticker over a background colour, with an
 * optional notice icon. onBindViewHolder clears the ticker and applies the background. It then
 * sets the text style, timings and a click handler before giving the ticker the list of
 * NewsSubBean items, and tapped items are sent through RouterControl. onViewRecycled stops the
 * ticker's scrolling and onViewDetached starts it, so scrolling follows those two hooks.
 * isForPosition claims positions holding a NewsBean.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.NewsBean;
import com.melvitix.iap.bean.NewsSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.view.AutoVerticalScrollTextView;
import com.melvitix.iap.viewholder.NewsViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsComponent implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_view_news, parent, false);
        NewsViewHolder holder = new NewsViewHolder(contentView);
        return holder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {
        // ComponentManager calls this when the row is detached, and onViewDetached when it is attached.
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        newsViewHolder.getNewsText().stopScrolling();
    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder holder) {
        final NewsBean bean = (NewsBean) items.get(position);
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        // Clearing first means a bind that returns early on an empty list shows an empty ticker
        // instead of a previous bean's items.
        newsViewHolder.getNewsText().removeAllViews();
        // The colour string is parsed only after isColorValue accepts it. Anything else, including
        // an empty value, falls back to white.
        if (!TextUtils.isEmpty(bean.getBackground()) && CardNoValidator.isColorValue(bean.getBackground())) {
            newsViewHolder.getParentLayout().setBackgroundColor(Color.parseColor(bean.getBackground()));
        } else {
            newsViewHolder.getParentLayout().setBackgroundColor(Color.WHITE);
        }
        final ArrayList<NewsSubBean> data = bean.getList();
        // With no items, the row keeps only its background, and the notice icon and ticker
        // settings are left untouched.
        if (data == null || data.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getPointImageUrl())) {
            // Without a point image URL, the notice view keeps whatever drawable it already held.
            Picasso.with(context).load(bean.getPointImageUrl()).config(Bitmap.Config.RGB_565).into(newsViewHolder.getSmallNotice());
        }

        newsViewHolder.getNewsText().setTextStyle(14, 0, Color.parseColor("#7b7b7b"));
        newsViewHolder.getNewsText().setTextStillTime(3000);
        newsViewHolder.getNewsText().setAnimTime(500);
        //设置滚动文本点击事件
        newsViewHolder.getNewsText().setOnItemClickListener(new AutoVerticalScrollTextView.OnNewsClickListener() {
            @Override
            public void onItemClick(NewsSubBean item) {
                // This listener is a plain OnNewsClickListener rather than a Safe listener, so it
                // drops taps that isFastDoubleClick flags itself and also ignores null items.
                if (!CommonUtils.isFastDoubleClick() && item != null) {
                    RouterControl.getInstance(context).routeObject(context, item);
                }
            }
        });
        //新闻滚动数据设置：NewsSubBean最终构建到AutoVerticalScrollTextView
        newsViewHolder.getNewsText().setTextList(data);
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof NewsBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        // This restarts the scrolling that onViewRecycled stops.
        newsViewHolder.getNewsText().startScrolling();
    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // NewsBean rows are reported as not fixed.
        return false;
    }

}
