/*
 * Signs an employee in: the employee number and password typed on screen are checked for
 * emptiness, then sent as a form POST with the password replaced by its MD5 hash, and the JSON
 * reply is parsed into a User. A User with a non-empty id is cached in the application under the
 * key "user", marks the app as logged in, and replaces this screen with MainActivity. The field
 * user carries the parsed reply from executeLoginResult to setLogin, so it has to be set before
 * setLogin runs. If the app already reports a login at start-up, MainActivity opens at once.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.garredex.util.LogUtil;
import cn.garredex.util.Md5;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.User;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mEditViPwd;
	private EditText mEditViEmployeeNumber;
	private Button mBtnLogin;
	private MyApplication mApplication;
	private ProgressDialog mProgressDailog;

	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Object obj = GlobalParams.appContext.getMemCache("user");
		if(obj!=null){
			if(obj instanceof User){
			}
		}
		// mApplication stays null when the application object is not a MyApplication; saveUser and
		// setLogin then do nothing, yet goHome still opens MainActivity.
		if(getApplication() instanceof MyApplication ){
			mApplication = (MyApplication)getApplication();
		}
		//已登录，则直接跳转到首页
		boolean islogin = GlobalParams.appContext.isLogin();
		// finish() does not return from onCreate, so initView below still runs even after
		// MainActivity has been started.
		if(islogin){
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		initView();
	}
	
	private void initView(){
		mBtnLogin = (Button)findViewById(R.id.btn_login);
		mEditViPwd = (EditText)findViewById(R.id.edit_pwd);
		mEditViEmployeeNumber = (EditText)findViewById(R.id.edit_employee_number);
		mBtnLogin.setOnClickListener(this);
	}
	
	/**
	 * 发起http请求
	 */
	private void getDataFromServer(AjaxParams params){
	    FinalHttp fHttp = MyFinalHttp.newInstance(this);
	    if(fHttp!=null) {
    	    // The progress dialog is created in onStart and dismissed in both end callbacks; the
    	    // null checks cover a result arriving before onStart has set the field. If
    	    // MyFinalHttp.newInstance returns null, no request is made and no message appears.
    	    fHttp.post(NetAccessAddress.getLoginUri(),GlobalParams.getHeaders(), params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
    
    			@Override
    			public void onStart() {
    				super.onStart();
    				mProgressDailog = ProgressDialog.show(LoginActivity.this,
    						"\u767b\u5f55",
    						"\u6b63\u5728\u767b\u5f55\u4e2d\uff0c\u8bf7\u7a0d\u7b49...");
    			}
    
    			@Override
    			public void onSuccess(String json) {
    				if (mProgressDailog != null) {
    					mProgressDailog.dismiss();
    				}
    				executeLoginResult(json);
    			}
    
    			@Override
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				if (mProgressDailog != null) {
    					mProgressDailog.dismiss();
    				}
    				LogUtil.e(LoginActivity.this, "errorNo:" + errorNo
    						+ ",strMsg:" + strMsg);
    				showMsg(strMsg);
    			}
    		});
	    }
	}
	
	private void showMsg(String msg){
		ToastUtil.showToast(this, msg);
	}
	
	/**
	 * 执行登录结果
	 */
	private void executeLoginResult(String json){
		// A null parse result gets an error toast, a User without an id gets a second toast, and a
		// non-null result that is not a User gets no message at all; only a User with a non-empty
		// id goes on to log in.
		Object obj = ServerJson.parseJson(LoginActivity.this, json, User.class);
		if(obj == null){
			showMsg("\u670d\u52a1\u7aef\u83b7\u53d6\u6570\u636e\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u6700\u8bd5");
		}else{
			if(obj instanceof User){
				user = (User)obj;
				if(StringUtils.isEmpty(user.getId())){
					showMsg("\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}else{
					// Order matters: setLogin reads the field user assigned above, and goHome
					// finishes this screen, so the cache and the login flag are written first.
					saveUser(user);
					setLogin();
					goHome();
				}
			}
		}
	}
	
	private void setLogin(){
		if(mApplication!=null){
			mApplication.setLogin(true,user.getId());
		}
	}
	
	private void saveUser(User user){
		if(mApplication!=null){
			mApplication.setMemCache("user", user);
			MyApplication.userId = user.getId();
		}
	}
	
	/**
	 * 进入首页
	 */
	private void goHome(){
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}
	private void login(){
	    String name = mEditViEmployeeNumber.getText().toString().trim();
	    String pwd = mEditViPwd.getText().toString().trim();
	    // Both inputs are trimmed, so text of only spaces counts as empty; the employee number is
	    // checked first, so with both fields empty only its message is shown.
	    if(StringUtils.isEmpty(name)) showMsg("\u5de5\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
	    else if(StringUtils.isEmpty(pwd)) showMsg("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
	    else{
	        getDataFromServer(getServerParams(name,pwd));
	    }
	}
	
	/**
	 * 服务器请求的参数
	 */
	private AjaxParams getServerParams(String name,String pwd){
	    AjaxParams params = new AjaxParams();
	    params.put("employeeNumber", name);
	    // The password parameter carries the result of Md5.MD5, not the typed text.
	    params.put("password", Md5.MD5(pwd));
	    return params;
	}
	
	/**
	 * Title bar hooks required by BaseActivity; this screen supplies no title and no right-hand
	 * image and ignores taps on either side.
	 */
	@Override
	public void onTitlebarLeftListener(TitleBarView v) {
		
	}
	@Override
	protected String getPageTitle() {
		return null;
	}
	@Override
	public void onTitlebarRightListener(TitleBarView v) {
		
	}
	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}
}
