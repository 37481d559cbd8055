/*
 * Takes free-text feedback from the user and posts it to the server. A click on the submit button
 * checks the text, sends the user to the login screen when no user is cached, and otherwise runs a
 * BaseTask tagged "api_sugestion_add" with the user id and text. The ddi callback reads the reply:
 * a "200" status closes the screen, and any other status shows the server's message.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SugestionActivity extends BaseActivity {

	
	private Button submitBtn;
	
	View.OnClickListener submit_button=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			TextView sugestion=(TextView)findViewById(R.id.sugestion_text);
			// Only an exactly empty string is rejected, so text made only of spaces is still sent.
			if("".equals(sugestion.getText().toString())){
				Toast.makeText(SugestionActivity.this,getResources().getString(R.string.reg_no_sugestion), Toast.LENGTH_SHORT).show();
			}else{
				LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
				MobileUser mobileUser = cacheUtil.getMobileUser();
				// With no cached user the text is not sent, and the user has to tap submit again
				// after logging in.
				if (mobileUser == null) {
					Intent intent = new Intent();
					intent.setClass(SugestionActivity.this,LoginActivity.class);
					startActivity(intent);
				} else {
					// The JSON from getGetConnectParamJson gets userid and content added, and is
					// then turned into the post parameter list the task sends.
					JSONObject json=ConnectionUtil.getInstance(SugestionActivity.this).getGetConnectParamJson();
					try {
						json.put("userid", mobileUser.getId());
						json.put("content", sugestion.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					List<NameValuePair> postParam=ConnectionUtil.getInstance(SugestionActivity.this).getPostConnectParam(json);
					// ddi is declared further down, but this listener reads it only when a click
					// happens, after all field initializers have run, so the callback is already
					// set.
					BaseTask bt=new BaseTask(ddi, SugestionActivity.this, getSupportFragmentManager(), "api_sugestion_add", null, postParam, "api_sugestion_add");
					bt.setDoCache(false);
					bt.setDoTips(true);
					bt.setProgress(true);
					BaseTask.taskExecute(bt);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sugestion);
		
		submitBtn=(Button)findViewById(R.id.sugestion_btn);
		submitBtn.setOnClickListener(submit_button);
		
		setTitle(getResources().getString(R.string.sugestion_title));
	}
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams) throws Exception {

			JSONObject data = new JSONObject(json);
			String status = data.optString("status");

			// optString also turns a numeric 200 into "200", so the check works whether the server
			// sends the status as a string or a number.
			if("200".equals(status)){
				Toast.makeText(SugestionActivity.this, "意见反馈成功", Toast.LENGTH_SHORT).show();
				SugestionActivity.this.finish();
			}
			else{
				Toast.makeText(SugestionActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
