/*
 * Shows the workers returned by the "api_collection_list" request in a swipeable list that is
 * loaded one page at a time. onCreate wires the list view, adapter and pull listeners, then loads
 * the first page. Pull-to-refresh resets the page index to 1 and load-more increments it, and both
 * then call loadMyWorkerList, which posts the cached user's id. The reply comes back to ddi, which
 * fills the shared mWorkerList, shows or hides a no-data header and enables load-more only while
 * ConnectionUtil reports a next page. Tapping a row opens MasterDetailsActivity for that worker.
 */
package com.evdatra.canes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.evdatra.canes.R;
import com.evdatra.canes.adapter.MyWorkerListAdapter;
import com.evdatra.canes.customview.SwipeXListView;
import com.evdatra.canes.listener.SwipeXListListener;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkerActivity extends BaseActivity{
   
    SwipeXListView mWorkerListView ;   
    List<MobileUser> mWorkerList ;
    MyWorkerListAdapter mAdapter ;
    ConnectionUtil mConnectionUtil;
    SwipeXListListener mListListener;
    LinearLayout mNodataView;

    /**
     * Records whether mNodataView is currently attached as a header, so it is added at most once
     * and removed only when present.
     */
    boolean isNotdataAdded = false; 
    boolean isLoadMoreAdded = false;
    
    SwipeXListListener.IRefresh refresh = new SwipeXListListener.IRefresh() {
        
        @Override
        public void onRefresh() {
            // Empties the list before the page-1 request so stale rows are not shown while the
            // reply is pending.
            mWorkerList.clear();
            mAdapter.notifyDataSetChanged();
            mConnectionUtil.setPageIndex(1);
            loadMyWorkerList();
        }
    };
    
    SwipeXListListener.ILoadMore loadMore = new SwipeXListListener.ILoadMore() {
        
        @Override
        public void onLoadMore() {
            // The page index is advanced before the request, so the reply handler sees the page it
            // asked for; e.g. from page 2 the request and the handler both use 3.
            mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
            loadMyWorkerList() ;
        }
    };
    
    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
        @Override
        public void displayData(String data, boolean isCache, String backparams) throws Exception {
            JSONObject jsonObject = new JSONObject(data);
            // Matches the tag passed to BaseTask in loadMyWorkerList; replies carrying any other
            // tag are ignored.
            if (backparams.equals("api_collection_list")){
                mWorkerListView.stopRefresh();
                mWorkerListView.setRefreshTime(new Date().toLocaleString()); 
                // A reply whose pageNo equals the current page index ends here, after the refresh
                // indicator is stopped, without touching the list.
                if (jsonObject.optInt("pageNo") == mConnectionUtil.getPageIndex()) {
                    return;
                } else {
                    JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("lst");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // A page-1 reply replaces the list rather than appending to it, and
                        // removes the no-data header if one is showing.
                        if (mConnectionUtil.getPageIndex() == 1) {
                            mWorkerList.clear();
                            if (isNotdataAdded) {
                                mWorkerListView.removeHeaderView(mNodataView);
                                isNotdataAdded = false;
                            }
                            
                        }
                        for (int i = 0; i < jsonArray.length(); i++){
                            MobileUser user = MobileUser.getInstanceFromJSON(jsonArray.get(i).toString());
                            JSONObject workerObject = jsonArray.getJSONObject(i);
                            user.setLevelName(workerObject.optString("levelname"));
                            user.setLevelId(workerObject.optString("levelid"));
                            // optDouble gives NaN when "price" is missing, and NaN > 0 is false,
                            // so a missing, zero or negative price is stored as 0.0.
                            user.setPrice(workerObject.optDouble("price")>0 ? workerObject.optDouble("price"):0.0);
                            mWorkerList.add(user); 
                            System.out.println(mWorkerList.toString());
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page after the first leaves the list as it is; only an empty
                        // first page shows the no-data header.
                        if (mConnectionUtil.getPageIndex() == 1) {
                            if (isNotdataAdded == false) {
                                mWorkerListView.addHeaderView(mNodataView);
                                mNodataView.setVisibility(View.VISIBLE);
                                isNotdataAdded = true;
                            }
                        }
                    }
                    // The total page count from "pages" decides whether pulling up may request
                    // more; load-more stays disabled on the last page.
                    mConnectionUtil.setTotalPage(jsonObject.optInt("pages"));
                    if (mConnectionUtil.hasNextPage()) {
                        mWorkerListView.setPullLoadEnable(true);
                    } else {
                        mWorkerListView.setPullLoadEnable(false);
                    }
                }
            }
           
        }
    };
    
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener{
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            
            // Shifts the list view's row position down by one to index into mWorkerList, so row 1
            // maps to element 0.
            int index = position - 1;
            long mwid = 0;
            long levelid = 0;
            try {
                mwid = mWorkerList.get(index).getMwid();
                // The level id string is parsed as an integer; if parsing or the lookup fails, the
                // exception is printed and the id stays 0.
                levelid = Integer.valueOf(mWorkerList.get(index).getLevelId());
            } catch (Exception e){
                e.printStackTrace();
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("mwid", String.valueOf(mwid));
            bundle.putString("levelid", String.valueOf(levelid));  
            MobileUser user = mWorkerList.get(index);
            bundle.putSerializable("worker", user);
            
            Intent intent = new Intent(MyWorkerActivity.this, MasterDetailsActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions arrive sorted high to low, so removing the higher index first keeps the
            // lower ones valid; e.g. [5, 2] removes 5, then 2.
            for (int position : reverseSortedPositions) {
                mWorkerList.remove(position);
            }
            mAdapter.notifyDataSetChanged();
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myworker_list);
        setTitle(getResources().getString(R.string.collection_worker));
        mWorkerList = new ArrayList<MobileUser>();
        mConnectionUtil = ConnectionUtil.getInstance(this);
        mWorkerListView = (SwipeXListView)findViewById(R.id.worker_list_container);
        mAdapter = new MyWorkerListAdapter(
                this, 0,mWorkerList,mWorkerListView );
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        
        // The left-swipe offset is the screen width minus the cancel-button dimension; e.g. a 1080
        // px screen with a 200 px dimension gives 880.
        mWorkerListView.setOffsetLeft(width - getResources().getDimension(R.dimen.cancel_connection_width));
        mWorkerListView.setAdapter(mAdapter);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mNodataView= (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips, null);  
        mListListener = new SwipeXListListener(this, refresh, loadMore);
        mWorkerListView.setXListViewListener(mListListener);
        mWorkerListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        // The adapter serves as both the recycler and the scroll listener, so it sees recycled
        // views and scroll state.
        mWorkerListView.setRecyclerListener(mAdapter); 
        mWorkerListView.setOnScrollListener(mAdapter);
        mWorkerListView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a reply reports a next page.
        mWorkerListView.setPullLoadEnable(false);
 
        loadMyWorkerList(); 
    }

    private void loadMyWorkerList(){
        // Starts from the paging parameters held by ConnectionUtil, so the current page index set
        // by refresh or load-more goes into the request.
        JSONObject json = mConnectionUtil.getPageNoGetConnectParamJson();
        LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
        MobileUser mobileUser = cacheUtil.getMobileUser();
        // Without a cached user no request is sent; the login screen is opened instead.
        if (mobileUser == null){  
            System.out.println("登陆");
            Log.v("info", "登陆");
            Intent intent=new Intent();
            intent.setClass(MyWorkerActivity.this, LoginActivity.class);
            startActivity(intent);  
        }else{
            try {
                json.put("uid", mobileUser.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(json) ;
            BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "api_collection_list", null, postParam, "api_collection_list");
            bt.setDoTips(true);
            // Only the first page shows its cached reply: the handler appends any later page.
            bt.setDoCache(mConnectionUtil.getPageIndex() == 1);
            // Progress display is turned off for this request, since the list's own refresh header
            // gives feedback.
            bt.setProgress(false);
            BaseTask.taskExecute(bt);
        }        
    }
}
