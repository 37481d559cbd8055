package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.evdatra.canes.R;
import com.evdatra.canes.fragment.FragmentFactory;
import com.evdatra.canes.util.LoginCacheUtil;

/**
 * 主界面<br>
 * Four tabs along the bottom (rg_tab): home, find workers, my orders and me. Each tab shows the
 * fragment that FragmentFactory makes for its index in R.id.content. A new fragment is made each
 * time its tab is chosen, so the order list and the personal centre show the current login.
 */
public class FirstFrameActivity extends FragmentActivity {

	/** The order tab lists the logged-in user's orders, so it needs a login. */
	private static final int TAB_ORDER = 2;

	private RadioGroup mTabGroup;
	/** Index of the tab shown in R.id.content, -1 before the first one. */
	private int mCurrentIndex = -1;
	/** Set while a refused tab is unchecked again, so that the group's events are ignored. */
	private boolean mRestoringTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_frame);
		mTabGroup = (RadioGroup) findViewById(R.id.rg_tab);
		mTabGroup.setOnCheckedChangeListener(tabCheckedListener);
		radioButtonChecked(0);
	}

	/**
	 * Checks the tab at index (0 home, 1 find workers, 2 my orders, 3 me) and shows its
	 * fragment.
	 */
	public void radioButtonChecked(int index) {
		mTabGroup.check(mTabGroup.getChildAt(index).getId());
	}

	/**
	 * RadioGroup may report the same tab more than once for one change, so only a tab other than
	 * the shown one is acted on.
	 */
	RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int index = group.indexOfChild(group.findViewById(checkedId));
			if (mRestoringTab || index < 0 || index == mCurrentIndex) {
				return;
			}
			if (index == TAB_ORDER
					&& new LoginCacheUtil(getApplicationContext()).getMobileUser() == null) {
				// 未登录时先登录，停留在当前页
				Intent intent = new Intent();
				intent.setClass(FirstFrameActivity.this, LoginActivity.class);
				startActivity(intent);
				if (mCurrentIndex >= 0) {
					mRestoringTab = true;
					group.check(group.getChildAt(mCurrentIndex).getId());
					mRestoringTab = false;
				}
				return;
			}
			showTab(index);
		}
	};

	/**
	 * Puts a new fragment for the tab into R.id.content.
	 */
	private void showTab(int index) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, FragmentFactory.getInstanceByIndex(index)).commit();
		mCurrentIndex = index;
	}
}
