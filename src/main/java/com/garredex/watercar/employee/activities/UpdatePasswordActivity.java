/*
 * Password-change page for the signed-in user. The three fields are trimmed and checked in order,
 * and the old and new passwords are hashed with Md5.MD5. The request is then posted form-encoded
 * together with the stored MyApplication.userId. When no user id is stored, the page opens login
 * and closes instead of sending anything. The page closes after a reply that parses to "success";
 * a failure keeps it open with a toast.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.garredex.util.LogUtil;
import cn.garredex.util.Md5;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.MyApplication;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改密码页面
 */
public class UpdatePasswordActivity extends SecondBaseActivity {
    private Button mBtnSubmit;
    private EditText mEditViOldPassword;
    private EditText mEditViConfirmPassword;
    private EditText mEditVinNewPassword;
    private ProgressDialog mProgressDailog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
    }

    /**
     * 查找ID、设置监听器
     */
    private void initView() {
        mBtnSubmit = (Button) findViewById(R.id.btn_update);
        mEditViOldPassword = (EditText) findViewById(R.id.edit_old_password);
        mEditViConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
        mEditVinNewPassword = (EditText) findViewById(R.id.edit_new_password);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                updatePassword();
                break;
            default:
                break;
        }
    }

    /**
     * 校验输入并提交修改密码
     */
    private void updatePassword() {
        String newPassword = mEditVinNewPassword.getText().toString().trim();
        String oldPassword = mEditViOldPassword.getText().toString().trim();
        String confirmPassword = mEditViConfirmPassword.getText().toString().trim();
        // Checks run new, old, confirm, then equality, and only the first failing one is reported;
        // for example, with all three fields empty only the new-password toast shows.
        if (StringUtils.isEmpty(newPassword)) {
            showMsg("新密码不能为空");
        } else if (StringUtils.isEmpty(oldPassword)) {
            showMsg("旧密码不能为空");
        } else if (StringUtils.isEmpty(confirmPassword)) {
            showMsg("确认密码不能为空");
        } else if (!confirmPassword.equals(newPassword)) {
            // The comparison is exact and case-sensitive after trimming, so "abc " and "abc" match
            // but "Abc" and "abc" do not.
            showMsg("新密码和确认密码不一致");
        } else {
            getDataFromServer(getServerParams(oldPassword, newPassword, confirmPassword));
        }
    }

    private void showMsg(String msg) {
        ToastUtil.showToast(UpdatePasswordActivity.this, msg);
    }

    /**
     * 组装请求参数，未登录时跳转到登录页面并返回 null（不发请求）
     */
    private AjaxParams getServerParams(String oldPassword, String newPassword, String confirmPassword) {
        AjaxParams params = new AjaxParams();
        // userId is application-wide state set elsewhere; an empty value is treated as not signed
        // in.
        if (!StringUtils.isEmpty(MyApplication.userId)) {
            params.put("id", MyApplication.userId);
            // The passwords go out as MD5 digests rather than as typed.
            params.put("oldPassword", Md5.MD5(oldPassword));
            params.put("newPassword", Md5.MD5(newPassword));
        } else {
            Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            // Together with finish, the null return lets the null check in getDataFromServer drop
            // the request.
            return null;
        }
        return params;
    }

    /**
     * 从服务端获取JSON数据
     */
    private void getDataFromServer(AjaxParams params) {
        FinalHttp fh = MyFinalHttp.newInstance(this);
        // Returns without a message both when no client is produced and when getServerParams has
        // already redirected to login.
        if (fh == null || params == null) return;
        // This overload sets the form-urlencoded content type explicitly, with null passed as the
        // second argument.
        fh.post(NetAccessAddress.getUpdatePasswordUri(), null, params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Created in onStart and kept in the field so that either callback can dismiss it.
                mProgressDailog = ProgressDialog.show(UpdatePasswordActivity.this, "密码更改", "密码更改，请稍等...");
            }

            @Override
            public void onSuccess(String json) {
                if (mProgressDailog != null) {
                    mProgressDailog.dismiss();
                }
                executeUpdatePasswordResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (mProgressDailog != null) {
                    mProgressDailog.dismiss();
                }
                LogUtil.e(UpdatePasswordActivity.this, "errorNo:" + errorNo + ",strMsg:" + strMsg);
                // The library's failure message is shown unchanged.
                showMsg(strMsg);
            }
        });
    }

    /**
     * 处理修改密码结果
     */
    private void executeUpdatePasswordResult(String json) {
        // A null result from parseJson is reported as a server data error.
        Object obj = ServerJson.parseJson(this, json, String.class);
        if (obj == null) {
            showMsg("服务端获取数据出错，请稍后最试");
        } else {
            if (obj instanceof String) {
                // Only the exact string "success" shows the confirmation and closes the page; any
                // other string does nothing here.
                if (((String) obj).equals("success")) {
                    showMsg("修改密码成功");
                    finish();
                }
            }
        }
    }

    /**
     * Title for the title bar; the back arrow and its handling come from SecondBaseActivity.
     */
    @Override
    protected String getPageTitle() {
        return "更新密码";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {

    }

}
