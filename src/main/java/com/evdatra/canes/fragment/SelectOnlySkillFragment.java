/*
 * Shows a dialog anchored to the bottom of the screen, with one wheel of skills loaded from the
 * server. onCreate builds the wheel with SkillAdapter over mSkillList and then calls
 * loadSkillList. The ddi callback checks the response status, refills mSkillList and centres the
 * wheel. Submit passes the selected Skill to the ISelectSkill callback and closes the dialog.
 */
package com.evdatra.canes.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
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

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom dialog with a single skill wheel. The chosen skill is reported
 * through {@link SelectOnlySkillFragment.ISelectSkill}.
 */
public class SelectOnlySkillFragment extends AlertDialog implements
		View.OnClickListener {
	public static final String TAG = "SelectOnlySkillFragment";
	ISelectSkill selectSkill;
	private WheelView skillView;
	private Button cancelButton, submitButton;
	/**
	 * SkillAdapter reads this list live. It is created in onCreate before the load, so neither the
	 * adapter nor the callback sees null.
	 */
	List<Skill> mSkillList;
	int mPosition;
	SkillAdapter skillAdapter;
	FragmentActivity mActivity;
	Fragment mFragment;
	
	public SelectOnlySkillFragment(Fragment fragment){
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	
	public SelectOnlySkillFragment(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_select_only_skill);

		cancelButton = (Button)findViewById(R.id.cancel_button);
		submitButton = (Button)findViewById(R.id.submit_button);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		getWindow().setGravity(Gravity.BOTTOM);
	    getWindow().setWindowAnimations(R.style.dialog_aniamtion);
		
		mSkillList = new ArrayList<Skill>();
		skillView = (WheelView) findViewById(R.id.skill);
		skillView.setVisibleItems(5);
		skillAdapter = new SkillAdapter(mActivity);
		skillView.setViewAdapter(skillAdapter);
		loadSkillList();
	}

	public void setSelectSkillCallback(ISelectSkill selectSkill){
		this.selectSkill = selectSkill;
	}

	public void loadSkillList(){
		JSONObject json = ConnectionUtil.getInstance(mActivity).getGetConnectParamJson();
		try {
			// Adds an all=all parameter to the defaults. A JSONException here is only printed, and
			// the request still goes out.
			json.put("all", "all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(mActivity).getPostConnectParam(json);
		// The request name doubles as the tag the callback checks in backparams.
		BaseTask bt = new BaseTask(ddi, mActivity.getApplicationContext(), mActivity.getSupportFragmentManager(), 
				"api_skill_list", null, 
				postParam, "api_skill_list");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, 
				String backparams) throws Exception{
			// Expects an object with status and result fields. Only the string status 200 counts
			// as success; any other status shows the server's reason text.
			JSONObject data = new JSONObject(json);
			if (backparams.equals("api_skill_list")){
				String status = data.optString("status");
				if ("200".equals(status)){
					mSkillList.clear();
					JSONArray jsonArray = data.optJSONArray("result");
					// A missing or empty result shows a toast and returns. The dialog is dismissed
					// only for a fresh response, not a cached one.
					if (jsonArray!=null && jsonArray.length()>0){
						for (int i=0; i<jsonArray.length(); i++){
							// Entries that parse to null are skipped, so list positions can differ
							// from array positions.
							Skill skill = Skill.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
							if(skill!=null){
								mSkillList.add(skill);
							}
						}
					}else{
						Toast.makeText(mActivity, "获取技能失败", Toast.LENGTH_SHORT).show();
						if (!isCache){
							dismiss();
						}
						return;
					}
					
					if(mSkillList.size()>0){
						skillView.refreshDrawableState();
						int selectIndex = 0;
						if(mSkillList.size()>0){
							// Centres the wheel: 7 skills give (7-1)/2 = 3, and 4 give 1.
							selectIndex = (mSkillList.size()-1)/2;
						}
						skillView.setCurrentItem(selectIndex);
					}else{
						dismiss();
						Toast.makeText(mActivity, "无技能数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(mActivity, data.optString("reason"), Toast.LENGTH_SHORT).show();
					if (!isCache){
						dismiss();
					}
				}
			}
		}
	}; 
	
	protected static final int NO_RESOURCE = 0;
	/**
	 * Adapter for skills
	 */
	private class SkillAdapter extends AbstractWheelTextAdapter {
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
			// Counts the live list, so the wheel reflects the latest response.
			return mSkillList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mSkillList.get(index).getSkillName();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit_button:
			// Needs a callback and an in-range index; otherwise submit does nothing and the dialog
			// stays open.
			if (selectSkill!=null && skillView.getCurrentItem()<mSkillList.size()){
				Skill skill=mSkillList.get(skillView.getCurrentItem());
				selectSkill.onSkillSelected(skill);
				dismiss();
			}
			break;
		case R.id.cancel_button:
		    // Cancel closes the dialog without reporting a skill.
		    dismiss();
		default:
			break;
		}
	}
	
	public interface ISelectSkill {
		public void onSkillSelected(Skill skill);
	}
}
