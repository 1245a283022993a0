/*
 * Shows an AdvertisementBean row as a pager of ads. isForPosition claims the row by item type, and
 * onCreateViewHolder inflates an AdvertisementViewHolder. onBindViewHolder gives the bean to the
 * pager with a listener that routes the tapped sub-item through RouterControl. Auto-scroll on the
 * same pager is stopped in onViewRecycled and started in onViewDetached, so these two callbacks
 * decide whether the banner scrolls.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.AdvertisementBean;
import com.melvitix.iap.bean.AdvertisementSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.AdvertisementClickListener;
import com.melvitix.iap.viewholder.AdvertisementViewHolder;

import java.util.List;

/**
 * 广告条
 */

public class AdvertisementComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // Matches on runtime type only, so a null entry at the position gives false.
        return items.get(position) instanceof AdvertisementBean;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_advertisement, parent, false);
        return new AdvertisementViewHolder(view);
    }

    /**
     * view 不可见时回调
     * 此时的View是View Recycler回收了的View
     * 此时View内部还是残留的原View的数据
     */
    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {
        AdvertisementViewHolder vh = (AdvertisementViewHolder) holder;
        // Stops the pager's auto-scroll when the holder goes to the recycle pool, while it still
        // holds the previous bean's data.
        vh.advertisementPager.stopAutoScroll();
    }

    /**
     * 当View不可见时回调
     */
    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {
        // ComponentManager calls this when the row is attached; onViewRecycled, when it is detached.
        AdvertisementViewHolder vh = (AdvertisementViewHolder) holder;
        // Counterpart of stopAutoScroll in onViewRecycled: both act on the same advertisementPager
        // field of the holder.
        vh.advertisementPager.startAutoScroll();
    }

    @Override
    public boolean isFixedPosition(List<Object> items, int fixedPosition) {
        // Never pins this row to a fixed position, whatever index is asked about.
        return false;
    }

    /**
     * 绑定数据到ViewHolder
     *
     * @param context      上下文
     * @param view         数据列表
     * @param position     ViewHolder布局的位置
     * @param viewHolder   ViewHolder
     */
    @Override
    public void onBindViewHolder(final Context context, List<Object> view, int position, RecyclerView.ViewHolder viewHolder) {
        AdvertisementViewHolder vh = (AdvertisementViewHolder) viewHolder;
        AdvertisementBean advertisementBean = (AdvertisementBean) view.get(position);

        // Each bind replaces the pager's data and listener, so a reused holder never routes taps
        // for the bean it showed before.
        vh.advertisementPager.setData(advertisementBean, new AdvertisementClickListener() {
            @Override
            protected void handleAdvertisementClick(AdvertisementSubBean joinUrlBean) {
                // context is captured as final so the tap routes with the Context that bound the
                // row; the listener base class has already dropped fast repeat taps.
                RouterControl.getInstance(context).routeObject(context, joinUrlBean);
            }
        });
    }
}
