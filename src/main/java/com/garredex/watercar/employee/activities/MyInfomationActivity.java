/*
 * Shows the logged-in employee's profile from the User cached under "user", filling the text views
 * and loading the photo from the head-image address. When nothing is cached, a toast is shown and
 * the login screen opened; a cached object of another type only gets an error toast. In both cases
 * mUser stays null, so the view setup that follows leaves the fields as laid out and shows the
 * placeholder photo.
 */
package com.garredex.watercar.employee.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 我的资料
 */
public class MyInfomationActivity extends SecondBaseActivity{
	private TextView mTxtViRealName,mTxtViEmployeeNumber,mTxtViDepartment,
	mTxtViPosition,mTxtViprovince,mTxtVicity,mTxtVisex,mTxtViIDNumber,
	mTxtViServiceArea,mTxtViphone;
	private ImageView mImageViphoto;
	
	private User mUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		Object obj = GlobalParams.appContext.getMemCache("user");
		if(obj==null){
			
			showMsg(getResources().getString(R.string.login_again));
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// finish() does not stop onCreate, so initView, setDataToView and loadPhoto still run
			// after this; their null checks on mUser keep them from reading a user.
			this.finish();
		}else if(obj instanceof User){
			mUser = (User)obj;
		}else{
			// The screen stays open here, with empty fields and the placeholder photo.
			showMsg("\u83b7\u53d6\u7528\u6237\u5bf9\u8c61\u7c7b\u578b\u51fa\u9519");
		}
		initView();
		setDataToView();
		loadPhoto();
	}
	
	private void loadPhoto(){
		// A null user or an empty photo value shows the bundled placeholder without any network
		// load.
		if(mUser==null || StringUtils.isEmpty(mUser.getPhoto())){
			mImageViphoto.setImageResource(R.drawable.ic_my_photo);
		}else{
			// The image URL is the head-image base address followed by the photo value; the
			// placeholder covers loading, empty URI and failure, images are cached in memory and
			// on disk, EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel with no
			// alpha.
			ImageLoader.getInstance().displayImage(NetAccessAddress.getEmpoyeeHeadImageUrl()+mUser.getPhoto(),
					mImageViphoto,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.ic_my_photo)
							.showImageForEmptyUri(R.drawable.ic_my_photo)
							.showImageOnFail(R.drawable.ic_my_photo)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}

					});
		}
	}
	
	private void initView(){
		// Every view is looked up before setDataToView and loadPhoto use them, which is why
		// onCreate calls this first.
		mTxtViRealName = (TextView)findViewById(R.id.my_name);
		mTxtViEmployeeNumber = (TextView)findViewById(R.id.my_work_number);
		mTxtViDepartment = (TextView)findViewById(R.id.my_department);
		mTxtViPosition = (TextView)findViewById(R.id.my_position);
		mTxtViprovince = (TextView)findViewById(R.id.my_province);
		mTxtVicity = (TextView)findViewById(R.id.my_city);
		mTxtVisex = (TextView)findViewById(R.id.my_sex);
		mTxtViIDNumber = (TextView)findViewById(R.id.my_idcard_number);
		mTxtViServiceArea = (TextView)findViewById(R.id.my_service_area);
		mTxtViphone = (TextView)findViewById(R.id.my_phone);
		mImageViphoto = (ImageView)findViewById(R.id.employee_photo);
	}
	
	private void setDataToView(){
		// All fields are filled in one block, so a null user leaves every view as the layout
		// defines it.
		if(mUser!=null){
			mTxtViRealName.setText(mUser.getRealName());
			mTxtViEmployeeNumber.setText(mUser.getEmployeeNumber());
		
			mTxtViDepartment.setText(mUser.getDepartment());
			mTxtViPosition.setText(mUser.getPosition());
			mTxtViprovince.setText(mUser.getProvince());
			mTxtVicity.setText(mUser.getCity());
			mTxtVisex.setText(mUser.getSex());
			mTxtViIDNumber.setText(mUser.getIDNumber());
			mTxtViServiceArea.setText(mUser.getServiceArea());
			mTxtViphone.setText(mUser.getPhone());
		}
	}
	
	@Override
	protected String getPageTitle() {
		return "\u6211\u7684\u4fe1\u606f";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	/**
	 * initView registers no click listeners, and this handler is empty.
	 */
	@Override
	public void onClick(View v) {
	}
	private void showMsg(String msg){
		ToastUtil.showToast(this, msg);
	}

	/**
	 * The right-hand title bar tap is ignored on this screen.
	 */
	@Override
	public void onTitlebarRightListener(TitleBarView v) {
		
	}
}
