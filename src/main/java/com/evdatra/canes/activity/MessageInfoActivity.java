/*
 * Loads one message by the id passed in the starting intent and shows its content and time.
 * onCreate posts the user id and the message id. The ddi callback then fills the two text views
 * from the reply or shows the server's reason as a toast.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends BaseActivity{
	
	private TextView content;
	private TextView time;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_message_info);
		setTitle(getResources().getString(R.string.messages_info));
		content = (TextView) findViewById(R.id.message_info_content);
		time = (TextView) findViewById(R.id.message_info_time);	
		JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		LoginCacheUtil loginCache = new LoginCacheUtil(this.getApplicationContext());
		MobileUser mobileUser = loginCache.getMobileUser();
		if (mobileUser == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// The id extra is put there by the message list when a row is tapped.
			Bundle bundle = getIntent().getExtras();
			try {
				json.put("uid", mobileUser.getId());
				json.put("id", bundle.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> postParam = ConnectionUtil.getInstance(this)
					.getPostConnectParam(json);
			BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
					"api_message_info", null, postParam,
					"api_message_info");
			bt.setDoTips(true);
			// Unlike the list request, this request has caching turned on.
			bt.setDoCache(true);
			bt.setProgress(false);
			BaseTask.taskExecute(bt);
		}
	}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(final String json, boolean isCache,
				final String backparams) throws Exception {

			JSONObject jsonObject = new JSONObject(json);
			System.out.println(jsonObject.toString());
			// Only status 200 fills the views; any other status, including a missing one read as
			// 0, shows the reply's "reason" text.
			if (jsonObject.optInt("status") == 200) {
				JSONObject object = jsonObject.optJSONObject("obj");		
				content.setText(object.optString("content"));
				time.setText(object.optString("ctime"));
			} else {
				Toast.makeText(MessageInfoActivity.this, jsonObject.optString("reason"), Toast.LENGTH_SHORT).show();
			}

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	}
}
