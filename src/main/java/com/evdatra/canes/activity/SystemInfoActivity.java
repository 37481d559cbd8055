/*
 * Shows the installed version name and asks the server for the latest version. onCreate fills the
 * version label, creates an UpdateUtil, and then calls getVersionInfo. getVersionInfo posts the os
 * and app parameters to "api_get_version" with updateUtil.ddiUpdate as the callback, so UpdateUtil
 * handles the reply, not this activity.
 */
package com.evdatra.canes.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.AppUtil;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.UpdateUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoActivity extends BaseActivity {
	
	TextView systemVersionTextView;
	UpdateUtil updateUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_info);
		setTitle(getResources().getString(R.string.about));
		systemVersionTextView = (TextView)findViewById(R.id.version_textview);
		systemVersionTextView.setText(AppUtil.getVersionName(getApplicationContext()));
		
		// This has to be created before getVersionInfo runs, because the task takes
		// updateUtil.ddiUpdate as its callback.
		updateUtil = new UpdateUtil(getApplicationContext(), getSupportFragmentManager());
		
		getVersionInfo();
	}
	
	private void getVersionInfo() {
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			getConnectParamJson.put("os", 2);
			getConnectParamJson.put("app", Constants.CLIENT_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(updateUtil.ddiUpdate, this, getSupportFragmentManager(),
				"api_get_version", null, postParam, "api_get_version");
		bt.setDoCache(false);
		// With tips and progress both off, the version check runs without any visible feedback.
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}
}
