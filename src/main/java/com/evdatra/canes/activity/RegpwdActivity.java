/*
 * Lets a signed-in user change their password: one button checks three password fields locally
 * and, if they pass, posts the request through BaseTask. The server reply comes back to ddi, which
 * shows its reason text and closes the screen only on success. The cached MobileUser from
 * LoginCacheUtil supplies the session id; without one the user is sent to LoginActivity instead.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RegpwdActivity extends BaseActivity {
	
	private Button regBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regpwd);
		regBtn  = (Button)findViewById(R.id.regpwd_btn);
		regBtn.setOnClickListener(regpwd_button);
		this.setTitle(getResources().getString(R.string.regpwd_title));
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each showing one toast: old
	 * password empty, then old password outside 6 to 16 characters, then the same two checks for
	 * the new and repeated passwords, then a mismatch between new and repeated. For example,
	 * "abc12" (5 characters) in the old field stops at the length check, and nothing is sent.
	 */
	View.OnClickListener regpwd_button = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			EditText oldpwd = (EditText)findViewById(R.id.regpwd_oldpwd);
			if("".equals(oldpwd.getText().toString())){
				Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_oldpwd), Toast.LENGTH_SHORT).show();
			}else{
				if(oldpwd.getText().toString().length()<6||oldpwd.getText().toString().length()>16){
					Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
				}else{

					EditText newpwd = (EditText)findViewById(R.id.regpwd_newpwd);
					if("".equals(newpwd.getText().toString())){
						Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_newpwd), Toast.LENGTH_SHORT).show();
					}else{

						if(newpwd.getText().toString().length()<6||newpwd.getText().toString().length()>16){
							Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
						}else{

							EditText againpwd = (EditText)findViewById(R.id.regpwd_againpwd);
							if("".equals(againpwd.getText().toString())){
								Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_againpwd), Toast.LENGTH_SHORT).show();
							}else{
								if(againpwd.getText().toString().length()<6||againpwd.getText().toString().length()>16){
									Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_oldpwdlen), Toast.LENGTH_SHORT).show();
								}else{
									if(!againpwd.getText().toString().equals(newpwd.getText().toString())){
										Toast.makeText(RegpwdActivity.this, RegpwdActivity.this.getResources().getString(R.string.reg_no_Inconsistent), Toast.LENGTH_SHORT).show();
									}else{
										// The request body starts from the shared parameter JSON
										// and gets the session id plus both passwords; the
										// repeated password is only compared, never sent.
										JSONObject json= ConnectionUtil.getInstance(RegpwdActivity.this).getGetConnectParamJson();
										LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
										MobileUser mobileUser= cacheUtil.getMobileUser();
										// With no cached user there is no ssid to send, so the
										// request is skipped and login is opened; this activity is
										// not finished and stays on the back stack.
										if(mobileUser==null){
											Intent intent = new Intent();
											intent.setClass(RegpwdActivity.this, LoginActivity.class);
											RegpwdActivity.this.startActivity(intent);
										}else{
											try{
												json.put("ssid", mobileUser.getSsid());
												json.put("oldpwd", oldpwd.getText().toString());
											    json.put("newpwd", newpwd.getText().toString());
											  } catch (JSONException e){
													e.printStackTrace();
											  }

											List<NameValuePair> postParam=ConnectionUtil.getInstance(RegpwdActivity.this).getPostConnectParam(json);
											// ddi below handles the reply; this screen sends only
											// one request type, so its ddi never looks at
											// backparams.
											BaseTask bt=new BaseTask(ddi, RegpwdActivity.this,getSupportFragmentManager(),"api_user_regpwd",null,postParam,"api_user_regpwd");
											bt.setDoCache(false);
											bt.setDoTips(true);
											bt.setProgress(true);
											BaseTask.taskExecute(bt);
										}

									}
									
									
									
								}
								
								
								
							}
						}
					
					}
				}
				
			}
			
		}
		
	};
	
	BaseTask.DisplayDataInterface ddi=new BaseTask.DisplayDataInterface(){
		@Override
		public void displayData(String json, boolean fromCache, String backparams)throws Exception {
			
			  // Only a status of exactly "200" counts as success: the reason toast is shown and
			  // the activity finishes. Any other or missing status shows the reason and leaves the
			  // fields for another try. A reply that is not JSON makes the JSONObject constructor
			  // throw out of displayData.
			  JSONObject data = new JSONObject(json);	   
		      String status = data.optString("status");
		      if("200".equals(status)){
		    	  Toast.makeText(RegpwdActivity.this, data.optString("reason"), Toast.LENGTH_SHORT).show();
		    	  RegpwdActivity.this.finish();
		      }else{
		    	  Toast.makeText(RegpwdActivity.this, data.optString("reason"), Toast.LENGTH_SHORT).show();
		      }
			
		}
	};
	

}
