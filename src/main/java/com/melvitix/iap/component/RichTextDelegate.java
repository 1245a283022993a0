/*
 * Renders a RichTextBean row as images and text placed at fixed offsets over a background, with
 * design-size frames scaled to the screen width. onBindViewHolder turns the bean into a JSONObject
 * with Gson, tags the container with it and calls bindContentList once without a response. When
 * the login rule allows, loadInterfaceData posts to the bean's Interface. If the container still
 * carries the same tag, it calls bindContentList again with the response merged into ContentList.
 * bindContentList builds one RelativeLayout, or one per ContentList entry, filled from StyleList
 * entries of type P or W.
 */
package com.melvitix.iap.component;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zyt.mobile.R;

import com.melvitix.framework.util.HttpClient;
import com.melvitix.iap.bean.RichTextBean;
import com.melvitix.iap.core.ItemDelegate;
import com.melvitix.iap.core.RouterControl;
import com.melvitix.iap.util.AppConfig;
import com.melvitix.iap.util.CardNoValidator;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.DeviceUtils;
import com.melvitix.iap.viewholder.RichTextViewHolder;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextDelegate implements ItemDelegate {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_view_rich_text, parent, false);
        return new RichTextViewHolder(view);
    }

    @Override
    public void onViewRecycled(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(Context context, List<Object> data, int position, RecyclerView.ViewHolder holder) {
        // Any exception from the cast, JSON parsing or Integer.parseInt on frame values lands in
        // the catch below. A bad item is logged and keeps whatever views were added before the
        // failure.
        try {
            RichTextBean richTextBean = (RichTextBean) data.get(position);
            final RichTextViewHolder richTextViewHolder = (RichTextViewHolder) holder;
            // Clearing first is required because bindContentList only appends; without it a
            // recycled holder would stack the previous row's layouts above the new ones.
            richTextViewHolder.getContainer().removeAllViews();
            // Installed before any child is added, so each RelativeLayout appended during this
            // bind animates in.
            applyLayoutTransition(richTextViewHolder.getContainer());
            // The colour must pass CardNoValidator.isColorValue before Color.parseColor sees it.
            // The transparent fallback stops a recycled container from keeping the previous row's
            // colour.
            if (!TextUtils.isEmpty(richTextBean.getBackground()) && CardNoValidator.isColorValue(richTextBean.getBackground())) {
                richTextViewHolder.getContainer().setBackgroundColor(Color.parseColor(richTextBean.getBackground()));
            } else {
                richTextViewHolder.getContainer().setBackgroundColor(Color.TRANSPARENT);
            }
            // Keys such as ContentList, ImageSize, StyleList and BgImageUrl are read from this
            // JSON, so they depend on the names Gson writes for RichTextBean's fields. A fresh
            // object is built on each bind.
            JSONObject item = new JSONObject(new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(richTextBean));
            // The tag is the identity token checked in loadInterfaceData's callback. A later bind
            // of this holder replaces it, so a late response meant for an earlier row is dropped.
            richTextViewHolder.getContainer().setTag(item);
            // A null response builds the static layout straight from the bean's own ContentList.
            bindContentList(context, richTextViewHolder.getContainer(), item, null);
            // The request runs when InterfaceNeedLogin is "1" and AppConfig.loggedIn is set, or
            // when it is "0"; any other value, including empty, skips it.
            if (("1".equals(richTextBean.getInterfaceNeedLogin()) && AppConfig.loggedIn) || "0".equals(richTextBean.getInterfaceNeedLogin())) {
                //需要登录正式接口+不需要登录正式接口
                loadInterfaceData(context, richTextBean, item, richTextViewHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("出错啦", e);
        }


    }

    @Override
    public boolean isForPosition(List<Object> data, int position) {
        Object item = data.get(position);
        return item instanceof RichTextBean;
    }

    @Override
    public void onViewDetached(Context context, RecyclerView.ViewHolder holder) {

    }

    @Override
    public boolean isFixedPosition(List<Object> data, int position) {
        // Rows whose InterfaceNeedLogin is "1" report as fixed. The cast assumes isForPosition
        // matched this position.
        RichTextBean richTextBean = (RichTextBean) data.get(position);
        return "1".equals(richTextBean.getInterfaceNeedLogin());
    }


    /**
     * Builds the row's layouts into container from item, optionally merged with a response json.
     * With json null it uses item as it is. With json it first rewrites item's ContentList and
     * clears the container; item is the container's tag object, so the change stays on it. It then
     * validates ImageSize, computes one row height and appends either one RelativeLayout or one
     * per ContentList entry.
     */
    private void bindContentList(final Context context, LinearLayout container, JSONObject item, JSONObject json) throws JSONException {
        JSONObject template = null;
        if (null == item) {
            return;
        }

        // use interface structure calculate ContentList
        if (null != json) {
            // The first entry of the bean's original ContentList serves as a template of default
            // keys for the response entries.
            JSONArray contentList = null;
            if (!TextUtils.isEmpty(item.optString("ContentList"))) {
                contentList = new JSONArray(item.optString("ContentList"));
                if (null != contentList && contentList.length() != 0) {
                    template = contentList.optJSONObject(0);
                }
            }
            JSONArray tempContentList;
            // Without a ContentListKey, or when that key names no non-empty array in the response,
            // the whole response object becomes the single entry.
            String contentListKey = item.optString("ContentListKey");
            if (TextUtils.isEmpty(contentListKey)) {
                tempContentList = new JSONArray();
                tempContentList.put(json);
            } else {
                tempContentList = json.optJSONArray(contentListKey);
                if (null == tempContentList || tempContentList.length() == 0) {
                    tempContentList = new JSONArray();
                    tempContentList.put(json);
                }
            }
            if (template != null) {
                for (int i = 0; i < tempContentList.length(); i++) {
                    JSONObject tempJSONObject = tempContentList.optJSONObject(i);
                    if (null != tempJSONObject) {
                        // Only keys missing from a response entry are copied from the template, so
                        // response values win: template {"Name":"-","Fee":"0"} and entry
                        // {"Name":"A"} give {"Name":"A","Fee":"0"}.
                        Iterator<String> keys = template.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (!tempJSONObject.has(key)) {
                                tempJSONObject.put(key, template.opt(key));
                            }
                        }
                    }
                }
            }
            // item now carries the response list, so the list path below draws one layout per
            // response entry. The container is cleared because the earlier static bind already
            // filled it.
            item.put("ContentList", tempContentList);
            container.removeAllViews();
        }

        JSONObject imageSize = item.optJSONObject("ImageSize");
        // Width is the divisor for both the row height and the frame scale, so it must be numeric
        // and non-zero. Otherwise nothing is added, and on the response path the container that
        // was just cleared stays empty.
        if (null == imageSize || TextUtils.isEmpty(imageSize.optString("Width"))
                || TextUtils.isEmpty(imageSize.optString("Height"))
                || !CardNoValidator.isNumeric(imageSize.optString("Width")) || !CardNoValidator.isNumeric(imageSize.optString("Height"))
                || Integer.parseInt(imageSize.optString("Width")) == 0) {
            return;
        }
        // Row height keeps the design aspect ratio at screen width: Width 750 and Height 300 on a
        // 1080 px screen give 300*1080/750 = 432.
        final int realHeight = Integer.parseInt(imageSize.optString("Height")) * DeviceUtils.getScreenWidth(context) / Integer.parseInt(imageSize.optString("Width"));
        String contentList = item.optString("ContentList");
        // An empty ContentList gives a single layout with zero bottom margin; the loop further
        // down handles the list case.
        if (TextUtils.isEmpty(contentList)) {
            final RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(context), realHeight);
            params.bottomMargin = 0;
            relativeLayout.setLayoutParams(params);
            // The background is loaded into a Target and set as a bitmap drawable once Picasso
            // delivers it; a failed load leaves the layout without one.
            if (!TextUtils.isEmpty(item.optString("BgImageUrl"))) {
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        relativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso holds a Target only weakly, so storing it as the layout's tag keeps it
                // alive until the bitmap arrives.
                relativeLayout.setTag(target);
                Picasso
                        .with(context).load(item.optString("BgImageUrl")).resize(DeviceUtils.getScreenWidth(context), realHeight).into(target);
            }
            final JSONObject finalTemplate = item;
            // The whole layout becomes clickable only when RouterControl.dispatchJson accepts the
            // item JSON, and a click routes that same JSON.
            if (RouterControl.getInstance(context).dispatchJson(finalTemplate.toString())) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouterControl.getInstance(context).routeJson(context, finalTemplate.toString(), null);
                    }
                });
            }
            JSONArray styleList = item.optJSONArray("StyleList");
            if (null != styleList && styleList.length() != 0) {
                for (int j = 0; j < styleList.length(); j++) {
                    JSONObject styleItem = styleList.optJSONObject(j);
                    // Entries without a Frame, or whose Frame does not split into four non-empty
                    // comma-separated parts, are skipped.
                    if (null == styleItem || TextUtils.isEmpty(styleItem.optString("Frame"))) {
                        continue;
                    }
                    String[] frames = styleItem.optString("Frame").split(",");
                    if (null == frames || frames.length != 4 || TextUtils.isEmpty(frames[0]) || TextUtils.isEmpty(frames[1]) ||
                            TextUtils.isEmpty(frames[2]) || TextUtils.isEmpty(frames[3])) {
                        continue;
                    }
                    // Frame values are in ImageSize units, and every axis scales by screen width /
                    // Width. With Width 750 on a 1080 px screen the factor is 1.44, so Frame
                    // "10,20,100,50" becomes x 14, y 28, width 144, height 72.
                    float widthPercent = (float) DeviceUtils.getScreenWidth(context) / Integer.parseInt(imageSize.optString("Width"));
                    int x = (int) (Integer.parseInt(frames[0]) * widthPercent);
                    int y = (int) (Integer.parseInt(frames[1]) * widthPercent);
                    int width = (int) (Integer.parseInt(frames[2]) * widthPercent);
                    int height = (int) (Integer.parseInt(frames[3]) * widthPercent);
                    // Only Type P, which builds an image, and Type W, which builds text, produce
                    // views; an entry with any other Type or none is ignored.
                    if (styleItem.has("Type") && !TextUtils.isEmpty(styleItem.optString("Type"))) {
                        if ("P".equals(styleItem.optString("Type"))) {
                            String imageUrl = styleItem.optString("ImageUrl");
                            // An image needs a URL, a non-negative size and at least one non-zero
                            // side.
                            if (!TextUtils.isEmpty(imageUrl) && width >= 0 && height >= 0 && (height != 0 || width != 0)) {
                                final ImageView imageView = new ImageView(context);
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
                                imageParams.setMargins(x, y, 0, 0);
                                // FIT_XY together with resize(width, height) makes the picture
                                // fill its frame exactly, regardless of its own aspect ratio.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setLayoutParams(imageParams);
                                Picasso.with(context)
                                        .load(imageUrl)
                                        .config(Bitmap.Config.RGB_565)
                                        .resize(width, height).into(imageView);
                                final JSONObject finalJSONObject = styleItem;
                                if (RouterControl.getInstance(context).dispatchJson(finalJSONObject.toString())) {
                                    // The parent's Title is copied into a style entry that has
                                    // none, so the JSON routed on click carries a title. The entry
                                    // is changed in place inside item's StyleList.
                                    if (item.has("Title") && !styleItem.has("Title")) {
                                        styleItem.put("Title", item.optString("Title"));
                                    }
                                    imageView.setClickable(true);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            RouterControl.getInstance(context).routeJson(context, finalJSONObject.toString(), null);
                                        }
                                    });
                                }
                                relativeLayout.addView(imageView);
                            }
                        } else if ("W".equals(styleItem.optString("Type"))) {
                            JSONObject textProperty = styleItem.optJSONObject("TextProperty");
                            if (null == textProperty) {
                                continue;
                            }
                            String title = textProperty.optString("Title");
                            if (TextUtils.isEmpty(title)) {
                                continue;
                            }
                            // With a null object fillTemplate returns the title as written, so
                            // placeholders stay literal in the single-layout case.
                            title = fillTemplate(null, j, title);
                            TextView textView = new TextView(context);
                            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(width, height);
                            textParams.setMargins(x, y, 0, 0);
                            textView.setLayoutParams(textParams);
                            String textSize = textProperty.optString("Font");
                            // An empty Font gives 14 sp, and a value passing
                            // CardNoValidator.isNumeric is parsed as sp; anything else also gives
                            // 14.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(textSize) ?
                                    14 : (TextUtils.isEmpty(textSize) || CardNoValidator.isNumeric(textSize)) ?
                                    Float.parseFloat(textSize) : 14);
                            String color = textProperty.optString("Color");
                            // Colour uses the same fallback: an empty value, or one that fails
                            // isColorValue, gives black.
                            textView.setTextColor(TextUtils.isEmpty(color) ?
                                    Color.BLACK : (TextUtils.isEmpty(color) || CardNoValidator.isColorValue(color)) ?
                                    Color.parseColor(color) : Color.BLACK);
                            String alignment = textProperty.optString("Alignment");
                            // Left and Right align horizontally and centre vertically; Center and
                            // any other value centre on both axes.
                            if ("Left".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            } else if ("Right".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            } else if ("Center".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                            } else {
                                textView.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                            }
                            textView.setText(title);
                            final JSONObject finalJSONObject = styleItem;
                            if (RouterControl.getInstance(context).dispatchJson(finalJSONObject.toString())) {
                                if (item.has("Title") && !styleItem.has("Title")) {
                                    styleItem.put("Title", item.optString("Title"));
                                }
                                textView.setClickable(true);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RouterControl.getInstance(context).routeJson(context, finalJSONObject.toString(), null);
                                    }
                                });
                            }
                            relativeLayout.addView(textView);
                        }
                    }
                }
            }
            // The return keeps the single-layout path from falling through to the list parsing.
            container.addView(relativeLayout);
            return;
        }
        // Each non-null ContentList entry gets its own layout, with the same height, background,
        // images and click target taken from item. Only W text differs between entries, because
        // fillTemplate fills its placeholders from that entry.
        JSONArray array = new JSONArray(contentList);
        for (int i = 0; i < array.length(); i++) {
            JSONObject templateItem = array.optJSONObject(i);
            if (null == templateItem) {
                continue;
            }
            final RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(context), realHeight);
            // Layouts are spaced 12 dp apart, and only the last one has no bottom margin.
            params.bottomMargin = CommonUtils.dpToPx(context, 12.0F);
            if (array.length() == 1 || i == array.length() - 1) {
                params.bottomMargin = 0;
            }
            relativeLayout.setLayoutParams(params);
            if (!TextUtils.isEmpty(item.optString("BgImageUrl"))) {
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        relativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                relativeLayout.setTag(target);
                Picasso
                        .with(context).load(item.optString("BgImageUrl")).resize(DeviceUtils.getScreenWidth(context), realHeight).into(target);
            }
            // As in the single case, a click on the whole layout routes item, not the entry being
            // drawn.
            final JSONObject finalTemplate = item;
            if (RouterControl.getInstance(context).dispatchJson(finalTemplate.toString())) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouterControl.getInstance(context).routeJson(context, finalTemplate.toString(), null);
                    }
                });
            }
            JSONArray styleList = item.optJSONArray("StyleList");
            if (null != styleList && styleList.length() != 0) {
                for (int j = 0; j < styleList.length(); j++) {
                    JSONObject styleItem = styleList.optJSONObject(j);
                    if (null == styleItem || TextUtils.isEmpty(styleItem.optString("Frame"))) {
                        continue;
                    }
                    String[] temp = styleItem.optString("Frame").split(",");
                    // Frame format: X,Y,W,H
                    if (null == temp || temp.length != 4 || TextUtils.isEmpty(temp[0]) || TextUtils.isEmpty(temp[1]) ||
                            TextUtils.isEmpty(temp[2]) || TextUtils.isEmpty(temp[3])) {
                        continue;
                    }
                    float widthPercent = (float) DeviceUtils.getScreenWidth(context) / Integer.parseInt(imageSize.optString("Width"));
                    int x = (int) (Integer.parseInt(temp[0]) * widthPercent);
                    int y = (int) (Integer.parseInt(temp[1]) * widthPercent);
                    int width = (int) (Integer.parseInt(temp[2]) * widthPercent);
                    int height = (int) (Integer.parseInt(temp[3]) * widthPercent);
                    if (styleItem.has("Type") && !TextUtils.isEmpty(styleItem.optString("Type"))) {
                        if ("P".equals(styleItem.optString("Type"))) {
                            String imageUrl = styleItem.optString("ImageUrl");
                            if (!TextUtils.isEmpty(imageUrl) && width >= 0 && height >= 0 && (height != 0 || width != 0)) {
                                final ImageView imageView = new ImageView(context);
                                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
                                imageParams.setMargins(x, y, 0, 0);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setLayoutParams(imageParams);
                                Picasso.with(context)
                                        .load(imageUrl)
                                        .config(Bitmap.Config.RGB_565)
                                        .resize(width, height).into(imageView);
                                final JSONObject finalJSONObject = styleItem;
                                if (RouterControl.getInstance(context).dispatchJson(finalJSONObject.toString())) {
                                    if (item.has("Title") && !styleItem.has("Title")) {
                                        styleItem.put("Title", item.optString("Title"));
                                    }
                                    imageView.setClickable(true);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            RouterControl.getInstance(context).routeJson(context, finalJSONObject.toString(), null);
                                        }
                                    });
                                }
                                relativeLayout.addView(imageView);
                            }
                        } else if ("W".equals(styleItem.optString("Type"))) {
                            JSONObject textProperty = styleItem.optJSONObject("TextProperty");
                            if (null == textProperty) {
                                continue;
                            }
                            String title = textProperty.optString("Title");
                            if (TextUtils.isEmpty(title)) {
                                continue;
                            }
                            // Here the entry fills the placeholders: title "Total {{Amount}}" with
                            // entry {"Amount":"5"} renders "Total 5".
                            title = fillTemplate(templateItem, j, title);
                            TextView textView = new TextView(context);
                            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(width, height);
                            textParams.setMargins(x, y, 0, 0);
                            textView.setLayoutParams(textParams);
                            String textSize = textProperty.optString("Font");
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(textSize) ?
                                    14 : (TextUtils.isEmpty(textSize) || CardNoValidator.isNumeric(textSize)) ?
                                    Float.parseFloat(textSize) : 14);
                            String color = textProperty.optString("Color");
                            textView.setTextColor(TextUtils.isEmpty(color) ?
                                    Color.BLACK : (TextUtils.isEmpty(color) || CardNoValidator.isColorValue(color)) ?
                                    Color.parseColor(color) : Color.BLACK);
                            String alignment = textProperty.optString("Alignment");
                            if ("Left".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            } else if ("Right".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            } else if ("Center".equalsIgnoreCase(alignment)) {
                                textView.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                            } else {
                                textView.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                            }
                            textView.setText(title);
                            final JSONObject finalJSONObject = styleItem;
                            if (RouterControl.getInstance(context).dispatchJson(finalJSONObject.toString())) {
                                if (item.has("Title") && !styleItem.has("Title")) {
                                    styleItem.put("Title", item.optString("Title"));
                                }
                                textView.setClickable(true);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RouterControl.getInstance(context).routeJson(context, finalJSONObject.toString(), null);
                                    }
                                });
                            }
                            relativeLayout.addView(textView);
                        }
                    }
                }
            }
            // Layouts are appended in ContentList order.
            container.addView(relativeLayout);
        }
    }

    /**
     * Posts the bean's Interface with its Params and rebinds the row from the response, returning
     * early when Interface is empty. Params must be a JSON object string; a parse failure throws
     * JSONException out to onBindViewHolder's catch. The value of each non-empty key is sent as
     * the string optString gives.
     */
    private void loadInterfaceData(final Context context, RichTextBean businessElement, final JSONObject item, final RichTextViewHolder richTextViewHolder) throws JSONException {
        if (TextUtils.isEmpty(businessElement.getInterface())) {
            return;
        }
        //请求接口
        final String url = "http://203.0.113.10:6080/apigate/" + businessElement.getInterface();
        Logger.d("解析GO数据阶段:交易接口:" + businessElement.getInterface() + "+交易地址全路径:" + url, new Object[0]);
        Map<String, String> param = new HashMap<String, String>();
        if (!TextUtils.isEmpty(businessElement.getParams())) {
            JSONObject paramsJSONObject = new JSONObject(businessElement.getParams());
            Iterator<String> keys = paramsJSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    param.put(key, paramsJSONObject.optString(key));
                }
            }
        }
        // The callback captures item and the holder. The tag check inside guards against the
        // holder having been rebound to another row by the time the response arrives.
        HttpClient.getInstance(context).post(url, context, param, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object json) {
                try {
                    if (richTextViewHolder.getContainer().getTag() != item) {
                        return;
                    }
                    // The response is read through its toString, so it must be JSON object text;
                    // on a JSONException the trace is printed and the static layout stays.
                    JSONObject responseObject = new JSONObject(json.toString());
                    bindContentList(context, richTextViewHolder.getContainer(), item, responseObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object object) {
                // A failure only logs the error object; the static layout from the first bind
                // stays as it was.
                if (null != object) {
                    Logger.json(object.toString());
                }
            }
        });
    }

    /**
     * A new LayoutTransition is set on every bind. LayoutTransition applies a copy of this
     * appearing animator to each added child, which grows from half size and fades in. Children
     * that appear together are staggered 500 ms apart.
     */
    private void applyLayoutTransition(LinearLayout linearLayout) {
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setStagger(LayoutTransition.APPEARING, 500);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofPropertyValuesHolder(linearLayout, PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f), PropertyValuesHolder.ofFloat(
                "scaleY", 0.5f, 1f), PropertyValuesHolder.ofFloat("alpha", 0f, 1f)));
        linearLayout.setLayoutTransition(layoutTransition);
    }

    // Replaces the first {{key}} placeholder in text with the matching value of jsonObject
    private String fillTemplate(JSONObject jsonObject, int times, String text) {
        if (null != jsonObject) {
            // Only the first {{ and the first }} are located, and the key between them must be
            // non-empty and present in the object; replace then swaps every copy of that
            // placeholder. A different later placeholder is left as it is, and with no match the
            // text comes back unchanged.
            int startIndex = text.indexOf("{{");
            int endIndex = text.indexOf("}}");
            if (text.contains("{{") && text.contains("}}") && startIndex < endIndex) {
                String key = text.substring(startIndex + 2, endIndex);
                if (!TextUtils.isEmpty(key) && jsonObject.has(key)) {
                    text = text.replace("{{" + key + "}}", jsonObject.optString(key));
                }
                return text;
            }
        }
        return text;
    }


}
