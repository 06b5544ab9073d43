/*
 * Every call reopens the same private preferences file by name. saveObject and readObject go
 * through putString and getString, and both log failures through LogUtil instead of throwing. An
 * object that cannot be serialised leaves the key unchanged, and stored text that cannot be
 * decoded reads back as null.
 */
package cn.garredex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's one preferences file; objects are kept as Base64 of their serialised bytes.
 */
public class SharedPreferenceUtil {

	private static final String FILE_NAME = "app_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the file is saved.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getSp(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/**
	 * 保存可序列化对象
	 */
	public static void saveObject(Context context, String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffer; only after this are the bytes complete.
			out.close();
			putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			LogUtil.e(SharedPreferenceUtil.class, "saveObject " + key + ": " + e);
		}
	}

	/**
	 * 读取对象，没有保存过时返回null
	 */
	public static Object readObject(Context context, String key) {
		String text = getString(context, key);
		// Also covers a key that was never written, since getString defaults to null.
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e(SharedPreferenceUtil.class, "readObject " + key + ": " + e);
			return null;
		}
	}
}
