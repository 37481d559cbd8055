package com.evdatra.canes.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.MyWorkerActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SwipeXListView as the collected-workers list uses it: a tap on a row's front view opens that
 * worker; a row swiped left uncovers its cancel button, and cancelling removes that row.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeXListViewTest {

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.worker_username)).getText().toString();
	}

	@Test
	public void tapOpensTheTappedWorkerAndSwipeCancelRemovesItsRow() throws Exception {
		String url = TestBackend.start().url();
		for (int worker : new int[] { 11, 12 }) {
			InputStream in = new URL(url + "api_collection_save?uid=18&mwid=" + worker).openStream();
			in.close();
		}
		TestBackend.login("13900000001", "123456");
		MyWorkerActivity screen = Robolectric.buildActivity(MyWorkerActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.worker_list_container);
		list.requestFocusFromTouch();
		XListViewTest.waitForRows(list, 2);
		XListViewTest.waitForRequests();
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		View second = list.getChildAt(2 - list.getFirstVisiblePosition());
		String secondName = name(second);

		float y = second.getTop() + second.getHeight() / 2f;
		XListViewTest.drag(list, 100, y, 100, y);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(secondName.equals("李师傅") ? "11" : "12", detail.getStringExtra("mwid"));

		y = first.getTop() + first.getHeight() / 2f;
		XListViewTest.drag(list, 300, y, 20, y);
		assertEquals(View.VISIBLE, first.findViewById(R.id.swipelist_backview).getVisibility());
		first.findViewById(R.id.connection_button).performClick();
		XListViewTest.waitForRows(list, 1);
		assertEquals(secondName, name(list.getChildAt(1 - list.getFirstVisiblePosition())));
	}
}
