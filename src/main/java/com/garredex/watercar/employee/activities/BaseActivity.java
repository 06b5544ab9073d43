/*
 * Serves as a base for FragmentActivity screens. It removes the system title, registers the
 * activity with AppManager on each start and finishes it there on destroy. On each resume it fills
 * the custom title bar from the subclass hooks.
 */
package com.garredex.watercar.employee.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.AppManager;
import com.garredex.watercar.employee.listener.TitlebarListener;
import com.garredex.watercar.employee.model.TitlebarModel;
import com.garredex.watercar.employee.views.TitleBarView;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, TitlebarListener {
	protected final String TAG = "BaseActivity";
	protected TitlebarModel model;
	protected TitleBarView titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Because the title feature is requested here, a subclass must call super.onCreate before
		// its setContentView; Android rejects window features once content is set.
		super.onCreate(savedInstanceState);
		//去除系统style的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected abstract String getPageTitle();
	protected abstract Drawable getTitlebarRightImage();

	@Override
	protected void onStart() {
		super.onStart();
		AppManager.getAppManager().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		initeTitlebar();
	}
	
	private void initeTitlebar() {
	    // The title bar is looked up once and then cached, and a layout without R.id.titlebar
	    // simply goes without one. A fresh model is built on each resume, so the hooks are read
	    // again every time.
	    if(titlebar==null) {
            titlebar = (TitleBarView) findViewById(R.id.titlebar);
        }
        if (titlebar != null) {
            model = new TitlebarModel();
            model.leftimage = getTitlebarLeftImage();
            model.rightimage = getTitlebarRightImage();
            model.middletext = getPageTitle();
            titlebar.bind(model);
            titlebar.setListener(this);
        }
	}
	
	protected Drawable getTitlebarLeftImage() {
		return getResources().getDrawable(R.drawable.goback_top);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    AppManager.getAppManager().finishActivity(this);
	}

}
