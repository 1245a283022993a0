/*
 * Renders a ListMenu as a vertical stack of inflated rows inside the holder's container, one per
 * non-null SubListMenu. Sub-items whose URL contains "PayPwdSetting" are added only when the user
 * is logged in and their position is "0"; all other sub-items are always added. With IsShowIcon
 * "1", the menu's PointImageUrl is loaded into every row's trailing icon; otherwise both icons are
 * hidden and the text loses its padding. Tapping a row hands that sub-item to RouterControl.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ListMenu;
import com.melvitix.iap.bean.SubListMenu;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.viewholder.ArticlesViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListMenuDelegate implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_articles, parent, false);
        return new ArticlesViewHolder(view);
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(Context context, List<Object> items, int position, RecyclerView.ViewHolder h) {
        ArticlesViewHolder holder = (ArticlesViewHolder) h;
        final ListMenu item = (ListMenu) items.get(position);
        // A recycled holder still carries the previous menu's rows, so they are removed first;
        // otherwise rows would pile up, and an empty menu would show stale rows.
        holder.container.removeAllViews();
        if (item == null || item.getList() == null || item.getList().size() == 0) {
            return;
        }
        final ArrayList<SubListMenu> list = item.getList();
        for (int i = 0; i < list.size(); i++) {
            final SubListMenu subItem = list.get(i);
            if (subItem != null) {
                // True only when the URL is non-empty and contains "PayPwdSetting". For example,
                // "…/PayPwdSetting" takes the gated branch, while an empty URL or "…/Home" goes to
                // the always-shown branch.
                if (!(TextUtils.isEmpty(subItem.getUrl()) || !subItem.getUrl().contains("PayPwdSetting"))) {
                    // If the user is not logged in or the position is not "0", the row is never
                    // added, rather than being added and hidden.
                    if (AppConfig.loggedIn && "0".equals(UserManager.getInstance().getUser().getPosition())) {
                        // With a null parent, the row's root layout attributes from XML are not
                        // applied; the container supplies default layout params when the row is
                        // added.
                        View view = LayoutInflater.from(context).inflate(R.layout.item_view_list_menu, null, false);
                        ((TextView) view.findViewById(R.id.tv_list_menu_content)).setText(subItem.getTitle());
                        if ("1".equals(item.getIsShowIcon())) {
                            view.findViewById(R.id.iv_list_menu_front).setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.getPointImageUrl())) {
                                view.findViewById(R.id.iv_list_menu_last).setVisibility(View.VISIBLE);
                                // RGB_565 stores two bytes per pixel instead of four and drops the
                                // alpha channel, which keeps the icon's memory cost down.
                                Picasso.with(context)
                                        .load(item.getPointImageUrl())
                                        .config(Bitmap.Config.RGB_565)
                                        .into((ImageView) view.findViewById(R.id.iv_list_menu_last));
                            } else {
                                view.findViewById(R.id.iv_list_menu_last).setVisibility(View.GONE);
                            }
                        } else {
                            // With no icons shown, the text padding that leaves room for them is
                            // removed.
                            view.findViewById(R.id.tv_list_menu_content).setPadding(0, 0, 0, 0);
                            view.findViewById(R.id.iv_list_menu_front).setVisibility(View.GONE);
                            view.findViewById(R.id.iv_list_menu_last).setVisibility(View.GONE);
                        }
                        view.setOnClickListener(new SafeClickListener() {
                            @Override
                            public void handleClick(View v) {
                                // Routing gets the sub-item itself, captured by the anonymous
                                // listener, so each row opens its own target.
                                RouterControl.getInstance(context).routeObject(context, subItem);
                            }
                        });
                        holder.container.addView(view);
                    }
                } else {
                    // Same row construction as the gated branch, applied to every sub-item that is
                    // not a "PayPwdSetting" entry.
                    View view = LayoutInflater.from(context).inflate(R.layout.item_view_list_menu, null, false);
                    ((TextView) view.findViewById(R.id.tv_list_menu_content)).setText(subItem.getTitle());
                    if ("1".equals(item.getIsShowIcon())) {
                        view.findViewById(R.id.iv_list_menu_front).setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getPointImageUrl())) {
                            view.findViewById(R.id.iv_list_menu_last).setVisibility(View.VISIBLE);
                            Picasso.with(context)
                                    .load(item.getPointImageUrl())
                                    .config(Bitmap.Config.RGB_565)
                                    .into((ImageView) view.findViewById(R.id.iv_list_menu_last));
                        } else {
                            view.findViewById(R.id.iv_list_menu_last).setVisibility(View.GONE);
                        }
                    } else {
                        view.findViewById(R.id.tv_list_menu_content).setPadding(0, 0, 0, 0);
                        view.findViewById(R.id.iv_list_menu_front).setVisibility(View.GONE);
                        view.findViewById(R.id.iv_list_menu_last).setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void handleClick(View v) {
                            RouterControl.getInstance(context).routeObject(context, subItem);
                        }
                    });
                    holder.container.addView(view);
                }
            }
        }
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof ListMenu;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder h) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // Every ListMenu position is reported as fixed.
        return true;
    }
}
