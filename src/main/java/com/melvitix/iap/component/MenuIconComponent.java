/*
 * Binds a MenuIconBean row as a grid of menu icons. onBindViewHolder hands the bean's list to a
 * new MenuIconAdapter on the holder's menuGrid and sends a tapped entry through RouterControl.
 * onCreateViewHolder inflates the grid layout into a MenuIconViewHolder, isForPosition claims
 * positions holding a MenuIconBean, and the recycle and detach hooks do nothing.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.zyt.mobile.R;

import com.melvitix.iap.adapter.MenuIconAdapter;
import com.melvitix.iap.bean.MenuIconBean;
import com.melvitix.iap.bean.MenuIconSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeItemClickListener;
import com.melvitix.iap.viewholder.MenuIconViewHolder;

import java.util.List;

public class MenuIconComponent implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_view_menu_gridview, parent, false);
        MenuIconViewHolder holder = new MenuIconViewHolder(contentView);
        return holder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder holder) {
        MenuIconViewHolder menuIconViewHolder = (MenuIconViewHolder) holder;
        MenuIconBean bean = (MenuIconBean) items.get(position);
        // A fresh adapter is built on every bind, so a recycled grid shows only the current bean's
        // list.
        menuIconViewHolder.menuGrid.setAdapter(new MenuIconAdapter(context, bean.getList()));
        // The listener is replaced on every bind, so taps always read the adapter installed just
        // above.
        menuIconViewHolder.menuGrid.setOnItemClickListener(new SafeItemClickListener() {
            @Override
            public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the grid's own adapter at the tapped position and
                // cast to MenuIconSubBean. The inner position parameter shadows the row position
                // of the bind.
                MenuIconSubBean item = (MenuIconSubBean) parent.getAdapter().getItem(position);
                RouterControl.getInstance(context).routeObject(context, item);
            }
        });
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof MenuIconBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // MenuIconBean rows are always reported as fixed.
        return true;
    }
}
