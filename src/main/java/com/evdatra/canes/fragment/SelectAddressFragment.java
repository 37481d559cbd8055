/*
 * Shows a dialog pinned to the bottom of the screen with two linked wheels: skills loaded by the
 * api_skill_list task, and the level names of the skill under the first wheel. The task's result
 * handler fills mSkillList, centers the skill wheel and builds the level wheel. While the skill
 * wheel is being dragged, the level wheel is rebuilt only when scrolling stops. Submit passes the
 * chosen skill and level to the ISelectSkill callback and dismisses the dialog.
 */
package com.evdatra.canes.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Can be built from a fragment, which sets both mFragment and mActivity, or from an activity,
 * which leaves mFragment null.
 */
public class SelectAddressFragment extends AlertDialog implements
		OnClickListener {

	public static final String TAG = "SelectAddressFragment";
	private Button submitButton;
	private Button cancelButton;

	/** 技能列表 */
	List<Skill> mSkillList;
	
	FragmentActivity mActivity;
	Fragment mFragment;

	private WheelView skillView;
	private WheelView levelView;

	int mPosition;
	
	public SelectAddressFragment(Fragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	
	public SelectAddressFragment(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_select_skill);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		submitButton = (Button) findViewById(R.id.submit_button);

		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_aniamtion);

		// Starts empty; the skill wheel's adapter reads this list live, so the wheel shows nothing
		// until the task result arrives.
		mSkillList = new ArrayList<Skill>();

		skillView = (WheelView) findViewById(R.id.skill);
		skillView.setVisibleItems(5);

		skillAdapter = new SkillAdapter(mActivity);
		skillView.setViewAdapter(skillAdapter);

		levelView = (WheelView) findViewById(R.id.level);
		levelView.setVisibleItems(5);

		// Changes during a drag are ignored; onScrollingFinished rebuilds the levels once for the
		// final position.
		skillView.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateLevels(levelView, newValue);
				}
			}
		});

		skillView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateLevels(levelView, skillView.getCurrentItem());
			}
		});

		// Loading starts only after both wheels exist, because the result handler uses them.
		loadSkillList();
	}

	private boolean scrolling = false;

	/**
	 * Optional; without a callback, Submit leaves the dialog open.
	 */
	public void setSelectSkillCallback(ISelectSkill selectSkillCallback) {
		selectSkill = selectSkillCallback;
	}

	ISelectSkill selectSkill;

	public interface ISelectSkill {
		public void onSkillSelected(Skill selectSkill, Skill selectLevel,
				boolean ok);
	}

	/**
	 * The task's result reaches ddi under the name "api_skill_list" with an isCache flag, which
	 * the handler uses to decide whether a failure closes the dialog.
	 */
	public void loadSkillList() {
		JSONObject jsonObject = ConnectionUtil.getInstance(mActivity).getGetConnectParamJson();
		List<NameValuePair> nvp = ConnectionUtil.getInstance(mActivity).getPostConnectParam(jsonObject);
		BaseTask myTask = new BaseTask(ddi, mActivity.getApplicationContext(),
				mActivity.getSupportFragmentManager(), "api_skill_list",
				null, nvp, "api_skill_list");
		myTask.setDoCache(true);
		myTask.setDoTips(true);
		myTask.setProgress(true);
		BaseTask.taskExecute(myTask);
	}

	SkillAdapter skillAdapter;

	/**
	 * Count and text are read from mSkillList on each call, so the wheel reflects whatever the
	 * result handler last put there.
	 */
	private class SkillAdapter extends AbstractWheelTextAdapter {
		// Countries names
		private String countries[] = new String[] { "USA", "Canada", "Ukraine",
				"France" };

		/**
		 * Constructor
		 */
		protected SkillAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mSkillList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mSkillList.get(index).getSkillName();
		}
	}

	/**
	 * Null level names become an empty wheel. The middle level is selected: 5 levels give (5-1)/2
	 * = 2, 4 give 1, and none gives 0. The index must be within mSkillList.
	 */
	private void updateLevels(WheelView level, int index) {
		String[] levels = mSkillList.get(index).getLevelNames();
		if (levels == null) {
			levels = new String[0];
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mActivity, levels);
		adapter.setTextSize(18);
		level.setViewAdapter(adapter);
		level.setCurrentItem(levels.length > 0 ? (levels.length - 1) / 2 : 0);
	}

	protected static final int NO_RESOURCE = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			// The index check keeps an empty or shrunken list from being read out of range. The
			// level comes from getLevelList at the level wheel's position, or stays null when that
			// list is missing or too short.
			if (selectSkill != null && skillView.getCurrentItem() < mSkillList.size()) {

				Skill skill = mSkillList.get(skillView.getCurrentItem());
				Skill level = null;
				if (skill != null && skill.getLevelList() != null && levelView.getCurrentItem() < skill.getLevelList().size()) {
					level = skill.getLevelList().get(levelView.getCurrentItem());
				}
				selectSkill.onSkillSelected(skill, level, true);

				dismiss();
			}
			break;
		case R.id.cancel_button:
			dismiss();
			break;
		}
	}

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String backDataString, boolean isCache,
				String taskName) throws Exception {

			JSONObject resultJSON = new JSONObject(backDataString);

			if (taskName.equals("api_skill_list")) {

				String status = resultJSON.optString("status");

				// 请求成功
				if ("200".equals(status)) {
					// Cleared first, so a cached result followed by a fresh one does not duplicate
					// skills.
					mSkillList.clear();
					JSONArray resultJSONArray = resultJSON
							.optJSONArray("result");

					if (resultJSONArray != null && resultJSONArray.length() > 0) {
						for (int i = 0; i < resultJSONArray.length(); i++) {
							JSONObject jsonObject = resultJSONArray
									.getJSONObject(i);
							Skill skill = Skill.getInstanceFromJSON(jsonObject
									.toString());
							// Entries that Skill.getInstanceFromJSON cannot parse are skipped.
							if (skill != null) {
								mSkillList.add(skill);
							}
						}
					} else {
						Toast.makeText(mActivity, "获取技能失败",
								Toast.LENGTH_SHORT).show();

						// A failed cached result keeps the dialog open so a fresh result can still
						// fill it; only a failed fresh result closes it.
						if (isCache == false) {
							dismiss();
						}
						return;
					}

					if (mSkillList.size() > 0) {
						skillView.refreshDrawableState();

						int currentItem = 0;
						if (mSkillList.size() > 0) {
							// The middle skill is chosen, for example index 3 of 7, and its levels
							// are loaded to match.
							currentItem = (mSkillList.size() - 1) / 2;
						}
						skillView.setCurrentItem(currentItem);
						updateLevels(levelView, currentItem);
					} else {
						dismiss();
						Toast.makeText(mActivity, "无技能数据", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(mActivity, resultJSON.optString("reason"),
							Toast.LENGTH_SHORT).show();

					// As above, a server error closes the dialog only for a fresh result.
					if (isCache == false) {
						dismiss();
					}
				}
			}
		}
	};

}
