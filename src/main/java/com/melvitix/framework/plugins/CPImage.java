/*
 * Lets a page take a photo, either plain or followed by a crop step, through the shared
 * ImagePicker instance, and forwards the picker's result string unchanged to the page's callback.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.callback.CallBackString;
import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.ImagePicker;
import com.melvitix.framework.entity.PluginEntity;

/**
 * 有关图片操作类
 * 拍照或者拍照裁剪
 */

public class CPImage extends CSIIPlugin {

    private static final String TAG = "WebBridge-CPImage";

    public void CapturePhoto(final PluginEntity entity) {
        // false requests no crop, while CapturePhotoCrop passes true; the callback is used without
        // a null check, so the entity must carry one.
        ImagePicker.getInstance().capture(entity, false, new CallBackString() {
            @Override
            public void onResult(String result) {
                entity.getCallback().callback(result);
            }
        });

    }

    public void CapturePhotoCrop(final PluginEntity entity) {
        ImagePicker.getInstance().capture(entity, true, new CallBackString() {
            @Override
            public void onResult(String result) {
                entity.getCallback().callback(result);
            }
        });
    }
}
