/*
 * Shows one customer assessment: three ratings, the comment, the time, the user name, a love or
 * dislike icon and a grid of car photos. The item comes from the starting Intent's "assess_item"
 * extra. When that extra is absent and a non-empty "Order_num" extra is present, that number is
 * posted as the id to the user-access address, and executeResult parses the reply into a
 * UserAccess. In both cases setDataToView fills the views, and tapping a grid photo that has
 * finished loading opens SpaceImageDetailActivity with every photo URL and the tapped cell's
 * position and bounds.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.adapter.GridImageAdapter;
import com.garredex.watercar.employee.globe.AppConstant;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.MyGridView;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.UserAccess;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserAccessInfoActivity extends SecondBaseActivity {

	private RatingBar mRatingBarQuality, mRatingBarAttitude, mRatingBarSpeed;
	private TextView mTxtVicomment, mTxtViTime, mTxtViUser;
	private ImageView mImageViLove;
	private ProgressDialog mProgressDailog;
	private MyGridView mGridView;
	/**
	 * Null until it is taken from the Intent or from the server reply; setDataToView does nothing
	 * while it is null.
	 */
	private UserAccess mAssessItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_assess_feekback_info);
		mAssessItem = (UserAccess) this.getIntent().getSerializableExtra(
				"assess_item");
		// With neither an item nor an order number, no request is made and the views keep their
		// layout defaults.
		if (mAssessItem == null) {
			String orderNum = this.getIntent().getStringExtra("Order_num");
			if (!StringUtils.isEmpty(orderNum)) {
				// loadData only starts the request. The views are filled later, when executeResult
				// receives the reply, and the callback's progress dialog covers the wait.
				this.loadData();
			}
		}
		this.initView();
		if (mAssessItem != null) {
			this.setDataToView();
		}

	}

	private void initView() {
		mRatingBarQuality = (RatingBar) this
				.findViewById(R.id.ratingBar_quality);
		mRatingBarAttitude = (RatingBar) this
				.findViewById(R.id.ratingBar_altitude);
		mRatingBarSpeed = (RatingBar) this.findViewById(R.id.ratingBar_speed);
		mTxtVicomment = (TextView) this.findViewById(R.id.tv_assess_content);
		mTxtViTime = (TextView) this.findViewById(R.id.tv_assess_time);
		mTxtViUser = (TextView) this.findViewById(R.id.tv_user_name);
		mImageViLove = (ImageView) this.findViewById(R.id.img_header);
		mGridView = (MyGridView) this.findViewById(R.id.assess_multi_photo_grid);
	}

	/**
	 * Prefixes each photo name with the comment-image base URL in a copy of the photo-name array,
	 * so the item the Intent holds keeps its names. Both the grid adapter and the detail screen
	 * receive these full URLs.
	 */
	private void setDataToView() {
		if (mAssessItem != null) {
			// A null name array gives the adapter a null array, and the loop is skipped.
			final String[] photos = mAssessItem.getCarPhotoName() == null ? null
					: mAssessItem.getCarPhotoName().clone();
			for (int i = 0; photos != null && i < photos.length; i++) {
				photos[i] = NetAccessAddress.getCommentImageUrl() + photos[i];
			}
			mGridView.setAdapter(new GridImageAdapter(this, photos));

			mGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Only a cell whose tag is the adapter's ViewHolder and whose image
							// finished loading opens the detail screen; taps on any other cell are
							// ignored.
							if (view.getTag() instanceof GridImageAdapter.ViewHolder) {
								GridImageAdapter.ViewHolder holder = (GridImageAdapter.ViewHolder) view
										.getTag();
								if (holder.loadSuccess) {
									Intent intent = new Intent(
											UserAccessInfoActivity.this,
											SpaceImageDetailActivity.class);
									intent.putExtra("images", photos);
									intent.putExtra("position", position);
									// The tapped cell's on-screen x, y, width and height are
									// passed along with the URL array and the tapped index.
									int[] location = new int[2];
									view.getLocationOnScreen(location);
									intent.putExtra("locationX", location[0]);
									intent.putExtra("locationY", location[1]);

									intent.putExtra("width", view.getWidth());
									intent.putExtra("height", view.getHeight());
									UserAccessInfoActivity.this
											.startActivity(intent);
									// Passing 0, 0 turns off the default window transition
									// animation.
									UserAccessInfoActivity.this
											.overridePendingTransition(0, 0);
								}
							}
						}
					});

			mTxtVicomment.setText(mAssessItem.getComment());
			mRatingBarQuality.setRating(mAssessItem.getQuality());
			mRatingBarAttitude.setRating(mAssessItem.getAttitude());
			mRatingBarSpeed.setRating(mAssessItem.getSpeed());
			mTxtViTime.setText(mAssessItem.getAccessTime());
			mTxtViUser.setText(mAssessItem.getUsername());
			// The love icon is used when countAccessLevel returns true, and the dislike icon
			// otherwise.
			if (this.countAccessLevel()) {
				mImageViLove.setImageResource(R.drawable.ic_love);
			} else {
				mImageViLove.setImageResource(R.drawable.ic_dislike);
			}
		}
	}

	/**
	 * Averages the three ratings and compares the result with ASSESS_GOOD_LEVEL. For example,
	 * attitude 5, quality 4 and speed 3 give (5+4+3)/3 = 4, which counts as good when the level is
	 * at most 4.
	 */
	private boolean countAccessLevel() {
		return (mAssessItem.getAttitude() + mAssessItem.getQuality() + mAssessItem
				.getSpeed()) / 3 >= AppConstant.ASSESS_GOOD_LEVEL;
	}

	private void loadData() {
		// The order number is read from the Intent again and sent as the id field.
		this.getDataFromServer(this.getServerParams(this.getIntent()
				.getStringExtra("Order_num")));

	}

	private AjaxParams getServerParams(String id) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		return params;
	}

	private void getDataFromServer(AjaxParams params) {
		FinalHttp fh = MyFinalHttp.newInstance(this);
		if (fh != null) {

			fh.post(
					NetAccessAddress.getUserAccessInfoUri(), params,
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							mProgressDailog = ProgressDialog.show(
									UserAccessInfoActivity.this, "点评信息",
									"获取数据中，请稍等...");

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
							// A failed request leaves the views empty; the only results are the
							// logged error and a toast of the library's message.
							if (mProgressDailog != null) {
								mProgressDailog.dismiss();
							}
							LogUtil.e(UserAccessInfoActivity.this, "errorNo:"
									+ errorNo + ",strMsg:" + strMsg);
							showMsg(strMsg);
						}
					});
		}
	}

	private void executeResult(String result) {
		// A null result shows the retry message. A UserAccess replaces mAssessItem and redraws
		// every view, including a new grid adapter and click listener.
		Object obj = ServerJson.parseJson(this, result, UserAccess.class);
		if (obj == null) {

			showMsg("服务端获取数据出错，请稍后最试");
		} else if (obj instanceof UserAccess) {

			mAssessItem = (UserAccess) obj;
			this.setDataToView();
		}
	}

	/**
	 * This screen handles no clicks: onClick and the title-bar listener are empty, and no
	 * right-hand image is shown.
	 */
	@Override
	public void onClick(View v) {

	}

	private void showMsg(String msg) {
		ToastUtil.showToast(this, msg);
	}

	@Override
	protected String getPageTitle() {
		return "用户点评";
	}

	@Override
	protected Drawable getTitlebarRightImage() {
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView v) {

	}

}
