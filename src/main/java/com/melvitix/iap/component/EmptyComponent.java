/*
 * Delegate for a blank placeholder row: onCreateViewHolder inflates item_view_empty into an
 * EmptyViewHolder, and every other callback does nothing. isForPosition always returns false, so
 * this delegate is never picked by matching an item in the list.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.viewholder.EmptyViewHolder;

import java.util.List;

/**
 * 无数据
 */
public class EmptyComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // No item type or position maps to this delegate.
        return false;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Uses the parent's Context rather than the passed one, and attachToRoot false so
        // RecyclerView can add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_empty, parent, false);
        return new EmptyViewHolder(view);
    }

    /**
     * view 不可见时回调
     * 此时的View是View Recycler回收了的View
     * 此时View内部还是残留的原View的数据
     */
    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    /**
     * 当View不可见时回调
     */
    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int fixedPosition) {
        // Never pinned to a fixed position.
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
    public void onBindViewHolder(Context context, List<Object> view, int position, RecyclerView.ViewHolder viewHolder) {

    }
}
