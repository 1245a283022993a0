/*
 * Shows an ArticlesBean as one row holding a hand-built vertical stack of left-icon entries. Each
 * bind empties the holder's container and inflates one item_view_left_icon view per LeftIconBean.
 * It fills each view's title, subtitle and image and adds a debounced click that routes that bean
 * through RouterControl. The recycle and detach callbacks do nothing.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ArticlesBean;
import com.melvitix.iap.bean.LeftIconBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.viewholder.ArticlesViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章
 */
public class ArticlesComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof ArticlesBean;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_articles, parent, false);
        return new ArticlesViewHolder(view);
    }

    /**
     * Nothing is released on recycle; a later bind with a non-null list rebuilds the container.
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
        ArticlesViewHolder articlesViewHolder = (ArticlesViewHolder) viewHolder;

        ArticlesBean articlesBean = (ArticlesBean) view.get(position);
        // Only a non-null list clears and rebuilds the container; with a null list the method
        // leaves the container as it is.
        if (articlesBean.getList() != null) {
            // Holders are reused, so without this clear each rebind would append a second full set
            // of entries below the old ones.
            articlesViewHolder.container.removeAllViews();
            ArrayList<LeftIconBean> leftIconBeans = articlesBean.getList();
            for (int i = 0; i < leftIconBeans.size(); i++) {
                final LeftIconBean leftIconBean = leftIconBeans.get(i);
                // Inflated with a null root, so the layout's own root params are not applied;
                // addView below gives the view the container's default params.
                View subView = LayoutInflater.from(context).inflate(R.layout.item_view_left_icon, null, false);
                ((TextView) subView.findViewById(R.id.tv_title)).setText(leftIconBean.getTitle());
                ((TextView) subView.findViewById(R.id.tv_sub_title)).setText(leftIconBean.getSubTitle());
                // RGB_565 uses two bytes per pixel instead of four and drops alpha; the
                // placeholder shows until the download finishes.
                Picasso.with(context).load(leftIconBean.getImageUrl()).config(Bitmap.Config.RGB_565).placeholder(R.drawable.home_vp_def).into((ImageView) subView.findViewById(R.id.iv_pic));
                // leftIconBean is a fresh final local on each pass, so each entry's listener
                // routes its own bean, not the last one in the loop.
                subView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        RouterControl.getInstance(context).routeObject(context, leftIconBean);
                    }
                });
                articlesViewHolder.container.addView(subView);
            }
        }

    }
}
