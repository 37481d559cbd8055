/*
 * Shows a bottom-anchored dialog with two linked wheels: one lists skills fetched from the server,
 * the other lists the levels of the skill currently chosen. onCreate builds the views and
 * listeners, then starts loadSkillList, whose BaseTask reply arrives in ddi. ddi fills mSkillList,
 * which SkillAdapter, updateLevels and onClick all read. Each time the skill wheel settles,
 * updateLevels rebuilds the level wheel for that skill. Submit hands the chosen skill and level to
 * the ISelectSkill callback and closes the dialog.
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSkillFragment extends AlertDialog
		implements View.OnClickListener {
	/**
	 * Context for toasts, wheel adapters and the fragment manager handed to BaseTask; set by both
	 * constructors.
	 */
	FragmentActivity mActivity;
	Fragment mFragment;
	
	public static final String TAG = "SelectSkillFragment";
	
	private WheelView levelView;
	private WheelView skillView;

	
    /**
     * Passed to AbstractWheelTextAdapter as the initial item text resource; SkillAdapter sets the
     * real one with setItemTextResource right after.
     */
    protected static final int NO_RESOURCE = 0;
	private Button cancelButton;
	private Button submitButton;

    /**
     * Scrolling flag
     */
    private boolean scrolling = false;
	
	/**
	 * Holds the skills from the latest successful reply, in server order. Its indexes match skill
	 * wheel positions.
	 */
	List<Skill> mSkillList;

	
	int mPosition;
	
	/**
	 * The fragment must be attached, since its getActivity result becomes both the dialog's
	 * context and mActivity.
	 */
	public SelectSkillFragment(Fragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	public SelectSkillFragment(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	 @SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Must run before super.onCreate and setContentView, because Android rejects window
			// feature requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_select_skill);
			
			cancelButton = (Button)findViewById(R.id.cancel_button);
			submitButton = (Button)findViewById(R.id.submit_button);
			
			cancelButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			 getWindow().setGravity(Gravity.BOTTOM);//显示在底部
			 getWindow().setWindowAnimations(R.style.dialog_aniamtion);
			 
			 // Created before SkillAdapter, which reads its size, and before loadSkillList, whose
			 // reply fills it.
			 mSkillList = new ArrayList<Skill>();
			 
				skillView = (WheelView) findViewById(R.id.skill);
		        skillView.setVisibleItems(5);
		        skillAdapter = new SkillAdapter(mActivity);
		        skillView.setViewAdapter(skillAdapter);
		        
		        levelView = (WheelView) findViewById(R.id.level);
		        levelView.setVisibleItems(5);
		        
		        skillView.addChangingListener(new OnWheelChangedListener() {
					
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Dragging passes through many positions, and each would rebuild the level
						// adapter; the flag skips those, and onScrollingFinished does one update
						// where the wheel stops.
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
	        loadSkillList();
		}
	    /**
	     * Stays null until setSelectSkillCallback is called; while it is null, submit does
	     * nothing.
	     */
	    ISelectSkill selectSkill;
		public void setSelectSkillCallback(ISelectSkill selectSkill) {
			this.selectSkill = selectSkill;
		}
		SkillAdapter skillAdapter;
		
		
		BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
			
			@Override
			public void displayData(String json, boolean isCache, String backparams) throws Exception {
				JSONObject data = new JSONObject(json);
				// Only replies whose backparams equals the tag that loadSkillList gives BaseTask
				// are handled.
				if(backparams.equals("api_skill_list")) {
					String status = data.optString("status");
					// optString returns an empty string for a missing status, so such a reply
					// takes the error branch, as does any code other than "200".
					if("200".equals(status)) {
						// Cleared first so a later reply, cached or from the network, replaces the
						// list instead of appending to it.
						mSkillList.clear();
						JSONArray jsonArray = data.optJSONArray("result");
						if(jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Skill skill = Skill.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
								// Entries that fail to parse are dropped, so an array whose
								// entries all fail leaves the list empty and reaches the dismiss
								// branch below.
								if(skill != null) {
									mSkillList.add(skill);
								}
							}
						}
						else {
							Toast.makeText(mActivity, "获取技能失败", Toast.LENGTH_SHORT).show();
							// An empty result stops here, so a cached one keeps the dialog open
							// for the network reply.
							if(!isCache) {
								dismiss();
							}
							return;
						}
						 if(mSkillList.size() > 0) {
							 skillView.refreshDrawableState();
						        int selectIndex = 0;
						        if (mSkillList.size() > 0) {
						        	// Centres the selection: 5 skills give (5-1)/2 = 2, the third
						        	// item; 4 skills give (4-1)/2 = 1.
						        	selectIndex = (mSkillList.size() - 1) / 2;
						        }
						        skillView.setCurrentItem(selectIndex);
						        updateLevels(levelView, selectIndex);
						 }
						 else {
							 dismiss();
							 Toast.makeText(mActivity, "无技能数据", Toast.LENGTH_SHORT).show();
						 }
					}
					else {
						// Shows the server's reason text, which is empty if the reply has none; a
						// cached error leaves the dialog open.
						Toast.makeText(mActivity, data.optString("reason"), Toast.LENGTH_SHORT).show();
						if(!isCache) {
							dismiss();
						}
					}
				}

			}
		};
		/**
		 * Builds the common request parameters from ConnectionUtil, adds all=all, and sends them
		 * through a BaseTask with caching, tips and a progress indicator. If adding the key
		 * throws, the trace is printed and the request still goes out without it.
		 */
		public void loadSkillList() {
			JSONObject json = ConnectionUtil.getInstance(mActivity).getGetConnectParamJson();
			try {
				json.put("all", "all");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> postParam = ConnectionUtil.getInstance(mActivity).getPostConnectParam(json);
			
			BaseTask bt = new BaseTask(ddi, mActivity.getApplicationContext(), mActivity.getSupportFragmentManager(),
					"api_skill_list", null, postParam,
					"api_skill_list");
			bt.setDoCache(true);
			bt.setDoTips(true);
			bt.setProgress(true);
			BaseTask.taskExecute(bt);
		}

	    /**
	     * Updates the level wheel for the selected skill
	     */
	    private void updateLevels(WheelView level, int index) {
	    	// index must be a valid position in mSkillList. The level wheel is refilled from
	    	// getLevelNamesAll and starts at its middle; for example, 3 names select (3-1)/2 = 1.
	    	String[] levelNames = mSkillList.get(index).getLevelNamesAll();
	        ArrayWheelAdapter<String> adapter = 
	            new ArrayWheelAdapter<String>(mActivity, levelNames);
	        adapter.setTextSize(18);
	        level.setViewAdapter(adapter);
	        int selectIndex = 0;
	        if (levelNames.length > 0) {
	        	selectIndex = (levelNames.length - 1) / 2;
	        }
	        level.setCurrentItem(selectIndex);
	    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
        	case R.id.submit_button:
        		// Before any reply arrives mSkillList is empty, so this check turns submit into a
        		// no-op and leaves the dialog open.
        		if(selectSkill != null && skillView.getCurrentItem() < mSkillList.size()) {
        			Skill skill = mSkillList.get(skillView.getCurrentItem());
        			Skill level = null;
        			if(skill != null) {
        				// The wheel shows getLevelNamesAll, but the chosen level is looked up in
        				// getLevelList. If the wheel position is past the end of that list, or the
        				// list is null, a placeholder Skill with id -1 is sent instead.
        				if(skill.getLevelList() != null && levelView.getCurrentItem() < skill.getLevelList().size()) {
        					level = skill.getLevelList().get(levelView.getCurrentItem());
        				}
        				else {
        					level = new Skill();
        					level.setId(-1);
        					level.setSkillName("全部");
        				}
        			}
        			// submitted is always true from this dialog; cancel only dismisses, without
        			// calling back.
        			selectSkill.onSkillSelected(skill, level, true);
					dismiss();
        		}
				break;
        	case R.id.cancel_button:
				dismiss();
				break;

        	default:
        		break;
			}
		}
		
		public interface ISelectSkill {
			void onSkillSelected(Skill skill, Skill level, boolean submitted);
		}
		/**
		 * Draws skill names into the country_name view of country_layout. Its count follows
		 * mSkillList, so the wheel stays empty until a reply is parsed.
		 */
		private class SkillAdapter extends AbstractWheelTextAdapter {
		    private String countries[] =
		        new String[] {"USA", "Canada", "Ukraine", "France"};
		    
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
		
}
