package com.evdatra.canes.activity;

import static com.evdatra.canes.activity.PersonalCentre.rows;
import static com.evdatra.canes.activity.PersonalCentre.text;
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

/** J14: the messages row of the personal centre, the paged list, one message and the unread badge. */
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

	@Test
	public void messagesArePagedNewestFirstAndAnOpenedOneCountsAsRead() {
		BackendState st = TestBackend.start().state();
		TestBackend.login("13800000001", "123456");
		for (int n = 0; n < 10; n++) {
			st.addMessage(1, "通知", "第" + n + "条通知");
		}
		String news = "您的订单已完成，请对本次服务进行评价，您的评价将帮助我们提升服务质量，谢谢。";
		st.addMessage(1, "评价", news);
		ActivityController<FirstFrameActivity> main = PersonalCentre.show();
		int unread = badge(main.get(), -1);

		ActivityController<MessageActivity> screen = PersonalCentre.open(main.get(), R.id.messages_list, MessageActivity.class);
		ListView list = (ListView) screen.get().findViewById(R.id.message_list_container);
		PersonalCentre.waitForRows(list, 10);
		assertEquals(10, rows(list));
		assertEquals(news.substring(0, 26) + "...", row(list, 0).getText().toString());
		assertEquals("第9条通知", row(list, 1).getText().toString());
		assertEquals(0xff000000, row(list, 0).getCurrentTextColor());
		PersonalCentre.loadMore(list);
		PersonalCentre.waitForRows(list, 11);

		list.performItemClick(null, 1, 0);
		int hint = screen.get().getResources().getColor(R.color.hint_color);
		assertEquals(hint, row(list, 0).getCurrentTextColor());
		Intent open = shadowOf(screen.get()).getNextStartedActivity();
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get();
		PersonalCentre.waitForText(info, R.id.message_info_content, news);
		assertTrue(text(info, R.id.message_info_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Back on the list: page 1 again, read as the server now says, not a second copy of page 2.
		final ListView shown = list;
		final int before = rows(list);
		screen.pause().resume();
		TestBackend.waitUntil("reloaded list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(shown) != before;
			}
		});
		assertEquals(10, rows(list));
		assertEquals(hint, row(list, 0).getCurrentTextColor());
		main.pause().resume();
		assertEquals(unread - 1, badge(main.get(), unread));
	}

	@Test
	public void anotherUsersMessageIsRefused() {
		int theirs = TestBackend.start().state().addMessage(2, "通知", "李四的通知");
		TestBackend.login("13800000001", "123456");
		Intent open = new Intent().putExtra("id", String.valueOf(theirs));
		MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get();
		PersonalCentre.waitForToast("消息不存在");
		assertEquals("", text(info, R.id.message_info_content));
	}
}
