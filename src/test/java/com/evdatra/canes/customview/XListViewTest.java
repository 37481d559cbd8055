package com.evdatra.canes.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.MessageActivity;
import com.evdatra.canes.task.BaseTask;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendState;

/**
 * XListView as the message list uses it: the header takes row 0, so a tapped row opens its own
 * message; load-more shows while pages remain and stops on the last; pulling the header down
 * reloads from page 1.
 */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/** Data rows shown, without header and footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static void waitForRows(final ListView list, final int rows) {
		TestBackend.waitUntil(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == rows;
			}
		});
	}

	/** Waits until no request runs (for replies that change nothing one can wait for). */
	static void waitForRequests() {
		TestBackend.waitUntil("requests", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ThreadPoolExecutor) BaseTask.getThreadPoolInstance()).getActiveCount() == 0;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The laid-out row whose text view {@code id} shows {@code text}. */
	static View rowShowing(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) and lifted. */
	static void drag(View view, float x1, float y1, float x2, float y2) {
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

	@Test
	public void messageListPagesAndRefreshesWithTheHeaderAtRowZero() {
		BackendState st = TestBackend.start().state();
		int[] ids = new int[11];
		for (int n = 0; n < ids.length; n++) {
			ids[n] = st.addMessage(18, "通知", "消息" + n);
		}
		TestBackend.login("13900000001", "123456");
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.message_list_container);
		list.requestFocusFromTouch(); // a phone's screen is in touch mode
		waitForRows(list, 10);
		waitForRequests(); // the screen asks for page 1 twice (onCreate, onResume)

		View row = rowShowing(list, R.id.message_content, "消息8");
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		assertEquals(String.valueOf(ids[8]),
				shadowOf(screen).getNextStartedActivity().getStringExtra("id"));

		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		View more = footer.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		footer.performClick();
		waitForRows(list, 11);
		assertEquals(View.GONE, more.getVisibility());
		footer.performClick();
		assertEquals("no load after the last page", View.INVISIBLE,
				footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		drag(list, 100, 20, 100, 400);
		waitForRows(list, 10);
		assertEquals(View.VISIBLE, more.getVisibility());
	}
}
