/*
 * A fragment for the "my" menu. It inflates a layout, wires nine menu rows to one shared click
 * handler, and adds a logout button with its own confirmation dialog. The calls must come in
 * order: onAttach stores the context, onCreateView keeps the inflated root, and onActivityCreated
 * looks up every child view in that root. The click handler maps each view id to an activity and
 * starts it. The region-manager row instead opens the phone dialer with the number of the cached
 * user.
 */
package com.garredex.watercar.employee.framents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.AnnouncementListActivity;
import com.garredex.watercar.employee.activities.ConstructingActivity;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MyExtendsWorkTimeActivity;
import com.garredex.watercar.employee.activities.MyInfomationActivity;
import com.garredex.watercar.employee.activities.MyLocationActivity;
import com.garredex.watercar.employee.activities.MyRankingActivity;
import com.garredex.watercar.employee.activities.UpdatePasswordActivity;
import com.garredex.watercar.employee.activities.UpdatePhoneActivity;
import com.garredex.watercar.employee.activities.UserAssessListActivity;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.vo.User;

/** 我的主界面Fragment
 */
public class MyMainFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Set in onAttach. The logout dialog and the login intent use it, while onClick and dialPhone
	 * use getActivity().
	 */
	private Context	 mContext;
	private View mInformationView;
	private View mAnnouncement;
	private View mOverTime;
	/**
	 * Kept from onCreateView so that onActivityCreated can find the child views after inflation.
	 */
	private View mRootView;
	private View mRegionManager;
	private View mUpdatePassword;
	private View mUserAssesses;
	private View mUpdatePhone;
	private View mLocation;
	private View mRanking;
	private Button exit_login;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView=inflater.inflate(R.layout.fragment_my_home, container,false);
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		   // Each lookup depends on mRootView already being inflated. If the layout lacks one of
		   // these ids, the matching setOnClickListener call below throws.
		   exit_login = (Button)mRootView. findViewById(R.id.exit_login);
		   mInformationView = mRootView.findViewById(R.id.my_information);
		   mAnnouncement= mRootView.findViewById(R.id.my_announcement);
		   mOverTime= mRootView.findViewById(R.id.my_over_time);
		   mRanking= mRootView.findViewById(R.id.my_ranking);
		   mRegionManager= mRootView.findViewById(R.id.link_region_manager);
		   mUpdatePassword= mRootView.findViewById(R.id.my_update_password);
		   mUserAssesses= mRootView.findViewById(R.id.my_user_assess);
		   mUpdatePhone= mRootView.findViewById(R.id.my_update_phone);
		   mLocation=  mRootView.findViewById(R.id.my_location);
		   
		   mInformationView.setOnClickListener(this);
		   mAnnouncement.setOnClickListener(this);
		   mOverTime.setOnClickListener(this);
		   mRanking.setOnClickListener(this);
		   mRegionManager.setOnClickListener(this);
		   mUpdatePassword.setOnClickListener(this);
		   mUserAssesses.setOnClickListener(this);
		   mUpdatePhone.setOnClickListener(this);
		   mLocation.setOnClickListener(this);
		   // Logout gets its own listener instead of this, so the switch in onClick never sees
		   // exit_login.
		   exit_login.setOnClickListener(new View.OnClickListener()  //退出登录的点击事件监听器
		{
			@Override
			public void onClick(View v)
			{
				// 弹出确认对话框，确定后注销登录并跳转到登录页面
				
				new AlertDialog.Builder(mContext)
										.setTitle("提示")
										.setMessage("确定要退出登录吗？")
										.setPositiveButton("确定", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												Intent intent = new Intent();
												intent.setClass(mContext,LoginActivity.class);
												// The session is cleared before the login screen
												// starts. The hosting activity is not finished here.
												GlobalParams.appContext.logOut();
												mContext.startActivity(intent) ;
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener()
										{
											// Cancel only closes the dialog. Nothing else changes.
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												
											}
										})
										.show() ; 
			}
		}) ;
	}
	
	@Override
	public void onClick(View v) {
		// Any id not matched below falls through to this default screen. Only the ids listed are
		// registered with this listener, though.
		Class<? extends Activity> activityClazz=ConstructingActivity.class;
		switch (v.getId()) {
		case R.id.my_information:
			activityClazz=MyInfomationActivity.class;
			break;
		case R.id.my_ranking:
			activityClazz=MyRankingActivity.class;
			break;
		case R.id.my_over_time:
			activityClazz=MyExtendsWorkTimeActivity.class;
			break;
		case R.id.my_user_assess:
			activityClazz=UserAssessListActivity.class;
			break;
		case R.id.my_announcement:
			activityClazz=AnnouncementListActivity.class;
			break;
		case R.id.link_region_manager:
			// Returns early so the shared Intent at the end is skipped for this row.
			dialPhone();
			return;
		case R.id.my_update_password:
			activityClazz=UpdatePasswordActivity.class;
			break;
		case R.id.my_update_phone:
			activityClazz=UpdatePhoneActivity.class;
			break;
		case R.id.my_location:
			activityClazz=MyLocationActivity.class;
			break;
		default:
			break;
		}
		Intent intent=new Intent(getActivity(),activityClazz);
		startActivity(intent);
	}
	/** 拨打区经理电话 */
	private void dialPhone() { 
		
		// Does nothing when there is no app context or no cached user. A cached object of another
		// type asks for a fresh login. An empty phone number only shows a toast.
		if (GlobalParams.appContext!=null
				&&GlobalParams.appContext.getMemCache("user")!=null) {
			Object obj =GlobalParams.appContext.getMemCache("user");
			if (obj instanceof User) {
				User user=(User)obj;
				
				if (StringUtils.isEmpty(user.getManagerPhone())) {
					showMsg("区经理联系电话暂时没有");
					}else{
			        // ACTION_DIAL opens the dialer with the number filled in rather than placing
			        // the call. A phone of "123" becomes the URI "tel:123".
			        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +user.getManagerPhone()));
			        getActivity().startActivity(intent);
					}
			} else {
				showMsg("请退出，重新登录");
			}
		}
		
	    
	    }
	/**
	 * 显示消息提示
	 * @param msg 提示信息内容
	 */
	private void showMsg(String msg) {
		// Uses getActivity(), so it needs the fragment to be attached when called.
		ToastUtil.showToast(getActivity(), msg);
	}
	
	
	
}
