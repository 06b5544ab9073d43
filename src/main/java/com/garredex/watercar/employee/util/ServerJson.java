/*
 * Unwraps server JSON replies and builds paging request parameters. The top-level "response" field
 * names where the payload is: "error" is parsed as NetError and shown in a toast, "success"
 * returns the SUCCESS marker, and any other non-empty value is the key of the field handed to
 * JsonUtil.fromJson. Both public parseJson overloads delegate to the private one, passing either a
 * TypeToken or a Class and null for the other, so callers must check the returned Object's runtime
 * type.
 */
package com.garredex.watercar.employee.util;

import android.content.Context;

import cn.garredex.util.JsonUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.vo.NetError;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerJson {

    final static String RESPONSE = "response";
    final static String ERROR = "error";
    final static String SUCCESS = "success";

    /**
     * 分页参数
     * 
     * @param page
     *            页码
     * @param map
     *            请求参数
     * @return 加入page和pageSize后的请求参数
     */
    public static AjaxParams getGetParamsPageMap(int page, AjaxParams map) {
        // The passed map is changed in place and returned; page 3 adds "page"="3" plus "pageSize"
        // from GlobalParams.
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(GlobalParams.pageSize));
        return map;
    }

    /**
     * json解析
     * 
     * @param jsonstring
     *            服务器返回json
     * @param type
     *            解析类型
     * @return
     */
    public static Object parseJson(Context context, String jsonstring, TypeToken<?> type) {
        return parseJson(context, jsonstring, type, null);
    }

    /**
     * json解析
     * 
     * @param jsonstring
     *            服务器返回json
     * @param clazz
     *            解析类型
     * @return
     */
    public static Object parseJson(Context context, String jsonstring, Class<?> clazz) {
        return parseJson(context, jsonstring, null, clazz);
    }

    /**
     * json解析
     * 
     * @param jsonstring
     *            服务器返回json
     * @param clazz
     *            通用解析类型
     * @param type
     *            集合解析类型
     * @return
     */
    private static Object parseJson(Context context, String jsonstring, TypeToken<?> type, Class<?> clazz) {
        try {
            JSONObject json = new JSONObject(jsonstring);
            // Throws JSONException if "response" is missing or the text is not an object, which
            // ends in the toast below and null.
            String key = json.getString(RESPONSE);
            if (ERROR.equals(key)) {
                // The error body sits under the field named "error" itself.
                String errorInfo = json.getString(key);
                NetError error = (NetError) JsonUtil.fromJson(errorInfo, NetError.class);
                ToastUtil.showToast(context, error.getMsg());
                return error;
            } else if (SUCCESS.equals(key)) {
                return SUCCESS;
            } else if ((!StringUtils.isEmpty(key))) {
                // For {"response":"data","data":{...}} this reads the "data" field.
                String result = json.getString(key);
                // A TypeToken wins over a Class when both are set.
                if (type != null) {
                    return JsonUtil.fromJson(result, type);
                } else if (clazz != null) {
                    return JsonUtil.fromJson(result, clazz);
                } else {
                    return null;
                }
            } else {
                // An empty key shows this toast, then falls through to return null.
                ToastUtil.showToast(context, "JSON信息返回码不匹配！");
            }
        } catch (JSONException e) {
            ToastUtil.showToast(context, "JSON解析错误！");
            e.printStackTrace();
        }
        // Reached on parse failure or an empty key, so null covers both.
        return null;
    }
}
