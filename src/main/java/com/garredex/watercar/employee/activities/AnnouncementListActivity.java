/*
 * Shows the announcement list, which the server fills in two ways. The first load and the footer
 * button request the next page, and a pull-down refresh asks for items newer than the newest time
 * already held. Both go through loadData, which builds the params and posts them. The response
 * then goes to executeLoadDataResult, which merges the batch into mData and finishes with
 * notifyListDataChange to redraw the list, close the refresh header and restore the footer. Only
 * page loads change mCurPage and isLoadDataEnd.
 */
package com.garredex.watercar.employee.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garredex.util.DateUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.Announcement;
import com.garredex.watercar.employee.vo.User;
import com.google.gson.reflect.TypeToken;
import com.zxxk.kg.listview_test.listview.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AnnouncementListActivity extends SecondBaseActivity implements
        MyListView.OnRefreshListener {

    /**
     * LOAD_NEW_DATA puts newer items on top after a refresh. LOAD_MORE_DATA appends the next page
     * and drives paging.
     */
    private static final int LOAD_NEW_DATA = 0;
    private static final int LOAD_MORE_DATA = 1;
    
    private MyListView listView;
    private listViewAdapter adapter;
    private List<Announcement> mData;
    /**
     * Index of the next page to request. It starts at 0 and grows only when a full page comes
     * back.
     */
    private int mCurPage = 0;
    //最近一次请求数据的时间
    private String mLoadDataTime;
    
    /**
     * Footer views: the tappable "more" text, and the progress row shown in its place while a page
     * request runs.
     */
    private TextView moreTextView;
    private LinearLayout loadProgressBar;

    /**
     * Set when a page load returns fewer than GlobalParams.pageSize items. Nothing clears it.
     */
    private boolean isLoadDataEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_announcement);
        initView();
        // The first load is a page request, so it asks for page 0 and fills the list from empty.
        loadData(LOAD_MORE_DATA);
    }
    
    /**
     * Returns the User held in the app's memory cache under "user". It returns null when nothing
     * is cached there or the entry is of another type.
     */
    private User loadUser() {
        User user = null;
        Object object = GlobalParams.appContext
                .getMemCache("user");
        if (object == null) {
        } else if (object instanceof User) {
            user = (User) object;
        }
        return user;
    }

    private void initView() {

        listView = (MyListView) findViewById(R.id.list_announce);
        addPageMore();

        adapter = new listViewAdapter();
        listView.setAdapter(adapter);
        
        listView.setonRefreshListener(this);
    }

    private void addPageMore() {
        View view = View.inflate(this, R.layout.list_page_load, null);
        moreTextView = (TextView) view.findViewById(R.id.more_id);
        loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LOAD_MORE_DATA);
            }
        });
        listView.addFooterView(view);
    }

    /**
     * Required by View.OnClickListener. The footer text has its own listener.
     */
    @Override
    public void onClick(View v) {
    }



    /**
     * @Description:获取服务器数据
     */
    private void loadData(int loadDataFlag) {
        // Without a user id no request is sent, and a pull-to-refresh is closed at once.
        // mLoadDataTime is stamped before the params are built, because getLastCreatTime falls
        // back to it.
        User user = loadUser();
        if(user != null && !StringUtils.isEmpty(user.getId())) {
            mLoadDataTime = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            getDataFromServer(getServerParams(user.getId(), loadDataFlag), loadDataFlag);
        } else {
            showMsg(getResources().getString(R.string.login_again));
            listView.onRefreshComplete();
        }
    }

    private void showMsg(String strMsg) {
        ToastUtil.showToast(this, strMsg);
    }

 
    @Override
    public void onRefresh() {
        loadData(LOAD_NEW_DATA);
    }
    
    /**
     * Both kinds of request carry the user id. A page request also gets the page index from
     * ServerJson.getGetParamsPageMap, whose returned params are used; a refresh carries lastTime
     * instead.
     */
    private AjaxParams getServerParams(String userId, int loadFlag) {
        AjaxParams params = new AjaxParams();
        params.put("id", userId);
        if (loadFlag == LOAD_MORE_DATA) {
            params = ServerJson.getGetParamsPageMap(mCurPage, params);
        } else if (loadFlag == LOAD_NEW_DATA) {
            params.put("lastTime", getLastCreatTime());
        }
        return params;
    }
    
    /**
     * Before any data has loaded, this returns mLoadDataTime, which loadData has just stamped.
     * Otherwise it returns the first non-empty creatTime in list order, which is the top, since
     * refreshes prepend. With no such entry, including an empty list, it returns the current time.
     */
    private String getLastCreatTime() {
        if (mData != null) {
            for (Announcement an : mData) {
                if (!StringUtils.isEmpty(an.getCreatTime())) {
                    return an.getCreatTime();
                }
            }
        } else {
            return mLoadDataTime;
        }
        return DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    }
    
    private void getDataFromServer(AjaxParams params, final int loadFlag) {
        FinalHttp fh = MyFinalHttp.newInstance(this);
        // If no FinalHttp instance is returned, nothing is posted and no callback runs.
        if (fh != null) {
            // The flag picks the endpoint here, and in the callbacks it decides whether the footer
            // is touched.
            fh.post((LOAD_MORE_DATA == loadFlag ? NetAccessAddress
                    .getAnnouncementListUri() : NetAccessAddress
                    .getAnnouncementNewDataListUri()), params,
                    new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // Only page requests swap the footer text for the progress row;
                            // notifyListDataChange swaps them back.
                            if (LOAD_MORE_DATA == loadFlag) {
                                moreTextView.setVisibility(View.GONE);
                                loadProgressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(String t) {
                            executeLoadDataResult(t, loadFlag);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            // The list UI is reset first, so the footer and refresh header come
                            // back even when the request fails.
                            notifyListDataChange(loadFlag);
                            LogUtil.e(AnnouncementListActivity.this, "errorNo:"
                                    + errorNo + ",strMsg:" + strMsg);
                            showMsg(strMsg);
                        }
                    });
        }
    }
    
    private void notifyListDataChange(int loadFlag) {
        adapter.notifyDataSetChanged();
        // 通知listView刷新数据完毕；
        listView.onRefreshComplete();
        if (LOAD_MORE_DATA == loadFlag) {
            moreTextView.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private void executeLoadDataResult(String response, int loadFlag) {
        Object object = ServerJson.parseJson(AnnouncementListActivity.this,
                response, new TypeToken<ArrayList<Announcement>>() {
                });
        // A null result and a non-list result get the same error toast; only a list is merged.
        if (object == null) {
            ToastUtil.showToast(AnnouncementListActivity.this, "服务端获取数据出错，请稍后最试");
        }
        if (object != null && object instanceof List<?>) {
            addDataToListView((List<Announcement>) object, loadFlag);
            changeMorePage();
        } else if (object != null) {
            showMsg("服务端获取数据出错，请稍后最试");
        }
        // This runs on every outcome, so the refresh header closes and the footer returns.
        notifyListDataChange(loadFlag);
    }

    /**
     * Once the end is reached, the footer reads 全部加载 and stops taking taps, so it sends no more
     * page requests.
     */
    private void changeMorePage() {
        if (isLoadDataEnd) {
            moreTextView.setText("全部加载");
            moreTextView.setClickable(false);
        }
    }
    
    /**
     * A null batch resets mData to an empty list, and the first batch becomes mData itself. Later
     * page batches are appended, and refresh batches go in at index 0.
     */
    private void addDataToListView(List<Announcement> data, int loadFlag) {
        if (data == null) {
            mData = new ArrayList<Announcement>();
        } else if (mData == null) {
            mData = data;
        } else if (LOAD_MORE_DATA == loadFlag) {
            mData.addAll(data);
        } else if (loadFlag == LOAD_NEW_DATA) {
            mData.addAll(0, data);
        }
        
        // Only a page result pages: with pageSize 10, a 10-item page moves to the next page, while
        // a 7-item page marks the end. A refresh result is only put on top.
        if (LOAD_MORE_DATA == loadFlag && data != null && data.size() >= GlobalParams.pageSize) {
            mCurPage = mCurPage + 1;
        } else if (LOAD_MORE_DATA == loadFlag) {
            isLoadDataEnd = true;
        }
    }
    
    /**
     * The adapter reads mData directly, so every change to mData must be followed by
     * notifyDataSetChanged, as notifyListDataChange does.
     */
    private class listViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Rows are recycled. A view is inflated, and its two TextViews are cached in a
            // ViewHolder tag, only when no convertView is offered.
            if (view == null) {
                view = View.inflate(AnnouncementListActivity.this, R.layout.list_item_announce, null);
                viewHolder = new ViewHolder();
                viewHolder.mTxtVicontent = (TextView) view.findViewById(R.id.tv_notice_content);
                viewHolder.mTxtViTime = (TextView) view.findViewById(R.id.tv_notice_time);
                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            Announcement an = mData.get(position);
            if (an != null) {
                viewHolder.mTxtVicontent.setText(an.getNoticeContent());
                viewHolder.mTxtViTime.setText(an.getCreatTime());
            }
            
            return view;
        }
        
        class ViewHolder {
            TextView mTxtVicontent;
            TextView mTxtViTime;
        }
    }

    /**
     * Gives the title bar its text, while getTitlebarRightImage hands it null as the right image.
     */
    @Override
    protected String getPageTitle() {
        return "公司通知";
    }

    @Override
    protected Drawable getTitlebarRightImage() {
        return null;
    }

    @Override
    public void onTitlebarRightListener(TitleBarView titlebar) {
    }
}
