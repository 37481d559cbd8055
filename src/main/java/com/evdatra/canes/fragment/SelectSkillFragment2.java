/*
 * Shows a bottom-anchored dialog with a skill wheel filled from a server request and a level wheel
 * that follows the chosen skill. onCreate builds both wheels, then calls loadSkillList, whose
 * BaseTask reply lands in ddi. ddi fills mSkillList, which SkillAdapter, updateLevels and onClick
 * share. Levels come from getLevelNames, and a null array becomes an empty wheel. Submit passes
 * the chosen skill, plus a level or null, to the ISelectSkill callback.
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
import org.json.JSONObject;

public class SelectSkillFragment2 extends AlertDialog
		implements View.OnClickListener {
	/**
	 * Context for toasts, adapters and the fragment manager given to BaseTask; both constructors
	 * set it.
	 */
	FragmentActivity mActivity;
	Fragment mFragment;
	
	public static final String TAG = "SelectSkillFragment";
	
	private WheelView levelView;
	private WheelView skillView;

	
    protected static final int NO_RESOURCE = 0;
	private Button cancelButton;
	private Button submitButton;

    /**
     * Scrolling flag
     */
    private boolean scrolling = false;
	
	/**
	 * Skills from the latest successful reply, in server order; wheel positions index into it.
	 */
	List<Skill> mSkillList;

	
	int mPosition;
	
	/**
	 * The fragment must be attached, because its activity becomes the dialog's context.
	 */
	public SelectSkillFragment2(Fragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	public SelectSkillFragment2(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	 @SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Window features have to be requested before content is set, so this precedes
			// super.onCreate and setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_select_skill);
			
			cancelButton = (Button)findViewById(R.id.cancel_button);
			submitButton = (Button)findViewById(R.id.submit_button);
			
			cancelButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);
			
			 getWindow().setGravity(Gravity.BOTTOM);//显示在底部
			 getWindow().setWindowAnimations(R.style.dialog_aniamtion);
			 
			 // Must exist before SkillAdapter reads its size and before the reply handler fills
			 // it.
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
						// During a drag, intermediate positions are ignored; onScrollingFinished
						// rebuilds the levels once for the final position.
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
	     * Null until setSelectSkillCallback is called, and submit is skipped while it is null.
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
				// Only the reply tagged with the string that loadSkillList passes to BaseTask is
				// processed.
				if(backparams.equals("api_skill_list")) {
					String status = data.optString("status");
					// A missing status reads as an empty string through optString, so it falls to
					// the error branch with any non-"200" code.
					if("200".equals(status)) {
						// Clearing first means a network reply that follows a cached one replaces
						// the list rather than doubling it.
						mSkillList.clear();
						JSONArray jsonArray = data.optJSONArray("result");
						if(jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Skill skill = Skill.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
								// Unparsable entries are skipped; if all are skipped the list
								// stays empty and the dialog is dismissed below.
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
						        	// Picks the middle skill: 6 skills give (6-1)/2 = 2, and 1
						        	// skill gives 0.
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
						// Toasts the reply's reason, which is empty if absent; the dialog closes
						// only for a non-cached error.
						Toast.makeText(mActivity, data.optString("reason"), Toast.LENGTH_SHORT).show();
						if(!isCache) {
							dismiss();
						}
					}
				}

			}
		};
		/**
		 * Sends the common ConnectionUtil parameters unchanged through a BaseTask that caches the
		 * reply and shows tips and progress.
		 */
		public void loadSkillList() {
			JSONObject json = ConnectionUtil.getInstance(mActivity).getGetConnectParamJson();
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
	    	// index must be within mSkillList. A null level array is replaced by an empty one so
	    	// the adapter and the length check below always get an array.
	    	String[] levelNames = mSkillList.get(index).getLevelNames();
	    	if(levelNames == null) {
	    		levelNames = new String[0];
	    	}
	        ArrayWheelAdapter<String> adapter = 
	            new ArrayWheelAdapter<String>(mActivity, levelNames);
	        adapter.setTextSize(18);
	        level.setViewAdapter(adapter);
	        int selectIndex = 0;
	        if (levelNames.length > 0) {
	        	// Starts the level wheel at its middle: 4 names give (4-1)/2 = 1; an empty array
	        	// stays at 0.
	        	selectIndex = (levelNames.length - 1) / 2;
	        }
	        level.setCurrentItem(selectIndex);
	    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
        	case R.id.submit_button:
        		// With no skills loaded, the position check fails and submit leaves the dialog
        		// open.
        		if(selectSkill != null && skillView.getCurrentItem() < mSkillList.size()) {
        			Skill skill = mSkillList.get(skillView.getCurrentItem());
        			Skill level = null;
        			// The level is taken from getLevelList at the wheel's position; when that list
        			// is null or shorter than the position, null is sent as the level.
        			if(skill != null && skill.getLevelList() != null && levelView.getCurrentItem() < skill.getLevelList().size()) {
        				level = skill.getLevelList().get(levelView.getCurrentItem());
        			}
        			// submitted is always true here; cancel closes the dialog without a callback.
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
		 * Renders each skill's name into the country_name view of country_layout; its item count
		 * tracks mSkillList, so the wheel is empty until data arrives.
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
