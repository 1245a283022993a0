/*
 * Opens a single-choice picker filled from a JSON array of strings and returns the chosen string
 * to the page's callback.
 */
package com.melvitix.framework.plugins;

import android.view.View;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lvfq.pickerview.c.a_2;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择选择器
 */
public class CPSelectPicker extends CSIIPlugin {

    public void selectPickerData(final PluginEntity entity) {
        if (entity == null || entity.getActivity() == null) {
            return;
        }
        Logger.e(entity.getParams().toString());
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();

        // The params text has to be a JSON array such as ["A","B","C"]. Gson reads it into a
        // List<String>, and choosing position 1 sends "B" to the callback.
        final List<String> list = gson.fromJson(entity.getParams().toString(), type);

        a_2.a(entity.getActivity(), (ArrayList) list, new a_2.a_3() {
            @Override
            public void onClick(View v, int position) {
                // The list is final so this handler can index it when the picker reports a click
                // position.
                entity.getCallback().callback(list.get(position));
            }
        });
    }

}
