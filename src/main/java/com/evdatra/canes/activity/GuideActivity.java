package com.evdatra.canes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.adapter.CashPagerAdapter;
import com.evdatra.canes.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导<br>
 * Shown by SplashActivity on a first run or after an update. Pages are swiped in
 * guide_viewpager, with one dot per page in guide_dots; guide_btn on the last page records the
 * guide as seen for this version and opens the main screen.
 */
public class GuideActivity extends Activity {

	/** 引导页图片 */
	private static final int[] GUIDE_IMAGES = { R.drawable.new01,
			R.drawable.new02, R.drawable.new03 };
	/** 引导页文字, one for each image */
	private static final String[] GUIDE_TEXTS = { "按技能、区域或在地图上找装修师傅",
			"在线预约下单，师傅上门服务", "完工后在线付款，评价师傅" };

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private Button mStartButton;
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		mStartButton = (Button) findViewById(R.id.guide_btn);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			View page = inflater.inflate(R.layout.item_guide, mViewPager, false);
			((ImageView) page.findViewById(R.id.iguide_img))
					.setImageResource(GUIDE_IMAGES[i]);
			((TextView) page.findViewById(R.id.iguide_text))
					.setText(GUIDE_TEXTS[i]);
			mPages.add(page);
			mDotsLayout.addView(inflater.inflate(R.layout.layout_dot,
					mDotsLayout, false));
		}
		mViewPager.setAdapter(new CashPagerAdapter(mPages));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPageState(position);
			}
		});
		mStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishGuide();
			}
		});
		showPageState(0);
	}

	/**
	 * Selects the dot of the shown page; the start button shows on the last page only.
	 */
	private void showPageState(int position) {
		for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
			mDotsLayout.getChildAt(i).setSelected(i == position);
		}
		mStartButton.setVisibility(position == mPages.size() - 1 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 立即体验: records the guide as seen for this version, then opens the main screen.
	 */
	private void finishGuide() {
		SplashActivity.setGuideInfor(this, AppUtil.getVersionCode(this), true);
		Intent intent = new Intent(this, FirstFrameActivity.class);
		startActivity(intent);
		finish();
	}
}
