package com.evdatra.canes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.LoginActivity;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.LoginCacheUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Test helper: starts the backend stand-in once per run and waits for replies of BaseTask by
 * idling the main looper until a condition holds; and the steps the tests share to drive the
 * screens, read them and call the stand-in.
 */
public final class TestBackend {
	private static final long WAIT_MILLIS = 15000;
	private static int users;

	private TestBackend() {
	}

	public static BackendServer start() {
		return BackendServer.startInProcess();
	}

	/** Logs in through LoginActivity, as a person would, and waits until the screen closes. */
	public static void login(String phone, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telPhone, phone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil("login", finishing(login));
		assertTrue(new LoginCacheUtil(RuntimeEnvironment.getApplication()).getMobileUser() != null);
	}

	/** Idles the main looper until the condition holds; fails after the bound. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	public static Callable<Boolean> finishing(final Activity screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/** Waits until no request runs (for replies that change nothing one can wait for). */
	public static void waitForRequests() {
		waitUntil("requests", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ThreadPoolExecutor) BaseTask.getThreadPoolInstance()).getActiveCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the next screen this one starts, once it has started one. */
	public static Intent next(final Activity from) {
		waitUntil("next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** The screen the intent starts, built and set up; fails when it is not of the given class. */
	public static <T extends Activity> ActivityController<T> build(Intent intent, Class<T> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The next screen this one starts, built and set up; fails when it is not of the given class. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		return build(next(from), screen).get();
	}

	/** A new main screen showing this tab (0 home, 1 find workers, 2 orders, 3 me). */
	public static ActivityController<FirstFrameActivity> main(int index) {
		start();
		ActivityController<FirstFrameActivity> main = Robolectric.buildActivity(FirstFrameActivity.class).setup();
		tab(main.get(), index);
		return main;
	}

	/** Shows this tab of the main screen; returns the tab's view. */
	public static View tab(FirstFrameActivity frame, int index) {
		((RadioGroup) frame.findViewById(R.id.rg_tab)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void waitText(final Activity screen, final int id, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	public static void waitToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Presses a dialog's button, then runs what it posts on the main looper. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of the list's own adapter, header and footer rows left out. */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static void waitForRows(final ListView list, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) >= n;
			}
		});
	}

	/** Taps the list's footer ("load more"). */
	public static void loadMore(ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted; the same point twice is a tap. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			float f = Math.min(i, 2) / 2f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], x1 + (x2 - x1) * f,
					y1 + (y2 - y1) * f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A plain call on the stand-in, posted as the app posts it (form field json); returns the reply. */
	public static String post(String api, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start().url() + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** A new phone number each call. */
	public static String newPhone() {
		return String.format("1595555%04d", ++users);
	}

	/** Registers a new customer (password 123456) through the stand-in's endpoints; returns its phone. */
	public static String newUser() throws Exception {
		String phone = newPhone();
		post("api_dxton_get_validate_code", new JSONObject().put("phoneNum", phone).toString());
		String code = start().state().lastSmsCode(phone);
		post("api_dxton_verify", new JSONObject().put("phoneNum", phone).put("validateCode", code).toString());
		JSONObject user = new JSONObject().put("telphone", phone).put("loginName", "u" + phone).put("pwd", "123456");
		assertEquals(200, new JSONObject(post("interface_user_regist", user.toString())).getInt("status"));
		return phone;
	}
}
