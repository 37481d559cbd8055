/*
 * Robolectric tests that walk a user through finding a worker: the labourer list and its filter,
 * the map mode and its markers, the worker's details with collecting and booking, the paged list
 * of collected workers, and the skill, worker, city and place pickers of the order form. Each test
 * starts the test backend, builds the main screen and follows each screen it starts through the
 * intent that next or open hands back. Each later screen is built from that intent. A picker's
 * result comes back to the form through returns, because Robolectric does not deliver results
 * between activities by itself.
 */
package com.evdatra.canes.activity;

import static com.evdatra.canes.FindSteps.names;
import static com.evdatra.canes.FindSteps.pick;
import static com.evdatra.canes.FindSteps.shows;
import static com.evdatra.canes.FindSteps.showsByStar;
import static com.evdatra.canes.FindSteps.submitEarly;
import static com.evdatra.canes.FindSteps.turn;
import static com.evdatra.canes.FindSteps.wheels;
import static com.evdatra.canes.TestBackend.drag;
import static com.evdatra.canes.TestBackend.loadMore;
import static com.evdatra.canes.TestBackend.next;
import static com.evdatra.canes.TestBackend.open;
import static com.evdatra.canes.TestBackend.post;
import static com.evdatra.canes.TestBackend.tab;
import static com.evdatra.canes.TestBackend.text;
import static com.evdatra.canes.TestBackend.waitForRequests;
import static com.evdatra.canes.TestBackend.waitText;
import static com.evdatra.canes.TestBackend.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.MyLocationInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A found worker: on the map, in details, collected, and the pickers of the order form. */
@RunWith(RobolectricTestRunner.class)
public class FindWorkerJobTest {
	/**
	 * The seven labourers the first tab lists with no filter, in the order showsByStar is given
	 * them.
	 */
	private static final String SEVEN[] = { "李师傅", "郑阿姨", "孙师傅", "吴师傅", "王阿姨", "赵师傅", "周师傅" };

	/** Tab 1 of a new main screen, its list showing the seven labourers. */
	private static ListView labourers(FirstFrameActivity frame) {
		// Tab 1 holds the worker list; a new main screen lists every labourer, so the check below
		// holds only before any filter is picked.
		ListView list = (ListView) tab(frame, 1).findViewById(R.id.worker_list_container);
		showsByStar(list, SEVEN);
		return list;
	}

	/** A tap on the map where it draws this point. */
	private static void tapMap(MapView map, double lat, double lng) {
		MapStatus at = map.getMap().getMapStatus();
		// Pixels per degree at the current zoom: 256-pixel tiles doubled per zoom level over 360
		// degrees, scaled by screen density. At zoom 15 with density 1 that is 256 * 32768 / 360,
		// about 23302 px per degree, so 0.001 degrees lies about 23 px from the centre.
		double ppd = 256 * Math.pow(2, at.zoom) / 360 * map.getResources().getDisplayMetrics().density;
		float x = (float) (map.getWidth() / 2f + (lng - at.target.longitude) * ppd);
		// Screen y grows downward while latitude grows northward, hence the subtraction.
		float y = (float) (map.getHeight() / 2f - (lat - at.target.latitude) * ppd) - 2;
		// A drag that starts and ends on the same point is a tap.
		drag(map, x, y, x, y);
	}

