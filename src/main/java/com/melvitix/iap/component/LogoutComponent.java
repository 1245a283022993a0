/*
 * Binds a LogoutBean row in a RecyclerView as one full-width banner image that is shown only while
 * AppConfig.loggedIn is set. onCreateViewHolder inflates the layout into a LogoutViewHolder.
 * onBindViewHolder checks the bean's image size, scales the banner to the screen width, loads the
 * image with Picasso and sends taps on it through RouterControl. isForPosition claims positions
 * holding a LogoutBean, and the recycle and detach hooks do nothing.
 */
package com.melvitix.iap.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.zyt.mobile.R;

import com.melvitix.iap.bean.LogoutBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.viewholder.LogoutViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LogoutComponent implements ItemDelegate {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.item_view_logout, parent, false);
        LogoutViewHolder holder = new LogoutViewHolder(contentView);
        return holder;
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, final int position, RecyclerView.ViewHolder holder) {
        LogoutViewHolder logoutHolder = (LogoutViewHolder) holder;
        final LogoutBean bean = (LogoutBean) items.get(position);
        // Every branch below ends by setting the banner's visibility explicitly, so a reused
        // holder never keeps the visible or hidden state of an earlier bind.
        if (AppConfig.loggedIn) {
            //设置控件的宽高
            if (bean.getImageSize() == null || TextUtils.isEmpty(bean.getImageSize().getHeight()) || TextUtils.isEmpty(bean.getImageSize().getWidth())
                    || !CardNoValidator.isNumeric(bean.getImageSize().getWidth()) || !CardNoValidator.isNumeric(bean.getImageSize().getHeight())) {
                com.orhanobut.logger.Logger.d("分隔符阶段:ImageSize字段数据异常", new Object[0]);
                // A missing size, or a width or height that is empty or fails isNumeric, hides the
                // banner and skips both sizing and loading.
                logoutHolder.getBackground().setVisibility(View.GONE);
                return;
            }
            int screenWidth = DeviceUtils.getScreenWidth(context);
            int imageWidth = Integer.parseInt(bean.getImageSize().getWidth());
            int imageHeight = Integer.parseInt(bean.getImageSize().getHeight());
            // This check guards the division below, where a zero width would throw
            // ArithmeticException.
            if (imageWidth == 0) {
                logoutHolder.getBackground().setVisibility(View.GONE);
                return;
            }
            int width = screenWidth;
            // The height keeps the image's aspect ratio at screen width, and integer division
            // truncates it: a 750x200 image on a 1080-pixel screen gives 1080*200/750 = 288.
            int height = screenWidth * imageHeight / imageWidth;
            // The cast requires the banner's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoutHolder.getBackground().getLayoutParams();//取控件当前的布局参数
            layoutParams.width = width;
            layoutParams.height = height;
            logoutHolder.getBackground().setLayoutParams(layoutParams);

            if (!TextUtils.isEmpty(bean.getImageUrl())) {
                //图片宽高比例都要设置为屏幕宽，高度为计算出的比例高度
                Picasso.with(context).load(bean.getImageUrl()).config(Bitmap.Config.RGB_565).resize(width,height).into(logoutHolder.getBackground());
                logoutHolder.getBackground().setVisibility(View.VISIBLE);
                logoutHolder.getBackground().setOnClickListener(new SafeClickListener() {
                    @Override
                    public void handleClick(View v) {
                        // The final bean captured from this bind is the object handed to the
                        // router.
                        RouterControl.getInstance(context).routeObject(context, bean);
                    }
                });
            } else {
                logoutHolder.getBackground().setVisibility(View.GONE);
            }
        } else {
            logoutHolder.getBackground().setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof LogoutBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        // Every LogoutBean position is reported as fixed, as in MenuIconComponent, while the news,
        // more-icon and no-words-menu components return false.
        return true;
    }
}
