/*
 * Hosts the main screen: four fragments go to FragmentTabAdapter together with the RadioGroup and
 * the container R.id.tab_content, starting from the tab given by the intent extra "index" (0 when
 * absent). Creating the activity also starts the push service and registers a custom notification
 * layout with vibration, auto-cancel and a bundled sound. Back must be pressed twice within one
 * second to exit the app, and destroying the activity calls logOut on MyApplication.
 */
package com.garredex.watercar.employee.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.adapter.FragmentTabAdapter;
import com.garredex.watercar.employee.framents.MyMainFragment;
import com.garredex.watercar.employee.framents.MyOrderMainFragment;
import com.garredex.watercar.employee.framents.MyTaskMainFragment;
import com.garredex.watercar.employee.framents.RuleMainFragment;
import com.garredex.watercar.employee.globe.AppManager;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.util.PushUtils;
import com.garredex.watercar.employee.views.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements FragmentTabAdapter.OnTabChangedListener{
	private RadioGroup mNavigation;
	private List<Fragment> mNaviContents = new ArrayList<Fragment>();
	private FragmentTabAdapter tabAdapter;
	private int index;
	private long mLastBackPressTime = 0l;
	public NotificationManager mNotificationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The index read below selects both a fragment in this list, through the adapter, and a
		// child of mNavigation; a value outside the RadioGroup's children makes getChildAt return
		// null and setSelected throw.
		mNaviContents.add(new MyTaskMainFragment(this));
		mNaviContents.add(new MyOrderMainFragment(this));
		mNaviContents.add(new RuleMainFragment());
		mNaviContents.add(new MyMainFragment());
		mNavigation = (RadioGroup)findViewById(R.id.tabs_main);
		index = getIntent().getIntExtra("index", 0);
		tabAdapter = new FragmentTabAdapter(this, mNaviContents,R.id.tab_content, mNavigation,
				index);
		tabAdapter.setOnTagChangedListener(this);
		mNavigation.clearCheck();
		mNavigation.getChildAt(index).setSelected(true);
		initPush();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void recreate() {
		super.recreate();
		// Push work is started again after the base recreate has run.
		initPush();
	}
	/**
	 * 启动推送并配置通知样式
	 */
	private void initPush(){
		// The API key is read through PushUtils.getMetaValue under the name "api_key".
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(MainActivity.this, "api_key"));
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL); //auto cancel
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE); // vibration
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_logo);
		// The sound is an android.resource URI built from this app's package name and the raw
		// resource id, so R.raw.notify plays from the app's own resources.
		cBuilder.setNotificationSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify).toString());
		// The builder is registered with PushManager under id 1.
		PushManager.setNotificationBuilder(MainActivity.this, 1, cBuilder);
	}
	
	
	@Override
	protected String getPageTitle() {
		return "\u793a\u4f8b\u6c7d\u8f66\u670d\u52a1";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void OnTagCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {

	}

	@Override
	public void onTitlebarLeftListener(TitleBarView v) {

	}

	@Override
	public void onTitlebarRightListener(TitleBarView v) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		long curtime = System.currentTimeMillis();
		// mLastBackPressTime starts at 0, so the first press always toasts; e.g. a press at 5000
		// ms stores 5000, a second at 5800 passes 5000 >= 4800 and exits, while one at 6200 fails
		// 5000 >= 5200, stores 6200 and toasts again.
		if (this.mLastBackPressTime >= curtime - 1000l) {
			// Image loading is stopped before the app-wide exit and System.exit end the process.
			ImageLoader.getInstance().stop();// 系统推出时，停止读取图片缓存
			AppManager.getAppManager().AppExit(getApplicationContext());
			System.exit(0);
		} else {
			this.mLastBackPressTime = curtime;
			Toast.makeText(this,
					"\u518d\u6309\u4e00\u6b21\u9000\u51fa",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		((MyApplication)getApplication()).logOut();
		// logOut runs each time this activity is destroyed, before the base class teardown.
		super.onDestroy();
	}
}
