package com.evdatra.canes.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evdatra.canes.R;
import com.evdatra.canes.model.CommonDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling strip of titles over a pager of pages, one per item (content from layout
 * view_glide_title_page). A bar under the strip (id glide_block) marks the current title. Each
 * page shows the item's background image; tapping it opens the item's link in WebActivity.
 */
public class GlideTitlePageView extends LinearLayout {
	private final List<CommonDataModel> mItems = new ArrayList<CommonDataModel>();
	private HorizontalScrollView mTitleScroll;
	private RadioGroup mTitleGroup;
	private View mGlideBlock;
	private ViewPager mPager;
	private AdvertPagerAdapter mAdapter;

	public GlideTitlePageView(Context context) {
		super(context);
		init(context);
	}

	public GlideTitlePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_glide_title_page, this, true);
		mTitleScroll = (HorizontalScrollView) findViewById(R.id.glide_horizontalscroll);
		mTitleGroup = (RadioGroup) findViewById(R.id.tab_radio_group);
		mGlideBlock = findViewById(R.id.glide_block);
		mPager = (ViewPager) findViewById(R.id.pagerTab_content);
		mAdapter = new AdvertPagerAdapter(context, mItems);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTitle(position);
			}
		});
	}

	/**
	 * Shows the items, one title and one page each, starting at the first. The pages are plain
	 * views, so the fragment manager is not used.
	 */
	public void loadData(List<CommonDataModel> items, FragmentManager fragmentManager) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		mTitleGroup.removeAllViews();
		int checkedColor = getResources().getColor(android.R.color.holo_orange_dark);
		ColorStateList textColors = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_checked }, new int[0] },
				new int[] { checkedColor, 0xFF333333 });
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < mItems.size(); i++) {
			final int index = i;
			RadioButton title = new RadioButton(getContext());
			title.setId(View.generateViewId());
			title.setButtonDrawable((Drawable) null);
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, padding / 2, padding, padding / 2);
			title.setTextColor(textColors);
			title.setText(mItems.get(i).getComment());
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			mTitleGroup.addView(title, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));
		}
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(0, false);
		// The bar needs the titles' laid-out positions.
		post(new Runnable() {
			@Override
			public void run() {
				selectTitle(mPager.getCurrentItem());
			}
		});
	}

	private void selectTitle(int position) {
		if (position < 0 || position >= mTitleGroup.getChildCount()) {
			return;
		}
		View title = mTitleGroup.getChildAt(position);
		mTitleGroup.check(title.getId());
		ViewGroup.LayoutParams lp = mGlideBlock.getLayoutParams();
		lp.width = title.getWidth();
		mGlideBlock.setLayoutParams(lp);
		mGlideBlock.setTranslationX(title.getLeft());
		// Centres the current title in the strip where it can scroll.
		mTitleScroll.smoothScrollTo(
				title.getLeft() - (mTitleScroll.getWidth() - title.getWidth()) / 2, 0);
	}
}
