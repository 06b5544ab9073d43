/*
 * Screen that lets an employee submit a reason for a negotiated order return. The order number and
 * id arrive as intent extras. Tapping the submit button checks that a reason was typed, then posts
 * the id and reason to the server as a form. The reply is parsed into detail, and a handler
 * message runs fillDate, which toasts the outcome and opens MainActivity. A progress dialog, held
 * in a field, covers the request from onStart until success or failure.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.model.TitlebarModel;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.NegotiateGoBackInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * 协商退单界面
 * 
 */
public class NegotiateSingleBack extends BaseActivity implements View.OnClickListener {

	private TitleBarView titlebar;
	private TextView order_number_text;
	private String order_number;
	private String cause;
	private EditText cause_text;
	private ProgressDialog progressDialog;
	private NegotiateGoBackInfo detail;
	private String id;
	private Button button_retreate;
	
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it binds to the
	 * main looper. Message 0 is the only one handled, and it runs fillDate.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fillDate();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_negotiatesingleback);
		inteView();
	}

	private void inteView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		order_number_text = (TextView) findViewById(R.id.order_number_text);
		cause_text = (EditText) findViewById(R.id.cause_text);
		button_retreate = (Button) findViewById(R.id.button_retreate);
		button_retreate.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra comes back as null from getStringExtra. id is kept for the later submit,
		// and order_number is only displayed.
		order_number = intent.getStringExtra("order_number");
		order_number_text.setText(order_number);
		id = intent.getStringExtra("id");
		initeTitlebar();
	}

	private void getTaskInfoFromServer(String id) {
		cause = cause_text.getText().toString();
		// An empty reason stops here with a toast and no request is sent, so the button can be
		// pressed again after typing.
		if(StringUtils.isEmpty(cause))
		{
			Toast.makeText(this, "理由不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			AjaxParams params = new AjaxParams();
			params.put("id", id);
			params.put("cause", cause);
			getDataFromServer(params);
		}
		
	}

	private void getDataFromServer(AjaxParams params) {
		// When newInstance returns null the submit does nothing at all: no dialog, no request and
		// no toast.
		FinalHttp fh = MyFinalHttp.newInstance(this);
		if (fh != null) {
			fh.post(NetAccessAddress.getNegotiateGoBackInfo(), null, params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// Stored in a field because the success and failure callbacks dismiss
							// this same dialog instance.
							progressDialog = ProgressDialog.show(NegotiateSingleBack.this, "加载数据", "正在加载中，请稍等...");
						}

						@Override
						public void onSuccess(String json) {
							System.out.println("服务端返回过来的数据-->" + json);
							
							AnaysisResult(json);
							progressDialog.dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							progressDialog.dismiss();
							// A transport failure shows the same "没有数据!" toast as an empty or
							// unparsable reply, and the screen stays open.
							Toast.makeText(NegotiateSingleBack.this, "没有数据!", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * An empty body, or one that is not JSON, gets the same "no data" toast as a network failure.
	 * Otherwise the body is parsed with Gson, then fillDate runs through the handler.
	 */
	private void AnaysisResult(String result) {
		if (StringUtils.isEmpty(result)) {
			Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			// A successful parse replaces this empty instance. If parsing throws, the assignment
			// never happens and detail keeps the empty instance.
			detail = new NegotiateGoBackInfo();
			// A body that is not JSON, such as an error page, counts as no data.
			try {
				detail = gson.fromJson(result, NegotiateGoBackInfo.class);
			} catch (JsonSyntaxException e) {
				Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
				return;
			}
			myHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onTitlebarRightListener(TitleBarView view) {
		Toast.makeText(this, "点击了右边的按钮", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化标题栏
	 */
	private void initeTitlebar() {
		TitlebarModel titlemodel = new TitlebarModel();
		titlemodel.middletext = "协商退单";
	}

	@Override
	protected String getPageTitle() {
		return "协商退单";
		
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	/**
	 * The success text shows only when response is exactly "success"; a null response counts as
	 * failure. Otherwise the server's error message is shown, or "提交失败!" when it sends none.
	 * Either way the app returns to MainActivity.
	 */
	private void fillDate() {
		String isSuccess = detail.getResponse();
		Toast.makeText(NegotiateSingleBack.this, "success".equals(isSuccess) ? "提交成功!"
				: detail.getError() == null ? "提交失败!" : detail.getError().getMsg(),
				Toast.LENGTH_SHORT).show();

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.button_retreate:
			// The id passed here is the one read from the intent in inteView.
			getTaskInfoFromServer(id);
			break;
		}
		
	}

	@Override
	public void onTitlebarLeftListener(TitleBarView view) {
		// The left title bar button closes this screen without submitting.
		finish();
	}
}
