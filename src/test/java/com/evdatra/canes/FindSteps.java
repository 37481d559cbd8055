package com.evdatra.canes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdatra.canes.model.MobileUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the worker-finding and order tests share: worker lists, drop-down menus, wheel pickers. */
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

	/** Opens a drop-down by its anchor and picks the item at this position. */
	public static void pick(View anchor, int position) {
		anchor.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.listView)).performItemClick(null, position, position);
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

	/** Opens the wheel dialog a row opens and submits before the server's items have come: it stays open. */
	public static void submitEarly(Activity screen, int row) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.submit_button).performClick();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
	}

	public static void turn(Dialog dialog, int wheelId, int item) {
		((WheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
	}
}
