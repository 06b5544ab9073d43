/*
 * Shows the logged-in employee's customer assessments in a pull-to-refresh list, with counts of
 * all, liked and disliked assessments above it. onCreate builds the views and asks for the first
 * page. Tapping the footer asks for the next page, and pulling down asks for items newer than
 * those already held. Both paths go loadData → getServerParams → getDataFromServer. The HTTP
 * callback hands the JSON to executeLoadDataResult, which merges items into mData, advances paging
 * and updates the counts; notifyListDataChange then closes whichever loading state is showing.
 * mData, mCurPage and isLoadDataEnd are shared between building a request and handling its result.
 */
package com.garredex.watercar.employee.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.garredex.util.DateUtil;
import cn.garredex.util.LogUtil;
import cn.garredex.util.StringUtils;
import cn.garredex.util.ToastUtil;

import com.garredex.watercar.employee.R;
import com.garredex.watercar.employee.globe.AppConstant;
import com.garredex.watercar.employee.globe.GlobalParams;
import com.garredex.watercar.employee.net.MyFinalHttp;
import com.garredex.watercar.employee.net.NetAccessAddress;
import com.garredex.watercar.employee.util.ServerJson;
import com.garredex.watercar.employee.views.TitleBarView;
import com.garredex.watercar.employee.vo.User;
import com.garredex.watercar.employee.vo.UserAccess;
import com.garredex.watercar.employee.vo.UserAccessList;
import com.zxxk.kg.listview_test.listview.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 用户评价一览
 */
public class UserAssessListActivity extends SecondBaseActivity implements MyListView.OnRefreshListener {

