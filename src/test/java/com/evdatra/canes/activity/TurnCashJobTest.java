/*
 * Tests the commission screen reached from the personal centre, where user 1 earns a commission on
 * paid orders of user 2. inviteePays pushes one order through the backend's order, discount and
 * payment-notify steps. open() waits until both ViewPager tabs, paid out (0) and pending (1), have
 * answered. The test checks the pending total and row text, paging to an eleventh row, a
 * withdrawal application and the refusal of a second one, and finally the sums and tabs after the
 * back office settles.
 */
package com.evdatra.canes.activity;

import static com.evdatra.canes.TestBackend.loadMore;
import static com.evdatra.canes.TestBackend.post;
import static com.evdatra.canes.TestBackend.rows;
import static com.evdatra.canes.TestBackend.text;
import static com.evdatra.canes.TestBackend.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendState;

/** The commission row of the personal centre, both tabs, the sums and the withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class TurnCashJobTest {

	/** 李四, whom 张三 invited, books worker 11 and pays 100 through Alipay: 张三 earns 5.00. */
	private static void inviteePays(BackendState st) throws Exception {
		// The order is created for user 2 with worker 11; its orderId is needed to take and to pay
		// it.
		int id = new JSONObject(post("api_order_task", "{\"userId\":2,\"telphone\":\"13800000002\",\"workerId\":11}"))
				.getInt("orderId");
		// Worker 11 takes the order before it is paid.
		st.takeOrder(id, 11);
		JSONObject pay = new JSONObject(post("api_order_save_discount", "{\"userId\":2,\"id\":" + id + ",\"orderMoney\":100}"));
		// This simulates the payment gateway's success callback; the assert checks that the
		// backend accepted it.
		assertTrue(st.alipayNotify(pay.getString("orderNo"), "TRADE_SUCCESS"));
	}

	/** Opens the screen and waits for both tabs' replies: rows, or the no-data header over none. */
	private static TurnCashActivity open() {
		FirstFrameActivity main = TestBackend.main(3).get();
		main.findViewById(R.id.my_cash).performClick();
		final TurnCashActivity screen = TestBackend.open(main, TurnCashActivity.class);
		TestBackend.waitUntil("both tabs", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both tabs must have answered before the screen is returned; otherwise sums or
				// rows might still be loading.
				return answered(tab(screen, 0)) && answered(tab(screen, 1));
			}
		});
		return screen;
	}

	private static boolean answered(ListView tab) {
		// A tab counts as answered if it has rows, or if the no-data header has been added on top
		// of the list's own header.
		return rows(tab) > 0 || tab.getHeaderViewsCount() > 1;
	}

	private static ListView tab(TurnCashActivity screen, int index) {
		// The pager's child views are the tab lists, child 0 being the paid-out tab.
		return (ListView) ((ViewPager) screen.findViewById(R.id.cash_list)).getChildAt(index);
	}

	private static double money(TurnCashActivity screen, int id) {
		// substring(1) drops the currency sign, so "￥55.00" parses as 55.0.
		return Double.parseDouble(text(screen, id).substring(1));
	}

	@Test
	public void commissionIsListedSummedAppliedForAndPaidOut() throws Exception {
		BackendState st = TestBackend.start().state();
		// Settling first pays out anything already pending, so only the eleven payments below
		// remain pending.
		st.settleCommission(1);
		// Eleven payments at 5.00 give the 55.00 checked below, and one more row than the first
		// page of ten.
		for (int n = 0; n < 11; n++) {
			inviteePays(st);
		}
		TestBackend.login("13800000001", "123456");
		TurnCashActivity screen = open();
		assertEquals("￥55.00", text(screen, R.id.current_cash));
		// The paid-out total is read, not fixed, so the final check can add 55 to it.
		double paidOut = money(screen, R.id.history_cash);
		screen.findViewById(R.id.current_cash_radiobutton).performClick();
		ListView pending = tab(screen, 1);
		assertEquals(10, rows(pending));
		// With a header view, the ListView's adapter wraps the data, so position 1 is the first
		// payment row.
		View row = pending.getAdapter().getView(1, null, pending);
		assertTrue(((TextView) row.findViewById(R.id.cash_content_textview)).getText().toString()
				.startsWith("● 李四消费100.0元，获得提成5.0元\n"));
		assertEquals("+￥5.00", ((TextView) row.findViewById(R.id.money_textview)).getText().toString());
		loadMore(pending);
		// The eleventh row comes from the second page.
		waitForRows(pending, 11);
		assertEquals(11, rows(pending));

		TextView apply = (TextView) screen.findViewById(R.id.turn_cash_textview);
		apply.performClick();
		TestBackend.waitToast("提现申请已提交");
		// A second application while the first is pending is refused.
		apply.performClick();
		TestBackend.waitToast("提现申请中，请耐心等待");
		screen = open();
		apply = (TextView) screen.findViewById(R.id.turn_cash_textview);
		assertEquals("提现申请中...", apply.getText().toString());
		assertFalse(apply.isEnabled());

		// The back office pays it out: the sums move, the rows go to the first tab, applying is open again.
		st.settleCommission(1);
		screen.findViewById(R.id.current_cash_radiobutton).performClick();
		pending = tab(screen, 1);
		// A downward drag on the pending list reloads it; the wait is on the sum because the
		// reload is asynchronous.
		TestBackend.drag(pending, 100, 20, 100, 400);
		TestBackend.waitText(screen, R.id.current_cash, "￥0.00");
		assertEquals(0, rows(pending));
		screen = open();
		assertEquals("￥0.00", text(screen, R.id.current_cash));
		// The delta absorbs floating-point error in the parsed sums.
		assertEquals(paidOut + 55, money(screen, R.id.history_cash), 0.001);
		// The settled rows now show in the paid-out tab, ten on its first page.
		assertEquals(10, rows(tab(screen, 0)));
		assertEquals(0, rows(tab(screen, 1)));
		assertTrue(screen.findViewById(R.id.turn_cash_textview).isEnabled());
	}
}
