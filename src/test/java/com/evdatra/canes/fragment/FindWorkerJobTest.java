/*
 * Tests finding workers under Robolectric against the test backend, through four entry points: the
 * home frame's banner and tiles, the older home fragment from FragmentFactory, tab 1's filterable
 * list, and the search-form and picker fragments hosted in a bare FragmentActivity. Lists are read
 * through FindSteps helpers that compare the names shown, sometimes ordered by star. Some tests
 * push a chosen reply into a screen's ddi with displayData instead of waiting for a request. The
 * location test changes the canes.location property and restores it and the saved fix in finally.
 */
package com.evdatra.canes.fragment;

import static com.evdatra.canes.FindSteps.names;
import static com.evdatra.canes.FindSteps.pick;
import static com.evdatra.canes.FindSteps.shows;
import static com.evdatra.canes.FindSteps.showsByStar;
import static com.evdatra.canes.FindSteps.submitEarly;
import static com.evdatra.canes.FindSteps.turn;
import static com.evdatra.canes.FindSteps.wheels;
import static com.evdatra.canes.TestBackend.loadMore;
import static com.evdatra.canes.TestBackend.next;
import static com.evdatra.canes.TestBackend.open;
import static com.evdatra.canes.TestBackend.tab;
import static com.evdatra.canes.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.SearchWorkerListActivity;
import com.evdatra.canes.activity.WebActivity;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.util.BaiduLocationUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finding workers from the home tabs and the search form: adverts, tiles, lists, skill menu, filters and sorts. */
@RunWith(RobolectricTestRunner.class)
public class FindWorkerJobTest {

	/** The worker list a button opens, and its title. */
	private static ListView list(Activity from, int button, String title) {
		from.findViewById(button).performClick();
		// Each caller also asserts which list was opened, because the title is checked before the
		// list is returned.
		Activity list = open(from, SearchWorkerListActivity.class);
		assertEquals(title, text(list, R.id.title_textview));
		return (ListView) list.findViewById(R.id.worker_list_container);
	}

