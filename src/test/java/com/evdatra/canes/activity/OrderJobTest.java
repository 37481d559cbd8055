/*
 * Robolectric tests that drive orders and payment through the app's screens against a backend
 * whose state each test can seed and inspect. Setup starts the backend and keeps its state. Tests
 * create orders through the backend's API or state calls, open the order screens, click through
 * dialogs, then compare what the screens show with what the state holds. Helpers click and drain
 * the main looper, pick wheel items and sites on the order form, enter fees, and choose a worker
 * from an order's worker dialog. Because Robolectric does not pass results between activities,
 * each result is forwarded by hand with receiveResult.
 */
package com.evdatra.canes.activity;

import static com.evdatra.canes.FindSteps.turn;
import static com.evdatra.canes.FindSteps.wheels;
import static com.evdatra.canes.TestBackend.build;
import static com.evdatra.canes.TestBackend.loadMore;
import static com.evdatra.canes.TestBackend.main;
import static com.evdatra.canes.TestBackend.next;
import static com.evdatra.canes.TestBackend.open;
import static com.evdatra.canes.TestBackend.post;
import static com.evdatra.canes.TestBackend.press;
import static com.evdatra.canes.TestBackend.tab;
import static com.evdatra.canes.TestBackend.text;
import static com.evdatra.canes.TestBackend.type;
import static com.evdatra.canes.TestBackend.waitForRows;
import static com.evdatra.canes.TestBackend.waitText;
import static com.evdatra.canes.TestBackend.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alipay.sdk.app.PayTask;
import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.BackendState;

