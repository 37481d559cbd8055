package com.evdatra.canes.fragment;

import static com.evdatra.canes.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.CouponActivity;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.LoginActivity;
import com.evdatra.canes.activity.MessageActivity;
import com.evdatra.canes.activity.MyOrderActivity;
import com.evdatra.canes.activity.MyWorkerActivity;
import com.evdatra.canes.activity.SugestionActivity;
import com.evdatra.canes.activity.SystemInfoActivity;
import com.evdatra.canes.activity.TurnCashActivity;
import com.evdatra.canes.activity.UserinfoActivity;
import com.evdatra.canes.util.LoginCacheUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal centre tab, logged out and logged in, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {

	/** Clicks the view and returns the intent of the screen it starts. */
	private static Intent opened(FirstFrameActivity main, int id) {
		// performClick runs the listener at once. Robolectric's shadow records a started activity
		// instead of launching it, and getNextStartedActivity removes the intent from that record,
		// so each call sees only the screen its own click opened.
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The failure message names the view by its resource entry name, such as "my_cash", not by
		// its integer id.
		assertTrue("nothing opened by " + main.getResources().getResourceEntryName(id), intent != null);
		return intent;
	}

	@Test
	public void rowsOpenTheLoginWhenLoggedOutAndTheirScreensOnceLoggedIn() throws Exception {
		// The activity comes up on tab 3, the personal centre. The same number brings this tab
		// back through TestBackend.tab in the logout test.
		ActivityController<FirstFrameActivity> controller = TestBackend.main(3);
		FirstFrameActivity main = controller.get();
		// Logged out, the name field shows the please_visit text and the logout button is hidden.
		assertEquals(main.getString(R.string.please_visit), text(main, R.id.show_name));
		assertFalse(main.findViewById(R.id.login_out).isShown());
		// There are ten rows, including the name and the head picture. Every one of them must lead
		// to the login screen while logged out.
		int[] rows = { R.id.go_user_info, R.id.show_name, R.id.show_head_photo, R.id.not_process_orders,
				R.id.order_history, R.id.collection_worker, R.id.messages_list, R.id.feedback, R.id.my_coupon,
				R.id.my_cash };
		for (int id : rows) {
			assertEquals(LoginActivity.class.getName(), opened(main, id).getComponent().getClassName());
		}
		// The system info row is the one row that opens its own screen without a login.
		assertEquals(SystemInfoActivity.class.getName(),
				opened(main, R.id.system_info_linearlaout).getComponent().getClassName());

		// The extra message is written straight into the backend state for the new user's id. The
		// unread badge below is expected to read 2, one more than this message alone.
		String phone = TestBackend.newUser();
		int id = TestBackend.start().state().findUser(phone).get("id").getAsInt();
		TestBackend.start().state().addMessage(id, "通知", "第二条未读消息");
		TestBackend.login(phone, "123456");
		// The login happens outside the activity, so the controller pauses and resumes it to make
		// the tab show the new state before the name and the logout button are checked.
		controller.pause().resume();
		assertEquals("u" + phone, text(main, R.id.show_name));
		assertTrue(main.findViewById(R.id.login_out).isShown());
		// The unread count arrives asynchronously, so it is polled for rather than asserted at
		// once.
		TestBackend.waitText(main, R.id.unread_message_textview, "2");
		// The new user has no picture: the head shows an image all the same.
		final ImageView head = (ImageView) main.findViewById(R.id.show_head_photo);
		TestBackend.waitUntil("head image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A drawable counts only with a positive intrinsic width. Drawable returns -1 when
				// it has no intrinsic size, so a blank placeholder without a size keeps the wait
				// going.
				return head.getDrawable() != null && head.getDrawable().getIntrinsicWidth() > 0;
			}
		});
		assertTrue(main.findViewById(R.id.unread_message_textview).isShown());
		// Each pair is a view id and the activity class it must start. The two order rows share
		// MyOrderActivity and differ only in their extra.
		Object[][] screens = { { R.id.go_user_info, UserinfoActivity.class }, { R.id.show_head_photo, UserinfoActivity.class },
				{ R.id.not_process_orders, MyOrderActivity.class }, { R.id.order_history, MyOrderActivity.class },
				{ R.id.collection_worker, MyWorkerActivity.class }, { R.id.messages_list, MessageActivity.class },
				{ R.id.feedback, SugestionActivity.class }, { R.id.my_coupon, CouponActivity.class },
				{ R.id.my_cash, TurnCashActivity.class }, { R.id.system_info_linearlaout, SystemInfoActivity.class } };
		for (Object[] row : screens) {
			Intent intent = opened(main, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
			if (row[1] == MyOrderActivity.class) {
				// not_process_orders must pass orderType "1" and order_history must pass "2".
				// Comparing row[0] with equals works because both sides are boxed Integers.
				assertEquals(row[0].equals(R.id.not_process_orders) ? "1" : "2", intent.getStringExtra("orderType"));
			}
		}
	}

	@Test
	public void logOutClearsTheCacheAndShowsTheFirstTab() {
		// The login is done before the activity is created, so no pause and resume is needed. The
		// test relies on account 13800000001 existing with the name 张三.
		TestBackend.start();
		TestBackend.login("13800000001", "123456");
		FirstFrameActivity main = TestBackend.main(3).get();
		assertEquals("张三", text(main, R.id.show_name));
		main.findViewById(R.id.login_out).performClick();
		// The negative button only dismisses the confirmation, so the cached user must still be
		// there afterwards.
		TestBackend.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// This cache object reads the same stored login that the app writes, so it sees the effect
		// of the dialog buttons.
		LoginCacheUtil cache = new LoginCacheUtil(main);
		assertEquals("张三", cache.getMobileUser().getUserName());

		main.findViewById(R.id.login_out).performClick();
		TestBackend.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(cache.getMobileUser());
		// After logout the token reads as an empty string, not null.
		assertEquals("", cache.getToken());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_tab);
		// Logging out selects the first radio button of the tab bar and shows FirstFragmentV2 in
		// the content area.
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FirstFragmentV2);

		// Back on the personal centre tab, the logged-out view must be shown again.
		TestBackend.tab(main, 3);
		assertEquals(main.getString(R.string.please_visit), text(main, R.id.show_name));
		assertFalse(main.findViewById(R.id.login_out).isShown());
	}
}
