// Stands in for the Baidu map SDK's MyLocationData (the device position shown on the map).
package com.baidu.mapapi.map;

/** 定位数据：纬度、经度 */
public class MyLocationData {
    public final double latitude;
    public final double longitude;

    MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static class Builder {
        private double lat, lng;

        public Builder latitude(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder longitude(double lng) {
            this.lng = lng;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(lat, lng);
        }
    }
}
