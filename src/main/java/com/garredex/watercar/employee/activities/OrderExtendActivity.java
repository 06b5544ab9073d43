/*
 * Screen for asking for more time on an order: the employee picks hours, minutes and seconds on
 * three wheels and types a reason. On submit, the chosen span is turned into milliseconds and
 * posted as a form with the reservation id and the reason. The reply is parsed into detail, and a
 * handler message runs fillDate, which toasts the outcome and opens MainActivity. The picker
 * listeners write their values into shared fields that getTime reads, and isFirst decides whether
 * getTime reads those fields or the pickers themselves.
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
import com.garredex.watercar.employee.views.PickerView;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.NegotiateGoBackInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * 订单延长界面
 * 
 */
public class OrderExtendActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView titlebar;
	private TextView order_number_text;
	private String order_number;
	private String cause;
	private EditText cause_text;
	private Button extends_commit;
	private ProgressDialog progressDialog;
	private NegotiateGoBackInfo detail;
	private String id;
	private PickerView hour_pv;
	private PickerView minute_pv;
	private PickerView second_pv;
	private int mhour;
	private int mminute;
	private int msecond;
	/**
	 * Stays true until any of the three pickers reports a selection, and is never set back to
	 * true.
	 */
	private boolean isFirst = true;

	/**
	 * Bound to the main looper. Message 0 runs fillDate.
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
		setContentView(R.layout.activity_orderextend);
		initeView();

	}

	private void initeView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		order_number_text = (TextView) findViewById(R.id.order_number_text);
		cause_text = (EditText) findViewById(R.id.cause_text);
		extends_commit = (Button) findViewById(R.id.extends_commit);
		extends_commit.setOnClickListener(this);
		Intent intent = getIntent();
		order_number = intent.getStringExtra("order_number");
		id = intent.getStringExtra("id");
		order_number_text.setText(order_number);

		hour_pv = (PickerView) findViewById(R.id.hour_pv);
		minute_pv = (PickerView) findViewById(R.id.minute_pv);
		second_pv = (PickerView) findViewById(R.id.second_pv);
		hour_pv.setLog("小时");
		minute_pv.setLog("分钟");
		second_pv.setLog("秒");

		List<String> hours = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		List<String> seconds = new ArrayList<String>();

		// Hours run from 00 to 23 and minutes and seconds from 00 to 59, padded to two digits, so
		// 7 becomes "07".
		for (int i = 0; i < 24; i++) {
			hours.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < 60; i++) {
			minutes.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < 60; i++) {
			seconds.add(i < 10 ? "0" + i : "" + i);
		}

		hour_pv.setData(hours);
		hour_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				Toast.makeText(OrderExtendActivity.this, "选择了 " + text + " 时", Toast.LENGTH_SHORT).show();
				isFirst = false;
				// Integer.valueOf reads the label in base 10, so "08" gives 8 despite the leading
				// zero.
				mhour = Integer.valueOf(text);
			}
		});
		minute_pv.setData(minutes);
		minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				Toast.makeText(OrderExtendActivity.this, "选择了 " + text + " 分", Toast.LENGTH_SHORT).show();
				isFirst = false;
				mminute = Integer.valueOf(text);
			}
		});
		second_pv.setData(seconds);
		second_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				Toast.makeText(OrderExtendActivity.this, "选择了 " + text + " 秒", Toast.LENGTH_SHORT).show();
				isFirst = false;
				msecond = Integer.valueOf(text);
			}
		});
		initeTitlebar();
	}

	/**
	 * 方法功能：获取时间
	 * 
	 * @return
	 */
	private String getTime() {
		// Until some picker fires onSelect, all three values are read from what the pickers
		// currently show. After that only the fields are used, and a field whose picker never
		// fired keeps its starting value of 0.
		if (isFirst) {
			mhour = Integer.valueOf(hour_pv.getDate());
			mminute = Integer.valueOf(minute_pv.getDate());
			msecond = Integer.valueOf(second_pv.getDate());
		}
		// The result is in milliseconds: 01:30:15 gives 3600000 + 1800000 + 15000 = 5415000. The
		// largest choice, 23:59:59, gives 86399000, which fits in an int.
		int time = mhour * 60 * 60 * 1000 + mminute * 60 * 1000 + msecond * 1000;
		return String.valueOf(time);
	}

	private void getTaskInfoFromServer(String id) {
		getTime();
		System.out.println("提交返回的时间的数据--------->" + getTime());
		AjaxParams params = new AjaxParams();
		cause = cause_text.getText().toString();
		// An empty reason only shows a toast, and no request is sent.
		if (StringUtils.isEmpty(cause)) {
			Toast.makeText(this, "理由不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The id from the intent goes out under the form key "reservevationId". The time goes
			// out as a decimal string of milliseconds.
			params.put("reservevationId", id);
			params.put("extensionTime", getTime());
			params.put("extensionCause", cause);
			getDataFromServer(params);
		}
	}

	private void getDataFromServer(AjaxParams params) {
		// With no FinalHttp instance, nothing is sent and no feedback is shown.
		FinalHttp fh = MyFinalHttp.newInstance(this);
		if (fh != null) {
			fh.post(NetAccessAddress.getOrderExtendsUri(), null, params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ProgressDialog.show(OrderExtendActivity.this, "加载数据", "正在加载中，请稍等...");
						}

						@Override
						public void onSuccess(String json) {
							System.out.println("服务端返回过来的数据-->" + json);

							AnaysisResult(json);
							progressDialog.dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							System.out.println("延长订单提交返回的数据------->" + errorNo);
							progressDialog.dismiss();
							// A transport failure reports "提交失败!" and logs errorNo. An empty or
							// unparsable reply gives "没有数据!" instead.
							Toast.makeText(OrderExtendActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void AnaysisResult(String result) {
		if (StringUtils.isEmpty(result)) {
			Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			// If parsing throws, detail keeps this empty instance and fillDate is not queued.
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
	}

	/**
	 * 初始化标题栏
	 */
	private void initeTitlebar() {
		TitlebarModel titlemodel = new TitlebarModel();
		titlemodel.middletext = "订单延长";
		titlebar.bind(titlemodel);
	}

	@Override
	protected String getPageTitle() {
		return "延长订单";

	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	private void fillDate() {
		// The submit counts as a success only when response is exactly "success". Otherwise the
		// server's error message is shown, or "提交失败!" when it sends none. MainActivity opens in
		// every case.
		String isSuccess = detail.getResponse();
		Toast.makeText(OrderExtendActivity.this, "success".equals(isSuccess) ? "提交成功!"
				: detail.getError() == null ? "提交失败!" : detail.getError().getMsg(),
				Toast.LENGTH_SHORT).show();

		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.extends_commit:
			getTaskInfoFromServer(id);
			break;
		}
	}

	@Override
	public void onTitlebarLeftListener(TitleBarView view) {
		// The left title bar button leaves without submitting.
		finish();
	}
}
