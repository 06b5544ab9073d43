/*
 * Screen that shows an order's photos from before and after the wash. The photo names arrive as
 * intent extras and are joined to separate base addresses. Each address goes to loadPhoto, which
 * either shows a placeholder or hands the address to the image loader. A second path posts the
 * order id to the task detail address, parses the reply into a TaskOrderDetail and queues message
 * 0 for fillDate through the handler.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.TaskOrderDetail;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 
 * 洗车前后照片界面
 * 
 */
public class PhotoBetweenWashCar extends BaseActivity {
	private TitleBarView titlebar;
	private ProgressDialog progressDialog;
	private ImageView begin_photo;
	private ImageView end_photo;
	private String id;
	private String beginurl;
	private String afterurl;

	/**
	 * Message 0 runs fillDate on the looper this handler was created on.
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
		setContentView(R.layout.activity_photo_between_wash_car);
		initeView();
	}

	/**
	 * Both URLs come from intent extras "beginurl" and "endurl". A missing or empty extra gives an
	 * empty URL, so loadPhoto shows its fallback.
	 */
	private void initeView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		begin_photo = (ImageView) findViewById(R.id.begin_photo);
		end_photo = (ImageView) findViewById(R.id.end_photo);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		beginurl = intent.getStringExtra("beginurl");
		afterurl = intent.getStringExtra("endurl");
		System.out.println("洗车前照片---->" + beginurl);
		System.out.println("洗车后照片---->" + afterurl);
		// Each address is the base from NetAccessAddress followed by the extra. An empty extra
		// passes null instead, so a missing name never produces a request for the bare base
		// address.
		loadPhoto(begin_photo, StringUtils.isEmpty(beginurl) ? null : NetAccessAddress.getBeginPhotoUrl() + beginurl);
		loadPhoto(end_photo, StringUtils.isEmpty(afterurl) ? null : NetAccessAddress.getAfterPhotoUrl() + afterurl);
	}

	private void getTaskInfoFromServer(String id) {
		AjaxParams params = new AjaxParams();
		// The id is sent as the single form field "id".
		params.put("id", id);
		getDataFromServer(params);
	}

	private void getDataFromServer(AjaxParams params) {
		FinalHttp fh = MyFinalHttp.newInstance(this);
		// With no FinalHttp instance the request is skipped, with no dialog or toast.
		if (fh != null) {
			fh.post(NetAccessAddress.getTaskOrderDetail(), null, params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ProgressDialog.show(PhotoBetweenWashCar.this, "加载数据", "正在加载中，请稍等...");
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
							Toast.makeText(PhotoBetweenWashCar.this, "没有数据!", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	private void AnaysisResult(String result) {
		if (StringUtils.isEmpty(result)) {
			Toast.makeText(this, "没有数据!", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			TaskOrderDetail detail = new TaskOrderDetail();
			detail = gson.fromJson(result, TaskOrderDetail.class);
			myHandler.sendEmptyMessage(0);
		}
	}

	// 加载图片
	private void loadPhoto(ImageView myphoto, String headUrl) {
		// Options are rebuilt on each call. image_empty covers loading, an empty URI and a failed
		// load. Caching in memory and on disk lets a repeated URL be shown without fetching it
		// again. RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory at
		// the cost of alpha and colour depth.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_empty) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_empty)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成

		// These listeners take no action and change nothing about the display; they only fill
		// displayImage's listener arguments.
		ImageLoadingListener listener = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}
		};

		ImageLoadingProgressListener processlistener = new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {

			}
		};

		// An empty or null URL shows ic_my_photo directly and never reaches the loader, so the
		// image_empty placeholders apply only to non-empty URLs.
		if (StringUtils.isEmpty(headUrl)) {
			myphoto.setImageResource(R.drawable.ic_my_photo);
		} else {
			// Loading runs asynchronously, and the view shows image_empty until the bitmap arrives
			// or the load fails.
			ImageLoader.getInstance().displayImage(headUrl, myphoto, options, listener, processlistener);
		}
	}

	private void fillDate() {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTitlebarRightListener(TitleBarView view) {
	}

	@Override
	public void onTitlebarLeftListener(TitleBarView view) {
		// The left title bar button closes the screen.
		finish();
	}

	@Override
	protected String getPageTitle() {
		return "洗车前后照片";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}
}
