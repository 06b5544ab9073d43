/*
 * Plain holder for a title bar's left and right drawables and middle text.
 */
package com.garredex.watercar.employee.model;

import android.graphics.drawable.Drawable;

public class TitlebarModel {
	public Drawable leftimage;
	public Drawable rightimage;
	public String middletext;
}
