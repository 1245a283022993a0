/*
 * Connects RecyclerView to the shared ComponentManager. Each adapter callback is forwarded to the
 * manager, which chooses a delegate by asking every registered delegate in ascending view-type
 * order. The adapter holds the list of data objects and reports one row more than the list
 * contains. setFooterState changes the shared footer delegate's state and redraws the list.
 * refreshFooter re-binds only the positions that some delegate claims and marks as fixed.
 */
package com.melvitix.iap.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melvitix.iap.component.FooterComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的组件视图Adapter
 *
 */
public class CoreComponentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ComponentManager componentManager;
    private List<Object> items;
    private Context context;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items 数据集合
     */
    public CoreComponentAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        componentManager = ComponentControl.getInstance().getManager();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return componentManager.createViewHolder(context, parent, viewType);
    }

    /**
     * 设置上拉加载底部样式状态
     *
     * @param state 底部样式状态
     */
    public void setFooterState(int state) {
        // The manager is a singleton, so this footer delegate is shared by every adapter. The cast
        // relies on FooterComponent being registered at the Footer view type.
        final FooterComponent delegate = (FooterComponent) componentManager.getComponent(
                ComponentManager.InComponent.Footer.getValue());
        delegate.setState(state);
        notifyDataSetChanged();
    }

    public void refreshFooter() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // resolveItemPosition returns i itself only when a delegate both claims the row
                // and reports it fixed, and returns -10 otherwise, so the equality test selects
                // exactly those rows.
                int footerIndex = componentManager.resolveItemPosition(items, i);
                if (i == footerIndex) {
                    notifyItemChanged(footerIndex);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows. Otherwise 5 items give 6 rows, and the last position, 5, lies
        // beyond the list.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        componentManager.bindViewHolder(context, items, position, holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        componentManager.onViewAttached(context, holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        componentManager.onViewDetached(context, holder);
    }

    public void setItems(ArrayList<Object> items) {
        // Only swaps the reference; the caller must notify the adapter for the view to change.
        this.items = items;
    }

    /**
     * 获取指定位置的item类型
     *
     * @param position 目标位置
     * @return item类型
     */
    @Override
    public int getItemViewType(int position) {
        return componentManager.getItemViewType(items, position);
    }
}
