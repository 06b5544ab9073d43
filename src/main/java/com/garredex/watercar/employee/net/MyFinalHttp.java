/*
 * Builds a FinalHttp client that uses UTF-8, but only when the network is up; otherwise
 * newInstance returns null, so every caller must null-check.
 */
package com.garredex.watercar.employee.net;

import android.content.Context;

import cn.garredex.util.ApplicationUtil;

import net.tsz.afinal.FinalHttp;

public class MyFinalHttp extends FinalHttp {
	public static MyFinalHttp newInstance(Context context) {
		MyFinalHttp fh = null;
		if (ApplicationUtil.isNetworkAvailable(context)) {
			fh = new MyFinalHttp();
			fh.configCharset("utf-8");
		}
		return fh;
	}
}
