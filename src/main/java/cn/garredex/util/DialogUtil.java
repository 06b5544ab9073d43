/*
 * Keeps at most one dialog open in a static field: each show first dismisses and drops the
 * previous one, then wraps the view in a title-less, full-width dialog at the caller's gravity.
 */
package cn.garredex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示一个装着指定View的对话框（一次一个）
 */
public class DialogUtil {

	private static Dialog mDialog;

	public static void showDialog(View view, int gravity) {
		removeDialog(view.getContext());
		mDialog = new Dialog(view.getContext());
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A view still attached to an old parent cannot be added again, so it is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mDialog.setContentView(view);
		Window window = mDialog.getWindow();
		window.setGravity(gravity);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}

	public static void removeDialog(Context context) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
