package com.evdatra.canes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.model.MobileUser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps the worker-finding tests share. */
public final class FindSteps {
	private FindSteps() {
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MobileUser) {
				names.add(((MobileUser) adapter.getItem(i)).getUserName());
			}
		}
		return names;
	}

	public static void shows(final ListView list, final String names) {
		TestBackend.waitUntil(names, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.equals(names(list).toString());
			}
		});
	}

	/** These workers in some order, best rated first (other tests may rate workers). */
	public static void showsByStar(final ListView list, String... workers) {
		final String expected = new TreeSet<String>(Arrays.asList(workers)).toString();
		TestBackend.waitUntil(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(new TreeSet<String>(names(list)).toString());
			}
		});
		assertEquals(workers.length, names(list).size());
		float last = Float.MAX_VALUE;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof MobileUser) {
				float point = ((MobileUser) list.getAdapter().getItem(i)).getPoint();
				assertTrue(names(list).toString(), point <= last);
				last = point;
			}
		}
	}

	public static void waitText(final Activity screen, final int id, final String text) {
		TestBackend.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(screen, id).equals(text);
			}
		});
	}

	public static void toast(final String text) {
		TestBackend.waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		});
	}

	/** Opens a drop-down by its anchor and picks the item at this position. */
	public static void pick(View anchor, int position) {
		anchor.performClick();
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = windows.size() - 1; i >= 0; i--) {
			View menu = windows.get(i).findViewById(R.id.listView);
			if (menu != null) {
				((ListView) menu).performItemClick(null, position, position);
				return;
			}
		}
	}

	/** The wheel dialog a row opens, once this wheel has the server's items and rests on middle. */
	public static Dialog wheels(Activity screen, int row, int wheelId, final int middle) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final WheelView wheel = (WheelView) dialog.findViewById(wheelId);
		TestBackend.waitUntil("wheel items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wheel.getCurrentItem() == middle;
			}
		});
		return dialog;
	}

	public static void turn(Dialog dialog, int wheelId, int item) {
		((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
	}

	public static Intent next(final Activity from) {
		TestBackend.waitUntil("next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = next(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The main screen showing this tab (0 home, 1 find workers, 2 orders, 3 me). */
	public static View tab(FirstFrameActivity frame, int index) {
		((RadioGroup) frame.findViewById(R.id.rg_tab)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return frame.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A plain call on the backend, as another device of the user would make it. */
	public static String post(String api, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.start().url() + api)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		out.close();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
