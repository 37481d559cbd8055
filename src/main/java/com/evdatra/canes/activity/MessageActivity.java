/*
 * Shows the signed-in user's messages as a paged list with pull-to-refresh, and opens
 * MessageInfoActivity when a row is tapped. loadMessageList posts the user id and the current page
 * index from ConnectionUtil. The ddi callback parses the reply into messageList, which the inner
 * adapter draws. Pull-down refresh resets the page index to 1 and pull-up load increments it; a
 * page 1 reply replaces the list while later pages append. A no-data header is attached only while
 * the first page comes back empty, and isNotdataAdded tracks whether it is attached.
 */
package com.evdatra.canes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.customview.XListView;
import com.evdatra.canes.listener.XListListener;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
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

public class MessageActivity extends BaseActivity {
	XListView mMessageListView;
	ConnectionUtil mConnectionUtil;
	MessageListAdapter mAdapter;
	
	LinearLayout mNodataView;
	
	/**
	 * Backing list shared with mAdapter; each map holds the keys id, content, time and state, all
	 * as strings.
	 */
	List<Map<String, String>> messageList;
	
	/**
	 * True while mNodataView is attached as a list header, so the header is added or removed at
	 * most once per change of state.
	 */
	boolean isNotdataAdded = false;
	boolean isLoadMoreAdded = false;
	XListListener mListListener;
	@Override
	protected void onCreate(Bundle save) {
		isNotdataAdded = false;
		super.onCreate(save);
		setContentView(R.layout.activity_message_list);
		setTitle(getResources().getString(R.string.messages_list));	
		messageList = new ArrayList<Map<String,String>>();
		mConnectionUtil = ConnectionUtil.getInstance(this);
		mAdapter = new MessageListAdapter(this, 0, messageList);

		mMessageListView = (XListView)findViewById(R.id.message_list_container);
		mMessageListView.setAdapter(mAdapter);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent; it is attached as a header only when the first page of the
		// reply is empty.
		mNodataView = (LinearLayout) mInflater.inflate(R.layout.cv_no_data_tips, null);
		mListListener = new XListListener(this, refresh, loadMore);
		mMessageListView.setXListViewListener(mListListener);
		mMessageListView.setRecyclerListener(mAdapter);
		mMessageListView.setOnScrollListener(mAdapter);
		mMessageListView.setPullRefreshEnable(true);
		// Load-more stays off until a reply reports a further page.
		mMessageListView.setPullLoadEnable(false);
		mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	
				// Positions run one ahead of messageList, so position 1 selects entry 0; any
				// position that maps outside the list is ignored.
				int index = arg2 - 1;
				if(index >= 0 && index < messageList.size()){
					String id = messageList.get(index).get("id");
					// The entry is marked read locally so the row redraws in the read colour
					// before the detail screen opens, without waiting for a reload.
					messageList.get(index).put("state", "1");
					mAdapter.notifyDataSetChanged();
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					Intent intent = new Intent(MessageActivity.this,MessageInfoActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
				
			}
			
		});
		loadMessageList();
	}
	private void loadMessageList(){
		// Starts from the base request parameters and adds uid and pageNo; without a cached user
		// the login screen opens and no request is sent.
		JSONObject json = mConnectionUtil.getGetConnectParamJson();
		LoginCacheUtil loginCache = new LoginCacheUtil(this.getApplicationContext());
		MobileUser mobileUser = loginCache.getMobileUser();
		if(mobileUser==null){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
            startActivity(intent);
		}else{
			try {
				json.put("uid", mobileUser.getId());
				// pageNo is whatever page index refresh, load-more or onResume last set, so
				// callers must set it before calling.
				json.put("pageNo", mConnectionUtil.getPageIndex());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(json);
		// The same tag is passed as the request name and as backparams, and displayData checks
		// backparams before it applies the reply.
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
				"api_message_list", null,
				postParam, "api_message_list");
		bt.setDoTips(true);
		bt.setDoCache(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);}
	};
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
	
		

		@Override
		public void displayData(final String json, boolean isCache,
				final String backparams) throws Exception {
			// An empty reply only ends the refresh animation and stamps the time; the list is left
			// as it was.
			if (TextUtility.isEmpty(json)) {
				mMessageListView.stopRefresh();
				mMessageListView.setRefreshTime(new Date().toLocaleString());
			} else {
				JSONObject jsonObject = new JSONObject(json);
				if (backparams.equals("api_message_list")) {
					mMessageListView.stopRefresh();
					mMessageListView.setRefreshTime(new Date().toLocaleString());
					// The page count is read from "pages" and drives the hasNextPage check below.
					mConnectionUtil.setTotalPage( jsonObject.optInt("pages"));			
					JSONArray jsonArray = jsonObject.optJSONArray("lst");		
					if(jsonArray!=null&&jsonArray.length()>0){
					
						// Page 1 replaces the list and drops the no-data header; later pages
						// append after the existing rows.
						if(mConnectionUtil.getPageIndex()==1)
						{
							messageList.clear();		
							if (isNotdataAdded) {
								mMessageListView.removeHeaderView(mNodataView);
								isNotdataAdded = false;
							}
						}					
						for(int i=0;i<jsonArray.length();i++){
							JSONObject  obj = jsonArray.getJSONObject(i);
							Map<String,String> map = new HashMap<String,String>();
							map.put("id", obj.optString("id"));
							map.put("content", obj.optString("content"));
							map.put("time", obj.optString("ctime"));
							// optInt returns 0 for a missing state, so an entry without one
							// becomes "0" and is drawn as unread.
							map.put("state",String.valueOf(obj.optInt("state")));
							messageList.add(map);
						}				
					mAdapter.notifyDataSetChanged();
				}else {
					// An empty later page adds nothing; only an empty first page shows the no-data
					// header, and only once.
					if (mConnectionUtil.getPageIndex() == 1
							&& !isNotdataAdded) {
						int pageNo = jsonObject.optInt("pageNo");
						if (pageNo == 1) {
							messageList.clear();
						}
						mAdapter.notifyDataSetChanged();
						// The header is added as not selectable.
						mMessageListView.addHeaderView(mNodataView, null,
								false);
						mNodataView.setVisibility(View.VISIBLE);
						isNotdataAdded = true;
					}
				}
				// Load-more is switched on only while ConnectionUtil reports a page after the
				// current one.
				if (mConnectionUtil.hasNextPage())
					mMessageListView.setPullLoadEnable(true);
				else
					mMessageListView.setPullLoadEnable(false);}			
				} 

			}

	};	
	//下拉刷新事件
	XListListener.IRefresh refresh = new XListListener.IRefresh() {
		@Override
		public void onRefresh() {
			mConnectionUtil.setPageIndex(1);
			// Clearing before the reload removes the old rows at once; the page 1 reply then fills
			// the list again.
			messageList.clear();
			mAdapter.notifyDataSetChanged();
			loadMessageList();
		}
	};
	//上滑加载
	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

		@Override
		public void onLoadMore() {
			// The next reply is appended because its page index is above 1.
			mConnectionUtil.setPageIndex(mConnectionUtil.getPageIndex() + 1);
			loadMessageList();
		}
	};
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so opening the screen calls loadMessageList
		// twice. Returning from a message detail reloads from page 1, which replaces the list.
		mConnectionUtil.setPageIndex(1);
		loadMessageList();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	/**
	 * Keeps a row's two text views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView content;
		public TextView time;
	}
	class MessageListAdapter extends ArrayAdapter<Map<String, String>> implements
	AbsListView.RecyclerListener,XListView.OnXScrollListener {
		boolean idle = true;
		@Override
		public void onXScrolling(View view) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				idle = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				idle = false;
				break;
			default:
				break;
			}
		}
		@Override
		public void onMovedToScrapHeap(View arg0) {
			
		}
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			
		}
		public MessageListAdapter(Context context, int resource,
				List<Map<String, String>> objects) {
			super(context, resource, objects);
		}
		public boolean isEnabled(int positon) 
		{ return true; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> mMessage = getItem(position);
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view to reuse.
			if(null == convertView){			
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message_info,null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.message_content);
				holder.time = (TextView) convertView.findViewById(R.id.message_time);				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// State "0" draws the text black and any other non-empty state draws it in the hint
			// colour; a null or empty state leaves the colour untouched.
			if(mMessage.get("state")!=null&&!"".equals(mMessage.get("state"))){
				//0未读 1已读
				if("0".equals(mMessage.get("state"))){
					holder.content.setTextColor(getResources().getColor(R.color.black));
				}else{
					holder.content.setTextColor(getResources().getColor(R.color.hint_color));
				}
			}
			// Cleared first so that a recycled row shows no stale text when the content is null or
			// empty.
			holder.content.setText("");
			if(mMessage.get("content")!=null&&!"".equals(mMessage.get("content"))){
				String content;
				// Content longer than 35 characters is cut to its first 26 plus "...": a
				// 40-character message shows 29 characters, while a 35-character one is shown
				// whole.
				if(mMessage.get("content").length()>35){
					content = mMessage.get("content").substring(0,26);	
					content+="...";	
					holder.content.setText(content);
				}else{				
					holder.content.setText(mMessage.get("content"));
				}
			}		
			holder.time.setText((mMessage.get("time")));		
			return convertView;
		}
	}
}
