/*
 * Registration screen that collects a phone number, SMS code, username, password, confirmation and
 * optional invitation code, then runs a chain of network requests: invitation check if a code was
 * given, SMS code check, account creation and finally an automatic login. Every request goes
 * through BaseTask and replies to the shared callback ddi, which picks its branch from the
 * backparams tag passed when the task was built; only the login reply goes to loginddi. The
 * password is stored in pwd by register() and read back by loginddi, so register() must run before
 * the login request is built. A 60-second MyCount keeps the get-code button disabled after a code
 * is sent.
 */
package com.evdatra.canes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
	private String phone = "";
	/**
	 * Set in register() and later used by loginddi as the login password and for the cached
	 * password length.
	 */
	private String pwd = "";
	/**
	 * phoneNumEditText and telphone are both bound to the same view id reg_telPhone, so they
	 * always read the same text.
	 */
	EditText phoneNumEditText,regVerifyCode,username,password,regInvitationCode,telphone;
	private Button get_verify_code_button;
	/** The running countdown, cancelled when the screen is destroyed. */
	private MyCount count;
	/**
	 * Binds the form fields and wires up the get-code button, the register button, the agreement
	 * dialog and the confirmation watcher.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register);
		
		phoneNumEditText = (EditText)findViewById(R.id.reg_telPhone);
		regVerifyCode = (EditText)findViewById(R.id.reg_verfy_code);
		username = (EditText)findViewById(R.id.reg_userName);
		password = (EditText)findViewById(R.id.reg_password);
		regInvitationCode = (EditText)findViewById(R.id.reg_invitation_code);
		telphone = (EditText) findViewById(R.id.reg_telPhone);
		
		Button btn = (Button)findViewById(R.id.register_btn);
		btn.setOnClickListener(register_button);
		
		// The watcher only reacts to edits of the confirmation field, so changing the password
		// afterwards does not refresh the match indicator.
		EditText con_pwd = (EditText)findViewById(R.id.reg_confirm_password);
		con_pwd.addTextChangedListener(textwatcher);
		Button protocol = (Button)findViewById(R.id.register_protocol);
		
		get_verify_code_button = (Button) findViewById(R.id.get_verify_code_button);
		// The button is disabled before the request so repeated taps cannot send several codes; it
		// is enabled again by ddi when sending fails, or by MyCount.onFinish after the countdown.
		get_verify_code_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local phone shadows the field of the same name; only the text typed at tap
				// time is sent.
				String phone = phoneNumEditText.getText().toString();
				if(TextUtils.isEmpty(phone)||!TextUtility.isMobilePhone(phone)){
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}else{
					get_verify_code_button.setClickable(false);
					get_verify_code_button.setEnabled(false);
					getValidateCode(phone);
				}
			}
		});
		// The dialog is not cancellable, so it can only be closed with its positive button.
		protocol.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle("提示");
				builder.setMessage("这是一个显示用户协议对话框！");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setCancelable(false);
				//确定事件监听  
				builder.setPositiveButton("知道了！", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		setTitle(getResources().getString(R.string.register));
	}
	/**
	 * Cancelling stops the timer from changing the button's text and state after the screen is
	 * gone; count stays null until a code has been sent successfully.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (count != null) {
			count.cancel();
		}
	}
	/**
	 * Countdown that shows the remaining seconds on the get-code button and re-enables it when
	 * time runs out.
	 */
	class MyCount extends CountDownTimer {  
	     public MyCount(long millisInFuture, long countDownInterval) {  
	         super(millisInFuture, countDownInterval);  
	       }   
	     @Override  
	     public void onFinish() {  
	        get_verify_code_button.setText(R.string.get_verify_code);  
	        get_verify_code_button.setClickable(true);
			get_verify_code_button.setEnabled(true);
	     }   
	     @Override  
	     public void onTick(long millisUntilFinished) {  
	    	 // Integer division truncates, so with millisUntilFinished at 59999 the label shows 59
	    	 // seconds.
	    	 get_verify_code_button.setText("请等待" + millisUntilFinished / 1000 + "秒");
	     }  
	}  
	/**
	 * Checks run in this order and stop at the first failure with a toast: agreement box, phone,
	 * SMS code, username, password, confirmation, then password match. When all pass, a non-empty
	 * invitation code is verified first; otherwise the flow goes straight to SMS code
	 * verification.
	 */
	View.OnClickListener register_button = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			CheckBox cb = (CheckBox)findViewById(R.id.check);
			if(!cb.isChecked()){
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_is_check), Toast.LENGTH_SHORT).show();
				
			}else{
				// The phone is only checked for emptiness here; its format is checked later in
				// validateCode.
				if("".equals(telphone.getText().toString())){
					Toast.makeText(RegisterActivity.this,  getResources().getString(R.string.register_no_telphone), Toast.LENGTH_SHORT).show();

				}else if(TextUtils.isEmpty(regVerifyCode.getText().toString())){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_verify_code), Toast.LENGTH_SHORT).show();

				}else if("".equals(username.getText().toString())){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_username), Toast.LENGTH_SHORT).show();

				}else if("".equals(password.getText().toString())){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_password), Toast.LENGTH_SHORT).show();

				}else{
					EditText confirm_password = (EditText)findViewById(R.id.reg_confirm_password);
					if("".equals(confirm_password.getText().toString())){
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_no_confirm_password), Toast.LENGTH_SHORT).show();

					}else {
						  // The comparison is an exact string match, so spaces or case differences
						  // count as a mismatch.
						  if(password.getText().toString().equals(confirm_password.getText().toString())){
							  if(!TextUtils.isEmpty(regInvitationCode.getText().toString())){
								  valideInvitationCode();
							  }else{
								  validateCode();
							  }
						  }else{
							  Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_confirm_password_error), Toast.LENGTH_SHORT).show();

						  }
					}
				}
			}	
		}
	};
	/**
	 * The match image is shown only when the confirmation is non-empty and equal to the current
	 * password text.
	 */
	TextWatcher textwatcher = new TextWatcher() {				
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			EditText password = (EditText)findViewById(R.id.reg_password);
			if("".equals(s.toString()) || !s.toString().equals(password.getText().toString())){
				findViewById(R.id.confirm_password_img).setVisibility(View.GONE);
			}else{
				findViewById(R.id.confirm_password_img).setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Sends the phone number to request an SMS code; the tag equals the endpoint name, so ddi's
	 * matching branch handles the reply. Caching is off, and tips and a progress indicator are on.
	 */
	private void getValidateCode(String phoneNum){
		JSONObject object = ConnectionUtil.getInstance(RegisterActivity.this).getGetConnectParamJson();
		List<NameValuePair> mPostParam = ConnectionUtil.getInstance(RegisterActivity.this).getPostConnectParam(object);
		mPostParam.add(new BasicNameValuePair("phoneNum", phoneNum));
		BaseTask bt = new BaseTask(ddi,RegisterActivity.this,getSupportFragmentManager(),"api_dxton_get_validate_code",null,mPostParam,"api_dxton_get_validate_code");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	/**
	 * The phone format is checked again because the register button only tested for an empty
	 * field. On a status of 200 ddi calls register().
	 */
	private void validateCode(){
		String phone = phoneNumEditText.getText().toString();
		if(TextUtils.isEmpty(phone)||!TextUtility.isMobilePhone(phone)){
			Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}else{
			JSONObject object = ConnectionUtil.getInstance(RegisterActivity.this).getGetConnectParamJson();
			List<NameValuePair> mPostParam = ConnectionUtil.getInstance(RegisterActivity.this).getPostConnectParam(object);
			mPostParam.add(new BasicNameValuePair("phoneNum", phone));
			mPostParam.add(new BasicNameValuePair("validateCode", regVerifyCode.getText().toString()));
			BaseTask bt = new BaseTask(ddi,RegisterActivity.this,getSupportFragmentManager(),"api_dxton_verify",null,mPostParam,"api_dxton_verify");
			bt.setDoCache(false);
			bt.setDoTips(true);
			bt.setProgress(true);
			BaseTask.taskExecute(bt);
		}
	}
	/**
	 * The invitation code goes into the JSON that builds the post parameters, unlike the other
	 * requests, which append pairs afterwards. An empty code skips the request and goes directly
	 * to validateCode.
	 */
	private void valideInvitationCode(){
		JSONObject jsonObject = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			if(TextUtils.isEmpty(regInvitationCode.getText().toString())){
				validateCode();
				return;
			}else{
				jsonObject.put("invitationCode", regInvitationCode.getText().toString());
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the request is still sent without the code.
			e.printStackTrace();
		}
		List<NameValuePair> list = ConnectionUtil.getInstance(this)
        		.getPostConnectParam(jsonObject);
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(), "interface_invitationCode_iswork", null, list, "interface_invitationCode_iswork");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	/**
	 * pwd is stored before sending so that the automatic login after success can reuse it. The
	 * invitation code is included only when it was filled in.
	 */
	private void register(){
		JSONObject object = ConnectionUtil.getInstance(RegisterActivity.this).getGetConnectParamJson();
		try {
			pwd = password.getText().toString();
			object.put("telphone", phoneNumEditText.getText().toString());
			object.put("loginName", username.getText().toString());
			object.put("pwd", password.getText().toString());
			if(!TextUtils.isEmpty(regInvitationCode.getText().toString())){
				object.put("invitationCode", regInvitationCode.getText().toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> mPostParam = ConnectionUtil.getInstance(RegisterActivity.this).getPostConnectParam(object);
		BaseTask bt = new BaseTask(ddi, RegisterActivity.this, getSupportFragmentManager(),"interface_user_regist", null, mPostParam,"interface_user_regist");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	/**
	 * Parses the reply and compares status as the string 200. Tags with no branch are ignored.
	 * Failure text is read from reason for the registration and invitation endpoints but from msg
	 * for the SMS endpoints.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String result, boolean loadCache, String backparams)
				throws Exception {
			JSONObject jb = new JSONObject(result);
			String status = jb.optString("status");
			if(backparams.equals("interface_user_regist")){
				if("200".equals(status)){
					Toast.makeText(RegisterActivity.this,  getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
					// The login uses the phone number as loginName, not the entered username,
					// together with the stored pwd and workerType -1.
					String phone = phoneNumEditText.getText().toString();
					JSONObject object = ConnectionUtil.getInstance(RegisterActivity.this).getGetConnectParamJson();
					try {
						/*用户名*/
				         object.put("loginName", phone);   
		                 /*密码*/
		                 object.put("password",pwd);
				         /*登录角色*/
						 object.put("workerType", "-1");
			        	 object.put("devicetoken",LoginCacheUtil.getDevicetoken(RegisterActivity.this));
			        	 object.put("lastLoginDevice", "android");
				      } catch (JSONException e) {
				    	  e.printStackTrace();
				      }
				      List<NameValuePair> mPostParam = ConnectionUtil.getInstance(RegisterActivity.this).getPostConnectParam(object);
				        /*用户登录*/
				      BaseTask btlog = new BaseTask(loginddi, RegisterActivity.this, getSupportFragmentManager(),"interface_user_login", null,mPostParam,"interface_user_login");
				      btlog.setDoCache(false);
				      btlog.setDoTips(true);
				      btlog.setProgress(true);
				      BaseTask.taskExecute(btlog);
				}else{
					Toast.makeText(RegisterActivity.this,jb.optString("reason"), Toast.LENGTH_SHORT).show();
				}
			}else if(backparams.equals("interface_invitationCode_iswork")){
				if("200".equals(status)){
					// After a valid invitation code, the flow continues with SMS code
					// verification, which leads to register() on success.
					validateCode();
				}else{
					Toast.makeText(RegisterActivity.this,jb.optString("reason"), Toast.LENGTH_SHORT).show();
				}
			}else if(backparams.equals("api_dxton_get_validate_code")){
				if("200".equals(status)){
					Toast.makeText(getApplicationContext(), "验证码已发送，请收到后提交注册", Toast.LENGTH_LONG).show();
					// 60000 ms with a 1000 ms tick gives about sixty label updates, and the button
					// stays disabled until onFinish.
					count = new MyCount(60000,1000);
					count.start();
				}else{
					Toast.makeText(getApplicationContext(), jb.optString("msg"), Toast.LENGTH_LONG).show();
					// No countdown was started, so the button must be enabled again here or it
					// would stay disabled.
					get_verify_code_button.setClickable(true);
					get_verify_code_button.setEnabled(true);
				}
			}else if(backparams.equals("api_dxton_verify")){
				if("200".equals(status)){
					// Account creation runs only after the server accepts the SMS code.
					register();
				}else{
					Toast.makeText(RegisterActivity.this,jb.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Handles the automatic login. On success it caches the token, user and password length, then closes
	 * the screen.
	 */
	BaseTask.DisplayDataInterface loginddi = new BaseTask.DisplayDataInterface() {	
		@Override
		public void displayData(String result, boolean loadCache, String backparams) throws Exception {
			JSONObject obj = new JSONObject(result);
		    String status = obj.optString("status");   
			if("200".equals(status)){
		      		  // getJSONObject throws if user is missing; this call is outside the try, so
		      		  // the exception leaves displayData instead of showing the login_error toast.
		      		  JSONObject u = obj.getJSONObject("user");
		      		  MobileUser user = new MobileUser();
		      		  try{
		      			 user = MobileUser.getInstanceFromJSON(u.toString());
		      		  
		      		     LoginCacheUtil loginCacheUtil = new LoginCacheUtil(RegisterActivity.this);
						 // Caches the token, the parsed user, the password and its length; for a
						 // password of 8 characters the length stored is 8.
						 loginCacheUtil.saveLoginInfo(obj.optString("token"), user,pwd,pwd.length());
						
						 // The keyboard is closed before finish so it does not stay on screen over
						 // the next activity.
						 RegisterActivity.this.closeInputKeyboard(RegisterActivity.this.getCurrentFocus());
					     RegisterActivity.this.finish();
		      		  }catch(Exception e){
		      			 // Any failure while parsing the user or saving the cache keeps the screen
		      			 // open and shows the login error.
		      			 Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
		      			 e.printStackTrace();
		      		  }
			}else{
				Toast.makeText(RegisterActivity.this,obj.optString("reason"), Toast.LENGTH_SHORT).show();
			}		
		}	
		};
		
	
}
