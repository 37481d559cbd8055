/*
 * Receives location fixes from the Baidu location service, draws the user's position and heading
 * on the BaiduMap, and animates the map to centre on it at zoom 15. Only as many fixes are applied
 * as locTurn allows; the constructor sets it to 1, so after the first applied fix every later
 * callback returns early. The fix's city is stored in the static Current_City_Name. When the fix
 * has no city, a reverse geocode is started and onGetReverseGeoCodeResult fills the field later.
 */
package com.evdatra.canes.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class BaiduLocationListener implements BDLocationListener, OnGetGeoCoderResultListener {

    // 定位信息
    private BaiduMap bmap;
    /**
     * Count of fixes still to apply; it drops by one per applied fix, and a fix ignored for a null
     * map does not use it up.
     */
    private int locTurn;
    /**
     * Static, so one value is shared by every instance and any reader; it is null until a fix or a
     * reverse geocode supplies a city.
     */
    public static String Current_City_Name;

    public BaiduLocationListener(BaiduMap bmap) {
        this.bmap = bmap;
        locTurn = 1;
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        if (loc == null || null == bmap || locTurn <= 0) return;
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(loc.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(loc.getDirection())
                .latitude(loc.getLatitude())
                .longitude(loc.getLongitude()).build();
        bmap.setMyLocationData(locData);
        LatLng ll = new LatLng(loc.getLatitude(),
                loc.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15.0f);
        bmap.animateMapStatus(u);
        Current_City_Name = loc.getCity();
        // No city in the fix: ask GeoCoder for it from the same coordinates. This listener is
        // registered before the request, and the answer arrives later through
        // onGetReverseGeoCodeResult.
        if (Current_City_Name == null) {
            GeoCoder geo = GeoCoder.newInstance();
            geo.setOnGetGeoCodeResultListener(this);
            geo.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }

        locTurn--;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult ret) {
        if (ret == null) return;
        if (ret.error != SearchResult.ERRORNO.NO_ERROR) {

        } else {

        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult ret) {
        if (ret == null || ret.getAddressDetail() == null) return;
        // A null result or missing address detail leaves the previous city unchanged.
        Current_City_Name = ret.getAddressDetail().city;
    }
}
