/*
 * Lets the logged-in employee request overtime: the screen shows the cached User's name, employee
 * number and photo, plus a 24-hour time picker seeded with the current time. On submit, the picked
 * hour and minute are written into mCalendar, formatted as yyyy-MM-dd HH:mm:ss and posted as
 * endTime together with the stored user id and the typed cause. A reply parsed to the string
 * success shows a toast and closes the screen. The call order in onCreate matters: mCalendar must
 * exist before initView hands it to the picker, and loadUser must run before setDataToView and
 * loadPhoto, which read mUser.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.ai.android.picker.TimePicker;
import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 加班申请
 */
public class MyExtendsWorkTimeActivity extends SecondBaseActivity {
	private TimePicker mTimePicker;
	private EditText mCause;
	/**
	 * Keeps the date and seconds from when the screen was created; only hour and minute are
	 * overwritten at submit.
	 */
	private Calendar mCalendar;
	private Button mSubmit;
	
	private ProgressDialog mProgressDailog;
	private TextView mTxtViRealName,mTxtViEmployeeNumber;
	private ImageView mImageViphoto;
	
	private User mUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extends_work_time);
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date());
		loadUser();
		initView();
		setDataToView();
		loadPhoto();
	}
	
	private void loadUser(){
		Object obj = GlobalParams.appContext.getMemCache("user");
		// When nothing is cached or the cache holds another type, mUser stays null, the name and
		// number views keep their layout text and the photo shows the placeholder.
		if(obj==null || !(obj instanceof User)){
		}else{
			mUser = (User)obj;
		}
	}
	
	/**
	 * 提交数据
	 */
	private void postData(){
		// Only hour and minute change: if the screen opened at 09:15:42 and the picker reads
		// 18:30, endTime ends in 18:30:42 on the same date.
		mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHourOfDay());
		mCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
		// The check uses the static MyApplication.userId that LoginActivity.saveUser sets, or
		// MyApplication restores from the saved login, not mUser. Without an id, the user is sent
		// back to the login screen.
		if(!StringUtils.isEmpty(MyApplication.userId)){
		    getDataFromServer(getServerParams(MyApplication.userId,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mCalendar.getTime())));
		}else{
		    showMsg("\u8bf7\u91cd\u65b0\u767b\u5f55");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            this.finish();
		}
	}
	
	/**
	 * 请求的服务器参数
	 */
	private AjaxParams getServerParams(String id,String time){
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        params.put("endTime", time);
        // The cause is read and trimmed when the parameters are built; an empty cause is sent as
        // an empty string with no check.
        params.put("cause", mCause.getText().toString().trim());
        return params;
    }
	
	/**
	 * http请求
	 * @param params 请求的参数
	 */
	private void getDataFromServer(AjaxParams params){
        FinalHttp fHttp = MyFinalHttp.newInstance(this);
        if(fHttp!=null) {
            // Unlike the login request, null is passed for the headers here; if
            // MyFinalHttp.newInstance returns null, nothing is sent and no message appears.
            fHttp.post(NetAccessAddress.getExtendsWorkTimeUri(),null, params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
    
                @Override
                public void onStart() {
                    super.onStart();
                    mProgressDailog = ProgressDialog.show(MyExtendsWorkTimeActivity.this,
                            "\u63d0\u793a",
                            "\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
                }
    
                @Override
                public void onSuccess(String json) {
                    if (mProgressDailog != null) {
                        mProgressDailog.dismiss();
                    }
                    executeResult(json);
                }
    
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (mProgressDailog != null) {
                        mProgressDailog.dismiss();
                    }
                    LogUtil.e(MyExtendsWorkTimeActivity.this, "errorNo:" + errorNo
                            + ",strMsg:" + strMsg);
                    showMsg(strMsg);
                }
            });
        }
    }
	
	/**
     * 执行结果
     */
    private void executeResult(String json){
        
        // The reply is parsed with String as the target type; a null result toasts an error, and
        // only the exact string success toasts and finishes, while any other string leaves the
        // screen open with no message.
        Object obj = ServerJson.parseJson(MyExtendsWorkTimeActivity.this, json, String.class);
        if(obj == null){
            showMsg("\u670d\u52a1\u7aef\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u6700\u8bd5");
        }else{
            if(obj instanceof String){
                if(((String) obj).equals("success")){
                    showMsg("\u7533\u8bf7\u52a0\u73ed\u6210\u529f");
                    this.finish();
                }
            }
        }
    }
	
	private void loadPhoto(){
		if(mUser==null || StringUtils.isEmpty(mUser.getPhoto())){
			mImageViphoto.setImageResource(R.drawable.ic_my_photo);
		}else{
			// The URL is the head-image base address with the photo value appended; the
			// placeholder covers loading, empty URI and failure, images are cached in memory and
			// on disk, and RGB_565 stores 2 bytes per pixel with no alpha.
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
		mTxtViRealName = (TextView)findViewById(R.id.my_name);
		mTxtViEmployeeNumber = (TextView)findViewById(R.id.my_work_number);
		mImageViphoto = (ImageView)findViewById(R.id.employee_photo);
		mTimePicker = (TimePicker)findViewById(R.id.timepicker_extends_work);
		mSubmit = (Button)findViewById(R.id.btn_submit);
		mCause = (EditText)findViewById(R.id.tv_add_work_cause);
		
		mTimePicker.setCalendar(mCalendar);
		mTimePicker.setIs24Hour(true);
		mTimePicker.setMaxHour24(20);
		// This activity is the click listener; onClick below reacts only to R.id.btn_submit.
		mSubmit.setOnClickListener(this);
	}
	
	private void setDataToView(){
		if(mUser!=null){
			mTxtViRealName.setText(mUser.getRealName());
			mTxtViEmployeeNumber.setText(mUser.getEmployeeNumber());
		}
	}
	
	@Override
	protected String getPageTitle() {
		return "\u7533\u8bf7\u52a0\u73ed";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through with no action.
		switch (v.getId()) {
		case R.id.btn_submit:
			postData();
			break;
		}
	}
	private void showMsg(String msg){
		ToastUtil.showToast(this, msg);
	}

	@Override
	public void onTitlebarRightListener(TitleBarView v) {
		
	}
}
