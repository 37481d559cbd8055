package com.evdatra.canes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evdatra.canes.activity.LoginActivity;
import com.evdatra.canes.util.LoginCacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test helper: starts the backend stand-in once per run and waits for replies of BaseTask by
 * idling the main looper until a condition holds.
 */
public final class TestBackend {
	private static final long WAIT_MILLIS = 15000;

	private TestBackend() {
	}

	public static BackendServer start() {
		return BackendServer.startInProcess();
	}

	/** Logs in through LoginActivity, as a person would, and waits until the screen closes. */
	public static void login(String phone, String password) {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_telPhone)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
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
}