/**
 * Orders and payment through their screens: submit, my orders, details and their
 * operations, pay, coupons and complain.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {
	/**
	 * Set fresh before each test; its url is needed to build the expected share link.
	 */
	private BackendServer server;
	/**
	 * The backend's data, used to seed orders, coupons and statuses and to read back what a screen
	 * saved.
	 */
	private BackendState state;

	@Before
	public void setUp() {
		server = TestBackend.start();
		state = server.state();
	}

	/** WeChat is gone again for the next test. */
	@After
	public void tearDown() {
		// The installed flag is static, so it is reset to keep a test that turns it on from
		// leaking into the next.
		WXAPIFactory.setWXAppInstalled(false);
	}

	// ---- helpers ----

	/** A tap, then what it posts on the main looper (e.g. a dialog button's message). */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs what the click posted, such as a dialog button's handler,
		// before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last shown dialog holding the view (a reply's progress dialog may come after it). */
	private static Dialog shownWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walking from the newest shown dialog backwards finds the dialog holding the view even if
		// a progress dialog was shown after it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		// No shown dialog contains the view.
		throw new AssertionError("no dialog shows " + id);
	}

	/** Picks the first item of the wheel a form row opens, once the server's items have come. */
	private static void firstItem(SubmitOrderActivity form, int row, int wheelId, int middle) {
		Dialog d = wheels(form, row, wheelId, middle);
		turn(d, wheelId, 0);
		d.findViewById(R.id.submit_button).performClick();
	}

	/**
	 * Creates an order through the API with a fixed phone, address and future work time and
	 * returns the id the server assigns; the order starts untaken.
	 */
	private int order(int userId, int workerId, int dataFrom) throws Exception {
		return new JSONObject(post("api_order_task", "{userId:" + userId + ",workerId:" + workerId + ",dataFrom:" + dataFrom
				+ ",telphone:'13800000009',address:'杭州市西湖区',workTime:'2030-01-01 09:00'}")).getInt("orderId");
	}

	/** A user's order for a worker (with dataFrom 1 a manager's task), which the worker takes. */
	private int takenOrder(int userId, int workerId, int dataFrom) throws Exception {
		int id = order(userId, workerId, dataFrom);
		// Marks the order as taken by the worker directly in the state, without the worker's app.
		state.takeOrder(id, workerId);
		return id;
	}

	private static OrderDetailsActivity details(int orderId, String statusName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
		// The id extra is passed as a string, the form the details screen reads.
		OrderDetailsActivity a = build(intent.putExtra("id", "" + orderId), OrderDetailsActivity.class).get();
		// Returns only once the status text matches, so the screen's data has loaded before the
		// test inspects it.
		waitText(a, R.id.order_statusName, statusName);
		return a;
	}

	private static boolean shown(Activity a, int id) {
		// isShown is false if the view or any of its parents is hidden.
		return a.findViewById(id).isShown();
	}

	/** The fee dialog: the digits typed become an amount with two decimals. */
	private static void enterFee(Activity a, String digits) {
		click(a, R.id.order_fee);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.alert_input)).setText(digits);
		// The positive button applies the amount; press stands in for tapping it.
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** Contacts or appraises the order's first worker. */
	private static Intent pickWorker(Activity a, int id) {
		click(a, id);
		((ViewGroup) shownWith(R.id.alert_item_parent).findViewById(R.id.alert_item_parent)).getChildAt(0)
				.performClick();
		return next(a);
	}

	private static JsonObject worker(JsonObject order) {
		// An order's first worker, whose fields the details and appraisal screens must show.
		return order.getAsJsonArray("workers").get(0).getAsJsonObject();
	}

	private static JsonObject last(List<JsonObject> orders) {
		// The newest order, since orders are appended as they are created.
		return orders.get(orders.size() - 1);
	}

	/** The site: the city picker's first city, then the location screen as it starts there. */
	private static void pickSite(SubmitOrderActivity form) {
		firstItem(form, R.id.set_city_linearlayout, R.id.province, 1);
		assertFalse(text(form, R.id.set_city_textview).isEmpty());
		click(form, R.id.loacation_linearlayout);
		Intent toMap = next(form);
		// The location screen is built from the form's intent so it starts at the chosen city.
		final SelectLocationActivity map = build(toMap, SelectLocationActivity.class).get();
		TestBackend.waitUntil("site address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The map has moved to the city and the point's address has come back.
				return map.initLocation != null && !map.isReverseGeoCode;
			}
		});
		click(map, R.id.submit_button);
		// The map's own result code is forwarded, so a screen that did not set OK would show up as
		// an unfilled site.
		shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	// ---- submit ----

	@Test
	public void bookingAWorkerSubmitsTheOrderOnceTheFormIsComplete() throws Exception {
		TestBackend.login("13800000001", "123456");
		FirstFrameActivity frame = main(1).get();
		ListView workers = (ListView) frame.findViewById(R.id.worker_list_container);
		waitForRows(workers, 1);
		workers.performItemClick(null, 1, 0);
		Intent toWorker = next(frame);
		final MasterDetailsActivity worker = build(toWorker, MasterDetailsActivity.class).get();
		TestBackend.waitUntil("worker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(worker, R.id.wk_name).length() > 0;
			}
		});
		click(worker, R.id.wk_btn_subscribe);
		SubmitOrderActivity form = open(worker, SubmitOrderActivity.class);
		assertEquals("提交订单", text(form, R.id.title_textview));

		// Submitted empty, the form first complains about the address.
		click(form, R.id.submit_order_button);
		waitToast(form.getString(R.string.order_address_limit));
		// A time before now is refused and the earlier choice stays.
		for (int year : new int[] { 2030, 2001 }) {
			click(form, R.id.date_linearlayout);
			AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
			((DatePicker) date.findViewById(R.id.datepicker)).updateDate(year, 5, 1);
			((TimePicker) date.findViewById(R.id.timepicker)).setHour(9);
			((TimePicker) date.findViewById(R.id.timepicker)).setMinute(5);
			press(date, DialogInterface.BUTTON_POSITIVE);
		}
		waitToast(form.getString(R.string.oder_date_limit));
		assertEquals("2030-06-01 09:05", text(form, R.id.date_textview));
		pickSite(form);
		type(form, R.id.contact_phone_textview, "1380000");
		click(form, R.id.submit_order_button);
		waitToast(form.getString(R.string.oder_phone_format_limit));
		// The seven-digit phone above was refused by format; a full eleven-digit number passes.
		type(form, R.id.contact_phone_textview, "13800000009");
		type(form, R.id.require_edittext, "换水龙头");
		click(form, R.id.submit_order_button);
		waitToast("订单提交成功");
		// A successful submit closes the form.
		assertTrue(form.isFinishing());

		// The submitted order is checked in the server's state, not on screen.
		JsonObject order = last(state.ordersOf(1));
		assertEquals(toWorker.getStringExtra("mwid"), worker(order).get("workerId").getAsString());
		assertEquals("2030-06-01 09:05", order.get("showworkTime").getAsString());
		assertEquals(text(form, R.id.location_textview), order.get("address").getAsString());
		assertEquals("张三 13800000009 换水龙头", order.get("userName").getAsString() + " "
				+ order.get("telphone").getAsString() + " " + order.get("mark").getAsString());
	}

	@Test
	public void aManagerPublishesATaskWithCountSkillAndWorker() {
		TestBackend.login("13900000001", "123456");
		FirstFrameActivity frame = main(2).get();
		click(frame, R.id.btn_publish_mission);
		SubmitOrderActivity form = open(frame, SubmitOrderActivity.class);
		// For a manager the same form is titled and labelled for publishing a task.
		assertEquals("发布任务 提交任务", text(form, R.id.title_textview) + " " + text(form, R.id.submit_order_button));
		pickSite(form);
		// The checks come in a fixed order: worker count before skill, and an eleven-digit count
		// is refused like an empty one.
		click(form, R.id.submit_order_button);
		waitToast(form.getString(R.string.order_worker_num_limit));
		type(form, R.id.worker_num_textview, "2");
		click(form, R.id.submit_order_button);
		waitToast(form.getString(R.string.order_skill_limit));
		type(form, R.id.worker_num_textview, "99999999999");
		click(form, R.id.submit_order_button);
		waitToast(form.getString(R.string.order_worker_num_limit));
		type(form, R.id.worker_num_textview, "2");
		click(form, R.id.worker_selector_linearlayout);
		// The worker picker is blocked until a skill is chosen, since its candidates depend on it.
		waitToast("请先选择技能");

		firstItem(form, R.id.skill_linearlayout, R.id.skill, 2);
		// The chosen skill's label, later compared with the worker's skill string on the saved
		// task.
		String skill = ((TextView) ((ViewGroup) form.findViewById(R.id.skill_level_linearlayout)).getChildAt(0))
				.getText().toString();
		click(form, R.id.worker_selector_linearlayout);
		Intent toPick = next(form);
		SelectWorkerActivity pick = build(toPick, SelectWorkerActivity.class).get();
		((ListView) pick.findViewById(R.id.customer_info_listview)).performItemClick(null, 0, 0);
		shadowOf(form).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		click(form, R.id.submit_order_button);
		waitToast("订单提交成功");

		// The manager's tasks are stored under user 18, with dataFrom 1 marking a manager's task.
		JsonObject task = last(state.ordersOf(18));
		assertEquals(1, task.get("dataFrom").getAsInt());
		assertEquals(2, task.get("workerNum").getAsInt());
		assertEquals(text(form, R.id.worker_selector_textview), worker(task).get("workerName").getAsString());
		assertEquals(skill, worker(task).get("skillstring").getAsString());

		// The same button in the list of open orders publishes a task too.
		tab(frame, 3);
		click(frame, R.id.not_process_orders);
		MyOrderActivity open = open(frame, MyOrderActivity.class);
		click(open, R.id.btn_publish_mission);
		// The publish button in the open-orders list starts the form with type 2; the default of 1
		// makes a missing extra fail.
		assertEquals(2, next(open).getIntExtra("type", 1));
	}

	// ---- my orders ----

	@Test
	public void myOrdersComeTenAPageAndSplitIntoOpenAndHistory() throws Exception {
		// Orders are added until user 2 has twelve, enough for a second page of ten.
		while (state.ordersOf(2).size() < 12) {
			takenOrder(2, 12, 0);
		}
		String newest = last(state.ordersOf(2)).get("id").getAsString();
		// Status 2 on the newest order shows as cancelled and counts toward history.
		state.setOrderStatus(Integer.parseInt(newest), 2);
		int all = state.ordersOf(2).size(), history = 0;
		for (JsonObject o : state.ordersOf(2)) {
			// History holds orders whose status is 2 or higher.
			history += o.get("status").getAsInt() >= 2 ? 1 : 0;
		}
		TestBackend.login("13800000002", "123456");
		FirstFrameActivity frame = main(2).get();
		ListView list = (ListView) frame.findViewById(R.id.my_order_list);
		waitForRows(list, 10);
		// Ten order rows plus the list's header and footer.
		assertEquals(10 + 2, list.getCount());
		loadMore(list);
		waitForRows(list, all);
		View row = list.getAdapter().getView(1, null, list);
		// Position 1 is the newest order, the one set to status 2.
		assertEquals("已取消", ((TextView) row.findViewById(R.id.my_order_state)).getText().toString());
		list.performItemClick(row, 1, 0);
		assertEquals(newest, next(frame).getStringExtra("id"));

		tab(frame, 3);
		click(frame, R.id.order_history);
		MyOrderActivity past = open(frame, MyOrderActivity.class);
		assertEquals(past.getString(R.string.history_order_list), text(past, R.id.title_textview));
		// History's first page shows at most ten orders.
		waitForRows((ListView) past.findViewById(R.id.my_order_list), Math.min(10, history));

		// Logged out, a new customer's orders tab shows none of 李四's orders.
		click(frame, R.id.login_out);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Made again logged out (e.g. recreated), the list asks for a login and closes.
		past = Robolectric.buildActivity(MyOrderActivity.class, past.getIntent()).setup().get();
		assertEquals(LoginActivity.class.getName(), next(past).getComponent().getClassName());
		assertTrue(past.isFinishing());
		TestBackend.login(TestBackend.newUser(), "123456");
		list = (ListView) tab(frame, 2).findViewById(R.id.my_order_list);
		TestBackend.waitForRequests();
		// The new user's tab must not keep the rows loaded for the previous user.
		assertEquals(0, TestBackend.rows(list));
	}

	// ---- details ----

	@Test
	public void detailsShowWhatEachStateAllowsAndCancelMovesItOn() throws Exception {
		TestBackend.login("13800000001", "123456");
		int fresh = order(1, 13, 0);
		// An untaken order shows cancel but neither contact nor completion.
		OrderDetailsActivity a = details(fresh, "待接单");
		assertTrue(shown(a, R.id.cancle_order));
		assertFalse(shown(a, R.id.contact_worker_linearlayout) || shown(a, R.id.complete_a_project));
		click(a, R.id.cancle_order);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitToast("订单已取消");
		assertTrue(a.isFinishing());
		// A cancelled order offers no operation button.
		assertFalse(shown(details(fresh, "已取消"), R.id.operate_btn));

		int taken = takenOrder(1, 11, 0);
		a = details(taken, "服务中");
		assertTrue(shown(a, R.id.contact_worker_linearlayout) && shown(a, R.id.complete_a_project));
		// The fee shown for this order is the worker's price.
		assertEquals("￥300.00", text(a, R.id.order_fee));
		assertEquals(a.getString(R.string.confirm_completion), text(a, R.id.complete_a_project));
		click(a, R.id.cancle_order);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Cancelling a taken order only asks the worker, so the order moves to cancelling and its
		// buttons are disabled or hidden.
		waitToast("已提交取消申请，等待师傅确认");
		a = details(taken, "取消中");
		assertEquals("订单取消中...", text(a, R.id.cancle_order));
		assertFalse(a.findViewById(R.id.cancle_order).isEnabled() || shown(a, R.id.complete_a_project));

		// Status 3 is completed, which swaps cancel for complaint, finish time and sharing.
		state.setOrderStatus(taken, 3);
		a = details(taken, "已完成");
		assertTrue(shown(a, R.id.complaint_linearlayout) && shown(a, R.id.finish_time) && shown(a, R.id.right_button));
		assertFalse(shown(a, R.id.cancle_order));
		assertEquals(a.getString(R.string.share_to_weixin),
				((TextView) ((ViewGroup) a.findViewById(R.id.right_button)).getChildAt(0)).getText().toString());
	}

	@Test
	public void aManagerConfirmsHisTaskDoneWithTheFeeHeEnters() throws Exception {
		TestBackend.login("13900000001", "123456");
		int task = takenOrder(18, 14, 1);
		OrderDetailsActivity a = details(task, "服务中");
		assertEquals("确认完工", text(a, R.id.complete_a_project));
		// The field cleared whole reads as nothing to pay.
		enterFee(a, "");
		assertEquals("￥0.00", text(a, R.id.order_fee));
		enterFee(a, "120000");
		assertEquals("￥1200.00", text(a, R.id.order_fee));
		click(a, R.id.complete_a_project);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitToast("任务已完工");
		waitText(a, R.id.order_statusName, "已完成");
		// The entered fee, not the worker's price, is saved as the real amount.
		assertEquals("1200.00", state.order(task).get("realMoney").getAsString());
	}

	@Test
	public void aFinishedOrderIsContactedAppraisedComplainedOfAndShared() throws Exception {
		TestBackend.login("13800000001", "123456");
		int id = takenOrder(1, 11, 0);
		state.setOrderStatus(id, 3);
		OrderDetailsActivity a = details(id, "已完成");
		Intent call = pickWorker(a, R.id.order_contact_worker);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the first worker's phone as the server stores it.
		assertEquals("tel:" + worker(state.order(id)).get("phoneNum").getAsString(), call.getDataString());

		WorkerAppraiseActivity appraise = build(pickWorker(a, R.id.order_evaluate_worker), WorkerAppraiseActivity.class).get();
		assertEquals("水电工", text(appraise, R.id.appraise_skill));
		assertEquals(worker(state.order(id)).get("levelstring").getAsString(), text(appraise, R.id.appraise_level));
		((RatingBar) appraise.findViewById(R.id.appraise_rating)).setRating(4);
		type(appraise, R.id.appraise_text, "准时，手艺好");
		click(appraise, R.id.appraise_submit);
		waitToast("评价成功");
		// The rating entered on the appraisal screen is saved as the worker's star count on the
		// order.
		assertEquals(4, worker(state.order(id)).get("star").getAsInt());

		click(a, R.id.complaint_problem_button);
		Intent toComplain = next(a);
		SubmitComplainActivity complain = build(toComplain, SubmitComplainActivity.class).get();
		click(complain, R.id.sugestion_btn);
		waitToast(complain.getString(R.string.reg_no_complain));
		type(complain, R.id.sugestion_text, "迟到一小时");
		click(complain, R.id.sugestion_btn);
		waitToast("投诉已提交，我们会尽快处理");
		assertEquals(Activity.RESULT_OK, shadowOf(complain).getResultCode());
		// Forwarding the complaint's result lets the details screen learn that a complaint exists.
		shadowOf(a).receiveResult(toComplain, Activity.RESULT_OK, shadowOf(complain).getResultIntent());
		a = details(id, "已完成");
		click(a, R.id.complaint_problem_button);
		complain = open(a, SubmitComplainActivity.class);
		assertEquals("迟到一小时", text(complain, R.id.sugestion_text));
		// Reopened, the complaint shows the submitted text read-only.
		assertFalse(complain.findViewById(R.id.sugestion_btn).isEnabled());

		click(a, R.id.right_button);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 0, 0);
		// Without WeChat installed, item 0 only shows the not-installed toast.
		waitToast(a.getString(R.string.weixin_not_install));
		WXAPIFactory.setWXAppInstalled(true);
		menu.performItemClick(null, 1, 0);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastSentReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The shared link carries the order id and the user's invitation code.
		assertEquals(server.url() + "clean_share_order?orderId=" + id + "&myInvitation="
				+ state.findUser("13800000001").get("myInvitation").getAsString(),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	// ---- pay ----

	private static CheckBox coupon(PayActivity pay, String text) {
		// Finds the coupon whose checkbox shows the given amount; fails if no coupon in the grid
		// shows it.
		ViewGroup grid = (ViewGroup) pay.findViewById(R.id.gview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			CheckBox box = (CheckBox) grid.getChildAt(i).findViewById(R.id.coupon_radiobutton);
			if (box.getText().toString().equals(text)) {
				return box;
			}
		}
		throw new AssertionError("no coupon " + text);
	}

	private static void waitPaidDialog() {
		TestBackend.waitUntil("支付成功", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Success is the latest alert dialog being shown with that title; earlier dialogs
				// are ignored.
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d.isShowing() && "支付成功".equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
	}

	@Test
	public void payingTakesCouponsUpToTheAllowedCountThenAlipayOrNothingLeft() throws Exception {
		TestBackend.login("13800000001", "123456");
		// Two coupons, shown as 30 and 40; the id of the first is kept to check which one is
		// recorded on the order.
		int used = state.grantCoupon(1, 30, 100, 0, 10);
		state.grantCoupon(1, 40, 100, 0, 10);
		int id = takenOrder(1, 11, 0);
		OrderDetailsActivity a = details(id, "服务中");
		// Digits "000" give 0.00, which completion refuses as a payment amount.
		enterFee(a, "000");
		click(a, R.id.complete_a_project);
		waitToast("请输入正确的支付金额");
		enterFee(a, "25000");
		assertEquals("￥250.00", text(a, R.id.order_fee));
		click(a, R.id.complete_a_project);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认工人已完工并核对金额后再付款，付款后订单即完结。",
				((TextView) notice.findViewById(R.id.tips_textview)).getText().toString());
		((CheckBox) notice.findViewById(R.id.isShowTipsCheckBox)).setChecked(true);
		press(notice, DialogInterface.BUTTON_POSITIVE);

		PayActivity pay = open(a, PayActivity.class);
		// Only one coupon may be used on this order.
		assertEquals(1, pay.getIntent().getIntExtra("can_use_count", 0));
		assertEquals(state.order(id).get("orderNo").getAsString(), text(pay, R.id.order_id_textview));
		assertTrue(shown(pay, R.id.can_use_coupons));
		coupon(pay, "￥30").setChecked(true);
		CheckBox second = coupon(pay, "￥40");
		second.setChecked(true);
		// The second coupon is refused and unchecked because the limit of one is already used.
		waitToast("您最多使用1张优惠券");
		assertFalse(second.isChecked());
		// 250.00 minus the 30 coupon leaves 220.00 to pay.
		assertEquals("总优惠金额：￥30.00 ￥220.00", text(pay, R.id.sum_coupon_textview) + " " + text(pay, R.id.real_price_textview));
		click(pay, R.id.pay_textview);
		// Alipay fails until a result is set, yet the chosen coupon is already recorded on the
		// order.
		waitToast("支付失败");
		assertEquals("/" + used + "/", state.order(id).get("couponIds").getAsString());
		// Unpaid, the order still asks for the fee before coupons.
		assertEquals("￥250.00", text(details(id, "服务中"), R.id.order_fee));

		// The next Alipay call reports status 9000, which the app treats as paid.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		click(pay, R.id.pay_textview);
		waitPaidDialog();
		// The server only completes the order once the payment notice arrives.
		assertTrue(state.alipayNotify(state.order(id).get("orderNo").getAsString(), "TRADE_SUCCESS"));
		// Item 2 of the success dialog closes the pay screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(pay.isFinishing());
		// Once paid, the details show the amount after the coupon.
		assertEquals("￥220.00", text(details(id, "已完成"), R.id.order_fee));

		// A coupon that covers the fee: paid at once without Alipay; the notice stays off.
		state.grantCoupon(1, 500, 0, 0, 10);
		int covered = takenOrder(1, 11, 0);
		a = details(covered, "服务中");
		click(a, R.id.complete_a_project);
		pay = open(a, PayActivity.class);
		coupon(pay, "￥500").setChecked(true);
		// The 500 coupon exceeds the 300 fee, so nothing is left to pay.
		assertEquals("￥0.00", text(pay, R.id.real_price_textview));
		click(pay, R.id.pay_textview);
		waitPaidDialog();
		// Paid without Alipay, the order goes straight to status 3.
		assertEquals(3, state.order(covered).get("status").getAsInt());
	}

	// ---- coupons ----

	@Test
	public void couponsListTheUsersOwnOrSayThereAreNone() {
		// One coupon for user 1, shown as 15 with a threshold of 60.
		state.grantCoupon(1, 15, 60, 122, 5);
		TestBackend.login("13800000001", "123456");
		FirstFrameActivity frame = main(3).get();
		click(frame, R.id.my_coupon);
		ListView list = (ListView) open(frame, CouponActivity.class).findViewById(R.id.message_list_container);
		waitForRows(list, 1);
		// Position 0 is the coupon itself; this list has no header row before it.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("￥15", ((TextView) row.findViewById(R.id.money_textview)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.date_textview)).getText().toString().startsWith("有效期至：20"));
		assertEquals("满60元可用，限木工", ((TextView) row.findViewById(R.id.condition_textview)).getText().toString());

		TestBackend.login("13900000001", "123456");
		final ListView none = (ListView) Robolectric.buildActivity(CouponActivity.class).setup().get()
				.findViewById(R.id.message_list_container);
		TestBackend.waitUntil("no coupons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With no coupons the list's only header is its empty-state view.
				return none.getHeaderViewsCount() == 1;
			}
		});
	}
}
