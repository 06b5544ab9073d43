/*
 * Shows one wash order's details for the employee, using the order id passed as the intent extra
 * "id". The id is posted to the order-detail address, and the JSON reply is parsed into a
 * TaskOrderDetail whose ReservationVo is kept in info. fillDate then draws info into the views,
 * and it runs through myHandler rather than straight from the reply. A progress dialog covers the
 * request from its start until success or failure. The click handler reads phone, id and info, so
 * dialling and the photo screen depend on a reply having arrived first.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.ReservationVo;
import com.garredex.watercar.employee.vo.TaskOrderDetail;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * desc    :订单详情界面 
 */
public class MyOrderDetailActivity extends BaseActivity
{
	private ImageView	call_phone;
	private TextView	order_no;
	private TextView	send_order_time;
	private TextView	remind_time;
	private TextView	car_number;
	private TextView	car_name;
	private TextView	car_color;
	private TextView	car_location;
	private TextView	note;

	private ImageView	my_car_photo;

	private CheckBox	inside_sample_wash;
	private CheckBox	isDistriute;
	private ProgressDialog progressDialog;
	private ReservationVo info;
	private String phone;
	private String id;
	private Button	user_evaluation;
	private Button	photo_begin_end;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorderdetail);
		initeView();
	}
	/**
	 * An empty or null address shows ic_my_photo at once; any other address goes to Universal
	 * Image Loader, which shows car_nomal while loading and on failure, and caches the result in
	 * memory and on disk. RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
	 */
	private void loadPhoto(final ImageView img, String strUri)
	{
		if (StringUtils.isEmpty(strUri))
		{
			img.setImageResource(R.drawable.ic_my_photo);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.car_nomal) // resource or
					// drawable
					.showImageForEmptyUri(R.drawable.car_nomal) // resource or
					// drawable
					.showImageOnFail(R.drawable.car_nomal) // resource or
					// drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// Every listener method is empty, so the display options alone decide what the view
			// shows.
			ImageLoader.getInstance().displayImage(strUri, img, options,
					new SimpleImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri,
								View view)
						{
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{

						}

					}, new ImageLoadingProgressListener()
					{

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total)
						{

						}

					});
		}
	}
	/**
	 * 初始化界面
	 */
	private void initeView()
	{
		order_no = (TextView) findViewById(R.id.order_no);
		send_order_time = (TextView) findViewById(R.id.send_order_time);
		remind_time = (TextView) findViewById(R.id.remind_time);
		car_number = (TextView) findViewById(R.id.car_number);
		car_name = (TextView) findViewById(R.id.car_name);
		car_color = (TextView) findViewById(R.id.car_color);
		car_location = (TextView) findViewById(R.id.car_location);
		note = (TextView) findViewById(R.id.note);
		isDistriute = (CheckBox) findViewById(R.id.isDistriute);
		inside_sample_wash = (CheckBox) findViewById(R.id.inside_sample_wash);
		user_evaluation = (Button) findViewById(R.id.user_evaluation);
		photo_begin_end = (Button) findViewById(R.id.photo_begin_end);
		my_car_photo = (ImageView) findViewById(R.id.my_car_photo);
		call_phone = (ImageView) findViewById(R.id.call_phone);
		
		user_evaluation.setOnClickListener(this);
		photo_begin_end.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		
		// The same id is later handed to the evaluation and photo screens.
		id = this.getIntent().getStringExtra("id");
		getTaskInfoFromServer(id);
	}
	
	private void getTaskInfoFromServer(String id)
	{
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		getDataFromServer(params);
	}

	private void getDataFromServer(AjaxParams params)
	{
		// When no client is returned, no request is sent, and the screen stays blank with no
		// message.
		FinalHttp http = MyFinalHttp.newInstance(this);
		if (http != null)
		{
			http.post(
					NetAccessAddress.getTaskOrderDetail(), null, params,
					"application/x-www-form-urlencoded",
					new AjaxCallBack<String>()
					{

						@Override
						public void onStart()
						{
							super.onStart();
							// The dialog is created here and dismissed in both onSuccess and
							// onFailure, so each request closes the dialog it opened.
							progressDialog = ProgressDialog.show(
									MyOrderDetailActivity.this, "加载数据",
									"正在加载中，请稍等...");
							
						}

						@Override
						public void onSuccess(String json)
						{
							System.out.println("服务端返回过来的数据-->" + json);
							// Parsing runs before the dismiss, so the dialog stays up until the
							// reply has been handled.
							AnaysisResult(json);
							progressDialog.dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg)
						{
							progressDialog.dismiss();
							Toast.makeText(MyOrderDetailActivity.this, "没有数据!",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * On a parsed reply, the details are stored in info and message 0 is posted, which makes
	 * myHandler call fillDate.
	 */
	private void AnaysisResult(String result)
	{
		// An empty body or one that is not JSON only shows a toast, and info keeps its previous
		// value.
		if(StringUtils.isEmpty(result)){
			Toast.makeText(MyOrderDetailActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
		}else{
			Gson gson=new Gson();
			TaskOrderDetail taskOrderDetail=new TaskOrderDetail();
			try{
				taskOrderDetail=gson.fromJson(result, TaskOrderDetail.class);
			}catch(JsonSyntaxException e){
				Toast.makeText(MyOrderDetailActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
				return;
			}
			// getDetails may give null; fillDate checks for that and shows the same toast.
			info=taskOrderDetail.getDetails();
			myHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it is tied to the thread that creates the
	 * activity; only message 0 is handled.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what){
			case 0:
				fillDate();
				break;
			}
		}
	};

	private void fillDate()
	{
		if(info!=null){
			order_no.setText(info.getOrderNo());
			send_order_time.setText(info.getReservationTime());
			car_name.setText(info.getModel());
			car_number.setText(info.getCarNumber());
			car_color.setText(info.getColor());
			car_location.setText(info.getWaterAddress());
			note.setText(info.getNote());
			// The server marks yes flags with "是"; any other value, null included, leaves the box
			// unchecked, because equals is called on the literal.
			String isSampleWash=info.getSimpleWater();
			String isdistribute=info.getDisturb();
			String state=info.getState();
			remind_time.setText(info.getWaterEnd());
			phone=info.getPhone();
			
			// The photo name is appended to the base address; with no name the address stays empty,
			// so loadPhoto shows its default.
			loadPhoto(my_car_photo, StringUtils.isEmpty(info.getCarPhoto()) ? null
					: NetAccessAddress.getAddCarImageUrl() + info.getCarPhoto());//显示服务端封装的车辆的照片
			// A null or different state also hides both buttons, and nothing here shows them
			// again; they stay visible only while no order has been drawn or the state is "洗车结束".
			if(!"洗车结束".equals(state)){
				user_evaluation.setVisibility(View.GONE);
				photo_begin_end.setVisibility(View.GONE);
			}
			if("是".equals(isSampleWash)){
				inside_sample_wash.setChecked(true);
			}else{
				inside_sample_wash.setChecked(false);
			}
			if("是".equals(isdistribute)){
				isDistriute.setChecked(true);
			}else{
				isDistriute.setChecked(false);
			}
		}else{
			Toast.makeText(MyOrderDetailActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
		}
		
	}

	

	@Override
	public void onTitlebarLeftListener(TitleBarView view)
	{
		finish();
	}

	@Override
	public void onTitlebarRightListener(TitleBarView view)
	{

	}

	@Override
	protected String getPageTitle()
	{
		return "订单详情";
	}

	@Override
	protected Drawable getTitlebarRightImage()
	{
		return null;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.call_phone:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call; phone is set only by fillDate.
				Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phone));
				startActivity(in);
				break;
			case R.id.user_evaluation:
				Intent intent = new Intent(MyOrderDetailActivity.this,UserAccessInfoActivity.class);
				// The request id is sent under the key "Order_num".
				intent.putExtra("Order_num", id);
				System.out.println("订单的编号---"+id);
				startActivity(intent);
				break;
				
			case R.id.photo_begin_end:
				// Without the order data there are no photos to show.
				if(info==null){
					Toast.makeText(MyOrderDetailActivity.this, "没有数据!", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent photo_intent = new Intent(MyOrderDetailActivity.this,PhotoBetweenWashCar.class);
				photo_intent.putExtra("id", id);
				// These photo addresses are passed on as the server gave them, without the base
				// address that the car photo gets.
				photo_intent.putExtra("beginurl", info.getBeforeWashCarPhoto());
				photo_intent.putExtra("endurl", info.getAfterWashCarPhoto());
				System.out.println("订单的编号---"+id);
				startActivity(photo_intent);
				break;
		}
	}
	// 响应android实体返回按钮
	@Override
	public void onBackPressed()
	{
		// Back closes the screen in the same way as the title bar's left button.
		finish();
	}

}
