package com.evdatra.canes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendState;

/** The push receiver: the client id goes with every login; a pushed message posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private static String serverToken(BackendState st, String phone) {
		// findUser gives a Gson object, and String.valueOf of a string primitive yields its quoted
		// JSON form, so the quotes are stripped. A user without the field gives "null".
		return String.valueOf(st.findUser(phone).get("devicetoken")).replace("\"", "");
	}

	@Test
	public void theClientIdIsSentWithEveryLoginAlsoAfterALogout() {
		BackendState st = TestBackend.start().state();
		Application app = RuntimeEnvironment.getApplication();
		PushManager.getInstance().initialize(app);
		// Idling the main looper runs whatever initialize posted, before the client id is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		// The id is read from the SDK's preferences instead of being fixed in the test. It is null
		// if nothing was stored.
		String cid = app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("clientid", null);
		TestBackend.login("13800000001", "123456");
		// The login comes after initialize, so the login request can carry the id; the server
		// keeps it as the user's devicetoken.
		assertEquals(cid, serverToken(st, "13800000001"));

		FirstFrameActivity main = TestBackend.main(3).get();
		main.findViewById(R.id.login_out).performClick();
		// The positive button confirms the logout. The next login must still send the same client
		// id.
		TestBackend.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestBackend.login("13800000002", "123456");
		assertEquals(cid, serverToken(st, "13800000002"));
	}

	@Test
	public void aPushedMessagePostsANotificationThatOpensTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The payload is JSON whose title must become the notification's ticker text.
		app.sendBroadcast(push("t1", "m1", "{\"title\":\"您的订单已接单\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects the notification to be posted under id 0.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("您的订单已接单", n.tickerText.toString());
		// The shadow of the content PendingIntent gives the intent it was built from, which must
		// target FirstFrameActivity.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FirstFrameActivity.class.getName(), opens.getComponent().getClassName());
		// The receipt is the task id, the message id and the fixed code 90824, joined by slashes.
		assertTrue(PushManager.getInstance().getFeedbackMessages().contains("t1/m1/90824"));

		// A payload that is no message posts nothing, yet its receipt is still reported.
		nm.cancelAll();
		app.sendBroadcast(push("t2", "m2", "不是消息"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(PushManager.getInstance().getFeedbackMessages().contains("t2/m2/90824"));
	}

	private static Intent push(String taskid, String messageid, String payload) throws Exception {
		// The intent names the receiver explicitly and carries action 10001, the task and message
		// ids, and the payload as UTF-8 bytes.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), GetUIBroadcastReceiver.class);
		push.putExtra("action", 10001);
		push.putExtra("taskid", taskid);
		push.putExtra("messageid", messageid);
		push.putExtra("payload", payload.getBytes("UTF-8"));
		return push;
	}
}
