package com.evdatra.canes.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.activity.WebActivity;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.task.AdvertisingPageChangeTask;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
	private DisplayImageOptions mImageOptions;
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
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_loading)
				.showImageForEmptyUri(R.drawable.fail_to_load_pic)
				.showImageOnFail(R.drawable.fail_to_load_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		mAdapter = new AdvertPagerAdapter();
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

	private void openAdvert(AdvertisingModel advert) {
		if (TextUtils.isEmpty(advert.getOutUrl())) {
			Toast.makeText(getContext(), R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getContext(), WebActivity.class);
		intent.putExtra("KEY_TITLE", advert.getComment());
		intent.putExtra("KEY_URL", advert.getOutUrl());
		getContext().startActivity(intent);
	}

	/** One image page per advert. */
	private class AdvertPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAdverts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// New data rebuilds every page.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdvertisingModel advert = mAdverts.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.getImageLoaderInstance(getContext()).displayImage(
					advert.getShowUrl(), image, mImageOptions);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAdvert(advert);
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
