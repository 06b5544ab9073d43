/*
 * Static settings read across the app: page size, the update-info path and request headers.
 */
package com.garredex.watercar.employee.globe;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 全局参数
 */
public class GlobalParams {

    /**
     * Set by MyApplication.onCreate.
     */
    public static MyApplication appContext;

    /**
     * 分页大小
     */
    public static int pageSize = 10;

    /**
     * 升级信息在服务器主机上的路径
     */
    public static String apkDownUri = "/car_wash/apk/update.json";

    /**
     * 请求头：服务端返回JSON
     */
    public static Header[] getHeaders() {
        // Builds a new array on each call, so a caller that changes it affects no other request.
        return new Header[]{new BasicHeader("Accept", "application/json")};
    }
}
