/*
 * Shows a LeftIconBean as one row with a title, a subtitle and an image loaded by Picasso; a tap
 * routes the bean through RouterControl. The recycle and detach callbacks do nothing. The same
 * item_view_left_icon layout also fills the entries that ArticlesComponent builds by hand.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.LeftIconBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.viewholder.LeftIconViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Left image
 */
public class LeftIconComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // Matches on runtime type only.
        return items.get(position) instanceof LeftIconBean;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_left_icon, parent, false);
        return new LeftIconViewHolder(view);
    }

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

        // bean is final so the listener created below routes the item bound now, not a later one.
        final LeftIconBean bean = (LeftIconBean) view.get(position);
        LeftIconViewHolder leftIconViewHolder = (LeftIconViewHolder) viewHolder;

        leftIconViewHolder.title.setText(bean.getTitle());
        leftIconViewHolder.subTitle.setText(bean.getSubTitle());
        // RGB_565 uses half the memory of ARGB_8888 and drops alpha; the placeholder shows until
        // the load finishes.
        Picasso.with(context).load(bean.getImageUrl()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.home_vp_def).into(leftIconViewHolder.pic);

        // A new listener on each bind replaces the one from the holder's previous item;
        // SafeClickListener drops taps that CommonUtils.isFastDoubleClick() reports as repeats.
        leftIconViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void handleClick(View v) {
                RouterControl.getInstance(context).routeObject(context, bean);
            }
        });
    }
}
