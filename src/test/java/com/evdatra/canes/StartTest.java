/*
 * Robolectric test of the start-up flow against the in-process backend. A first SplashActivity run
 * leads to GuideActivity, whose last page's button starts FirstFrameActivity; a second splash run
 * skips the guide. The main screen then waits for the home banner, prints the visible texts of its
 * view tree, logs in and opens each of the four tabs, checking the fragment each one shows.
 */
package com.evdatra.canes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatra.canes.activity.FirstFrameActivity;
import com.evdatra.canes.activity.GuideActivity;
import com.evdatra.canes.activity.SplashActivity;
import com.evdatra.canes.fragment.FirstFragmentV2;
import com.evdatra.canes.fragment.FirstSearchWorkerFragment;
import com.evdatra.canes.fragment.MyHomeFragment;
import com.evdatra.canes.fragment.MyOrderFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: SplashActivity goes through the guide on a first run, straight to the main screen
 * after it, and the main screen's four tabs open. Run alone (see README) it prints what the main
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds a splash screen and returns the intent it starts, but only once the splash has also
	 * finished.
	 */
	private static Intent splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = TestBackend.next(splash);
		// The timer thread finishes the splash just after starting the next screen.
		TestBackend.waitUntil("splash finished", TestBackend.finishing(splash));
		return next;
	}

	private static Fragment shownTab(FragmentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Depth-first walk that appends each visible non-empty TextView's text followed by " | "; a
	 * hidden view skips its whole subtree.
	 */
	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	@Test
	public void startGoesThroughTheGuideOnceThenToTheMainScreenWhoseTabsOpen() {
		TestBackend.start();
		Intent guide = splash();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pages = (ViewPager) guideScreen.findViewById(R.id.guide_viewpager);
		// Turns to the last guide page before tapping its button.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		guideScreen.findViewById(R.id.guide_btn).performClick();
		assertEquals(FirstFrameActivity.class.getName(),
				TestBackend.next(guideScreen).getComponent().getClassName());

		// The second splash run in the same test goes straight to the main screen, so the guide is
		// shown only once.
		Intent main = splash();
		assertEquals(FirstFrameActivity.class.getName(), main.getComponent().getClassName());
		final FirstFrameActivity frame = Robolectric.buildActivity(FirstFrameActivity.class, main)
				.setup().get();
		assertTrue(shownTab(frame) instanceof FirstFragmentV2);
		// Waits until the home banner's pager has at least one page, so the printed texts include
		// loaded content.
		TestBackend.waitUntil("home banner", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewPager banner = (ViewPager) frame.findViewById(R.id.pagerTab);
				return banner != null && banner.getAdapter() != null
						&& banner.getAdapter().getCount() > 0;
			}
		});
		StringBuilder shown = new StringBuilder();
		describe(frame.getWindow().getDecorView(), shown);
		System.out.println("Main screen shows: " + shown);

		TestBackend.login("13800000001", "123456");
		Class<?>[] expected = { FirstFragmentV2.class, FirstSearchWorkerFragment.class,
				MyOrderFragment.class, MyHomeFragment.class };
		// Goes from the last tab down to home, so every click changes the shown tab; home is
		// already showing at the start.
		for (int i = expected.length - 1; i >= 0; i--) {
			View tab = TestBackend.tab(frame, i);
			assertTrue("tab " + i, expected[i].isInstance(shownTab(frame)));
			assertTrue(tab.isShown());
		}
	}
}
