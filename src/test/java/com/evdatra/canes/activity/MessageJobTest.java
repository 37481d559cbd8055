package com.evdatra.canes.activity;

import static com.evdatra.canes.TestBackend.loadMore;
import static com.evdatra.canes.TestBackend.rows;
import static com.evdatra.canes.TestBackend.text;
import static com.evdatra.canes.TestBackend.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendState;

/**
 * The messages row of the personal centre, the paged list (its pull header takes row 0, its
 * footer loads more while pages remain), one message and the unread badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
	private static TextView row(ListView list, int index) {
		// Position 0 is the list's pull-to-refresh header.
		return (TextView) list.getAdapter().getView(index + 1, null, list).findViewById(R.id.message_content);
	}

	private static int badge(final FirstFrameActivity main, final int before) {
		final TextView badge = (TextView) main.findViewById(R.id.unread_message_textview);
		TestBackend.waitUntil("unread badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && !badge.getText().toString().equals(String.valueOf(before));
			}
		});
		return Integer.parseInt(badge.getText().toString());
	}

	/** Waits until the list shows page 1 alone again. */
	private static void pageOne(final ListView list) {
		TestBackend.waitUntil("page 1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 10;
			}
		});
	}

	@Test
	public void messagesArePagedNewestFirstAndAnOpenedOneCountsAsRead() throws Exception {
		// A new user: the welcome message and the eleven below make two pages.
		String phone = TestBackend.newUser();
		BackendState st = TestBackend.start().state();
		int user = st.findUser(phone).get("id").getAsInt();
		for (int n = 0; n < 10; n++) {
			st.addMessage(user, "通知", "第" + n + "条通知");
		}
		String news = "您的订单已完成，请对本次服务进行评价，您的评价将帮助我们提升服务质量，谢谢。";
		int newsId = st.addMessage(user, "评价", news);
		TestBackend.login(phone, "123456");
		ActivityController<FirstFrameActivity> main = TestBackend.main(3);
		int unread = badge(main.get(), -1);

		main.get().findViewById(R.id.messages_list).performClick();
		ActivityController<MessageActivity> screen = TestBackend.build(TestBackend.next(main.get()), MessageActivity.class);
		ListView list = (ListView) screen.get().findViewById(R.id.message_list_container);
		list.requestFocusFromTouch(); // a phone's screen is in touch mode
		waitForRows(list, 10);
		TestBackend.waitForRequests(); // the screen asks for page 1 twice (onCreate, onResume)
		assertEquals(10, rows(list));
		assertEquals(news.substring(0, 26) + "...", row(list, 0).getText().toString());
		assertEquals("第9条通知", row(list, 1).getText().toString());
		assertEquals(0xff000000, row(list, 0).getCurrentTextColor());
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		View more = footer.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		loadMore(list);
		waitForRows(list, 12);
		assertEquals(View.GONE, more.getVisibility());
		loadMore(list);
		assertEquals("no load after the last page", View.INVISIBLE,
				footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		list.performItemClick(null, 1, 0);
		int hint = screen.get().getResources().getColor(R.color.hint_color);
		assertEquals(hint, row(list, 0).getCurrentTextColor());
		Intent open = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(String.valueOf(newsId), open.getStringExtra("id"));
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get();
		TestBackend.waitText(info, R.id.message_info_content, news);
		assertTrue(text(info, R.id.message_info_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Back on the list: page 1 again, read as the server now says, not a second copy of page 2.
		screen.pause().resume();
		pageOne(list);
		assertEquals(hint, row(list, 0).getCurrentTextColor());
		// Pulling the header down reloads page 1 too, and the footer loads more again.
		loadMore(list);
		waitForRows(list, 12);
		TestBackend.drag(list, 100, 20, 100, 400);
		pageOne(list);
		assertEquals(View.VISIBLE, more.getVisibility());
		main.pause().resume();
		assertEquals(unread - 1, badge(main.get(), unread));
	}

	@Test
	public void anotherUsersMessageIsRefused() {
		int theirs = TestBackend.start().state().addMessage(2, "通知", "李四的通知");
		TestBackend.login("13800000001", "123456");
		Intent open = new Intent().putExtra("id", String.valueOf(theirs));
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get();
		TestBackend.waitToast("消息不存在");
		assertEquals("", text(info, R.id.message_info_content));
	}
}
