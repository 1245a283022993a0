package com.melvitix.iap.listener;

/**
 * 上拉加载回调,下拉刷新
 */

public interface LoadCallback {
    /**
     * 上拉加载
     */
    void onLoadMore();

    /**
     * 下拉刷新
     */
    void onRefresh();
}
