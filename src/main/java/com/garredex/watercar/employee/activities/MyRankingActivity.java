/*
 * Shows the logged-in employee's name, work number, head photo and rank for the week, month,
 * season and year. onCreate first takes the User from the app's memory cache under "user", then
 * binds the views, sends a GET carrying the user id, and loads the photo. With no usable user, the
 * request is replaced by a re-login toast and the photo by the default picture. The reply goes
 * through ServerJson into a Ranking, and setDataToView fills the name, number and ranks together,
 * so the name and number appear only after a successful reply.
 */
package com.garredex.watercar.employee.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.Ranking;
import com.garredex.watercar.employee.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyRankingActivity extends SecondBaseActivity
{
	private TextView mTxtViRealName;
	private TextView mTxtViEmployeeNumber;
	private TextView mTxtViWeekNum;
	private TextView mTxtViMonNum;
	private TextView mTxtViSeasonNum;
	private TextView mTxtViYearNum;
	private ProgressDialog mProgressDailog;
	private ImageView		mImageViphoto;
	
	private Ranking mRanking;
	private User	mUser;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ranking);
		// loadUser must run first because loadData and loadPhoto read mUser, and initView must
		// come before loadPhoto, which sets mImageViphoto.
		loadUser();
		initView();
		loadData();
		loadPhoto();

	}

	private void loadUser()
	{
		Object obj=GlobalParams.appContext.getMemCache("user");
		// A cached object of any other type leaves mUser null, which later gives the re-login
		// message.
		if (obj!=null&&obj instanceof User)
		{
			mUser = (User) obj;
		}
	}
	
	private void loadData()
	{
		// A user whose id is null or empty is treated like a missing user.
		if(mUser!=null && !StringUtils.isEmpty(mUser.getId())){
			AjaxParams params = getServerParams(mUser.getId());
			getDataFromServer(params);
		}else{
			showMsg(getResources().getString(R.string.login_again));
		}
	}

	private AjaxParams getServerParams(String userId)
	{
		AjaxParams params = new AjaxParams();
		params.put("id", userId);
		return params;
	}
	private void getDataFromServer(AjaxParams params)
	{
		FinalHttp http = MyFinalHttp.newInstance(this);
		if(http!=null)
		{ 
			http.get(NetAccessAddress.getRankingUri(), params, new AjaxCallBack<String>()
			{

				@Override
				public void onStart()
				{	
					super.onStart();
					mProgressDailog=ProgressDialog.show(MyRankingActivity.this, "提示", "获取数据中，请稍等...");
				}

				@Override
				public void onSuccess(String json)
				{
					// The dialog is closed before parsing, and the null check covers a callback
					// that arrives without onStart having run.
					if(mProgressDailog!=null)
						mProgressDailog.dismiss();
					executeResult(json);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					if(mProgressDailog!=null)
						mProgressDailog.dismiss();
					LogUtil.e(MyRankingActivity.this, "errorNo:"+errorNo+",strMsg:"+strMsg);
					// The failure text from the HTTP layer is shown to the user as it stands.
					showMsg(strMsg);
				}

			});
		}
		
		
	}

	@Override
	protected void onDestroy()
	{
		// A request still loading must not leave its dialog on the closed screen.
		if(mProgressDailog!=null)
			mProgressDailog.dismiss();
		super.onDestroy();
	}

	private void executeResult(String json)
	{
		// A null result means the reply could not be used; a non-null object of another type is
		// ignored without a message.
		Object obj=ServerJson.parseJson(this, json, Ranking.class);
		if(obj==null)
		{
			showMsg("服务端获取数据出错，请稍后最试");
		}else if(obj instanceof Ranking)
		{
			mRanking=(Ranking) obj;
			setDataToView();
		}
		
	}

	private void loadPhoto()
	{
		if(mUser!=null && !StringUtils.isEmpty(mUser.getPhoto())){
			// The stored photo name is appended to the employee head-image base address.
			String strUrl=NetAccessAddress.getEmpoyeeHeadImageUrl()+mUser.getPhoto();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_my_photo) // resource or
					// drawable
					.showImageForEmptyUri(R.drawable.ic_my_photo) // resource or
					// drawable
					.showImageOnFail(R.drawable.ic_my_photo) // resource or
					// drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(strUrl, mImageViphoto, options,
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
		}else{
			// With no user or no photo name, the default picture is set directly without the
			// loader.
			mImageViphoto.setImageResource(R.drawable.ic_my_photo);
		}
	}

	private void initView()
	{
		mTxtViRealName=(TextView) findViewById(R.id.my_name);
		mTxtViEmployeeNumber=(TextView) findViewById(R.id.my_work_number);
		mTxtViWeekNum=(TextView) findViewById(R.id.ranking_week_num);
		mTxtViMonNum=(TextView) findViewById(R.id.ranking_month_num);
		mTxtViSeasonNum=(TextView) findViewById(R.id.ranking_season_num);
		mTxtViYearNum=(TextView) findViewById(R.id.ranking_year_num);
		mImageViphoto=(ImageView) findViewById(R.id.employee_photo);
	}

	private void setDataToView()
	{
		// The user fields are written here rather than in initView, so they appear only after a
		// ranking reply.
		if(mUser!=null){
			mTxtViRealName.setText(mUser.getRealName());
			mTxtViEmployeeNumber.setText(mUser.getEmployeeNumber());
		}
		if(mRanking!=null){
			// Each rank sits between "第" and "名"; for example, a week rank of 3 reads "第3名".
			mTxtViWeekNum.setText("第"+mRanking.getWeekNum()+"名");
			mTxtViMonNum.setText("第"+mRanking.getMonthNum()+"名");
			mTxtViSeasonNum.setText("第"+mRanking.getSeasonNum()+"名");
			mTxtViYearNum.setText("第"+mRanking.getYearNum()+"名");
		}
	}

	@Override
	protected String getPageTitle()
	{
		return "我的排名";
	}

	@Override
	protected Drawable getTitlebarRightImage()
	{
		return null;
	}

	@Override
	public void onTitlebarRightListener(TitleBarView view)
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	private void showMsg(String msg)
	{
		// Every message on this screen, server text included, goes through this one toast helper.
		ToastUtil.showToast(this, msg);
	}
}
