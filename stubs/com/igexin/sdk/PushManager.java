// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (closed SDK and push service, served by
// no registry).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers the app with the push service, which then hands the app's receiver its client id (a
 * broadcast with "action" 10002 and "clientid"). The id is made once per install and kept. Pushed
 * messages (action 10001) are not sent from here: a test sends them to the receiver.
 */
public class PushManager {
	private static final String RECEIVER = "com.evdatra.canes.receiver.GetUIBroadcastReceiver";
	private static final int ACTION_CLIENT_ID = 10002;
	private static final String PREFS = "getui_push";
	private static final String KEY_CLIENT_ID = "clientid";

	private static final PushManager INSTANCE = new PushManager();

	private final List<String> feedback = new ArrayList<String>();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Registers the app and broadcasts its client id to the app's push receiver. */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		Intent intent = new Intent();
		intent.setClassName(context, RECEIVER);
		intent.putExtra("action", ACTION_CLIENT_ID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Reports that a pushed message was handled; recorded as "taskid/messageid/actionid". */
	public synchronized boolean sendFeedbackMessage(Context context, String taskid,
			String messageid, int actionid) {
		feedback.add(taskid + "/" + messageid + "/" + actionid);
		return true;
	}

	/** For tests: the feedback sent so far, oldest first, as "taskid/messageid/actionid". */
	public synchronized List<String> getFeedbackMessages() {
		return new ArrayList<String>(feedback);
	}
}