    /**
     * The flag chooses the URL, the request params, where new items are merged, and whether the
     * footer spinner is shown.
     */
    private static final int LOAD_MORE_DATA = 1;
    private static final int LOAD_NEW_DATA = 0;
    private TextView mTextViBad;
    private TextView mTextViGoodNum;
    private TextView mTextViAllNum;
    private MyListView listView;
    private List<UserAccess> mData;
    /**
     * Zero-based index of the next page to request; it grows only after a full page arrives.
     */
    private int mCurPage=0;
    private listViewAdapter adapter;
    /**
     * Becomes true once a page comes back short and is never reset, so changeMorePage keeps the
     * footer disabled from then on.
     */
    private boolean isLoadDataEnd;
    private TextView moreTextView;
    private LinearLayout loadProgressBar;
    /**
     * Last parsed response; setViewData reads the totals from it.
     */
    private UserAccessList mDataList;
    /**
     * Time the last request was sent; getLastUserAccessTime uses it as the cutoff while mData is
     * still null.
     */
    private String mLoadDataTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_access);
        initView();
        // The first load takes the page path, so page 0 is requested.
        loadData(LOAD_MORE_DATA);
    }

    private void initView() {
        mTextViAllNum=(TextView) findViewById(R.id.access_all_num);
        mTextViBad=(TextView) findViewById(R.id.access_dislike_num);
        mTextViGoodNum=(TextView) findViewById(R.id.access_like_num);
        listView=(MyListView) findViewById(R.id.list_assess);
        // The load-more footer is attached before the adapter, so it sits after the last
        // assessment row.
        addPageMore();
        adapter = new listViewAdapter();
        listView.setAdapter(adapter);
        listView.setonRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the refresh header, the last one the load-more footer
                if(position==0||(mData!=null&&position==mData.size()+1)) {
                    return;
                }
                // List positions count the header, so position 1 maps to mData index 0.
                goAccessItem(position-1);
            }
        });
    }

    private void goAccessItem(int position) {
        // Ignores taps while no data is held or when the index lies past the data.
        if(mData==null||position>=mData.size()) {
            return;
        }
        Intent intent=new Intent(this,UserAccessInfoActivity.class);
        intent.putExtra("assess_item",mData.get(position));
        startActivity(intent);
    }

    private void addPageMore() {
        // The footer layout holds both the "more" text and a progress layout; the two swap
        // visibility while a page loads.
        View view=View.inflate(this, R.layout.list_page_load, null);
        moreTextView=(TextView)view.findViewById(R.id.more_id);
        loadProgressBar=(LinearLayout) view.findViewById(R.id.load_id);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the page at the current mCurPage.
                loadData(LOAD_MORE_DATA);
            }
        });
        listView.addFooterView(view);
    }


    @Override
    public void onClick(View v) {

    }

    private User loadUser()
    {
        // The user is read from the app memory cache under "user". Anything that is not a User
        // counts as absent, so the cast below never throws.
        Object memCache=GlobalParams.appContext.getMemCache("user");
        memCache=(memCache==null)?null:(memCache instanceof  User)?memCache:null;
        return (User)memCache;
    }
    private void loadData(int flag) {

        // No request is sent without a logged-in user id; the user is asked to log in again
        // instead, and a pull-to-refresh is closed at once.
        if (loadUser()==null||StringUtils.isEmpty(loadUser().getId())) {
            showMsg(getResources().getString(R.string.login_again));
            listView.onRefreshComplete();
            return;

        }
        // Stamped before sending so that a refresh made before any data arrives still has a cutoff
        // time.
        mLoadDataTime= DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        AjaxParams params=getServerParams(loadUser().getId(), flag);
        getDataFromServer(params,flag);
    }

    private void showMsg(String strMsg) {
        ToastUtil.showToast(this, strMsg);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the new-data path: the cutoff is taken from the data already held.
        loadData(LOAD_NEW_DATA);
    }

    private AjaxParams getServerParams(String userId, int flag) {

        AjaxParams params=new AjaxParams();
        // employeeId is sent with both kinds of request.
        params.put("employeeId",userId);
        if (flag == LOAD_MORE_DATA) {

            // ServerJson adds the paging fields for mCurPage, and the map it returns is the one
            // sent.
            params= ServerJson.getGetParamsPageMap(mCurPage, params);
            return params;
        }else if(flag==LOAD_NEW_DATA) {

            // A refresh sends the user id again as "id", plus the lastTime cutoff.
            params.put("id",userId);
            params.put("lastTime", getLastUserAccessTime());
            return params;
        }else{
            return params;
        }

    }
    private String getLastUserAccessTime() {

        // Scans mData from the front, where refresh results are inserted, and returns the first
        // non-empty access time. When held items all lack a time it uses the current time. Before
        // any result is held it returns mLoadDataTime.
        if(mData!=null)
        {
            for(UserAccess curItem:mData)
            {
                if(!StringUtils.isEmpty(curItem.getAccessTime()))
                {
                    return curItem.getAccessTime();
                }
            }
            return DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        }
        return mLoadDataTime;
    }
    private void getDataFromServer(AjaxParams params, final int flag) {
        // When newInstance gives null, no request is sent and no callback runs.
        FinalHttp http= MyFinalHttp.newInstance(this);
        if (http != null) {

            // The page flag selects the paged list URL; any other flag selects the new-data URL.
            String url=LOAD_MORE_DATA==flag?NetAccessAddress.getUserAccessListUri(): NetAccessAddress.getUserAccessNewDataListUri();
            http.get(url, params, new AjaxCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Only a footer load shows the spinner; a refresh uses the list header
                    // instead.
                    if(LOAD_MORE_DATA==flag) {

                        moreTextView.setVisibility(View.GONE);
                        loadProgressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(String jsonResult) {
                    executeLoadDataResult(jsonResult, flag);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Failure still resets the list and footer state, so the refresh header closes
                    // and the "more" text returns.
                    notifyListDataChange(flag);
                    LogUtil.e(UserAssessListActivity.this,"errorNo:"+errorNo+",strMsg:"+strMsg);
                    showMsg(strMsg);
                }
            });
        }
    }
    /**
     * Every finished request ends here. It closes the refresh header and, after a page load, swaps
     * the spinner back for the "more" text.
     */
    private void notifyListDataChange(int flag) {
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        if(LOAD_MORE_DATA==flag) {

            moreTextView.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.GONE);
        }
    }
    private void executeLoadDataResult(String jsonResult, int loadFlag ) {
        // A null result and an object of the wrong type both show the same error message; only a
        // UserAccessList is merged.
        Object objData= ServerJson.parseJson(this,jsonResult, UserAccessList.class);
        if(objData==null)
        {
            showMsg("服务端获取数据出错，请稍后最试");
        }
        if(objData!=null&&objData instanceof UserAccessList) {


            mDataList=(UserAccessList)objData;
            // Order matters: items are merged first, which may set isLoadDataEnd, and then
            // changeMorePage reads that flag.
            addDataToListView(mDataList.getAssess(),loadFlag);
            changeMorePage();

            setViewData();
        }else if(objData!=null) {
            showMsg("服务端获取数据出错，请稍后最试");
        }
        // Runs on every outcome, parse errors included, so loading indicators never stay up after
        // a response.
        notifyListDataChange(loadFlag);
    }

    private void setViewData() {
        if(mDataList!=null) {

            // Each total is shown in parentheses; for example, allnum 25 displays "(25)".
            mTextViAllNum.setText("("+String.valueOf(mDataList.getAllnum())+")");
            mTextViBad.setText("("+String.valueOf(mDataList.getDislikenum())+")");
            mTextViGoodNum.setText("("+String.valueOf(mDataList.getLikenum())+")");
        }
    }

    private void changeMorePage() {
        if(isLoadDataEnd) {

            // Once every page has loaded, the footer shows a fixed text and stops taking clicks.
            moreTextView.setText("全部加载");
            moreTextView.setClickable(false);
        }
    }

    private void addDataToListView(List<UserAccess> items,int loadFlag) {


        // A null item list replaces mData with an empty list, so rows already shown are cleared.
        // The first non-null result becomes mData itself. Later page results are appended at the
        // end, and refresh results are inserted at the front.
        if(items==null) {

            mData=new ArrayList<UserAccess>();
        }
        else if(mData==null)
        {
            mData=items;
        }
        else {
            if(LOAD_MORE_DATA==loadFlag) {

                mData.addAll(items);
            } else if(LOAD_NEW_DATA==loadFlag) {

                mData.addAll(0, items);
            }
        }
        // A page shorter than pageSize marks the end. For example, with a pageSize of 10, 10 items
        // move mCurPage from 0 to 1 and 7 items set isLoadDataEnd. Only a page result pages; a
        // refresh result is only put on top.
        if(LOAD_MORE_DATA==loadFlag&&(items==null||items.size()<GlobalParams.pageSize)) {

            isLoadDataEnd=true;
        }else if(LOAD_MORE_DATA==loadFlag) {
            mCurPage++;
        }
    }

    protected String getPageTitle()
    {
        return "用户评价";
    }


    protected Drawable getTitlebarRightImage()
    {

        return null;
    }


    public void onTitlebarRightListener(TitleBarView titleBar)
    {

    }

    /**
     * Reads mData directly and reports 0 rows while it is null.
     */
    private class listViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mData==null?0:mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index itself rather than the UserAccess.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled; a holder is made only when a row is first inflated, and it caches
            // the subviews.
            if (view == null) {
                view = View.inflate(UserAssessListActivity.this, R.layout.list_item_access, null);
                ViewHolder holder = new ViewHolder();
                holder.mRatingBarQuality=(RatingBar) view.findViewById(R.id.ratingBar_quality);
                holder.mRatingBarAttitude=(RatingBar) view.findViewById(R.id.ratingBar_altitude);
                holder.mRatingBarSpeed=(RatingBar) view.findViewById(R.id.ratingBar_speed);
                holder.mTxtVicomment=(TextView) view.findViewById(R.id.tv_assess_content);
                holder.mTxtViTime=(TextView) view.findViewById(R.id.tv_assess_time);
                holder.mTxtViUser=(TextView) view.findViewById(R.id.tv_user_name);
                holder.mImageViLove=(ImageView) view.findViewById(R.id.img_header);
                view.setTag(holder);
            }
            ViewHolder holder=(ViewHolder)view.getTag();
            UserAccess curItem=mData.get(i);
            if(curItem!=null) {
                holder.mTxtVicomment.setText(curItem.getComment());
                holder.mRatingBarQuality.setRating(curItem.getQuality());
                holder.mRatingBarAttitude.setRating(curItem.getAttitude());
                holder.mRatingBarSpeed.setRating(curItem.getSpeed());
                holder.mTxtViTime.setText(curItem.getAccessTime());
                holder.mTxtViUser.setText(curItem.getUsername());
                // Shows the heart icon for a good assessment and the dislike icon otherwise.
                if(countAccessLevel(curItem)) {
                    holder.mImageViLove.setImageResource(R.drawable.ic_love);
                }else  {
                    holder.mImageViLove.setImageResource(R.drawable.ic_dislike);
                }

            }

            return view;
        }
        class ViewHolder{
            RatingBar mRatingBarQuality,mRatingBarAttitude,mRatingBarSpeed;
            TextView mTxtVicomment,mTxtViTime,mTxtViUser;
            ImageView mImageViLove;
        }

        private  boolean countAccessLevel(UserAccess curItem) {

            // Averages the three ratings against ASSESS_GOOD_LEVEL; for example, ratings 4, 5 and
            // 3 sum to 12 and average 4, which counts as good if the level is at most 4.
            if(((curItem.getAttitude()+curItem.getQuality()+curItem.getSpeed())/3)>=AppConstant.ASSESS_GOOD_LEVEL) {

                return  true;
            }
            return false;
        }
    }
}
