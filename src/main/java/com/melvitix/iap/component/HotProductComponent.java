/*
 * Shows a HotProductBean as a full-width image with tappable regions. onBindViewHolder parses the
 * source size with parseSize and loads the image scaled to screen width at the matching height.
 * Each sub-item's comma-separated imageMap then becomes a TouchImageFactorBean with the source
 * size, the region's left, top, right and bottom, and its URL. The list is handed to the image
 * view. parseSize is package-level static so ImageComponent can size its image by the same rule.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.HotProductBean;
import com.melvitix.iap.bean.HotProductSubBean;
import com.melvitix.iap.bean.ImageSizeBean;
import com.melvitix.iap.bean.TouchImageFactorBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.viewholder.HotProductViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点商品
 */
public class HotProductComponent implements ItemDelegate {
    /**
     * @return 所属类型
     */
    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof HotProductBean;
    }

    /**
     * 返回一个ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_hot_product, parent, false);
        return new HotProductViewHolder(view);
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
        HotProductViewHolder hotProductViewHolder = (HotProductViewHolder) viewHolder;

        HotProductBean hotProductBean = (HotProductBean) view.get(position);
        ImageSizeBean imageSizeBean = hotProductBean.getImageSize();
        //根据图片的长宽与初始化的ImageView设置比例
        float imageWidth = imageSizeBean == null ? Float.NaN : parseSize(imageSizeBean.getWidth());
        float imageHeight = imageSizeBean == null ? Float.NaN : parseSize(imageSizeBean.getHeight());
        // Both sizes must parse and the width must be above zero, as it is the divisor below; a
        // zero or negative height still passes.
        final boolean hasImageSize = !Float.isNaN(imageWidth) && !Float.isNaN(imageHeight) && imageWidth > 0;
        final int viewWidth = DeviceUtils.getScreenWidth(context);
        // The height keeps the image's aspect ratio at full screen width. For example, a 750x300
        // image on a 1080px screen gives 1080 * 300 / 750 = 432px.
        // Without a usable size, a height of 0 lets Picasso keep the image's own ratio.
        float targetPicHeight = hasImageSize ? imageHeight * viewWidth / imageWidth : 0;
        // The cast truncates the height, e.g. 432.9 becomes 432.
        Picasso.with(context).load(hotProductBean.getImageUrl()).config(Bitmap.Config.RGB_565).resize(viewWidth, (int) targetPicHeight).placeholder(R.drawable.home_vp_def).into(hotProductViewHolder.hotPic);

        // A new list on each bind, so setData replaces the previous item's regions; with no image
        // size it stays empty.
        ArrayList<TouchImageFactorBean> data = new ArrayList<>();
        // getList() must not be null; isForPosition only checks the type.
        // Regions need the source image size, so none are set without it.
        for (int i = 0; hasImageSize && i < hotProductBean.getList().size(); i++) {
            HotProductSubBean hotProductSubBean = hotProductBean.getList().get(i);

            TouchImageFactorBean touchImageFactorBean = new TouchImageFactorBean();
            touchImageFactorBean.setImgHeight(imageSizeBean.getHeight());
            touchImageFactorBean.setImgWidth(imageSizeBean.getWidth());

            // imageMap needs at least four comma-separated values in left, top, right, bottom
            // order; fewer throw ArrayIndexOutOfBoundsException and extras are ignored. For
            // example "0,0,375,300" gives left 0, top 0, right 375, bottom 300, passed on as
            // untrimmed strings.
            String[] imageSizeSplit = hotProductSubBean.getImageMap().split(",");

            touchImageFactorBean.setSubImgLeft(imageSizeSplit[0]);
            touchImageFactorBean.setSubImgTop(imageSizeSplit[1]);
            touchImageFactorBean.setSubImgRight(imageSizeSplit[2]);
            touchImageFactorBean.setSubImgBottom(imageSizeSplit[3]);
            touchImageFactorBean.setUrl(hotProductSubBean.getUrl());
            data.add(touchImageFactorBean);
        }
        hotProductViewHolder.hotPic.setData(data);
    }

    /**
     * Returns NaN for null or unparsable text instead of throwing, so callers test with
     * Float.isNaN; "750" gives 750f while "750px" gives NaN.
     */
    static float parseSize(String value) {
        if (value == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
