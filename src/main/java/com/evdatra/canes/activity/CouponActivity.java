/*
 * Shows the logged-in user's coupons in a list that cannot be clicked. onCreate builds an empty
 * list, an adapter over that same list and a no-data header, then calls loadCouponList. That
 * method either sends the user to the login screen or posts a request through BaseTask. The reply
 * comes back in ddi.displayData, which refills couponList in place and then either refreshes the
 * adapter or shows the no-data header.
 */
package com.evdatra.canes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.Coupon;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {

	/**
	 * The same list object is handed to mAdapter, so clearing or adding here changes the adapter's
	 * data; notifyDataSetChanged is still needed to redraw.
	 */
	List<Coupon> couponList;
	CouponListAdapter mAdapter;
	ConnectionUtil mConnectionUtil;
	ListView mMessageListView;
	LinearLayout mNodataView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		setTitle(getResources().getString(R.string.coupon_title));
		
		couponList = new ArrayList<Coupon>();
		mConnectionUtil = ConnectionUtil.getInstance(this);
		// Set before loadCouponList reads the request parameters from this connection helper.
		mConnectionUtil.setPageSize(10000);
		mAdapter = new CouponListAdapter(this,0,couponList);
		mMessageListView = ((ListView)findViewById(R.id.message_list_container));
		mMessageListView.setAdapter(mAdapter);
		// Inflated without a parent and kept ready; it is attached as a list header only when the
		// first page comes back empty.
		mNodataView = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cv_no_data_tips, null);
		loadCouponList();
	}
	private void loadCouponList(){
		JSONObject json = mConnectionUtil.getGetConnectParamJson();
		LoginCacheUtil cacheUtil = new LoginCacheUtil(this.getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();
		// With no cached user, the login screen opens and no request is sent; this screen stays
		// open with an empty list.
		if(mobileUser==null){
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else{
			try {
				json.put("userId", mobileUser.getId());
				json.put("pageNo", mConnectionUtil.getPageIndex());
			} catch (JSONException e) {
				// A failed put is only logged; the request is still sent without that field.
				e.printStackTrace();
			}
			List<NameValuePair> postParam = ConnectionUtil.
					getInstance(this).getPostConnectParam(json);
			// The last argument is the name displayData later compares backparams with.
			BaseTask bt = new BaseTask(ddi, 
					this,
					this.getSupportFragmentManager(), 
					"api_getCouponList",
					null, 
					postParam, 
					"api_getCouponList");
			bt.setDoTips(true);
			bt.setDoCache(false);
			bt.setProgress(false);
			BaseTask.taskExecute(bt);	
		}
	}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String data, boolean fromCache, String backparams)
				throws Exception {
			// An empty reply is ignored and the list keeps its current contents.
			if(!TextUtility.isEmpty(data)){
				JSONObject jsonObject = new JSONObject(data);
				// A missing status reads as 0, so such replies go to the toast branch, which shows
				// the msg field, or an empty string if msg is absent.
				if(jsonObject.optInt("status")==200){
					JSONObject resultJO = jsonObject.optJSONObject("data");
					if(backparams.equals("api_getCouponList") &&resultJO!=null){
						JSONArray templist = resultJO.optJSONArray("list");
	    				// Cleared before refilling so a repeated load does not duplicate coupons.
	    				couponList.clear();
	    				if(templist!=null && templist.length()>0){
	    					for (int i = 0; i < templist.length(); i++) {
								//json转换成模型类
	    						Coupon coupon = Coupon.getInstanceFromJSON(templist.getJSONObject(i).toString());
								//把模型类放入列表
								if(coupon!=null){
		    						// Entries that Coupon.getInstanceFromJSON cannot turn into a
		    						// model come back null and are skipped.
		    						couponList.add(coupon);
		    					}
							}
	    					mAdapter.notifyDataSetChanged();
	    				}else{
	    					// The no-data header is shown only when the empty result is for page
	    					// 1.
	    					if(mConnectionUtil.getPageIndex()==1){
	    						// The false flag makes the header row unselectable.
	    						mMessageListView.addHeaderView(mNodataView, null, false);
		    					mNodataView.setVisibility(View.VISIBLE);
	    					}
	    				}
					}
				}else{
					Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
				}
			}
		}
		
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Row views come from getView, so the resource id 0 given to the super constructor is never
	 * inflated.
	 */
	class CouponListAdapter extends ArrayAdapter<Coupon> {

		@Override
		public boolean isEnabled(int positon){    
			// Returning false for every position makes no row clickable or selectable.
			return false;
		}
		
		public CouponListAdapter(Context context, int resource,
				List<Coupon> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Coupon ch = getItem(position);
			
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_coupon_info, null);
				holder = new ViewHolder();
				holder.money = ((TextView)convertView.findViewById(R.id.money_textview));
				holder.date = ((TextView)convertView.findViewById(R.id.date_textview));
				holder.condition = ((TextView)convertView.findViewById(R.id.condition_textview));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The discount is joined after a currency sign, so a discount of 50 shows as ￥50.
			holder.money.setText("￥"+ch.getDiscount());
			holder.date.setText("有效期至："+ch.getInvalidDateString());
			holder.condition.setText(ch.getServerScopeString());
			
			return convertView;
		}

	}
	/**
	 * Caches the three text views of one row so rebinding a recycled row skips the lookups.
	 */
	static class ViewHolder {
		TextView money;
		TextView date;
		TextView condition;
	}
}
