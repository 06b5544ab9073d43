/*
 * Marks the device's last known position on the map once, in onCreate; no updates are requested
 * afterwards, so the mark does not move. The page passes its resume, pause and destroy calls on to
 * the MapView so the map follows the activity's lifecycle.
 */
package com.garredex.watercar.employee.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import cn.garredex.util.ToastUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.views.TitleBarView;

/**
 * 我的位置：在地图上标出设备最近一次已知的位置
 */
public class MyLocationActivity extends SecondBaseActivity {
    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        mMapView = (MapView) findViewById(R.id.bmapView);
        Location location = getLastLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            // Tried only when GPS has no cached fix.
            location = getLastLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            // Without any fix the map is left with no position mark.
            ToastUtil.showToast(this, "暂时无法获取您的位置");
        } else {
            BaiduMap map = mMapView.getMap();
            // Turns on the my-location layer that setMyLocationData draws on.
            map.setMyLocationEnabled(true);
            // Only latitude and longitude are set; accuracy and direction keep the builder's
            // defaults.
            map.setMyLocationData(new MyLocationData.Builder().latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build());
        }
    }

    /** 该定位源最近一次的位置；没有权限或没有该定位源时为 null */
    private Location getLastLocation(String provider) {
        try {
            return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected String getPageTitle() {
        return "我的位置";
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {
    }
}
