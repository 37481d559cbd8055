package com.evdatra.canes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the personal centre (the main screen's "me" tab), the screens it opens, their lists. */
final class PersonalCentre {
	private PersonalCentre() {
	}

	/** The main screen with the "me" tab shown. */
	static ActivityController<FirstFrameActivity> show() {
		ActivityController<FirstFrameActivity> main = Robolectric.buildActivity(FirstFrameActivity.class).setup();
		((RadioGroup) main.get().findViewById(R.id.rg_tab)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a view of the screen and opens the screen it starts, which must be expected. */
	static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Rows of the list's own adapter, header and footer rows left out. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitForRows(final ListView list, final int n) {
		TestBackend.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) >= n;
			}
		});
	}

	/** Taps the list's footer ("load more"). */
	static void loadMore(ListView list) {
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	static void waitForText(final Activity screen, final int id, final String expected) {
		TestBackend.waitUntil(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(screen, id));
			}
		});
	}

	static void waitForToast(final String text) {
		TestBackend.waitUntil("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
