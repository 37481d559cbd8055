package com.evdatra.canes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.WebActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's own views: the home banner pages through the adverts, one dot each, and a
 * tapped advert opens its link; the worker tab's skill menu lists its items in the order they
 * were added and a tapped item picks the skill it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeViewsTest {

	private static FirstFrameActivity main() {
		TestBackend.start();
		return Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
	}

	@Test
	public void bannerShowsEachAdvertWithADotAndOpensItsLink() {
		final FirstFrameActivity main = main();
		TestBackend.waitUntil("adverts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager banner = (ViewPager) main.findViewById(R.id.pagerTab);
				return banner.getAdapter().getCount() == 2;
			}
		});
		ViewPager banner = (ViewPager) main.findViewById(R.id.pagerTab);
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.advertising_pts)).getChildCount());
		banner.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (page.getLeft() - banner.getScrollX() == 0) {
				page.performClick();
			}
		}
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra(WebActivity.KEY_URL), web.getStringExtra(WebActivity.KEY_URL)
				.endsWith("page/cleaning"));
	}

	@Test
	public void skillMenuItemsKeepTheirOrderAndATapPicksTheShownSkill() {
		FirstFrameActivity main = main();
		((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.conditon_linearlayout).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView items = (ListView) window.getContentView().findViewById(R.id.listView);
		TestBackend.waitUntil("skills", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items.getAdapter().getCount() > 2;
			}
		});
		assertEquals("全部师傅", items.getAdapter().getItem(0));
		int position = 2;
		View row = items.getAdapter().getView(position, null, items);
		String skill = ((TextView) row.findViewById(R.id.textView)).getText().toString();
		items.performItemClick(row, position, position);
		assertEquals(skill, ((TextView) main.findViewById(R.id.location_textview)).getText().toString());
	}
}
