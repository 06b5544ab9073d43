/*
 * Shows one car-wash task fetched from the server by the "id" extra, and lets the worker attach,
 * crop and upload a before-wash photo and then an after-wash photo. Loading runs iniView →
 * getTaskInfoFromServer → getDataFromServer → AnaysisResult → myHandler → fillDate, which fills
 * the views and decides which photo controls are visible. The photo path runs onClick → getPhoto →
 * gallery or camera → onActivityResult → CropImageActivity → onActivityResult again, which stores
 * the cropped path and previews it; the upload button then calls putPhotoToServer with flag "1" or
 * "2". isFirstPhoto, fillimageview and mCurrentPhotoFile carry the chosen slot and camera file
 * across these round trips. The after-wash photo can only be started once photourl holds a
 * before-wash photo.
 */
package com.garredex.watercar.employee.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.DialogUtil;
import cn.garredex.util.FileUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.NegotiateGoBackInfo;
import com.garredex.watercar.employee.vo.ReservationVo;
import com.garredex.watercar.employee.vo.TaskOrderDetail;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyTaskDetailActivity extends SecondBaseActivity {
	private TitleBarView titlebar;
	private TextView send_order_time;

	private TextView order_no;

	private TextView remain_time;

	private TextView car_name;

	private TextView car_no;

	private TextView car_color;

	private TextView car_location;

	private TextView note;

	private TextView tx_beginwash;

	private ImageView first_imageview;

	private Button first_addBtn;

	private ImageView second_imageview;

	private Button second_addBtn;

	private Button order_extend;

	private Button connect_car_owner;

	private Button retreat;

	/**
	 * Progress dialog for a photo upload; created in putPhotoToServer and dismissed in its
	 * callbacks.
	 */
	private ProgressDialog dialog;
	private TextView text_second;
	private ImageView my_car_photo;

	private ReservationVo info;

	/**
	 * Progress dialog for the detail request; created in onStart and dismissed on success or
	 * failure.
	 */
	private ProgressDialog progressDialog;

	private CheckBox inside_sample_wash;

	private CheckBox isdistibute;

	/**
	 * Server-side after-wash photo name from the detail; empty means no after photo yet.
	 */
	private String endurl;

	/**
	 * Server-side before-wash photo name; also set after a successful flag "1" upload, and it
	 * gates the after-wash controls.
	 */
	private String photourl;

	private String phone;

	private String order_number;

	/**
	 * Starts as the intent's "id" extra and is replaced by the id in the server detail; it is sent
	 * as orderId on upload.
	 */
	private String id;

	/**
	 * Image view that the next cropped photo is drawn into; set by getPhoto and restored in
	 * onCreate.
	 */
	private ImageView fillimageview;

	private Bitmap mBitmap;

	private String mFileName;

	/**
	 * File the camera writes into; saved in onSaveInstanceState so CAMERA_WITH_DATA can still find
	 * it after recreation.
	 */
	private File mCurrentPhotoFile;

	private LinearLayout second_linearlayout;

	private TextView tx_beginwash_reset;

	private TextView text_second_reset;

	/**
	 * Local path of the cropped before-wash photo waiting for upload with flag "1".
	 */
	private String begin_photourl;

	/**
	 * Local path of the cropped after-wash photo waiting for upload with flag "2".
	 */
	private String end_photourl;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to pick the next
	 * step.
	 */
	private  static final int PHOTO_PICKED_WITH_DATA = 3021;

	private  static  final  int CAMERA_CROP_DATA = 3022;

	private  static  final  int CAMERA_WITH_DATA = 3023;

	private View mAvatarView = null;

	/**
	 * Stays null when FileUtil returns no image directory; doTakePhoto builds the camera file
	 * inside it.
	 */
	private File PHOTO_DIR = null;

	/**
	 * Size passed to FileUtil.getBitmapFromSD when decoding the cropped preview.
	 */
	private int mWidth = 116;
	private int mHeight = 116;

	// 定义照片是否为第一张照片
	private boolean isFirstPhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mytaskdetail);
		// iniView already starts the detail request, so the restored photo state below is set
		// after that request has been sent.
		iniView();
		// The camera app may outlive this screen; its output file and the slot the photo is for
		// come back here.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
			isFirstPhoto = savedInstanceState.getBoolean("isFirstPhoto");
			fillimageview = isFirstPhoto ? first_imageview : second_imageview;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so it fits in the bundle; a null value is stored as null and read
		// back as null.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
		outState.putBoolean("isFirstPhoto", isFirstPhoto);
	}

	private void iniView() {
		second_linearlayout = (LinearLayout) findViewById(R.id.second_linearlayout);
		retreat = (Button) findViewById(R.id.retreat);
		order_extend = (Button) findViewById(R.id.order_extend);
		connect_car_owner = (Button) findViewById(R.id.connect_car_owner);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		order_no = (TextView) findViewById(R.id.order_no);
		send_order_time = (TextView) findViewById(R.id.send_order_time);
		remain_time = (TextView) findViewById(R.id.remain_time);
		car_name = (TextView) findViewById(R.id.car_name);
		car_no = (TextView) findViewById(R.id.car_no);
		car_color = (TextView) findViewById(R.id.car_color);
		car_location = (TextView) findViewById(R.id.car_location);
		inside_sample_wash = (CheckBox) findViewById(R.id.inside_sample_wash);
		isdistibute = (CheckBox) findViewById(R.id.isdistibute);
		note = (TextView) findViewById(R.id.note);
		tx_beginwash = (TextView) findViewById(R.id.tx_beginwash);
		first_imageview = (ImageView) findViewById(R.id.first_imageview);
		first_addBtn = (Button) findViewById(R.id.first_addBtn);
		second_imageview = (ImageView) findViewById(R.id.second_imageview);
		second_addBtn = (Button) findViewById(R.id.second_addBtn);
		text_second = (TextView) findViewById(R.id.text_second);
		my_car_photo = (ImageView) findViewById(R.id.my_car_photo);

		tx_beginwash_reset = (TextView) findViewById(R.id.tx_beginwash_reset);
		text_second_reset = (TextView) findViewById(R.id.text_second_reset);

		// This activity is the single click listener for all of these views; onClick tells them
		// apart by id.
		tx_beginwash_reset.setOnClickListener(this);
		text_second_reset.setOnClickListener(this);

		second_addBtn.setOnClickListener(this);
		text_second.setOnClickListener(this);
		first_addBtn.setOnClickListener(this);
		tx_beginwash.setOnClickListener(this);
		connect_car_owner.setOnClickListener(this);
		order_extend.setOnClickListener(this);
		retreat.setOnClickListener(this);

		String photo_dir = FileUtil.getImageDownloadDir(this);
		// Without an image directory the user is told once here, and PHOTO_DIR stays null.
		if (StringUtils.isEmpty(photo_dir)) {
			showMsg("存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}

		// Loading starts straight from view setup; nothing is shown until the server answers.
		id = getIntent().getStringExtra("id");
		getTaskInfoFromServer(id);
	}

	// 加载图片，地址为空时显示默认图片
	private void loadPhoto(ImageView view, String url) {
		// Empty or null address shows the default icon; otherwise the loader shows car_nomal while
		// loading, on failure or for an empty URI, caches in memory and on disk, honours EXIF
		// rotation and decodes as RGB_565 (2 bytes per pixel). Both listeners are empty.
		if (StringUtils.isEmpty(url)) {
			view.setImageResource(R.drawable.ic_my_photo);
		} else {
			ImageLoader.getInstance().displayImage(url,
					view,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.car_nomal)
							.showImageForEmptyUri(R.drawable.car_nomal)
							.showImageOnFail(R.drawable.car_nomal)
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
					},
					new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

		}
	}

	private void getTaskInfoFromServer(String id) {
		// The detail is requested as a form field "id" posted to the task-detail address.
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		getDataFromServer(params);
	}

	private void getDataFromServer(AjaxParams params) {
		FinalHttp http = MyFinalHttp.newInstance(this);
		// When MyFinalHttp gives no client, nothing is sent and no message or dialog appears.
		if (http != null) {
			http.post(
					NetAccessAddress.getTaskOrderDetail(), null, params,
					"application/x-www-form-urlencoded",
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ProgressDialog
									.show(MyTaskDetailActivity.this, "加载数据",
											"正在加载中，请稍等...");
						}

						@Override
						public void onSuccess(String t) {
							// Parsing runs before the dialog closes, so the dialog stays up during
							// parsing.
							AnaysisResult(t);
							progressDialog.dismiss();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDialog.dismiss();
							Toast.makeText(MyTaskDetailActivity.this, "没有数据!",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// 解析返回的数据
	private void AnaysisResult(String t) {
		if (StringUtils.isEmpty(t)) {
			Toast.makeText(MyTaskDetailActivity.this, "没有数据!",
					Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			// This empty instance is replaced by the parse result and only matters if parsing
			// throws.
			TaskOrderDetail detail = new TaskOrderDetail();
			// A body that is not JSON, such as an error page, counts as no data.
			try {
				detail = gson.fromJson(t, TaskOrderDetail.class);
			} catch (JsonSyntaxException e) {
				Toast.makeText(MyTaskDetailActivity.this, "没有数据!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A null details object reaches fillDate as null info and shows the "no data" toast
			// there.
			info = detail.getDetails();
			// The view update goes through the handler as message 0, the only code it acts on.
			myHandler.sendEmptyMessage(0);
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fillDate();
				break;

			default:
				break;
			}
		}
	};

	// 填充数据
	private void fillDate() {
		if (info != null) {
			phone = info.getPhone();
			order_number = info.getOrderNo();
			// From here on the server's id replaces the intent extra for uploads and the extend
			// and go-back screens.
			id = info.getId();
			order_no.setText(info.getOrderNo());
			send_order_time.setText(info.getReservationTime());
			car_name.setText(info.getModel());
			car_no.setText(info.getCarNumber());
			car_color.setText(info.getColor());
			car_location.setText(info.getWaterAddress());
			note.setText(info.getNote());
			photourl = info.getBeforeWashCarPhoto();
			endurl = info.getAfterWashCarPhoto();

			remain_time.setText(info.getExpectedCompletionTime());

			// Each address is a base URL plus a file name, so loadPhoto's empty check only sees
			// the whole string; a car without a photo name gets an empty address.
			loadPhoto(my_car_photo, StringUtils.isEmpty(info.getCarPhoto()) ? null
					: NetAccessAddress.getAddCarImageUrl() + info.getCarPhoto());

			loadPhoto(first_imageview, NetAccessAddress.getBeginPhotoUrl()
					+ info.getBeforeWashCarPhoto());
			loadPhoto(second_imageview, NetAccessAddress.getAfterPhotoUrl()
					+ info.getAfterWashCarPhoto());

			// No before-wash photo on the server: show only the "start wash" prompt and hide the
			// whole after-wash section, since the after photo needs the before photo first.
			// Otherwise show the stored image, the reset link and the after-wash section.
			if (StringUtils.isEmpty(photourl)) {
				tx_beginwash.setVisibility(View.VISIBLE);

				tx_beginwash_reset.setVisibility(View.GONE);

				first_imageview.setVisibility(View.GONE);
				first_addBtn.setVisibility(View.GONE);
				
				second_linearlayout.setVisibility(View.GONE);
				
			} else {
				second_linearlayout.setVisibility(View.VISIBLE);
				tx_beginwash.setVisibility(View.GONE);
				
				tx_beginwash_reset.setVisibility(View.VISIBLE);
				
				first_imageview.setVisibility(View.VISIBLE);
				// The upload button stays hidden until a new photo has been cropped.
				first_addBtn.setVisibility(View.GONE);
			}

			// Same rule for the after-wash slot: prompt when empty, image plus reset link when
			// present, upload button hidden either way.
			if (StringUtils.isEmpty(endurl)) {
				text_second.setVisibility(View.VISIBLE);
				text_second_reset.setVisibility(View.GONE);

				second_addBtn.setVisibility(View.GONE);
				second_imageview.setVisibility(View.GONE);
			} else {
				text_second.setVisibility(View.GONE);
				text_second_reset.setVisibility(View.VISIBLE);

				second_addBtn.setVisibility(View.GONE);
				second_imageview.setVisibility(View.VISIBLE);
			}

			String isSampleWash = info.getSimpleWater();
			String isdistribute = info.getDisturb();
			// A box is checked only for the exact value "是"; null or any other text leaves it
			// unchecked.
			inside_sample_wash.setChecked("是".equals(isSampleWash));
			isdistibute.setChecked("是".equals(isdistribute));
		} else {
			Toast.makeText(MyTaskDetailActivity.this, "没有数据!",
					Toast.LENGTH_SHORT).show();
		}

	}

	// 获取照片
	@SuppressLint("InflateParams")
	private void getPhoto(ImageView v) {
		// Remembering the target view here is what lets the crop result land in the right image.
		fillimageview = v;
		mAvatarView = View.inflate(this, R.layout.choose_avatar, null);
		Button albumButton = (Button) mAvatarView
				.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView
				.findViewById(R.id.choose_cancel);
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button closes the bottom dialog first, so it never stays open behind the
				// picker or camera.
				DialogUtil.removeDialog(MyTaskDetailActivity.this);
				try {
					// Launch picker to choose photo
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
							null);
					intent.setType("image/*");
					// Any app that returns an image picks the file; its result arrives as
					// PHOTO_PICKED_WITH_DATA.
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					showMsg("没有找到照片");
				}
			}
		});

		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(MyTaskDetailActivity.this);
				doPickPhotoAction();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.removeDialog(MyTaskDetailActivity.this);
			}
		});
		DialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
	}

	private void doPickPhotoAction() {
		String status = Environment.getExternalStorageState();
		// The camera writes into storage, so it is only opened when external storage is mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			showMsg("没有可用的存储卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, photo or crop changes nothing; the slot keeps its earlier state.
		if (resultCode != RESULT_OK) {

			return;
		}

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// 获取照片的地址，然后进行裁剪
			Uri uri = data.getData();

			// Picked URIs are turned into file paths because CropImageActivity takes a path in
			// "PATH"; a URI with no path stops here with a message.
			String currentFilePath = getPath(uri);
			if (!StringUtils.isEmpty(currentFilePath)) {
				Intent intent1 = new Intent(this, CropImageActivity.class);
				intent1.putExtra("PATH", currentFilePath);
				startActivityForResult(intent1, CAMERA_CROP_DATA);
			} else {
				showMsg("未在存储卡中找到这个文件");
			}
			break;

		case CAMERA_CROP_DATA:
			// The crop screen hands back the cropped file's path in the same "PATH" extra.
			String path = data.getStringExtra("PATH");

			// isFirstPhoto, set by the clicked prompt or reset link, decides which slot gets the
			// path; a before photo also reveals the after-wash section.
			if (isFirstPhoto) {
				begin_photourl = path;

				first_addBtn.setVisibility(View.VISIBLE);
				tx_beginwash.setVisibility(View.GONE);
				
				tx_beginwash_reset.setVisibility(View.VISIBLE);

				first_imageview.setVisibility(View.VISIBLE);
				second_linearlayout.setVisibility(View.VISIBLE);
			} else {
				end_photourl = path;

				second_addBtn.setVisibility(View.VISIBLE);
				text_second.setVisibility(View.GONE);
				
				text_second_reset.setVisibility(View.VISIBLE);

				second_imageview.setVisibility(View.VISIBLE);
			}

			// A decode that returns null shows the empty-image placeholder instead of leaving the
			// old picture.
			mBitmap = FileUtil.getBitmapFromSD(new File(path), 1, mWidth,
					mHeight); // 根据Path读取资源图片
			if (mBitmap != null) {
				fillimageview.setImageBitmap(mBitmap);
			} else {
				fillimageview.setImageResource(R.drawable.image_empty);
			}

			break;

		// The camera wrote into mCurrentPhotoFile through EXTRA_OUTPUT, so data is not read here;
		// the file goes straight to cropping.
		case CAMERA_WITH_DATA:
			LogUtil.d(MyTaskDetailActivity.class, "将要进行裁剪的图片的路径是 = "
					+ mCurrentPhotoFile.getPath());
			String currentFilePath2 = mCurrentPhotoFile.getPath();

			Intent intent2 = new Intent(this, CropImageActivity.class);
			intent2.putExtra("PATH", currentFilePath2);
			startActivityForResult(intent2, CAMERA_CROP_DATA);

			break;
		}
	}

	// 获取照片的路径
	public String getPath(Uri uri) {
		String ret = null;
		// A URI with an empty authority is not queried and yields null.
		if (!StringUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to the activity lifecycle. Only the DATA column of the
			// first row is read; no cursor, no such column or no row leaves the path null.
			Cursor cursor = managedQuery(uri, projection, null, null, null);

			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				ret = cursor.getString(column_index);
			}
		}
		return ret;
	}

	// 调用系统相机拍照
	protected void doTakePhoto() {
		try {
			// File names come from the current time in milliseconds, so each shot gets a new file
			// such as 1234567890123.jpg.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			showMsg("未找到系统相机程序");
		}
	}

	private void showMsg(String msg) {
		ToastUtil.showToast(this, msg);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by the extend and go-back cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.connect_car_owner:
			// ACTION_DIAL only opens the dialer with the owner's number filled in from fillDate;
			// it does not place the call.
			Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(in);
			break;
		case R.id.order_extend:
			intent.setClass(this, OrderExtendActivity.class);
			intent.putExtra("order_number", order_number);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.retreat:
			intent.setClass(this, NegotiateSingleBack.class);
			intent.putExtra("order_number", order_number);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.tx_beginwash:
			// The slot flag must be set before getPhoto, because onActivityResult reads it when
			// the crop returns.
			isFirstPhoto = true;
			getPhoto(first_imageview);
			break;

		case R.id.tx_beginwash_reset:
			isFirstPhoto = true;
			// Hiding the upload button makes the worker crop a new photo before uploading again.
			first_addBtn.setVisibility(View.GONE);
			getPhoto(first_imageview);
			break;

		case R.id.first_addBtn:
			putPhotoToServer("1");
			break;

		case R.id.text_second:
			// The after-wash photo is refused until photourl holds a before-wash photo, from the
			// server or from a successful flag "1" upload.
			if (StringUtils.isEmpty(photourl)) {
				Toast.makeText(this, "请您先上传洗车前照片!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			isFirstPhoto = false;
			getPhoto(second_imageview);

			break;

		case R.id.text_second_reset:
			if (StringUtils.isEmpty(photourl)) {
				Toast.makeText(this, "请您先上传洗车前照片!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			isFirstPhoto = false;
			second_addBtn.setVisibility(View.VISIBLE);
			getPhoto(second_imageview);

			break;

		case R.id.second_addBtn:
			putPhotoToServer("2");
			break;

		default:
			break;
		}
	}

	// 上传图片
	private void putPhotoToServer(final String flag) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		sDateFormat.format(new Date());

		String filepath = "";
		// The file is the one of the slot that flag names: "1" before the wash, "2" after it.
		if ("1".equals(flag))
			filepath = begin_photourl;
		else
			filepath = end_photourl;

		if (StringUtils.isEmpty(filepath)) {
			Toast.makeText(this, "您选择的图片路径为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog cannot be cancelled, so it stays until a callback dismisses it.
			dialog = ProgressDialog.show(this, null, "正在上传...", false, false);

			String[] paths = filepath.split("/+");
			// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff, sent as waterTime.
			String timeString = "" + new Timestamp(new Date().getTime());
			FinalHttp fh = new FinalHttp();

			// The form sends orderId, waterTime, flag and the image file as waterCarImage.
			AjaxParams params = new AjaxParams();
			params.put("orderId", id);
			params.put("waterTime", timeString);
			params.put("flag", flag);
			// If the file cannot be opened the exception is only printed and the post below still
			// runs.
			try {
				params.put("waterCarImage", new File(filepath));
				new File(filepath).exists();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			fh.post(NetAccessAddress.getPutPhotoToServer(), params,
					new AjaxCallBack<Object>() {

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(Object t) {
							// The dialog closes before parsing, so every outcome below runs
							// without it.
							dialog.dismiss();
							String json = (String) t;
							Gson gson = new Gson();
							NegotiateGoBackInfo info;
							try {
								info = gson.fromJson(json, NegotiateGoBackInfo.class);
							} catch (JsonSyntaxException e) {
								Toast.makeText(MyTaskDetailActivity.this, "上传失败!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							String success = info.getResponse();
							// Only the exact response "success" counts. Anything else shows the
							// server's error message, or the failure text when it sends none.
							if ("success".equals(success)) {
								Toast.makeText(MyTaskDetailActivity.this,
										"上传成功!", Toast.LENGTH_SHORT).show();
								if ("2".equals(flag)) {
									Intent intent = new Intent();
									intent.setClass(MyTaskDetailActivity.this,
											MainActivity.class);
									intent.putExtra("index", 1);
									startActivity(intent);
								} else if("1".equals(flag)){
									photourl = begin_photourl;
								}

								// The button changes follow isFirstPhoto, the slot last picked,
								// not the flag of this upload.
								if (isFirstPhoto) {
									first_addBtn.setVisibility(View.GONE);
									second_addBtn.setVisibility(View.VISIBLE);
									text_second.setVisibility(View.VISIBLE);
									first_addBtn.setClickable(false);
								} else
									second_addBtn.setClickable(false);

							} else {
								Toast.makeText(MyTaskDetailActivity.this,
										info.getError() == null ? "上传失败!" : info.getError().getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Network failures close the dialog and show the same failure text as
							// a parse error.
							dialog.dismiss();
							Toast.makeText(MyTaskDetailActivity.this, "上传失败!",
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	@Override
	public void onTitlebarLeftListener(TitleBarView titlebar) {
		// The left title-bar button closes this screen.
		this.finish();
	}

	@Override
	public void onTitlebarRightListener(TitleBarView titlebar) {

	}

	/**
	 * The base activity shows this text as the title and no right-hand image.
	 */
	@Override
	protected String getPageTitle() {

		return "任务详情";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this screen.
		finish();
	}
}
