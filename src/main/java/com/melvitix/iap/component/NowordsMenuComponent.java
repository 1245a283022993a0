/*
 * Binds a NowordsMenuBean row as a grid whose column count comes from the bean, filled by a
 * NowordsMenuAdapter built from the whole bean. The NowordsMenuSubBean of a tapped cell is read
 * back from the grid adapter and sent through RouterControl. isForPosition claims positions
 * holding a NowordsMenuBean, and the recycle and detach hooks do nothing.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.zyt.mobile.R;

import com.melvitix.iap.adapter.NowordsMenuAdapter;
import com.melvitix.iap.bean.NowordsMenuBean;
import com.melvitix.iap.bean.NowordsMenuSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeItemClickListener;
import com.melvitix.iap.viewholder.NowordsMenuViewHolder;

import java.util.List;

public class NowordsMenuComponent implements ItemDelegate {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_view_nowordsmenu, parent, false);
        NowordsMenuViewHolder holder = new NowordsMenuViewHolder(contentView);
        return holder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder holder) {
        final NowordsMenuBean bean = (NowordsMenuBean) items.get(position);
        NowordsMenuViewHolder menuViewHolder = (NowordsMenuViewHolder) holder;
        // 注意：默认是1，服务器没有配置就是1
        String columns = bean.getColumns();
        // A null or empty columns value becomes "1". Any other value is parsed as given, so "4"
        // gives four columns.
        menuViewHolder.dividePartGrid.setNumColumns(Integer.parseInt(TextUtils.isEmpty(columns)?"1":columns));
        // The adapter receives the whole bean rather than its list, unlike the adapter in
        // MenuIconComponent.
        menuViewHolder.dividePartGrid.setAdapter(new NowordsMenuAdapter(context, bean));
        menuViewHolder.dividePartGrid.setOnItemClickListener(new SafeItemClickListener() {
            // This field holds the last tapped item for this listener instance. Each tap
            // overwrites it, and each bind installs a new listener with its own field.
            private NowordsMenuSubBean selectedItem;

            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = (NowordsMenuSubBean) parent.getAdapter().getItem(position);
                RouterControl.getInstance(context).routeObject(context, selectedItem);
            }
        });
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof NowordsMenuBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // NowordsMenuBean rows are reported as not fixed.
        return false;
    }
}
