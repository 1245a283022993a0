/*
 * Binds the user header card in its logged-out or logged-in form. Logged out, it shows a login
 * prompt and the default avatar, and both the user-more area and the avatar open LoginActivity.
 * Logged in, it picks the displayed name from getPhone and loads the avatar from getToken, either
 * as a URL or as a local file. The avatar click opens a photo picker; the picked image is checked
 * by extension, Base64-encoded and posted as request "1036", and on success the path is saved and
 * shown. An auth prompt is chosen from getPhone "0" or "1", and the bounds of ic_my_user set the
 * target size of every avatar load.
 */
package com.melvitix.iap.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zyt.mobile.R;

import com.melvitix.framework.plugins.CPJump;
import com.melvitix.framework.view.LoadingDialog;
import com.melvitix.iap.bean.LoginBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.bean.UserBean;
import com.melvitix.iap.ui.LoginActivity;
import com.melvitix.iap.ui.auth.AuthAdvancedLevelActivity;
import com.melvitix.iap.ui.auth.AuthPrimaryLevelActivity;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.ApiRequest;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.BitmapUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.GestureSettingHelper;
import com.melvitix.iap.util.ImageResizer;
import com.melvitix.iap.util.JsonCallback;
import com.melvitix.iap.util.UserManager;
import com.melvitix.iap.view.PhotoPickerDialog;
import com.melvitix.iap.viewholder.LoginViewHolder;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginDelegate implements ItemDelegate {

    /**
     * Lowercases with Locale.US so the check does not depend on the device locale, then maps
     * ".jpg" or ".jpeg" to "jpg" and ".png" to "png". For example, "/a/B.JPEG" gives "jpg", while
     * "/a/b.gif" gives null, which the caller treats as unsupported. The path must not be null;
     * the caller rejects empty paths first.
     */
    private String getImageExtension(String path) {
        String lowerPath = path.toLowerCase(Locale.US);
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            return "jpg";
        } else if (lowerPath.endsWith(".png")) {
            return "png";
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_login, parent, false);
        return new LoginViewHolder(view);
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(final Context context, List<Object> items, int position, RecyclerView.ViewHolder h) {
        final LoginViewHolder holder = (LoginViewHolder) h;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the drawable's bounds are read. outWidth and outHeight then serve as the
        // ImageResizer target for every avatar load below, including the one after an upload.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_my_user, options);
        if (!AppConfig.loggedIn) {
            holder.getUser().setText("立即登录");
            holder.getInfoText().setText("开启中银通支付之旅");
            // A single listener serves both the user-more area and the avatar.
            LoginClickListener loginListener = new LoginClickListener(context);
            holder.getUserMore().setOnClickListener(loginListener);
            // A recycled holder may still carry the auth click handler and visibility from a
            // logged-in bind, so both are reset here.
            holder.getUserAuth().setOnClickListener(null);
            holder.getUserAuth().setVisibility(View.GONE);
            holder.getRightArrow().setVisibility(View.GONE);
            holder.getContainer().setVisibility(View.GONE);
            holder.getPic().setOnClickListener(loginListener);
            holder.getPic().setImageBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_my_user));
        } else {
            final UserBean user = UserManager.getInstance().getUser();
            // getPhone values "1" and "2" show getNickName; any other value shows the getSex value
            // passed through CommonUtils.maskSensitive.
            if (user.getPhone().equals("1")||user.getPhone().equals("2")) {
                holder.getUser().setText(user.getNickName());
            } else {
                holder.getUser().setText(CommonUtils.maskSensitive(user.getSex()));
            }
            holder.getRightArrow().setVisibility(View.VISIBLE);
            holder.getContainer().setVisibility(View.VISIBLE);
            holder.getUserMore().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CPJump.askWebAppInfo(context, "phoneModify");

                }
            });
            // A token containing "http" is loaded as a URL and any other as a file path. Both
            // loads skip Picasso's memory and network caches, so a replaced image at the same
            // location is fetched again. Placeholder and error both fall back to ic_my_user.
            if (!TextUtils.isEmpty(user.getToken())) {
                if (user.getToken().contains("http")) {
                    Picasso.with(context).load(user.getToken())
                            .transform(new ImageResizer(context, options.outWidth, options.outHeight))
                            .placeholder(R.drawable.ic_my_user)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .error(R.drawable.ic_my_user).into(holder.getPic());
                } else {
                    Picasso.with(context).load(new File(user.getToken()))
                            .transform(new ImageResizer(context, options.outWidth, options.outHeight))
                            .placeholder(R.drawable.ic_my_user)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .error(R.drawable.ic_my_user).into(holder.getPic());
                }

            } else {
                holder.getPic().setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_my_user));
            }

            holder.getPic().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoPickerDialog.create(context)
                            .setOnPhotoPickListener(new PhotoPickerDialog.PhotoPickListener() {
                                @Override
                                public void onPhotoPicked(final String path) {
                                    // An empty path from the picker resets the avatar to the
                                    // default and stops before any upload.
                                    if (TextUtils.isEmpty(path)) {
                                        holder.getPic().setImageBitmap(
                                                BitmapFactory.decodeResource(
                                                        context.getResources(),
                                                        R.drawable.ic_my_user));
                                        Logger.d("图片路径为空");
                                        return;
                                    }
                                    Logger.d("图片路径===" + path);
                                    String extension = getImageExtension(path);
                                    if (TextUtils.isEmpty(extension)) {
                                        Logger.d("不支持的图片格式文件");
                                        return;
                                    }

                                    String encodedImage = BitmapUtils.encodeImageToBase64(path, extension);
                                    // An empty Base64 result stops the upload, and the current
                                    // avatar stays as it is.
                                    if (TextUtils.isEmpty(encodedImage)) {
                                        Logger.d("待上传图片转Base64失败,不能上传");
                                        return;
                                    }
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("UserId", UserManager.getInstance().getUser().getUserId());
                                    map.put("ImageStr", encodedImage);
                                    map.put("ImageFormat", extension);
                                    // 上传图片 Image
                                    LoadingDialog dialog = LoadingDialog.create(context, 60000L, null);
                                    dialog.show();
                                    ApiRequest.postRequest(context, "1036", 0, map, new JsonCallback() {
                                        @Override
                                        public void execute(JSONObject response) {
                                            // On success the path is stored with the "local|"
                                            // prefix under "UserPhotoPath" and set as the token,
                                            // so the next bind loads it through the file branch.
                                            GestureSettingHelper.putString(context, "UserPhotoPath", "local|" + path);
                                            user.setToken(path);
                                            Picasso.with(context).load(new File(path))
                                                    .transform(new ImageResizer(context, options.outWidth, options.outHeight))
                                                    .into(holder.getPic());
                                        }
                                    }, new JsonCallback() {
                                        @Override
                                        public void execute(JSONObject response) {
                                            Logger.d("图片上传失败");
                                            // A failed upload replaces the avatar with the default
                                            // image rather than keeping the picked one.
                                            holder.getPic().setImageBitmap(
                                                    BitmapFactory.decodeResource(
                                                            context.getResources(),
                                                            R.drawable.ic_my_user));
                                        }
                                    }, dialog);
                                }
                            }).show();
                }
            });

            HashMap<String, String> parasMap = new HashMap<>();
            parasMap.put("Mobile", user.getSex());
            // The info line is derived from getPhone through CommonUtils, the same value that
            // picks the auth prompt below.
            holder.getInfoText().setText(CommonUtils.getRealNameLevelText(UserManager.getInstance().getUser().getPhone()));
            // getPhone "0" offers primary auth, "1" offers advanced auth, and any other value
            // hides the prompt.
            if ("0".equals(UserManager.getInstance().getUser().getPhone())) {
                holder.getUserAuth().setText("完成实名认证，即可体验更多产品服务。立即完成>>>");
                holder.getUserAuth().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked at click time rather than bind time: a logged-out user or a
                        // getDepartment other than "0" gets the status alert for that department
                        // value instead of the auth screen.
                        if (!AppConfig.loggedIn || !"0".equals(UserManager.getInstance().getUser().getDepartment())) {
                            CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getDepartment());
                            return;
                        }
                        Intent intent = new Intent(context, AuthPrimaryLevelActivity.class);
                        intent.putExtra("UserId", user.getUserId());
                        // The primary flow forwards the current getPhone value as UserType.
                        intent.putExtra("UserType", UserManager.getInstance().getUser().getPhone());
                        ActivityUtils.startActivity((Activity) context, intent);
                    }
                });
                holder.getUserAuth().setVisibility(View.VISIBLE);
            } else if ("1".equals(UserManager.getInstance().getUser().getPhone())) {
                holder.getUserAuth().setText("完成高级实名认证，即可体验更多产品服务。立即完成>>>");
                holder.getUserAuth().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppConfig.loggedIn || !"0".equals(UserManager.getInstance().getUser().getDepartment())) {
                            CommonUtils.showAccountStatusAlert(context, UserManager.getInstance().getUser().getDepartment());
                            return;
                        }
                        Intent intent = new Intent(context, AuthAdvancedLevelActivity.class);
                        intent.putExtra("UserId", user.getUserId());
                        // The advanced flow always sends UserType "2", unlike the primary flow,
                        // which forwards getPhone.
                        intent.putExtra("UserType", "2");
                        ActivityUtils.startActivity((Activity) context, intent);
                    }
                });
                holder.getUserAuth().setVisibility(View.VISIBLE);
            } else {
                holder.getUserAuth().setVisibility(View.GONE);
            }

        }
    }

    @Override
    public boolean isForPosition(List<Object> items, int position) {
        return items.get(position) instanceof LoginBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> items, int position) {
        return true;
    }

    /**
     * Keeps the bind-time context and casts it to Activity on click, so that context must be an
     * Activity.
     */
    private class LoginClickListener implements View.OnClickListener {
        private Context context;

        public LoginClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            ActivityUtils.startActivity((Activity) this.context, new Intent(context, LoginActivity.class));
        }
    }
}
