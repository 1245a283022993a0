/*
 * Binds a RightIconBean row: it inflates the right-icon layout into a RightIconViewHolder, sets
 * the title and subtitle text and loads the icon with Picasso. Tapping the row routes the bean
 * through RouterControl. isForPosition matches items by runtime type, and isFixedPosition reports
 * no row as fixed.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.RightIconBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.viewholder.RightIconViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RightIconDelegate implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_view_right_icon, parent, false);
        RightIconViewHolder rightIconViewHolder = new RightIconViewHolder(view);
        return rightIconViewHolder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> data, int position, RecyclerView.ViewHolder holder) {
        // The cast relies on isForPosition having claimed this position for a RightIconBean.
        final RightIconBean bean = (RightIconBean) data.get(position);
        RightIconViewHolder rightIconViewHolder = (RightIconViewHolder) holder;
        rightIconViewHolder.title.setText(bean.getTitle());
        rightIconViewHolder.subTitle.setText(bean.getSubTitle());
        // The home_vp_def placeholder replaces a recycled holder's old picture until the new image
        // arrives. RGB_565 decoding drops alpha to save memory.
        Picasso.with(context).load(bean.getImageUrl()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.home_vp_def).into(rightIconViewHolder.pic);
        // A new listener is set on each bind, so a recycled itemView always routes the bean of its
        // current position.
        rightIconViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void handleClick(View v) {
                RouterControl.getInstance(context).routeObject(context, bean);
            }
        });
    }

    @Override
    public boolean isForPosition(List<Object> data, int position) {
        Object item = data.get(position);
        return item instanceof RightIconBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> data, int position) {
        return false;
    }
}
