/*
 * Shows an ImageBean as one full-width image whose whole area is a single tappable region. It
 * inflates the hot-product layout and sizes the image with HotProductComponent.parseSize, scaling
 * it as that component does. It then builds one TouchImageFactorBean from 0,0 to the source width
 * and height, carrying the bean's URL. Without a usable size the view gets an empty region list.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.ImageBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.TouchImageFactorBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.viewholder.ImageViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个图片
 */
public class ImageComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        // Matches on runtime type only.
        return items.get(position) instanceof ImageBean;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // Same layout as HotProductComponent; only the holder class differs.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_hot_product, parent, false);
        return new ImageViewHolder(view);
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
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;

        ImageBean imageBean = (ImageBean) view.get(position);
        ImageSizeBean imageSizeBean = imageBean.getImageSize();
        //根据图片的长宽与初始化的ImageView设置比例
        float imageWidth = imageSizeBean == null ? Float.NaN : HotProductComponent.parseSize(imageSizeBean.getWidth());
        float imageHeight = imageSizeBean == null ? Float.NaN : HotProductComponent.parseSize(imageSizeBean.getHeight());
        // Same rule as HotProductComponent: both sizes must parse and the width must be above
        // zero, because it divides below.
        final boolean hasImageSize = !Float.isNaN(imageWidth) && !Float.isNaN(imageHeight) && imageWidth > 0;
        final int viewWidth = DeviceUtils.getScreenWidth(context);
        // Without a usable size, a height of 0 lets Picasso keep the image's own ratio.
        float targetPicHeight = hasImageSize ? imageHeight * viewWidth / imageWidth : 0;
        // The height keeps the aspect ratio at screen width, e.g. a 640 by 640 image on a 1080px
        // screen gives 1080 * 640 / 640 = 1080px, a square.
        Picasso.with(context).load(imageBean.getImageUrl()).config(Bitmap.Config.RGB_565).resize(viewWidth, (int) targetPicHeight).placeholder(R.drawable.home_vp_def).into(imageViewHolder.hotPic);

        ArrayList<TouchImageFactorBean> data = new ArrayList<>();
        // The region needs the source image size, so none is set without it.
        if (!hasImageSize) {
            // The empty list is still set so a reused view drops the region of the item it showed
            // before.
            imageViewHolder.hotPic.setData(data);
            return;
        }

        TouchImageFactorBean touchImageFactorBean = new TouchImageFactorBean();
        touchImageFactorBean.setImgHeight(imageSizeBean.getHeight());
        touchImageFactorBean.setImgWidth(imageSizeBean.getWidth());

        // Left and top are 0 and right and bottom are the raw width and height strings, so the one
        // region spans the full source image.
        touchImageFactorBean.setSubImgLeft("0");
        touchImageFactorBean.setSubImgTop("0");
        touchImageFactorBean.setSubImgBottom(imageSizeBean.getHeight());
        touchImageFactorBean.setSubImgRight(imageSizeBean.getWidth());
        touchImageFactorBean.setUrl(imageBean.getUrl());

        data.add(touchImageFactorBean);

        imageViewHolder.hotPic.setData(data);
    }
}