	private static FragmentActivity host(Fragment fragment) {
		// A bare FragmentActivity gives the fragment a real lifecycle without any of the app's
		// screens.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Running the transaction now means the fragment's views exist when this returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void homeShowsAdvertsAndItsTilesOpenPagesTheDialerAndWorkerLists() {
		final String base = TestBackend.start().url();
		final Activity home = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		TestBackend.waitUntil("pages and adverts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The tile is clicked afresh on each poll, so the wait ends once it opens the
				// oldhouse page and the banner holds both adverts.
				home.findViewById(R.id.go_oldhouse).performClick();
				ViewPager banner = (ViewPager) home.findViewById(R.id.pagerTab);
				return (base + "page/oldhouse").equals(next(home).getStringExtra("KEY_URL"))
						&& banner.getAdapter() != null && banner.getAdapter().getCount() == 2;
			}
		});
		// One dot an advert; the advert shown opens its link.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.advertising_pts)).getChildCount());
		ViewPager banner = (ViewPager) home.findViewById(R.id.pagerTab);
		// This jumps to the second advert without animation; idling lets the pager lay out before
		// its children are inspected.
		banner.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager keeps neighbouring pages as children too; only the page whose left edge equals
		// the scroll offset is on screen, and only that one is clicked.
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() - banner.getScrollX() == 0) {
				page.performClick();
			}
		}
		Intent web = next(home);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra(WebActivity.KEY_URL), web.getStringExtra(WebActivity.KEY_URL)
				.endsWith("page/cleaning"));
		home.findViewById(R.id.go_onekey_ask).performClick();
		Intent dial = next(home);
		// Action and number are compared as one string, so a failure shows both.
		assertEquals(Intent.ACTION_DIAL + " tel:4008001234", dial.getAction() + " " + dial.getDataString());
		showsByStar(list(home, R.id.go_find_cleaner, "保洁"), "郑阿姨", "王阿姨");
		showsByStar(list(home, R.id.go_find_designer, "设计师"), "林设计师", "黄设计师");
		ListView rows = list(home, R.id.go_find_worker, "工人");
		showsByStar(rows, "李师傅", "郑阿姨", "孙师傅", "吴师傅", "王阿姨", "赵师傅", "周师傅");
		// Entry 4 of the condition menu narrows the general list to a single worker.
		pick(((Activity) rows.getContext()).findViewById(R.id.conditon_linearlayout), 4);
		shows(rows, "[赵师傅]");
	}

	@Test
	public void oldHomeListsAllWorkersPageByPage() throws Exception {
		TestBackend.start();
		// Index 4 gives the older home, a FirstFragment as the cast below relies on.
		Fragment home = FragmentFactory.getInstanceByIndex(4);
		final FragmentActivity host = host(home);
		final ListView rows = list(host, R.id.skill_button4, "师傅列表");
		TestBackend.waitUntil("page 1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first page holds ten names; the twelve checked below need the second page
				// from loadMore.
				return names(rows).size() == 10;
			}
		});
		loadMore(rows);
		showsByStar(rows, "林设计师", "李师傅", "郑阿姨", "孙师傅", "王建国", "何监理", "吴师傅", "黄设计师",
				"陈工长", "王阿姨", "赵师傅", "周师傅");
		// A later home reply with one button hides the slots it no longer fills.
		TestBackend.waitUntil("four buttons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findViewById(R.id.function_button4).getVisibility() == View.VISIBLE;
			}
		});
		((FirstFragment) home).ddi.displayData("{status:200,buttons:[{functionName:'新房'}]}", false, "api_home_list");
		// The unfilled slot becomes INVISIBLE, not GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, host.findViewById(R.id.function_button2).getVisibility());
	}

	@Test
	public void tabOneFiltersSortsAndSearchesWorkersAndOpensOne() {
		TestBackend.start();
		// The app knew the default point; the device has since moved to Binjiang.
		final BaiduLocationUtil util = BaiduLocationUtil.getInstance(RuntimeEnvironment.getApplication());
		// The earlier fix is saved so that finally can restore it for later tests.
		BDLocation before = util.getLastLocation();
		System.setProperty("canes.location", "30.21,120.2");
		try {
			FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
			View tab = tab(frame, 1);
			ListView list = (ListView) tab.findViewById(R.id.worker_list_container);
			View order = tab.findViewById(R.id.order_method_linearlayout);
			View skills = tab.findViewById(R.id.conditon_linearlayout);
			// This first check runs on the old fix; the sorts below wait for the device's new
			// point.
			showsByStar(list, "李师傅", "郑阿姨", "孙师傅", "吴师傅", "王阿姨", "赵师傅", "周师傅");
			TestBackend.waitUntil("the device's fix", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return util.getLastLocation().getLatitude() == 30.21;
				}
			});
			// Each order entry re-sorts the same seven workers; the expected lists pin the order
			// each entry yields from the new point.
			pick(order, 1);
			shows(list, "[郑阿姨, 赵师傅, 王阿姨, 周师傅, 李师傅, 吴师傅, 孙师傅]");
			pick(order, 2);
			shows(list, "[孙师傅, 吴师傅, 李师傅, 周师傅, 赵师傅, 王阿姨, 郑阿姨]");
			pick(order, 3);
			shows(list, "[周师傅, 王阿姨, 赵师傅, 郑阿姨, 李师傅, 孙师傅, 吴师傅]");
			pick(order, 4);
			shows(list, "[周师傅, 王阿姨, 赵师傅, 李师傅, 郑阿姨, 吴师傅, 孙师傅]");
			// The skill menu: all workers first, then the skills in their order; a tap shows the skill.
			pick(skills, 2);
			assertEquals("木工", text(frame, R.id.location_textview));
			shows(list, "[周师傅, 孙师傅]");

			tab.findViewById(R.id.search_phone_button).performClick();
			EditText phone = (EditText) tab.findViewById(R.id.search_input);
			phone.setText("13700000016");
			// The number belongs to worker 16, who falls outside the skill filter chosen above, so
			// the search finds nobody.
			phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			shows(list, "[]");
			assertEquals(View.VISIBLE, tab.findViewById(R.id.no_data_linearlayout).getVisibility());
			// Entry 0 drops the skill filter and restores all seven workers in the last chosen
			// order.
			pick(skills, 0);
			assertEquals("全部师傅", text(frame, R.id.location_textview));
			shows(list, "[周师傅, 王阿姨, 赵师傅, 李师傅, 郑阿姨, 吴师傅, 孙师傅]");
			phone.setText("13700000016");
			tab.findViewById(R.id.search_textview).performClick();
			// Without the filter, the same number now matches its one worker.
			shows(list, "[郑阿姨]");

			// The single match is worker 16, and the intent started carries that id as mwid.
			list.performItemClick(null, 1, 0);
			assertEquals("16", next(frame).getStringExtra("mwid"));
			tab.findViewById(R.id.fee_intro).performClick();
			assertEquals(TestBackend.start().url() + "page/fee", next(frame).getStringExtra("KEY_URL"));
		} finally {
			// Both the property and the fix are restored, so tests run later in the same JVM start
			// from the default point.
			System.clearProperty("canes.location");
			util.setLastLocation(before);
		}
	}

	/** The search form, which no screen opens, hosted as a screen would host it. */
	@Test
	public void searchFormFindsByWorkerTypeOrBySkillLevelAndPrice() throws Exception {
		TestBackend.start();
		final FragmentActivity form = host(new SearchWorkerFragment());
		// Searching waits until the form has a place, or the search would run without one.
		TestBackend.waitUntil("the place located", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(form, R.id.location_textview).length() > 0;
			}
		});
		form.findViewById(R.id.radiobutton1).performClick();
		form.findViewById(R.id.skill_linearlayout).performClick();
		// Submitting the skill dialog unchanged keeps the default choice, which lists the
		// designers for the first worker kind.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_button).performClick();
		showsByStar(list(form, R.id.search_worker_button, "设计师"), "林设计师", "黄设计师");

		form.findViewById(R.id.radiobutton2).performClick();
		submitEarly(form, R.id.skill_linearlayout);
		Dialog skill = wheels(form, R.id.skill_linearlayout, R.id.skill, 2);
		turn(skill, R.id.skill, 1);
		turn(skill, R.id.level, 2);
		skill.findViewById(R.id.submit_button).performClick();
		// The label joins the skill and level chosen on the wheels.
		assertEquals("木工(全部)", text(form, R.id.skill_textview));
		((EditText) form.findViewById(R.id.price_eidttext1)).setText("300");
		((EditText) form.findViewById(R.id.price_eidttext2)).setText("400");
		// The price range, together with the skill, narrows the list to one worker.
		shows(list(form, R.id.search_worker_button, "师傅列表"), "[孙师傅]");

		// A reply of one province: its city and areas are on the wheels at once.
		form.findViewById(R.id.city_linearlayout).performClick();
		SelectCityFragment city = (SelectCityFragment) ShadowDialog.getLatestDialog();
		city.ddi.displayData("[{areaName:'上海市',list:[{areaName:'上海市',list:[{areaName:'黄浦区'},"
				+ "{areaName:'徐汇区'}]}]}]", true, "api_area_all_city");
		// The province and city wheels each hold one entry, so only the area wheel is turned; the
		// label joins province, city and area.
		turn(city, R.id.area, 1);
		city.findViewById(R.id.submit_button).performClick();
		assertEquals("上海市上海市徐汇区", text(form, R.id.city_textview));
	}

	/** The skill and level picker, which no screen opens, on a reply of two skills, one without levels. */
	@Test
	public void skillAndLevelPickerReportsWhatItsWheelsShow() throws Exception {
		TestBackend.start();
		// An array lets the anonymous callback store results, since captured locals cannot be
		// reassigned.
		final Skill[] picked = new Skill[2];
		SelectAddressFragment skills = new SelectAddressFragment(Robolectric.buildActivity(FragmentActivity.class)
				.setup().get());
		skills.setSelectSkillCallback(new SelectAddressFragment.ISelectSkill() {
			@Override
			public void onSkillSelected(Skill skill, Skill level, boolean ok) {
				picked[0] = skill;
				picked[1] = level;
			}
		});
		skills.show();
		// Submit before the reply reports nothing; then the reply's first skill has its levels shown.
		skills.findViewById(R.id.submit_button).performClick();
		skills.ddi.displayData("{status:200,result:[{skillName:'木工',list:[{skillName:'初级'},{skillName:'高级'}]},"
				+ "{skillName:'杂工'}]}", true, "api_skill_list");
		// Level index 1 selects the second level of the first skill.
		turn(skills, R.id.level, 1);
		skills.findViewById(R.id.submit_button).performClick();
		assertEquals("木工 高级", picked[0].getSkillName() + " " + picked[1].getSkillName());
		skills.show();
		// Reopening keeps the loaded skills; the second skill has no levels, so the callback's
		// level is null.
		turn(skills, R.id.skill, 1);
		skills.findViewById(R.id.submit_button).performClick();
		// Concatenating a null reference yields "null", which the expected string relies on.
		assertEquals("杂工 null", picked[0].getSkillName() + " " + picked[1]);
	}
}
