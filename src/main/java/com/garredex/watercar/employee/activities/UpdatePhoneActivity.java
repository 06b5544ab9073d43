/*
 * Lets an employee change their contact phone number. onCreate reads the cached User and shows its
 * name, employee number and head photo, and the submit button's click runs postData. postData
 * trims and checks the entered number and, when MyApplication holds a user id, posts the id and
 * phone as a form to the update-phone address. The request callback shows a progress dialog while
 * it runs, dismisses it on success or failure, and passes the reply text to executeResult, which
 * on a "success" reply stores the number in the User and caches it again before closing the
 * screen.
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

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.AppConstant;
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpdatePhoneActivity extends SecondBaseActivity {
	private TextView mTxtViRealName, mTxtViEmployeeNumber;
	private ImageView mImageViphoto;
	private EditText mEditViUpdatePhone;
	private Button mSubmit;
	private User mUser;
	/**
	 * Holds the trimmed number from the last submit, so executeResult stores the value that was
	 * sent rather than whatever the field holds when the reply arrives.
	 */
	private String mPhone;
	/**
	 * Created in the callback's onStart and dismissed in onSuccess or onFailure; null until the
	 * first request starts.
	 */
	private ProgressDialog mProgressDailog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_phone);

		// loadUser runs first because setDataToView and loadPhoto both read mUser, and initView
		// must run before those two because they write to the views it looks up.
		this.loadUser();
		this.initView();
		this.setDataToView();
		this.loadPhoto();

	}

	private void loadUser() {
		// Leaves mUser null when the cache holds nothing or a non-User object; setDataToView,
		// loadPhoto and executeResult each check for null before using it.
		Object obj = GlobalParams.appContext.getMemCache("user");
		if (obj != null && obj instanceof User) {
			mUser = (User) obj;

		}
	}

	private void postData() {
		mPhone = mEditViUpdatePhone.getText().toString().trim();

		// Checks run in order: empty, then format, then whether a user id is held. An empty field
		// only shows the empty-number message and nothing is sent.
		if (StringUtils.isEmpty(mPhone)) {
			showMsg("更新的电话号码不能为空");
		} else if (!StringUtils.isMobileNo(mPhone)) {
			showMsg("你输入的电话号码格式有错误");
		} else if (!StringUtils.isEmpty(MyApplication.userId)) {
			this.getDataFromServer(this.getServerParams(MyApplication.userId,
					mPhone));
		} else {
			// With no user id to send, the user is told to log in again, LoginActivity is started
			// and this screen finishes.
			this.showMsg(this.getResources().getString(R.string.login_again));
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}

	private AjaxParams getServerParams(String id, String phone) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("phone", phone);
		return params;
	}

	private void getDataFromServer(AjaxParams params) {
		// If newInstance returns null, the submit does nothing: no dialog, no message, no request.
		FinalHttp fh = MyFinalHttp.newInstance(this);
		if (fh != null) {
			// Sends no extra headers and encodes the id and phone fields from getServerParams as a
			// URL-encoded form body.
			fh.post(
					NetAccessAddress.getUpdatePhoneUri(), null, params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							mProgressDailog = ProgressDialog.show(
									UpdatePhoneActivity.this, "提示",
									"提交中，请稍等...");
						}

						@Override
						public void onSuccess(String t) {
							if (mProgressDailog != null) {
								mProgressDailog.dismiss();
							}
							executeResult(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							if (mProgressDailog != null) {
								mProgressDailog.dismiss();
							}
							// The error number and message are logged, and the library's message
							// text is then shown to the user unchanged.
							LogUtil.e(UpdatePhoneActivity.this, "errorNo:"
									+ errorNo + ",strMsg:" + strMsg);
							showMsg(strMsg);
						}
					});
		}
	}

	/**
	 * Only a parsed string equal to "success" records the new number on mUser, when there is one,
	 * and closes the screen. Any other string leaves the screen open with no message.
	 */
	private void executeResult(String result) {
		Object obj = ServerJson.parseJson(this, result, String.class);
		// A null parse result shows the retry message and leaves the screen open so the user can
		// submit again.
		if (obj == null) {

			showMsg("服务端获取数据出错，请稍后最试");
		} else if (obj instanceof String) {
			String str = (String) obj;
			if (str.equals("success")) {
				showMsg("联系电话更新成功");
				if (mUser != null) {
					mUser.setPhone(mPhone);
					// Writing the changed User back into the memory cache lets later reads of that
					// entry see the new number.
					GlobalParams.appContext.setMemCache(AppConstant.MEMCACHE_USER, mUser);
				}
				this.finish();
			}
		}
	}

	private void loadPhoto() {
		// The image URL is the employee head-image base address followed by the stored photo name.
		// With no user or no photo name, the default icon is set directly.
		if (mUser != null && !StringUtils.isEmpty(mUser.getPhoto())) {
			ImageLoader.getInstance().displayImage(
					NetAccessAddress.getEmpoyeeHeadImageUrl()
							+ mUser.getPhoto(),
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
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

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

		} else {
			mImageViphoto.setImageResource(R.drawable.ic_my_photo);
		}
	}

	private void initView() {
		mTxtViRealName = (TextView) this.findViewById(R.id.my_name);
		mTxtViEmployeeNumber = (TextView) this.findViewById(R.id.my_work_number);
		mImageViphoto = (ImageView) this.findViewById(R.id.employee_photo);
		mSubmit = (Button) this.findViewById(R.id.btn_submit);
		mEditViUpdatePhone = (EditText) this.findViewById(R.id.tv_update_phone);
		// The activity itself handles the click, and onClick sends only the submit button's id to
		// postData.
		mSubmit.setOnClickListener(this);
	}

	private void setDataToView() {
		if (mUser != null) {
			mTxtViRealName.setText(mUser.getRealName());
			mTxtViEmployeeNumber.setText(mUser.getEmployeeNumber());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				this.postData();
				break;

			default:
				break;
		}
	}

	private void showMsg(String msg) {
		ToastUtil.showToast(this, msg);
	}

	@Override
	protected String getPageTitle() {
		return "联系方式更改";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		// No right-hand title bar image is shown, and the matching listener does nothing.
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView v) {

	}
}
