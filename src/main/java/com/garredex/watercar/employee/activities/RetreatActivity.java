/*
 * Lets a worker ask for a negotiated cancellation of one order. The order number arrives in the
 * launching Intent's "Order_num" extra and the typed reason is validated. Both are then posted to
 * the retreat address through FinalHttp. A progress dialog covers the request, and the page closes
 * only when the parsed reply equals "success". Tapping back on the title bar finishes the page
 * directly instead of going through the base class's back handling.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 协商退单页面
 */
public class RetreatActivity extends SecondBaseActivity {
    private Button mBtnSubmit;
    private TextView mTxtViOrderNumber;
    private EditText mEditViCause;
    private ProgressDialog mProgressDailog;
    /**
     * Read once in initView from the Intent; retreat checks it again, so a launch without the
     * extra still opens the page but never submits.
     */
    private String mOrderNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negotiation_retreat);
        initView();
    }

    /**
     * 查找ID、设置监听器
     */
    private void initView() {
        mBtnSubmit = (Button) findViewById(R.id.btn_retreat);
        mTxtViOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        mEditViCause = (EditText) findViewById(R.id.edit_order_cause);
        mBtnSubmit.setOnClickListener(this);
        // A missing extra leaves this null, and the order-number label keeps whatever text the
        // layout gives it.
        mOrderNumber = getIntent().getStringExtra("Order_num");
        if (!StringUtils.isEmpty(mOrderNumber)) {
            mTxtViOrderNumber.setText("订单号：" + mOrderNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retreat:
                retreat();
                break;
            default:
                break;
        }
    }

    /**
     * 校验输入并提交协商退单
     */
    private void retreat() {
        // Trimmed so that a reason made only of spaces counts as empty.
        String cause = mEditViCause.getText().toString().trim();
        // The order number is checked first, so with both values missing only the order-number
        // toast appears.
        if (StringUtils.isEmpty(mOrderNumber)) {
            ToastUtil.showToast(RetreatActivity.this, "订单号不能为空");
        } else if (StringUtils.isEmpty(cause)) {
            ToastUtil.showToast(RetreatActivity.this, "退订原因不能为空");
        } else {
            getDataFromServer(getServerParams(mOrderNumber, cause));
        }
    }

    /**
     * 组装请求参数
     */
    private AjaxParams getServerParams(String orderNumber, String cause) {
        AjaxParams params = new AjaxParams();
        // The server receives the order number under the key "id".
        params.put("id", orderNumber);
        params.put("cause", cause);
        return params;
    }

    /**
     * 从服务端获取JSON数据
     */
    private void getDataFromServer(AjaxParams params) {
        FinalHttp fh = MyFinalHttp.newInstance(this);
        // When no client instance is produced, the click has no visible effect.
        if (fh == null) return;
        fh.post(NetAccessAddress.getRetreatUri(), params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created in onStart and stored in the field so that both outcome
                // callbacks can dismiss it.
                mProgressDailog = ProgressDialog.show(RetreatActivity.this, "协商退单", "协商退单，请稍等...");
            }

            @Override
            public void onSuccess(String json) {
                if (mProgressDailog != null) {
                    mProgressDailog.dismiss();
                }
                executeRetreatResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (mProgressDailog != null) {
                    mProgressDailog.dismiss();
                }
                LogUtil.e(RetreatActivity.this, "errorNo:" + errorNo + ",strMsg:" + strMsg);
                // The library's failure message is shown to the user unchanged.
                ToastUtil.showToast(getApplicationContext(), strMsg);
            }
        });
    }

    /**
     * 处理协商退单结果
     */
    private void executeRetreatResult(String json) {
        // parseJson is asked for a String result; a null result is treated as a server-side data
        // error.
        Object obj = ServerJson.parseJson(this, json, String.class);
        if (obj == null) {
            ToastUtil.showToast(RetreatActivity.this, "服务端获取数据出错，请稍后最试");
        } else {
            if (obj instanceof String) {
                // Only the exact string "success" shows the success toast and closes the page; any
                // other string does nothing here.
                if (((String) obj).equals("success")) {
                    ToastUtil.showToast(RetreatActivity.this, "协商退单成功");
                    finish();
                }
            }
        }
    }

    @Override
    protected String getPageTitle() {
        return "协商退单";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titleBarView) {

    }

    /**
     * Overrides the base handler, which also calls onBackPressed; here the page is only finished.
     */
    @Override
    public void onTitlebarLeftListener(TitleBarView titleBarView) {
        finish();
    }
}
