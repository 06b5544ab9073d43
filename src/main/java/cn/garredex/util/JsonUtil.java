/*
 * Both overloads share one Gson instance; the TypeToken form keeps generic element types, such as
 * a list of a given class, which a plain Class cannot carry.
 */
package cn.garredex.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson解析，文本不是该形式的合法JSON时返回null
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	public static Object fromJson(String json, Class<?> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static Object fromJson(String json, TypeToken<?> type) {
		try {
			return GSON.fromJson(json, type.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}
}
