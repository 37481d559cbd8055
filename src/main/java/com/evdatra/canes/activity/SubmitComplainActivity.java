/*
 * Collects a complaint text and, for a logged-in user, sends it to "api_complain_save" through a
 * BaseTask together with the user's id, phone, name, type 1 and, if present, the order number. The
 * click listener fills the JSON request and the newComplain field side by side. The ddi callback
 * reads the reply and, on status "200", hands newComplain back to the caller with RESULT_OK. An
 * incoming order that already has a complaint makes the screen read-only.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.Complain;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.Order;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description:客户投诉类
 */
public class SubmitComplainActivity extends BaseActivity{

	private Button submitBtn;
	/**投诉内容*/
	TextView sugestion;
	/**新生成投诉对象*/
	private Complain newComplain;
	
	/**
	 * Read from the "order" intent extra in onCreate and may be null, in which case no orderNo is
	 * sent.
	 */
	private Order order;
	/**提交按钮事件*/
	View.OnClickListener submit_button =   new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Only exactly empty text is rejected; text made only of spaces still passes.
			if("".equals(sugestion.getText().toString())){
				//请您输入您的投诉内容.
				Toast.makeText(SubmitComplainActivity.this, getResources().getString(R.string.reg_no_complain), Toast.LENGTH_SHORT).show();
			}else{		
				// Replaced on every non-empty click, even when the user turns out not to be logged
				// in, so a later cancel returns this fresh object.
				newComplain = new Complain();
				LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
				//获取用户信息
				MobileUser mobileUser = cacheUtil.getMobileUser();
				// With no cached user the login screen is opened on top of this one, so the user
				// can come back and tap submit again.
				if (mobileUser==null) {
					//如果用户未登录，不可以投诉
					//登录验证
					Intent intent = new Intent();
					intent.setClass(SubmitComplainActivity.this,LoginActivity.class);
					startActivity(intent);					
				}else {
					//如果用户已经登录，添加投诉内容
					JSONObject json = ConnectionUtil.getInstance(SubmitComplainActivity.this).getGetConnectParamJson();
					// Each put is paired with a setter so the returned complain matches the
					// request; if a put throws, the later fields are skipped but the request is
					// still sent.
					try {
						json.put("userId",mobileUser.getId());
						newComplain.setUserId(mobileUser.getId());
						//投诉内容
						json.put("content", sugestion.getText().toString());
						newComplain.setContent(sugestion.getText().toString());
						//投诉类型
						json.put("type",1);
						newComplain.setType(1);
						//手机号码
						json.put("telphone", mobileUser.getTelphone());
						newComplain.setTelphone(mobileUser.getTelphone());
						//如果订单不为空
						if (order!=null) {
							json.put("orderNo", order.getOrderNo());
							newComplain.setOrderNo(order.getOrderNo());
						}
						//用户姓名
						json.put("userName", mobileUser.getUserName());
						newComplain.setUserName(mobileUser.getUserName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//将所有参数放在post参数中
					List<NameValuePair> postParam = ConnectionUtil.getInstance(SubmitComplainActivity.this).getPostConnectParam(json);
					
					// ddi is the callback that receives the reply; caching is off, while tips and
					// progress are on.
					BaseTask bt = new BaseTask(ddi,SubmitComplainActivity.this, getSupportFragmentManager(), "api_complain_save", null, postParam, "api_complain_save");
					bt.setDoCache(false);
					bt.setDoTips(true);
					bt.setProgress(true);
					BaseTask.taskExecute(bt);
				}				
			}
		}
	};
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		/**
		 * json 后台返回数据
		 * isCache 是否缓存
		 */
		@Override
		public void displayData(String json, boolean isCache,String backparams) throws Exception {
			// Status is compared as the string "200"; in both branches the server's "msg" is
			// shown.
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			if("200".equals(status)){
				//执行成功
				Toast.makeText(SubmitComplainActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();			
				Intent intent = new Intent();
				intent.putExtra("complain", newComplain);
				//操作成功，转移到之前界面
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Toast.makeText(SubmitComplainActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();												
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		submitBtn = (Button) findViewById(R.id.sugestion_btn);
		sugestion = (TextView) findViewById(R.id.sugestion_text);
		submitBtn.setOnClickListener(submit_button);
		//获取intent加载订单信息
		order = (Order) getIntent().getSerializableExtra("order");
		//订单信息不为空
		if (order!=null) {
			//如果投诉不为空
			if (order.getComplain()!=null) {
				sugestion.setText(order.getComplain().getContent());
				// Disabling both the text and the button stops a second complaint on the same
				// order.
				sugestion.setEnabled(false);
				disableButton();
			}
		}
		//设置页面标题
		setTitle(getResources().getString(R.string.complain_title));
	}
	
	/**
	 * @Description:不可以提交投诉
	 */
	private void disableButton(){
		submitBtn.setClickable(false);
		submitBtn.setEnabled(false);
		submitBtn.setText("已投诉");
	}

	/**
	 * Leaving by the title bar's left button returns RESULT_CANCELED with newComplain, which is
	 * null if submit was never tapped with text.
	 */
	@Override
	public void clickLeftButton(View v) {
		Intent intent = new Intent();
		intent.putExtra("complain", newComplain);
		//取消操作，返回之前界面
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back behaves like the left button; every other key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("complain", newComplain);
			//取消操作，返回之前界面
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
