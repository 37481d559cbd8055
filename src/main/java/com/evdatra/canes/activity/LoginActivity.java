/*
 * Runs the login screen: both input fields must be non-empty, then the phone number, password,
 * device token and fixed fields go into the JSON from ConnectionUtil, become POST parameters and
 * are sent by a BaseTask under "interface_user_login". The reply reaches the shared ddi callback.
 * On status "200" it caches favorite worker ids, the token, the user and the password through
 * LoginCacheUtil and closes the screen; on any other status it shows the server's "reason". The
 * register button opens RegisterActivity and finishes this one.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private Button loginBtn;
	private Button registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(register_button);

		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(login_button);

		setTitle(getResources().getString(R.string.login));
	}

	// 注册
	View.OnClickListener register_button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);

			LoginActivity.this.finish();
		}
	};

	// 登录
	View.OnClickListener login_button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 1.判断手机号和密码是否为空
			TextView telphone = (TextView) findViewById(R.id.login_telPhone);
			// Only an exactly empty string is rejected, so a phone number made of spaces still
			// goes to the request.
			if ("".equals(telphone.getText().toString())) {
				Toast.makeText(
						LoginActivity.this,
						LoginActivity.this.getResources().getString(
								R.string.login_no_telphone), Toast.LENGTH_SHORT)
						.show();
			} else {
				TextView password = (TextView) findViewById(R.id.login_password);
				if ("".equals(password.getText().toString())) {
					Toast.makeText(
							LoginActivity.this,
							LoginActivity.this.getResources().getString(
									R.string.login_no_password),
							Toast.LENGTH_SHORT).show();
				} else {

					// post获取数据
					JSONObject json = ConnectionUtil
							.getInstance(LoginActivity.this)
							.getGetConnectParamJson();
					// 包装json
					try {
						// A JSONException here is only printed, so the request is still sent with
						// whatever fields were put before the failure.
						json.put("loginName", telphone.getText().toString());
						json.put("password", password.getText().toString());
						json.put("workerType", "-1");
						json.put("devicetoken",
								LoginCacheUtil
										.getDevicetoken(LoginActivity.this));
						json.put("lastLoginDevice", "android");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<NameValuePair> postParam = ConnectionUtil.getInstance(
							LoginActivity.this).getPostConnectParam(json);
					// ddi receives the response, so the login result is handled by displayData
					// below.
					BaseTask bt = new BaseTask(ddi, LoginActivity.this,
							getSupportFragmentManager(),
							"interface_user_login", null, postParam,
							"interface_user_login");
					bt.setDoCache(false);
					bt.setDoTips(true);
					bt.setProgress(true);
					BaseTask.taskExecute(bt);

				}
			}
		}
	};

	// 收到网络请求响应的回调函数
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String data, boolean cached, String backparams)
				throws Exception {
			JSONObject aJson = new JSONObject(data);
			// optString yields an empty string when "status" is absent, so a reply without it
			// takes the else branch and shows the reason.
			String status = aJson.optString("status");
			if ("200".equals(status)) {
				// 反序列化user
				JSONObject u = aJson.getJSONObject("user");
				// 序列化myworkers
				JSONObject favoriter = aJson.optJSONObject("favorite_worker");
				if (favoriter != null) {
					JSONArray jArray = favoriter.optJSONArray("lst");
					if (jArray != null && jArray.length() > 0) {
						String str = "";
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject ser = jArray.getJSONObject(i);
							// Each id is followed by a dash, so ids 12 and 7 produce "12-7-",
							// trailing dash included.
							str += ser.getString("mwid") + "-";
						}
						LoginCacheUtil mlcu = new LoginCacheUtil(
								LoginActivity.this);
						mlcu.saveFavouriteWorker(LoginActivity.this
								.getApplicationContext(), str);
						Log.v("LoginActivity", str);
					}

				}

				// 反序列化user
				try {
					MobileUser user = MobileUser.getInstanceFromJSON(u
							.toString());

					// The password is read from the field when the reply arrives, so text edited
					// while the request was running is what gets saved.
					TextView password = (TextView) findViewById(R.id.login_password);

					String pwdString = password.getText().toString();

					LoginCacheUtil mlcu = new LoginCacheUtil(LoginActivity.this);
					// 保存login信息
					mlcu.saveLoginInfo(aJson.optString("token"), user,
							pwdString, pwdString.length());

					// The screen closes only after saveLoginInfo returns; a failure in parsing or
					// saving shows login_error and keeps the screen open.
					LoginActivity.this.finish();

				} catch (Exception e) {
					Toast.makeText(
							LoginActivity.this,
							LoginActivity.this.getResources().getString(
									R.string.login_error), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			} else {
				// If the reply has no "reason", the toast is empty.
				Toast.makeText(LoginActivity.this,
						aJson.optString("reason"), Toast.LENGTH_SHORT).show();
			}

		}

	};

	private void loadMyWorkerList() {
		JSONObject json = ConnectionUtil.getInstance(LoginActivity.this)
				.getGetConnectParamJson();
		LoginCacheUtil logincachemu = new LoginCacheUtil(
				getApplicationContext());

		MobileUser mobileuser = logincachemu.getMobileUser();
		// Without a cached user nothing is sent.
		if (mobileuser != null) {
			try {
				json.put("uid", mobileuser.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<NameValuePair> postParam = ConnectionUtil.getInstance(
					LoginActivity.this).getPostConnectParam(json);

			// The same ddi callback handles this reply, so it is parsed by the login response
			// logic in displayData.
			BaseTask bt = new BaseTask(ddi, LoginActivity.this,
					getSupportFragmentManager(),
					"api_collection_list", null, postParam,
					"api_collection_list");
			bt.setDoTips(false);
			bt.setDoCache(false);
			bt.setProgress(false);
			BaseTask.taskExecute(bt);

		}
	}

}
