/*
 * Bridge handler that opens a DatePickerDialog configured from the call's parameters and returns
 * the chosen date string through the entity's callback.
 */
package com.melvitix.framework.plugins;

import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.widget.datepicker.DatePickerDialog;

public class CPWidget extends CSIIPlugin{

    public static String TAG = "WebBridge-CPWidget";

    public void ListPicker(PluginEntity pluginEntity){}

    public void TimePicker(PluginEntity pluginEntity){}

    public void DatePicker(final PluginEntity pluginEntity){
        // The parameters are passed to the builder as their toString() text.
        new DatePickerDialog(pluginEntity.getActivity()).builder(pluginEntity.getParams().toString(), new DatePickerDialog.DateCallBack() {
            @Override
            public void onDate(final String selectedDate) {
                // The callback is posted to the activity's UI thread, so it runs there whatever
                // thread onDate is called from.
                pluginEntity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pluginEntity.getCallback().callback(selectedDate);
                    }
                });
            }
        });
    }
}
