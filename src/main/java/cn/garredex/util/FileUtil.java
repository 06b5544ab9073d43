/*
 * Finds or creates the app's image folder on external storage and decodes image files to fit a
 * box. Decoding takes two passes: the first reads only the bounds to pick a power-of-two sample
 * size, the second decodes at that size, and a final exact scale brings the result inside the box.
 */
package cn.garredex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 文件：图片目录、从存储卡读取图片
 */
public class FileUtil {

	private static final String IMAGE_DIR = "images";

	/**
	 * 应用在存储卡上的图片目录，没有存储卡时返回null
	 */
	public static String getImageDownloadDir(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + File.separator + IMAGE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 读取图片并按比例缩小到width×height以内
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		if (file == null || !file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the halved image still covers the box; e.g. 4000×3000 into
		// 1024×1024 stops at sample 2, giving 2000×1500, and scale 0.512 then gives 1024×768.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap == null) {
			return bitmap;
		}
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