	/** Hands a picker's result back to the screen that started it. */
	private static void returns(Activity picker, Activity to, Intent started) {
		// Only a successful picker is forwarded; a picker that was cancelled fails here instead of
		// feeding a null result to the form.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Delivers the picker's result intent to the starting screen as the answer to the intent
		// that started it.
		shadowOf(to).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void mapShowsTheWorkersAroundItsCentreAndAMarkerOpensTheWorker() {
		TestBackend.start();
		FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		ListView list = labourers(frame);
		View tab = frame.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		// Option 2 of the condition row narrows the list to the two workers checked next.
		pick(tab.findViewById(R.id.conditon_linearlayout), 2);
		showsByStar(list, "孙师傅", "周师傅");
		tab.findViewById(R.id.right_button).performClick();
		// Only the carpenters were listed; the map asks for every labourer around its centre.
		FindWorkerMapModeActivity mapMode = open(frame, FindWorkerMapModeActivity.class);
		final MapView map = (MapView) mapMode.findViewById(R.id.bmapView);
		// Markers arrive after the map's request returns, so the tap is repeated until it hits the
		// marker and the info view shows its name.
		TestBackend.waitUntil("the electrician's marker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				tapMap(map, 30.2799, 120.137);
				TextView name = (TextView) map.findViewById(R.id.worker_username);
				return name != null && name.getText().toString().equals("李师傅");
			}
		});
		// The info view opened by the marker is the map's last child; clicking it opens that
		// worker.
		map.getChildAt(map.getChildCount() - 1).performClick();
		assertEquals("11", next(mapMode).getStringExtra("mwid"));
	}

	@Test
	public void detailsShowTheWorkerAndLetALoggedInUserCollectAndBook() throws Exception {
		// Request body for user 1 and worker 11, used by every collection call below.
		String mine = "{\"uid\":\"1\",\"mwid\":\"11\"}";
		TestBackend.start();
		// The test starts from the worker not being collected by user 1.
		post("api_collection_cancel", mine);
		FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		ListView list = labourers(frame);
		// Item positions run one ahead of the indexes in names(list), so the click lands on that
		// worker's row.
		list.performItemClick(null, 1 + names(list).indexOf("李师傅"), 0);
		ActivityController<MasterDetailsActivity> screen = Robolectric
				.buildActivity(MasterDetailsActivity.class, next(frame)).setup();
		MasterDetailsActivity details = screen.get();
		waitText(details, R.id.wk_name, "李师傅");
		// Gender and age, price, skill and level are joined into one string so a single assertion
		// checks all four fields.
		assertEquals("(男,45岁) 300.0 水电工 高级", text(details, R.id.wk_gender_age) + " " + text(details, R.id.wk_price)
				+ " " + text(details, R.id.wk_skillname1) + " " + text(details, R.id.wk_levelname1));
		View collect = details.findViewById(R.id.wk_btn_collection);
		TextView label = (TextView) ((ViewGroup) collect).getChildAt(1);
		collect.performClick();
		// Logged out, both collecting and booking send the user to the login screen instead.
		assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());
		details.findViewById(R.id.wk_btn_subscribe).performClick();
		assertEquals(LoginActivity.class.getName(), next(details).getComponent().getClassName());

		TestBackend.login("13800000001", "123456");
		// Pausing and resuming lets the screen see the new login.
		screen.pause().resume();
		// Collected meanwhile on another device: the server refuses and the button stays.
		post("api_collection_save", mine);
		collect.performClick();
		waitToast("已收藏过这位师傅");
		assertEquals("收藏师傅", label.getText().toString());
		post("api_collection_cancel", mine);
		collect.performClick();
		waitToast("成功收藏师傅");
		assertEquals("取消收藏", label.getText().toString());
		// In the server's list the id appears as a number, not a quoted string.
		assertTrue(post("api_collection_list", mine).contains("\"mwid\":11"));
		collect.performClick();
		waitToast("成功取消收藏师傅");
		assertFalse(post("api_collection_list", mine).contains("\"mwid\":11"));

		details.findViewById(R.id.wk_btn_subscribe).performClick();
		Intent book = next(details);
		assertEquals(SubmitOrderActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("李师傅", ((MobileUser) book.getSerializableExtra("worker")).getUserName());
	}

	@Test
	public void collectedWorkersArePagedOpenTheWorkerAndCanBeCancelled() throws Exception {
		TestBackend.start();
		// 李四 collected eleven workers: one page and one more.
		for (int id = 11; id <= 22; id++) {
			post("api_collection_cancel", "{\"uid\":\"2\",\"mwid\":\"" + id + "\"}");
		}
		for (int id = 11; id <= 21; id++) {
			post("api_collection_save", "{\"uid\":\"2\",\"mwid\":\"" + id + "\"}");
		}
		TestBackend.login("13800000002", "123456");
		FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		tab(frame, 3).findViewById(R.id.collection_worker).performClick();
		MyWorkerActivity mine = open(frame, MyWorkerActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.worker_list_container);
		// The first page holds ten workers; the eleventh comes only with loadMore.
		shows(list, "[李师傅, 赵师傅, 孙师傅, 周师傅, 吴师傅, 郑阿姨, 王阿姨, 王建国, 陈工长, 林设计师]");
		loadMore(list);
		shows(list, "[李师傅, 赵师傅, 孙师傅, 周师傅, 吴师傅, 郑阿姨, 王阿姨, 王建国, 陈工长, 林设计师, 黄设计师]");

		// Advancing the main looper by 100 ms lets delayed posts run before row positions are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Adapter position 2 is the second worker, whose id the tap below must carry; subtracting
		// the first visible position turns it into a child index.
		View row = list.getChildAt(2 - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, 100, y, 100, y);
		assertEquals("12", next(mine).getStringExtra("mwid"));
		// Swiped left, the row uncovers its cancel button.
		drag(list, 300, y, 20, y);
		assertEquals(View.VISIBLE, row.findViewById(R.id.swipelist_backview).getVisibility());
		row.findViewById(R.id.connection_button).performClick();
		String ten = "[李师傅, 孙师傅, 周师傅, 吴师傅, 郑阿姨, 王阿姨, 王建国, 陈工长, 林设计师, 黄设计师";
		shows(list, ten + "]");
		// The trailing comma keeps the check from matching a longer id that starts with 12.
		assertFalse(post("api_collection_list", "{\"uid\":\"2\",\"pageSize\":20}").contains("\"mwid\":12,"));

		// One more collected: refreshed, page 2 shows only him, not its earlier reply beside him.
		post("api_collection_save", "{\"uid\":\"2\",\"mwid\":\"22\"}");
		// Scrolled while a refresh waits for its reply, the list shows no rows it has dropped.
		mine.refresh.onRefresh();
		drag(list, 100, 400, 100, 20);
		drag(list, 100, 20, 100, 400);
		// The drag down may pull a second refresh; its replies come in before the next page.
		waitForRequests();
		shows(list, ten + "]");
		loadMore(list);
		// Page 2 holds only the newly collected worker, so the earlier page-2 reply must not
		// reappear beside him.
		shows(list, ten + ", 何监理]");
	}

	@Test
	public void managerPicksSkillWorkerCityAndPlaceOnTheTaskForm() {
		TestBackend.start();
		TestBackend.login("13900000001", "123456");
		FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		tab(frame, 2).findViewById(R.id.btn_publish_mission).performClick();
		final SubmitOrderActivity form = open(frame, SubmitOrderActivity.class);

		submitEarly(form, R.id.skill_linearlayout);
		Dialog skill = wheels(form, R.id.skill_linearlayout, R.id.skill, 2);
		turn(skill, R.id.skill, 1);
		skill.findViewById(R.id.submit_button).performClick();
		final Intent[] pickWorker = new Intent[1];
		// The worker picker gets its candidates from the chosen skill; the row is clicked again
		// until the intent carries the two carpenters.
		TestBackend.waitUntil("the carpenters", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				form.findViewById(R.id.worker_selector_linearlayout).performClick();
				pickWorker[0] = next(form);
				return ((List<?>) pickWorker[0].getSerializableExtra("workers")).size() == 2;
			}
		});
		Activity picker = Robolectric.buildActivity(SelectWorkerActivity.class, pickWorker[0]).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.customer_info_listview);
		// The filter keeps the workers whose name or phone holds the text.
		EditText search = (EditText) picker.findViewById(R.id.pick_customer_search_edittext);
		search.setText("师傅");
		showsByStar(rows, "孙师傅", "周师傅");
		// The text matches part of this worker's phone number, not his name.
		search.setText("014");
		shows(rows, "[周师傅]");
		search.setText("王");
		shows(rows, "[]");
		search.setText("");
		showsByStar(rows, "孙师傅", "周师傅");
		search.setText("周");
		shows(rows, "[周师傅]");
		// After filtering, position 0 is the only remaining row.
		rows.performItemClick(null, 0, 0);
		returns(picker, form, pickWorker[0]);
		assertEquals("周师傅", text(form, R.id.worker_selector_textview));

		// Shanghai after Hangzhou: the area wheel follows the new city.
		submitEarly(form, R.id.set_city_linearlayout);
		// Province, then city, are turned so the area wheel must rebuild for the new city; the
		// order of turns is what the assertion below relies on.
		Dialog city = wheels(form, R.id.set_city_linearlayout, R.id.province, 1);
		turn(city, R.id.province, 0);
		turn(city, R.id.city, 1);
		turn(city, R.id.city, 0);
		turn(city, R.id.province, 1);
		city.findViewById(R.id.submit_button).performClick();
		assertEquals("上海市黄浦区", text(form, R.id.set_city_textview));
		// Reopened, turning the province back and choosing the first area must give Hangzhou's
		// area again, not one kept from Shanghai.
		city = wheels(form, R.id.set_city_linearlayout, R.id.province, 1);
		turn(city, R.id.province, 0);
		turn(city, R.id.area, 0);
		city.findViewById(R.id.submit_button).performClick();
		assertEquals("杭州市西湖区", text(form, R.id.set_city_textview));

		form.findViewById(R.id.loacation_linearlayout).performClick();
		Intent where = next(form);
		Activity place = Robolectric.buildActivity(SelectLocationActivity.class, where).setup().get();
		// The address comes from a lookup on the map's point, so the test waits for it before
		// submitting.
		waitText(place, R.id.normal_address, "浙江省杭州市西湖区");
		place.findViewById(R.id.submit_button).performClick();
		// The result's extra key is spelled as the screen writes it.
		MyLocationInfo chosen = (MyLocationInfo) shadowOf(place).getResultIntent().getSerializableExtra("locaton_key");
		assertEquals("30.2592,120.13", chosen.getLat() + "," + chosen.getLng());
		returns(place, form, where);
		assertEquals("浙江省杭州市西湖区", text(form, R.id.location_textview));
	}
}
