/*
 * Callbacks for the left and right ends of a TitleBarView, each receiving the view that fired it.
 */
package com.garredex.watercar.employee.listener;

import com.garredex.watercar.employee.views.TitleBarView;

public interface TitlebarListener {

	public void onTitlebarLeftListener(TitleBarView titleBarView);

	public void onTitlebarRightListener(TitleBarView titleBarView);
}
