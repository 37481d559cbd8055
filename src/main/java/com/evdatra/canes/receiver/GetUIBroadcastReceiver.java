/*
 * Handles broadcasts from the Getui push SDK (PushManager), branching on the integer "action"
 * extra. For 10001 it acknowledges the message, parses the payload as a CanesMessage and posts a
 * notification with its title. For 10002 it stores the client id in the login cache preferences
 * and uploads it through a BaseTask together with the cached user id. For 10006 it only logs the
 * feedback fields. The context of the latest broadcast is kept in mContext, which uploadDviceToken
 * and showNotification read, so they work only after onReceive has set it.
 */
package com.evdatra.canes.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.model.CanesMessage;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUIBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Overwritten at the start of every onReceive.
	 */
	Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {   
	    // Expects the intent to carry extras; the code reads the bundle without checking it.
	    Bundle bundle = intent.getExtras();  
	    mContext = context;
	    Log.d("==== GetUIBroadcastReceiver ====", "onReceive() action=" + bundle.getInt("action"));   
	    // A missing "action" key reads as 0, which falls to default and does nothing.
	    switch (bundle.getInt("action")) {   
	    case 10001:   
	            // 获取透传（payload）数据   
	        byte[] payload = bundle.getByteArray("payload");   
	        String taskid = bundle.getString("taskid");   
	        String messageid = bundle.getString("messageid");   
	        // 第三方回执调用接口  
	        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90824);  
	        Log.d("==== GetUIBroadcastReceiver ====", "第三方回执接口调用" + (result ? "成功" : "失败"));  
	  
	        if (payload != null) {   
	            // Decodes the bytes with the platform default charset.
	            String data = new String(payload);  
	            if (!TextUtility.isEmpty(data)) {
	            	// Any exception from parsing or from building the notification is only
	            	// printed, so a bad payload shows no notification and the receiver carries on.
	            	try {
	            		CanesMessage cm = CanesMessage.getInstanceFromJSON(data);
	            		showNotification(cm.getTitle());
	            	} catch (Exception e) {
	            		e.printStackTrace();
					}
				}
	            // Logs the raw payload even when it is empty.
	            Log.d("==== GetUIBroadcastReceiver ====", "Got Payload:" + data);
	        }   
	        break;   
	    case 10002:   
	        // 获取ClientID(CID)并上传到服务器，与当前用户关联   
	        String cid = bundle.getString("clientid");  
	        // Kept for the login requests, which send it as "devicetoken" (LoginCacheUtil.getDevicetoken).
	        context.getSharedPreferences(LoginCacheUtil.LOGIN_CACHE_FILE, Context.MODE_PRIVATE).edit().putString(LoginCacheUtil.GETUI_TOKEN, cid).commit();
	        // Runs every time the SDK reports a client id, so the server is told again on each
	        // report.
	        uploadDviceToken(cid);
	        break;   
	    case 10006: {
	        String appid = bundle.getString("appid");
	        String feedbackTaskid = bundle.getString("taskid");
	        String actionid = bundle.getString("actionid");
	        String retstr = bundle.getString("result");
	        long timestamp = bundle.getLong("timestamp");
	        Log.d("==== GetUIBroadcastReceiver ====", "appid = " + appid);
	        Log.d("==== GetUIBroadcastReceiver ====", "taskid = " + feedbackTaskid);
	        Log.d("==== GetUIBroadcastReceiver ====", "actionid = " + actionid);
	        Log.d("==== GetUIBroadcastReceiver ====", "result = " + retstr);
	        Log.d("==== GetUIBroadcastReceiver ====", "timestamp = " + timestamp);
	        break;   
	    }
	    default:  
	        break;  
	    }   
	}
	/**
	 * Upload callback: it parses the reply and reads "status", but does nothing for the
	 * device-token request. Because doTips is off, a raw HttpError or HttpFail marker arrives
	 * here, fails JSON parsing, and BaseTask catches and prints the exception.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String getjson, boolean iscache, String backparams) throws Exception {
			JSONObject jsontmp = new JSONObject(getjson);
			String status = jsontmp.optString("status");
			if (backparams.equals("interface_user_devicetoken")) {
				
			}
		}
	};
	
	/**
	 * Starts from ConnectionUtil's base parameters. It adds "userid" only when a user is cached,
	 * so an upload before login sends just the token. It posts without cache, tips or a progress
	 * dialog. The null FragmentManager is never used, because with showProgress false neither
	 * onPreExecute nor onProgressUpdate shows a dialog. A null getParams makes BaseTask use POST,
	 * and its constructor reads the first post parameter as the JSON for the cache key.
	 */
	private void uploadDviceToken(String deviceToken){
		JSONObject json = ConnectionUtil.getInstance(mContext).getGetConnectParamJson();
		MobileUser mobileUser = new LoginCacheUtil(mContext).getMobileUser();
		try {
			if (mobileUser != null) {
				json.put("userid", mobileUser.getId());
			}
			json.put("devicetoken", deviceToken);
			json.put("deviceType", Constants.DEVICE_TYPE);
			json.put("clientType", Constants.CLIENT_TYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(mContext).getPostConnectParam(json);
		BaseTask bt;
		bt = new BaseTask(ddi, mContext, null, "interface_user_devicetoken",
				null, postParam, "interface_user_devicetoken");
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}
	
	/**
	 * Always posts with ID 0, so each new message replaces the previous notification instead of
	 * stacking.
	 */
	private void showNotification(String title){
		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logowords, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中   
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后自动清除   
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;   
		notification.ledARGB = Color.BLUE;   
		notification.ledOnMS =5000; //闪光时间，毫秒 
		
		Intent notificationIntent = new Intent(mContext, FirstFrameActivity.class); // 点击该通知后要跳转的Activity   
		// Tapping opens FirstFrameActivity; request code 0 and flags 0.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);   
		notification.setLatestEventInfo(mContext, mContext.getResources().getString(R.string.app_name), title, contentItent);  
		notificationManager.notify(0, notification);   
	}
	
	/**
	 * Cancels ID 0, the only ID that showNotification uses.
	 */
	private void clearNotification(){
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}
}
