// Stands in for the Baidu map SDK's BaiduMap (the map controller of a MapView).
package com.baidu.mapapi.map;

/** 地图控制器：保存"我的位置"图层的开关与数据，变化时让 MapView 重绘 */
public class BaiduMap {
    private final MapView view;
    private boolean locationEnabled;
    private MyLocationData data;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        this.data = data;
        view.invalidate();
    }

    /** 显示中的位置；图层关闭或尚无数据时为 null */
    public MyLocationData getLocationData() {
        return locationEnabled ? data : null;
    }
}
