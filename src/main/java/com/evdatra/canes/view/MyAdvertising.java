package com.evdatra.canes.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdatra.canes.R;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.task.AdvertisingPageChangeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The home page advert banner, root of layout cv_advertising: a pager (id pagerTab) of the adverts'
 * images with one dot per advert (container id advertising_pts). Tapping an image opens the
 * advert's link in WebActivity. Without a fixed height from its parent it takes
 * advertising_height.
 */
public class MyAdvertising extends FrameLayout {

	/**
	 * The page-change task sleeps in a loop until stopped, so it gets a daemon thread of its own
	 * rather than a slot in a shared pool.
	 */
	private static final Executor PAGE_CHANGE_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			Thread thread = new Thread(command, "advertising-page-change");
			thread.setDaemon(true);
			thread.start();
		}
	};

	private final List<AdvertisingModel> mAdverts = new ArrayList<AdvertisingModel>();
	private ViewPager mPager;
	private LinearLayout mPoints;
	private AdvertPagerAdapter mAdapter;
	private AdvertisingPageChangeTask mPageChangeTask;
	private boolean mAutoPlay;

	public MyAdvertising(Context context) {
		super(context);
	}

	public MyAdvertising(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAdvertising(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPager = (ViewPager) findViewById(R.id.pagerTab);
		mPoints = (LinearLayout) findViewById(R.id.advertising_pts);
		mAdapter = new AdvertPagerAdapter(getContext(), mAdverts);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
	}

	/**
	 * Replaces the adverts; an empty list empties the banner. With autoPlay the pager advances
	 * by itself every five seconds while it shows more than one advert. The pages are plain
	 * views, so the fragment manager is not used.
	 */
	public void dataChange(List<AdvertisingModel> adverts, FragmentManager fragmentManager,
			boolean autoPlay) {
		mAdverts.clear();
		if (adverts != null) {
			mAdverts.addAll(adverts);
		}
		mAdapter.notifyDataSetChanged();

		mPoints.removeAllViews();
		// Dots sit 4dp apart from each other.
		int margin = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mAdverts.size(); i++) {
			ImageView point = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mPoints.addView(point, lp);
		}
		if (mAdverts.size() > 0 && mPager.getCurrentItem() >= mAdverts.size()) {
			mPager.setCurrentItem(0, false);
		}
		selectPoint(mPager.getCurrentItem());

		mAutoPlay = autoPlay;
		updateAutoPlay();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					getResources().getDimensionPixelSize(R.dimen.advertising_height),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	private void selectPoint(int position) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			((ImageView) mPoints.getChildAt(i)).setImageResource(i == position
					? R.drawable.advertising_point_check : R.drawable.advertising_point_uncheck);
		}
	}

	private void updateAutoPlay() {
		if (mAutoPlay && mAdverts.size() > 1) {
			if (mPageChangeTask == null) {
				mPageChangeTask = new AdvertisingPageChangeTask(mPager, mAdverts.size());
				mPageChangeTask.executeOnExecutor(PAGE_CHANGE_EXECUTOR);
			} else {
				mPageChangeTask.setMod(mAdverts.size());
			}
		} else {
			stopAutoPlay();
		}
	}

	private void stopAutoPlay() {
		if (mPageChangeTask != null) {
			mPageChangeTask.setRunning(false);
			mPageChangeTask = null;
		}
	}
}
