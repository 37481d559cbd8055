/*
 * Lists the signed-in user's orders of the type given by the "orderType" extra, page by page, and
 * opens OrderDetailsActivity for a tapped order. onCreate picks the title from that type, shows a
 * publish button to managers and sets up the list. loadDataList posts the user id, page index and
 * order type, and ddi maps each returned order into datalist for MyOrderListAdapter. Refresh
 * resets the page index to 1 and load-more increments it before reloading. An empty first page
 * shows a no-data header once, and isNotdataAdded tracks whether it is attached.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evdatra.canes.R;
import com.evdatra.canes.adapter.MyOrderListAdapter;
import com.evdatra.canes.customview.XListView;
import com.evdatra.canes.listener.XListListener;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.DateUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity{
	private MobileUser mobileUser;
    /**
     * Backing list for adapter; each map uses the adapter's keys, such as order_no and
     * order_state, rather than the server's field names.
     */
    private List<Map<String, String>> datalist  = new ArrayList<Map<String,String>>();
    private Bundle extras  =null;
    private MyOrderListAdapter adapter;
    private XListView myOrderList;
    private ConnectionUtil mConnectionUtil;
    private LinearLayout mNodataView;
    boolean isNotdataAdded = false;
    boolean isLoadMoreAdded = false;
    private XListListener mListListener;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_my_order);
		// extras must be present, because the order type is read here and again on every request.
		extras = getIntent().getExtras();
		// "-1", "1" and "2" each select a different title; any other value leaves the title as the
		// layout or base class set it.
		if("-1".equals(extras.get("orderType")))
		{setTitle(getResources().getString(R.string.all_order_list));}
		if("1".equals(extras.get("orderType")))
		{setTitle(getResources().getString(R.string.non_order_list));}
		if("2".equals(extras.get("orderType")))
		{setTitle(getResources().getString(R.string.history_order_list));}
		//验证是否登陆用户 如果登陆用户为雇主，获取是个按钮
		LoginCacheUtil loginCache = new LoginCacheUtil(this.getApplicationContext());
	    mobileUser = loginCache.getMobileUser();
		// Only a MANAGER worker sees the publish button, which opens SubmitOrderActivity with type
		// 2.
		if(mobileUser!=null&&mobileUser.getWorkerType()==WorkerType.MANAGER)		
		{		
			View btn = findViewById(R.id.btn_publish_mission);
			btn.setVisibility(View.VISIBLE);				
			//创建任务
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,SubmitOrderActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			});
		}
		mConnectionUtil = ConnectionUtil.getInstance(this);
		adapter = new MyOrderListAdapter(this, 0, datalist);
		myOrderList = (XListView)findViewById(R.id.my_order_list);
		myOrderList.setAdapter(adapter);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mNodataView = (LinearLayout) mInflater.inflate(R.layout.cv_no_order_tips, null);
		mListListener = new XListListener(this, refresh, loadMore);
		myOrderList.setXListViewListener(mListListener);
		myOrderList.setRecyclerListener(adapter);
		myOrderList.setOnScrollListener(adapter);
		myOrderList.setPullRefreshEnable(true);
		myOrderList.setPullLoadEnable(false);
		myOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	
				// Positions run one ahead of datalist, so position 1 opens the first order.
				int index = arg2 - 1;
				String id = datalist.get(index).get("id");
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				Intent intent = new Intent(MyOrderActivity.this,OrderDetailsActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);				
			}
		});
		loadDataList();
	}
	//加载数据表
	private void loadDataList()
	{   
		// Without a cached user the login screen opens and this screen closes.
		if(mobileUser==null){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// The refresh animation is ended and stamped before the request is sent, not when the
		// reply arrives.
		myOrderList.stopRefresh();
		myOrderList.setRefreshTime(DateUtil.getDate(new Date(), "yyyy年MM月dd日 HH:mm:ss"));
		JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			// All parameters are sent as strings.
			json.put("userId",mobileUser.getId()+"");
			json.put("pageNo",mConnectionUtil.getPageIndex()+"");
			// orderType is forwarded exactly as the intent carried it, so the value that chose the
			// title also selects the orders.
			json.put("orderType",extras.get("orderType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),"api_order_userlist", null,postParam, "api_order_userlist");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache,String backparams) throws Exception {
			if (TextUtility.isEmpty(json)) {
				myOrderList.stopRefresh();
				myOrderList.setRefreshTime(new Date().toLocaleString());
			} else {
				JSONObject data = new JSONObject(json);	
				// The reply is applied only when its pageIndex differs from the current page
				// index; a reply without that field reads as 0, which differs from every page
				// index of 1 or more.
				if(data.optInt("pageIndex")!=mConnectionUtil.getPageIndex())
				{
					// getJSONArray throws when "list" is absent, and displayData passes that
					// exception on to its caller instead of handling it.
					JSONArray list = data.getJSONArray("list");
					if(list!=null&&list.length()>0){
						// Page 1 replaces the rows and removes the no-data header; later pages
						// append.
						if(mConnectionUtil.getPageIndex()==1){
							datalist.clear();							
							if (isNotdataAdded) {
								myOrderList.removeHeaderView(mNodataView);
								isNotdataAdded = false;
							}						
						}
						for(int i=0;i<list.length();i++){		
							JSONObject obj = list.getJSONObject(i);
							Map<String,String> orderInfo = new HashMap<String,String>();
							// Server fields are renamed to the keys the adapter reads; for example
							// orderNo becomes order_no and statusName becomes order_state.
							orderInfo.put("id",obj.optString("id"));
							orderInfo.put("order_no", obj.optString("orderNo"));
							orderInfo.put("order_time",obj.optString("showorderTime"));
							orderInfo.put("order_username",obj.optString("workerName"));
							orderInfo.put("order_skill",obj.optString("skillName"));
							orderInfo.put("order_level",obj.optString("levelName"));
							orderInfo.put("order_state",obj.optString("statusName"));
							datalist.add(orderInfo);
						}
					} else {
						// An empty later page leaves the existing rows as they are; an empty first
						// page adds the header once.
						if (mConnectionUtil.getPageIndex() == 1
								&& !isNotdataAdded) {
							//第一页数据为空，添加暂无数据			
							myOrderList.addHeaderView(mNodataView, null,
									false);
							mNodataView.setVisibility(View.VISIBLE);
							isNotdataAdded = true;
						}
					}

					// 计算 page参数						
					mConnectionUtil.setTotalPage( data.optInt("totalPages"));
					// 判断是否有下一页，如果有，开启 无限滚动
					if (mConnectionUtil.hasNextPage())
						myOrderList.setPullLoadEnable(true);
					else
						myOrderList.setPullLoadEnable(false);
					// Redraws once after all rows are added, in both the filled case and the empty
					// case.
					adapter.notifyDataSetChanged();}
				}				
		} 
	};
	//下拉刷新事件
	XListListener.IRefresh refresh = new XListListener.IRefresh() {
		@Override
		public void onRefresh() {
			// Unlike the message list, refresh does not clear datalist first; the old rows stay
			// until a non-empty page 1 reply replaces them.
			mConnectionUtil.setPageIndex(1);
			loadDataList();
		}
	};
	//上滑加载
	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {
		@Override
		public void onLoadMore() {
			// Each pull-up requests the following page, whose rows are appended.
			mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
			loadDataList();
		}
	};
}
