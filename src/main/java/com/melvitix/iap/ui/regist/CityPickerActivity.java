/*
 * Shows a searchable list of city names loaded from a string-array resource and returns the tapped
 * one to the caller. initData fills allCities once and gives the adapter its own copy of the list.
 * On each edit, the search box's afterTextChanged rebuilds the adapter contents from allCities. A
 * tap puts the adapter's item at that position into an Intent under "City" and passes it to
 * setActivityResultCallback. The title bar's left arrow closes the page with the right-exit
 * animation.
 */
package com.melvitix.iap.ui.regist;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.melvitix.iap.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 城市选择：选中的城市名以extra "City"返回（结果码101，见setActivityResultCallback）
 */
public class CityPickerActivity extends IAPRootActivity {

    /**
     * Full city list, never filtered. The adapter holds a separate list, so clearing the adapter
     * during a search leaves this one intact.
     */
    private final List<String> allCities = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_city_picker;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setCenterTitleText("选择城市");
        getTitleBar().showLeftDrawable();
        getTitleBar().hideRightTitle();
        getTitleBar().hideRightButton();
        getTitleBar().setLeftDrawableOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(CityPickerActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        allCities.addAll(Arrays.asList(getResources().getStringArray(R.array.city_picker_cities)));
        // A copy is passed because ArrayAdapter.clear() and add() change the list the adapter was
        // given. Sharing allCities would empty it on the first search.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(allCities));
        ListView cityList = (ListView) findViewById(R.id.lv_city);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The item is read from the adapter, not from allCities, so the position matches
                // the filtered list on screen.
                data.putExtra("City", adapter.getItem(position));
                setActivityResultCallback(data);
            }
        });
        EditText searchEdit = (EditText) findViewById(R.id.et_city_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only input shows every city. Otherwise each name is kept
                // when it contains the trimmed text as a plain substring, in the original order.
                String key = s.toString().trim();
                adapter.clear();
                for (String city : allCities) {
                    if (key.length() == 0 || city.contains(key)) {
                        adapter.add(city);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
