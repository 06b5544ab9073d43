/*
 * Shows the logged-in employee's work orders in a pull-to-refresh, load-more list, with the latest
 * announcement above it. Each onStart and each pull-down clears the shown orders and asks for page
 * 0. Each load-more asks for the next page of five. Both requests are MyFinalHttp form posts that
 * show a progress dialog while they run. A task reply is parsed with Gson into newlist and then
 * appended to alllist through myHandler. An announcement reply fills the two notice views. The
 * user comes from the application's memory cache; without one, the login screen opens and no
 * request is sent.
 */
package com.garredex.watercar.employee.framents;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.activities.LoginActivity;
import com.garredex.watercar.employee.activities.MyTaskDetailActivity;
import com.garredex.watercar.employee.adapter.MyTaskAdapter;
import com.garredex.watercar.employee.globe.AppConstant;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.xListview.XListView;
import com.garredex.watercar.employee.vo.Announcement;
import com.garredex.watercar.employee.vo.ReservationVo;
import com.garredex.watercar.employee.vo.TaskOrderListInfo;
import com.garredex.watercar.employee.vo.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 工单-主页
 */
public class MyTaskMainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    /**
     * The host activity, given to the constructor or taken in onCreate when the system recreates
     * the fragment; used for the adapter, dialogs, toasts, the requests and starting the detail
     * screen.
     */
    private Context context;
    /**
     * Tapping a row reads its order from alllist at one less than the row position; see
     * onItemClick.
     */
    private XListView my_task_listview;
    /**
     * Every order shown so far, in page order. After the adapter is given this list, it is only
     * cleared and appended to, never reassigned.
     */
    private List<ReservationVo> alllist = new ArrayList<ReservationVo>();
    /**
     * The orders of the latest parsed page, replaced on each parse and copied into alllist by
     * myHandler.
     */
    private List<ReservationVo> newlist = new ArrayList<ReservationVo>();
    private MyTaskAdapter adapter;
    /**
     * Zero-based page sent as pageIndex: reset to 0 on start and refresh, raised by one on each
     * load-more and lowered again when that load-more fails.
     */
    private int index = 0; // 设置页数
    /**
     * Read once in onCreateView. While it is null, both request builders return without sending
     * anything.
     */
    private User mUser;
    private TextView notify, notify_time;//通知
    /**
     * Decides which toast an empty page shows, and whether a failure lowers the page again.
     */
    private boolean isLoadMore = false; // 是否加载更多
    /**
     * One dialog for the task request and one for the announcement request, so the two requests
     * started together in onStart each dismiss their own.
     */
    private ProgressDialog progressDialog, progressDialog2;

    public MyTaskMainFragment(Context context) {
        this.context = context;
    }

    /**
     * The system uses this constructor when it recreates the fragment; context is then filled in
     * onCreate.
     */
    public MyTaskMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any context given to the constructor with the attached activity.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_home, container, false);
        my_task_listview = (XListView) view.findViewById(R.id.my_task_listview);
        notify = (TextView) view.findViewById(R.id.notify);
        notify_time = (TextView) view.findViewById(R.id.notify_time);
        my_task_listview.setPullRefreshEnable(true);
        my_task_listview.setPullLoadEnable(true);
        my_task_listview.setXListViewListener(this);
        my_task_listview.setOnItemClickListener(this);
        // The adapter is built on alllist itself, so appending to alllist and calling
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MyTaskAdapter(context, alllist);
        my_task_listview.setAdapter(adapter);

        //获取已登录的Employee
        Object memcache = GlobalParams.appContext.getMemCache(AppConstant.MEMCACHE_USER);
        // With no cached user, the login screen opens and mUser stays null.
        if (memcache == null) {
            Intent it = new Intent(context, LoginActivity.class);
            startActivity(it);
        } else if (memcache instanceof User) {
            mUser = (User) memcache;
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the notice and page 0 reload each time the fragment becomes visible, for example on
        // return from the detail screen.
        getNotifition();
        // The list is emptied before page 0 is requested, so the new rows are not appended after
        // the stale ones.
        alllist.clear();
        adapter.notifyDataSetChanged();
        index = 0;
        isLoadMore = false;
        getTaskInfoFromServer(index);
    }

    /**
     * 从服务器获取工作单信息。
     *
     * @param index 当前页
     */
    private void getTaskInfoFromServer(int index) {
        // Without a user the login screen is open and nothing is loaded.
        if (mUser == null) {
            // Stops any spinner a pull has started, even though no request goes out.
            onLoad();
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("flag", "1");
        params.put("employeeId", mUser.getId()); // 普通员工职位ID
        params.put("pageIndex", String.valueOf(index)); // 设置页数
        // Five orders per page. After two load-mores, for example, the request carries pageIndex=2
        // and count=5.
        params.put("count", 5 + "");
        getDataFromServer(params);
    }

    private void getNotifition() {
        if (mUser == null) {
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("id", mUser.getId()); // 普通员工职位ID
        params.put("page", "0"); // 设置页数
        params.put("pageSize", "1");
        getNotifi(params);
    }

    /**
     * 从服务器获取通知信息
     *
     * @param params 请求参数
     */
    private void getNotifi(AjaxParams params) {
        if (null != MyFinalHttp.newInstance(context)) {
            // The dialog opened in onStart is dismissed in both onSuccess and onFailure.
            MyFinalHttp.newInstance(context).post(NetAccessAddress.getAnnouncementListUri(), null,
                    params, "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog2 = ProgressDialog
                                    .show(context, "加载数据", "正在加载中，请稍等...");
                        }

                        @Override
                        public void onSuccess(String json) {
                            System.out.println("服务端返回过来的数据-->" + json);
                            // The notice views are filled before the list spinners are stopped.
                            filldate(json);
                            onLoad();
                            progressDialog2.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            progressDialog2.dismiss();
                            onLoad();
                            Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 从服务器获取工作单信息
     * 
     * @param params 请求参数
     */
    private void getDataFromServer(AjaxParams params) {
        if (null != MyFinalHttp.newInstance(context)) {
            MyFinalHttp.newInstance(context).post(NetAccessAddress.getTaskList(), null, params,
                    "application/x-www-form-urlencoded", new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog = ProgressDialog.show(context, "加载数据",
                                    "正在加载中，请稍等...");
                        }

                        @Override
                        public void onSuccess(String json) {
                            System.out.println("服务端返回过来的数据-->" + json);
                            // Parsing may only queue the append, so the rows can appear after the
                            // spinners stop.
                            AnaysisResult(json);
                            onLoad();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            progressDialog.dismiss();
                            // A failed load-more asks for the same page next time.
                            if (isLoadMore) {
                                index--;
                            }
                            onLoad();
                            Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 解析服务端返回过来的数据并显示到列表
     *
     * @param result 服务端返回过来的json字符串
     */
    private void AnaysisResult(String result) {
        // An empty body leaves the list unchanged and only shows a toast.
        if (StringUtils.isEmpty(result)) {
            Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
        } else {
            Gson gson = new Gson();
            TaskOrderListInfo taskOrderListInfo;
            // A body that is not JSON, such as an error page, counts as no data.
            try {
                taskOrderListInfo = gson.fromJson(result, TaskOrderListInfo.class);
            } catch (JsonSyntaxException e) {
                Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
                return;
            }
            newlist = taskOrderListInfo.getList();
            // An empty page 0 shows "没有数据!". An empty load-more shows "没有更多的数据!", and index stays
            // at that empty page's number.
            if (newlist.size() == 0 && isLoadMore == false) {
                Toast.makeText(context, "没有数据!", Toast.LENGTH_SHORT).show();
            } else if (newlist.size() == 0 && isLoadMore == true) {
                Toast.makeText(context, "没有更多的数据!", Toast.LENGTH_SHORT).show();
            } else {
                // The append runs as a later message on the handler's thread, after this callback
                // returns.
                myHandler.sendEmptyMessage(0);
            }
        }
    }

    private void filldate(String result) {
        // A null result shows the error toast and then falls through to the else branch, which
        // sets "暂无通知!". A non-list result also sets that text.
        Object object = ServerJson.parseJson(context, result,
                new TypeToken<ArrayList<Announcement>>() {
                });
        if (object == null) {
            ToastUtil.showToast(context, "服务端获取数据出错，请稍后最试");
        }
        if (object != null && object instanceof List<?>) {
            List<Announcement> announcement_list = (List<Announcement>) object;
            // Only the first announcement is shown, matching the pageSize of 1 in the request. An
            // empty list leaves both views as they were.
            if (announcement_list != null && announcement_list.size() > 0) {
                Announcement announcement = announcement_list.get(0);
                notify.setText("通知:\n\t\t" + announcement.getNoticeContent());
                notify_time.setText(announcement.getCreatTime());
            }
        } else {
            notify.setText("暂无通知!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(context, MyTaskDetailActivity.class);
        // Row position 1 maps to alllist index 0, so positions are shifted down by one.
        intent.putExtra("id", alllist.get(position - 1).getId());
        context.startActivity(intent);
    }

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Adds the latest page after the rows already shown.
                    for (int i = 0; i < newlist.size(); i++) {
                        alllist.add(newlist.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stops both the refresh and load-more indicators, whichever one started. It runs after each
     * reply, so onStart calls it twice.
     */
    private void onLoad() {
        my_task_listview.stopRefresh();
        my_task_listview.stopLoadMore();
        my_task_listview.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Does the same reset as onStart but leaves the notice alone.
        alllist.clear();
        adapter.notifyDataSetChanged();
        index = 0;
        isLoadMore = false;
        getTaskInfoFromServer(index);
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the request so the reply picks the right toast. Starting from
        // page 0, the first load-more asks for page 1, and a failure lowers index back to 0.
        isLoadMore = true;
        index++;
        getTaskInfoFromServer(index);
    }
}
