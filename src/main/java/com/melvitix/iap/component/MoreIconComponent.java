/*
 * Binds a MoreIconBean row as a title over a row of clickable images, one for each
 * MoreIconSubBean. Each bind first empties the holder's container. Then, for every sub-bean, it
 * adds an equal-weight vertical LinearLayout that wraps a RecyclableImageView loaded by Picasso
 * and wired to RouterControl. isForPosition claims positions holding a MoreIconBean, and the
 * recycle and detach hooks do nothing.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.MoreIconBean;
import com.melvitix.iap.bean.MoreIconSubBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.view.RecyclableImageView;
import com.melvitix.iap.viewholder.MoreIconViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreIconComponent implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_view_more_icon, parent, false);
        MoreIconViewHolder holder = new MoreIconViewHolder(contentView);
        return holder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, final int position, RecyclerView.ViewHolder holder) {
        MoreIconBean bean = (MoreIconBean) items.get(position);
        MoreIconViewHolder moreholder = (MoreIconViewHolder) holder;
        // Clearing runs before the null and empty check, so even an early return leaves no images
        // from a previous bean.
        moreholder.container.removeAllViews(); // 防止多次调用addView重复添加
        // A null bean or a null or empty list clears the title and row, then returns.
        if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
            moreholder.title.setText("");
            return;
        }
        moreholder.title.setText(bean.getTitle());
        for (int i = 0; i < bean.getList().size(); i++) {
            final MoreIconSubBean subBean = (MoreIconSubBean) bean.getList().get(i);
            LinearLayout frame = new LinearLayout(context);
            frame.setOrientation(LinearLayout.VERTICAL);

            // A zero size with weight 1.0 shares the container's space equally among all frames,
            // so three sub-beans each get a third.
            LinearLayout.LayoutParams frameItemLlp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            frame.setLayoutParams(frameItemLlp);
            frame.setGravity(Gravity.CENTER);

            final RecyclableImageView img = new RecyclableImageView(context);
            // The target width is the screen width divided by the item count, minus 12dp. For
            // example, 1080 px over 3 items is 360; if 12dp is 36 px, the width is 324 px. The
            // height is fixed at 80dp, centerCrop fills that box, and home_vp_def shows until
            // loading finishes.
            Picasso.with(context).load(subBean.getImageUrl()).config(Bitmap.Config.RGB_565).resize(DeviceUtils.getScreenWidth(context) / bean.getList().size() - CommonUtils.dpToPx(context, 12f), CommonUtils.dpToPx(context, 80f)).centerCrop().placeholder(R.drawable.home_vp_def).into(img);

            img.setOnClickListener(new SafeClickListener() {
                @Override
                public void handleClick(View v) {
                    // subBean is declared final inside each loop pass, so every image routes its
                    // own sub-bean rather than the last one.
                    RouterControl.getInstance(context).routeObject(context, subBean);
                }
            });
            frame.addView(img);
            moreholder.container.addView(frame);
        }
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof MoreIconBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // MoreIconBean rows are reported as not fixed.
        return false;
    }
}
