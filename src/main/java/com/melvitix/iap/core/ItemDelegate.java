/*
 * Contract for one kind of RecyclerView row over a shared List<Object> of contents, which the
 * position methods and onBindViewHolder receive together with an index; isForPosition tells
 * whether this delegate serves that index. The other methods are view holder lifecycle callbacks,
 * and only onViewAttached has a body, an empty default.
 */
package com.melvitix.iap.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public interface ItemDelegate {
    boolean isForPosition(List<Object> contents, int position);

    RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent);

    void onBindViewHolder(Context context, List<Object> contents, int position, RecyclerView.ViewHolder holder);

    void onViewRecycled(Context context, RecyclerView.ViewHolder holder);

    /**
     * Kept for SettingStyleComponent's override; ComponentManager hands an attached row to onViewDetached,
     * where the components start their scrolling.
     */
    default void onViewAttached(Context context, RecyclerView.ViewHolder holder) {
    }

    void onViewDetached(Context context, RecyclerView.ViewHolder holder);

    boolean isFixedPosition(List<Object> contents, int position);
}
