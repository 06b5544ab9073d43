/*
 * Shows the logged-in employee's orders as a paged list with pull-to-refresh and load-more.
 * onStart and onRefresh clear the list and request page 0, and onLoadMore raises the page index.
 * getTaskInfoFromServer builds form parameters from the cached user, and getDataFromServer posts
 * them. AnaysisResult parses the reply into newlist. It then posts message 0 to myHandler, which
 * appends newlist into alllist and notifies the adapter. The adapter shares alllist, so that
 * notification updates the display. Both success and failure end in onLoad, which stops the list's
 * refresh and load-more indicators.
 */
package com.garredex.watercar.employee.framents;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MyOrderDetailActivity;
import com.garredex.watercar.employee.adapter.MyOrderAdapter;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.views.xListview.XListView;
import com.garredex.watercar.employee.vo.ReservationVo;
import com.garredex.watercar.employee.vo.TaskOrderListInfo;
import com.garredex.watercar.employee.vo.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyOrderMainFragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * The adapter is built on alllist itself. Every change to alllist must be followed by
	 * notifyDataSetChanged.
	 */
	private XListView my_order_listview;
	private MyOrderAdapter adapter;
	private List<ReservationVo> alllist = new ArrayList<ReservationVo>();// 显示的
	/**
	 * Replaced wholesale by each parsed response, then copied into alllist by myHandler.
	 */
	private List<ReservationVo> newlist = new ArrayList<ReservationVo>();// 下载的
	private Context context;
	/**
	 * Sent as pageIndex. It is 0 on first load and refresh, and each load-more raises it by one,
	 * so after two load-mores the request carries "2"; a failed load-more lowers it again.
	 */
	private int index = 0;// 第几次加载
	private ProgressDialog progressDialog;
	/**
	 * Picks the toast shown for an empty page, and decides whether a failed request rolls back
	 * index.
	 */
	private boolean isLoadMore = false;

	// 1)第一次来，
	// 2）点击下来刷新
	// 3)上拉加载更多

	private void getTaskInfoFromServer(int index) {

		AjaxParams params = new AjaxParams();
		User mUser = null;
		Object obj = GlobalParams.appContext
				.getMemCache("user");
		// With no cached user, the login screen opens and no request is sent. A cached object that
		// is not a User also ends with no request, but no screen is opened.
		if (obj == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else if (obj instanceof User) {
			mUser = (User) obj;
		}
		if (mUser == null) {
			return;
		}
		params.put("flag", "2");
		params.put("employeeId", mUser.getId());
		params.put("pageIndex", index + "");
		// The page size is fixed at 5. For example, index 2 sends pageIndex "2" and count "5".
		params.put("count", 5 + "");

		getDataFromServer(params);
	}

	private void getDataFromServer(AjaxParams params) {

		FinalHttp http = MyFinalHttp.newInstance(context);
		// If no client is returned, nothing is sent and onLoad is not called.
		if (http != null) {
			http.post(
					NetAccessAddress.getTaskList(), null, params,
					"application/x-www-form-urlencoded", new AjaxCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// The dialog is kept in a field so that onSuccess and onFailure can
							// dismiss it.
							progressDialog = ProgressDialog.show(context, "加载数据",
									"正在加载中，请稍等...");
						}

						@Override
						public void onSuccess(String json) {
							System.out.println("订单返回的数据--->" + json);
							// Parsing runs before the dialog is dismissed and the list indicators
							// are stopped.
							AnaysisResult(json);
							progressDialog.dismiss();
							onLoad();

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDialog.dismiss();
							// A failed load-more asks for the same page next time.
							if (isLoadMore) {
								index--;
							}
							onLoad();
							Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	}

	private void AnaysisResult(String result) {

		if (StringUtils.isEmpty(result)) {
			Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			TaskOrderListInfo info;
			// A body that is not JSON, such as an error page, counts as no data.
			try {
				info = gson.fromJson(result, TaskOrderListInfo.class);
			} catch (JsonSyntaxException e) {
				Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a non-empty page reaches alllist. An empty page shows one of two toasts,
			// depending on isLoadMore.
			newlist = info.getList();
			if (newlist.size() == 0 && isLoadMore == false) {
				Toast.makeText(context, "没有的数据!", Toast.LENGTH_SHORT).show();
			} else if (newlist.size() == 0 && isLoadMore == true) {
				Toast.makeText(context, "没有更多的数据!", Toast.LENGTH_SHORT).show();
			} else {
				// The append happens later, in handleMessage, not here.
				myHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The system recreates the fragment without the constructor's context.
		context = activity;
		System.out.println("BBBBBBBBBBB____onAttach");
	}

	public MyOrderMainFragment(Context context) {
		// Any later onAttach overwrites this context.
		this.context = context;
	}

	public MyOrderMainFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("BBBBBBBBBBB____onCreate");
	}

	/**
	 * A Handler built without a Looper is bound to the thread that creates the fragment. Only
	 * message 0 is handled: it appends newlist to the end of alllist.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				for (int i = 0; i < newlist.size(); i++) {
					alllist.add(newlist.get(i));
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("BBBBBBBBBBB____onCreateView");
		View v = inflater.inflate(R.layout.fragment_order_home, container,
				false);
		my_order_listview = (XListView) v.findViewById(R.id.my_order_listview);
		my_order_listview.setPullRefreshEnable(true);
		my_order_listview.setPullLoadEnable(true);
		my_order_listview.setXListViewListener(this);
		my_order_listview.setOnItemClickListener(this);
		// Uses the shared alllist, so the adapter always reflects the current contents of alllist.
		adapter = new MyOrderAdapter(context, alllist);
		my_order_listview.setAdapter(adapter);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("BBBBBBBBBBB____onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs every time the fragment starts, for example on return from the detail screen, so
		// the list reloads from page 0.
		alllist.clear();
		adapter.notifyDataSetChanged();
		index = 0;
		isLoadMore = false;
		getTaskInfoFromServer(index);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("BBBBBBBBBBB____onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BBBBBBBBBBB____onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("BBBBBBBBBBB____onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("BBBBBBBBBBB____onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("BBBBBBBBBBB____onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("BBBBBBBBBBB____onDetach");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(context, MyOrderDetailActivity.class);
		// Position 1 reads alllist.get(0). A click at position 0 would ask for index -1.
		intent.putExtra("id", alllist.get(position - 1).getId());

		context.startActivity(intent);

	}

	private void onLoad() {
		// Stops both indicators, since a single handler serves refresh and load-more alike.
		my_order_listview.stopRefresh();
		my_order_listview.stopLoadMore();
		my_order_listview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Same reset as onStart: the list is cleared, index goes back to 0, and load-more mode is
		// turned off.
		alllist.clear();
		adapter.notifyDataSetChanged();
		index = 0;
		isLoadMore = false;
		getTaskInfoFromServer(index);

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		// Raised before the request and rolled back only on failure. An empty page keeps it, so if
		// page 3 comes back empty, the next load-more asks for page 4.
		index++;
		getTaskInfoFromServer(index);
	}
}
