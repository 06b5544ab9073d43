/*
 * Gathers the string keys and the one int constant shared across the app, including the cache key
 * under which the logged-in user is stored.
 */
package com.garredex.watercar.employee.globe;

/**
 * 应用程序常量
 */

public interface AppConstant {

    String EXTRA_DATA_ASSESS_ITEM = "assess_item";
    String GSON_SUCCESS = "success";
    String EXTRA_DATA_ORDER_NUMBER = "Order_num";

    String MEMCACHE_USER = "user";
    String MEMCACHE_USER_ID = "userId";
    int ASSESS_GOOD_LEVEL = 4;

    //SharedPreferenceUtil
    String PRE_USER_ID = "user_id";
    String PRE_LOGIN = "isLogin";//已登陆标识
}
