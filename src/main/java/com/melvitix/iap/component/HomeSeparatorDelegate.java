/*
 * Binds a HomeSeparatorBean row in a RecyclerView list. onCreateViewHolder inflates the
 * classification layout into a ClassificationViewHolder, and isForPosition claims items that are
 * HomeSeparatorBean instances. onBindViewHolder fills a title, a clickable subtitle and a
 * background image sized to the screen width. The bind step first resets the reused background
 * view, then validates ImageSize before sizing, colouring and loading. The delegate keeps no state
 * of its own; every value comes from the bean at the bound position.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.HomeSeparatorBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.viewholder.ClassificationViewHolder;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeSeparatorDelegate implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with the parent but attachToRoot false gives the view layout params suited to
        // the RecyclerView, while leaving attachment to the RecyclerView itself.
        View view = inflater.inflate(R.layout.item_view_class_ification, parent, false);
        return new ClassificationViewHolder(view);
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> data, int position, RecyclerView.ViewHolder holder) {
        ClassificationViewHolder classificationViewHolder = (ClassificationViewHolder) holder;
        // The cast relies on isForPosition having matched this position; any other item type would
        // throw ClassCastException here.
        final HomeSeparatorBean bean = (HomeSeparatorBean) data.get(position);
        // Both branches set visibility on every bind, so a recycled holder never keeps the
        // previous row's state; GONE also removes the empty title's space from the layout.
        if (!TextUtils.isEmpty(bean.getTitle())) {
            classificationViewHolder.title.setVisibility(View.VISIBLE);
            classificationViewHolder.title.setText(bean.getTitle());
        } else {
            classificationViewHolder.title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getSubTitle())) {
            classificationViewHolder.subtitle.setVisibility(View.VISIBLE);
            classificationViewHolder.subtitle.setText(bean.getSubTitle());
            // The listener is attached only when a subtitle exists, and a click hands the whole
            // bean to RouterControl.routeObject.
            classificationViewHolder.subtitle.setOnClickListener(new SafeClickListener() {
                @Override
                public void handleClick(View view) {
                    RouterControl.getInstance(context).routeObject(context, bean);
                }
            });
        } else {
            classificationViewHolder.subtitle.setVisibility(View.GONE);
        }

        // Cancelling the pending Picasso load and clearing the drawable and colour keeps an image
        // or colour from the bean this holder showed before from landing on the new row.
        Picasso.with(context).cancelRequest(classificationViewHolder.background);
        classificationViewHolder.background.setImageDrawable(null);
        classificationViewHolder.background.setBackgroundColor(Color.TRANSPARENT);
        // Params are reset to full width and wrap content before validation, so an early return
        // below leaves a neutral size rather than the previous row's computed height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) classificationViewHolder.background.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        classificationViewHolder.background.setLayoutParams(layoutParams);
        // Width must be numeric and non-zero because it is the divisor below. A bad ImageSize logs
        // and returns, so neither the background colour nor the image is applied.
        if (null == bean.getImageSize() || TextUtils.isEmpty(bean.getImageSize().getHeight())
                || TextUtils.isEmpty(bean.getImageSize().getWidth()) || !CardNoValidator.isNumeric(bean.getImageSize().getWidth())
                || !CardNoValidator.isNumeric(bean.getImageSize().getHeight()) || Integer.parseInt(bean.getImageSize().getWidth()) == 0) {
            Logger.d("分隔符阶段:ImageSize字段数据异常", new Object[0]);
            return;
        }
        int realWidth = DeviceUtils.getScreenWidth(context);
        // Height keeps the image's aspect ratio at screen width, multiplying before the integer
        // division: width 750 and height 200 on a 1080 px screen give 1080*200/750 = 288.
        int realHeight = realWidth * Integer.parseInt(bean.getImageSize().getHeight()) / Integer.parseInt(bean.getImageSize().getWidth());
        layoutParams.width = realWidth;
        layoutParams.height = realHeight;
        classificationViewHolder.background.setLayoutParams(layoutParams);
        //设置背景
        if (!TextUtils.isEmpty(bean.getBackground()) && CardNoValidator.isColorValue(bean.getBackground())) {
            classificationViewHolder.background.setBackgroundColor(Color.parseColor(bean.getBackground()));
        }

        //设置背景图
        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            // Picasso resizes to the computed box and decodes as RGB_565, which drops alpha and
            // halves memory per pixel compared with ARGB_8888.
            Picasso.with(context).load(bean.getImageUrl()).config(Bitmap.Config.RGB_565).resize(realWidth, realHeight).into(classificationViewHolder.background);
        }
    }

    /**
     * A position is matched to this delegate purely by the runtime type of its item.
     */
    @Override
    public boolean isForPosition(List<Object> data, int position) {
        Object item = data.get(position);
        return item instanceof HomeSeparatorBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> data, int position) {
        return false;
    }
}
