/*
 * Shows one outlet's location on an AMap 2D map by geocoding its address. The title-bar setup
 * reads the "title" and "subTitle" extras, and initData builds the query from them, so it relies
 * on initTitleBar running first. The geocode reply arrives asynchronously in onGeocodeSearched,
 * which adds a marker at the first match and centres the camera at zoom 15. The map view is
 * created in onCreate and destroyed in onDestroy, and aMap is cleared there so a late reply
 * changes nothing.
 */
package com.melvitix.iap.ui.website;

import android.os.Bundle;
import android.view.View;

import cn.zyt.mobile.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.ui.IAPRootActivity;

/**
 * 网点地图
 */
public class WebSiteMapActivity extends IAPRootActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mapView;
    private AMap aMap;
    private String title;

    private String subTitle;

    private double latitude;
    private double longitude;

    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web_site_map;
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().setLeftDrawableOnClickListener(this);
        getTitleBar().hideRightButton();
        getTitleBar().setCenterTitleText("网点定位");
        getTitleBar().hideBottomLine();
        // Both extras are kept for the geocode query built in initData.
        title = getIntent().getStringExtra("title");
        subTitle = getIntent().getStringExtra("subTitle");
    }

    @Override
    protected void initData() {
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The address is subTitle followed by title; if an extra is missing, Java string
        // concatenation puts the text "null" into the query.
        GeocodeQuery query = new GeocodeQuery(subTitle + title, null);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back icon in the title bar; the fast-click check keeps a double tap from finishing
            // the screen twice.
            case R.id.iv_left:
                if (!CommonUtils.isFastDoubleClick()) {
                    ActivityUtils.finishActivity(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup comes after super.onCreate, which must already have set the layout containing
        // R.id.map.
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs onCreate called with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mapView) {
            mapView.onDestroy();
        }
        if (null != aMap) {
            aMap = null;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // The marker is placed only when the map still exists, the code is 1000 and at least one
        // address came back; otherwise the map stays unchanged.
        if (null != aMap && 1000 == rCode && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                && !geocodeResult.getGeocodeAddressList().isEmpty()) {//code为1000
            // Only the first matching address is used, and its coordinates are kept in the fields.
            latitude = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
            longitude = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
            aMap.addMarker(new MarkerOptions().position(
                            new LatLng(latitude, longitude))
                            .snippet("DefaultMarker")
            );
            // The camera is moved twice, first centring on the point and then setting zoom level
            // 15.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }
}
