/*
 * Renders list rows whose data object is a SettingStyleBean. The shared ComponentManager asks
 * isForPosition to choose this delegate, onCreateViewHolder inflates the row, and onBindViewHolder
 * fills in the title, the subtitle and a 30dp icon loaded through Picasso. Tapping the row hands
 * the bean to the RouterControl singleton, which converts it to JSON and dispatches it. The
 * attach, detach and recycle hooks do nothing here.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.SettingStyleBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.viewholder.SettingStyleViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SettingStyleComponent implements ItemDelegate {

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // The match depends only on the runtime type of the item, so every SettingStyleBean in the
        // list gets this row whatever its position.
        return items.get(position) instanceof SettingStyleBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the view itself, but parent is still
        // passed so that the layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_settingstyle, parent, false);
        return new SettingStyleViewHolder(view);
    }

    @Override
    public void onViewAttached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder holder) {
        // Both casts depend on the manager having picked this delegate through isForPosition and
        // having built the holder through onCreateViewHolder; any other type throws
        // ClassCastException.
        final SettingStyleBean bean = (SettingStyleBean) items.get(position);
        SettingStyleViewHolder viewHolder = (SettingStyleViewHolder) holder;

        // 设置标题
        viewHolder.title.setText(bean.getTitle());

        // 设置子标题
        viewHolder.subTitle.setText(bean.getSubTitle());

        // 设置图标
        Picasso.with(context).load(bean.getImageUrl()).
                config(Bitmap.Config.RGB_565).resize(CommonUtils.dpToPx(context, 30.0F), CommonUtils.dpToPx(context, 30.0F)).
                centerCrop().
                into(viewHolder.funcIcon);

        // The listener is replaced on every bind, so a recycled row routes the bean it currently
        // shows, which is captured through the final local.
        viewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void handleClick(View v) {
                RouterControl.getInstance(context).routeObject(context, bean);
            }
        });
    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // Never fixed, so the manager's resolveItemPosition never reports a row of this type and
        // refreshFooter never re-binds it.
        return false;
    }
}
