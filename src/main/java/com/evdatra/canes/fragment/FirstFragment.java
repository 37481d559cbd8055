/*
 * Builds a home screen from two server replies: a home list that fills a grid of skill buttons and
 * up to four function buttons, and an advertisement list that feeds an advertising view.
 * onCreateView binds the fixed views, adds the advertising view and starts both BaseTask requests.
 * Both replies come back to the single ddi callback, which tells them apart by the back-parameter
 * string given to each task. The parsed skills and function buttons are kept in lists that onClick
 * later reads by position or through view tags. Skill clicks open a worker search carrying a
 * worker type, an optional skill and the last known location.
 */
package com.evdatra.canes.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.SearchWorkerListActivity;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.model.DecorationType;
import com.evdatra.canes.model.FunctionButton;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.BaiduLocationUtil;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.evdatra.canes.util.IntentUtility;
import com.evdatra.canes.util.TextUtility;
import com.evdatra.canes.view.MyAdvertising;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends BaseFragment implements View.OnClickListener{

	public final static String TAG = "FirstFragment";
	/**
	 * Filled from the home list reply and refilled on each successful reply; displaySkill reads it
	 * in order.
	 */
	List<Skill> mSkills;
	/**
	 * Entries in reply order; index i backs function slot i+1, both when it is drawn and when it
	 * is clicked.
	 */
	List<FunctionButton> mFunctionButtons;
	List<LinearLayout> mFunctionButtonList;
	/**
	 * Receives one inflated row of four skill slots per group of four skills.
	 */
	LinearLayout mSkillButtonExpandLinearLayout;
	LinearLayout mSkillButton1;
	LinearLayout mSkillButton2;
	LinearLayout mSkillButton3;
	LinearLayout mSkillButton4;
	LinearLayout mSkillButtonMore;

	LinearLayout mFunctionButton1;
	LinearLayout mFunctionButton2;
	LinearLayout mFunctionButton3;
	LinearLayout mFunctionButton4;

	ImageView mFunctionButtonImageView1;
	ImageView mFunctionButtonImageView2;
	ImageView mFunctionButtonImageView3;
	ImageView mFunctionButtonImageView4;
	
    FrameLayout advFrameLayout;

	EditText mOldPassEditText;
	EditText mNewPassEditText;
	EditText mConfirmPassEditText;

	TextView mAccountTextView;
	/**
	 * Whether all skill rows are shown. The more button toggles it, and the home list reply passes
	 * it to displaySkill, so a refresh keeps the current expansion.
	 */
	boolean isExpand = false;
	/**
	 * Added in onCreateView; the advert reply hands it the parsed models.
	 */
	MyAdvertising myAdvert ;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created here, before onCreateView starts any request, so the callback and
		// click handler find them non-null.
		mSkills = new ArrayList<Skill>();
		mFunctionButtons = new ArrayList<FunctionButton>();
		mFunctionButtonList = new ArrayList<LinearLayout>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the framework attaches the returned root to the container.
		View root = inflater.inflate(R.layout.fragment_first_old, container, false);
        mSkillButton1=(LinearLayout)root.findViewById(R.id.skill_button1);
        mSkillButton2=(LinearLayout)root.findViewById(R.id.skill_button2);
        mSkillButton3=(LinearLayout)root.findViewById(R.id.skill_button3);
        mSkillButton4=(LinearLayout)root.findViewById(R.id.skill_button4);
		mSkillButtonMore=(LinearLayout)root.findViewById(R.id.skill_button_more);
		mSkillButtonExpandLinearLayout=(LinearLayout)root.findViewById(R.id.skill_button_more_linearylayout);
        
        mFunctionButton1=(LinearLayout)root.findViewById(R.id.function_button1);
        mFunctionButton2=(LinearLayout)root.findViewById(R.id.function_button2);
        mFunctionButton3=(LinearLayout)root.findViewById(R.id.function_button3);
        mFunctionButton4=(LinearLayout)root.findViewById(R.id.function_button4);
		
        mFunctionButtonImageView1=(ImageView)root.findViewById(R.id.function_imageview1);
        mFunctionButtonImageView2=(ImageView)root.findViewById(R.id.function_imageview2);
        mFunctionButtonImageView3=(ImageView)root.findViewById(R.id.function_imageview3);
        mFunctionButtonImageView4=(ImageView)root.findViewById(R.id.function_imageview4);
        
        // This fragment is the listener for every fixed button; onClick dispatches on the view id.
        mSkillButton1.setOnClickListener(this);
        mSkillButton2.setOnClickListener(this);
        mSkillButton3.setOnClickListener(this);
        mSkillButton4.setOnClickListener(this);
        mSkillButtonMore.setOnClickListener(this);
        
        mFunctionButton1.setOnClickListener(this);
        mFunctionButton2.setOnClickListener(this);
        mFunctionButton3.setOnClickListener(this);
        mFunctionButton4.setOnClickListener(this);
        
        FrameLayout advFrameLayout = (FrameLayout)root.findViewById(R.id.first_advertising_container);
        // Inflated with no parent, so the layout's root layout attributes are not applied; addView
        // gives it the frame's default parameters.
        myAdvert = (MyAdvertising)inflater.inflate(R.layout.cv_advertising, null);
        advFrameLayout.addView(myAdvert);
        advFrameLayout.invalidate();
        // Both requests start only after the views are bound, because their callback writes into
        // those views.
        loadHomeList();
        loadAdvertList();
        
		return root;
	}
	
	/**
	 * Sends the shared base parameters with api_home_list as both the action and the back
	 * parameter; ddi routes the reply by that same string. Caching, tips and a progress indicator
	 * are switched on for this request.
	 */
	public void loadHomeList() {
		JSONObject businessParamsJson = ConnectionUtil
				.getInstance(getActivity()).getGetConnectParamJson();

		List<NameValuePair> values = ConnectionUtil
				.getInstance(getActivity()).getPostConnectParam(
						businessParamsJson);

		BaseTask bt = new BaseTask(ddi,getActivity()
				.getApplicationContext(), getFragmentManager(),
				"api_home_list", null, values,
				"api_home_list");

		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);

	}
	public void loadAdvertList() {
		JSONObject businessParamsJson = ConnectionUtil
				.getInstance(getActivity()).getGetConnectParamJson();
		try {
			// A JSONException here is only logged, and the request is still sent without the
			// field.
			businessParamsJson.put("deviceTpye", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> values = ConnectionUtil
				.getInstance(getActivity()).getPostConnectParam(
						businessParamsJson);

		BaseTask bt = new BaseTask(ddi,getActivity()
				.getApplicationContext(), getFragmentManager(),
				"api_advertise_list", null, values,
				"api_advertise_list");

		bt.setDoCache(true);
		// Unlike the home list, this request turns off tips and the progress indicator.
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
		
	}

	/**
	 * Shared reply handler for both tasks. The result is parsed as JSON first, so a body that is
	 * not JSON throws out of displayData before either branch runs.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String result, boolean isFromCache, String backParams)
				throws Exception {
			JSONObject json;
			json = new JSONObject(result);
			if (backParams.equals("api_home_list")) {
				String status = json.optString("status");
				// Only the string status "200" is accepted; any other status shows the reply's
				// reason in a toast and leaves the lists and views unchanged.
				if ("200".equals(status)) {
					
					// Clearing before parsing means each reply replaces the earlier entries rather
					// than adding to them.
					mSkills.clear();
					mFunctionButtons.clear();
					
					JSONArray skillArray=json.optJSONArray("skills");
					if (skillArray!=null&&skillArray.length()>0) {
						for (int i = 0; i < skillArray.length(); i++) {
							// Each element is turned back into a string for getInstanceFromJSON.
							// Null results are skipped, so positions follow only the entries that
							// parsed: if element 1 of 3 fails, element 2 becomes index 1.
							Skill skill=Skill.getInstanceFromJSON(skillArray.getJSONObject(i).toString());
							
							if (skill!=null) {
								mSkills.add(skill);
							}
						}
					}
					
					JSONArray functionArray=json.optJSONArray("buttons");
					if (functionArray!=null&&functionArray.length()>0) {
						for (int i = 0; i < functionArray.length(); i++) {
							// As with skills, a null entry moves every later button down one slot,
							// which also changes which entry a slot click reads.
							FunctionButton functionButton=FunctionButton.getInstanceFromJSON(functionArray.getJSONObject(i).toString());
							
							if (functionButton!=null) {
								mFunctionButtons.add(functionButton);
							}
						}
					}
					
					// Redraws with the current expansion state, so an expanded grid stays expanded
					// after a reload.
					displaySkill(isExpand);
					displayFunctionButton();
					
				}else{
					Toast.makeText(getActivity(), json.optString("reason"), Toast.LENGTH_SHORT).show();
				}
			}else if (backParams.equals("api_advertise_list")) {
				
				// No status check is made in this branch. A new list is built for every advert
				// reply, and it is empty when data is missing or has no elements; either way the
				// whole list goes to the advertising view.
				List<AdvertisingModel> mAdvertisingModelList = new ArrayList<AdvertisingModel>();
				
				JSONArray jsonArray = json.optJSONArray("data");
				
				if (null != jsonArray && 0 < jsonArray.length()) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						mAdvertisingModelList.add(AdvertisingModel.jsonToModel(object));
					}
				}
				
				myAdvert.dataChange(mAdvertisingModelList, getFragmentManager(), true);
				
			}
		}
	};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	/**
	 * Rebuilds the grid from mSkills, one freshly inflated four-slot row per group of four skills.
	 * Example: with 10 skills and isAll true, j takes 0, 1 and 2 (0, 4 and 8 are below 10), giving
	 * rows holding 4, 4 and 2 skills. In the last row, slots 2 and 3 keep their state from the row
	 * layout. With isAll false, only the first row is added.
	 */
	private void displaySkill(boolean isAll) {
			
		mSkillButtonExpandLinearLayout.removeAllViews();
		
		if (mSkills.size()>0) {
			mSkillButtonExpandLinearLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (int j = 0; j*4 <mSkills.size() ; j++) {
				//侄子线性布局,里面有四button布局
				LinearLayout moreSkillLayout=(LinearLayout)inflater.inflate(R.layout.item_first_skill_linearlayout, null);
				
				for (int i = 0; i < 4; i++) {
					// total is the skill index for slot i of row j. For example, row 2, slot 1 is
					// skill 9, and the inner loop stops once total reaches the list size.
					int total=j*4+i;
					//循环显示mainSkills
					if (total>=mSkills.size()) {
						break;
					}
					//得到每个skill
					Skill skill=mSkills.get(total);
					//每个按钮布局
					LinearLayout button=(LinearLayout)moreSkillLayout.getChildAt(i);
					// Each filled slot carries its Skill as a tag. onClick's default branch reads
					// that tag for any view whose id matches none of the fixed buttons.
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(this);
					button.setTag(skill);
					//按钮下面的图片view和textview
					final ImageView image=(ImageView)button.getChildAt(0);
					TextView textview=(TextView)button.getChildAt(1);
					
					// An empty icon name uses a local drawable. Otherwise the icon path is
					// appended to Constants.PIC_URL and loaded at a square size of
					// first_pic_height pixels.
					if(TextUtility.isEmpty(skill.getSkillIcon())){
						image.setImageResource(R.drawable.all_actor);
					}else{
						//加载skill图片
						ImageLoaderUtil.getImageLoaderInstance(getActivity()).loadImage(Constants.PIC_URL+skill.getSkillIcon(), new ImageSize(getResources().getDimensionPixelSize(R.dimen.first_pic_height), getResources().getDimensionPixelSize(R.dimen.first_pic_height)), new ImageLoadingListener() {
			
			                @Override
			                public void onLoadingStarted(String arg0, View arg1) {
			                    // A placeholder shows while loading; on failure or cancellation
			                    // the placeholder stays.
			                    image.setImageResource(R.drawable.myhome_head);
			                }
			                
			                @Override
			                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			                    
			                }
			                
			                @Override
			                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
			                    image.setImageBitmap(bitmap);
			                }
			                
			                @Override
			                public void onLoadingCancelled(String arg0, View arg1) {
			                    
			                }
			            });
					}
					
					textview.setText(skill.getSkillName());
				}
				// The row is added only after its slots are filled, so a partial last row still
				// appears.
				mSkillButtonExpandLinearLayout.addView(moreSkillLayout);
				//如果不是全部显示的话，显示一次就return掉
				if(!isAll&&j>=0) {  
					return;
				}
				
			}
			
		}else {
			// With no skills, the whole grid is removed from the layout so that it takes no space.
			mSkillButtonExpandLinearLayout.setVisibility(View.GONE);
			
		}

	}
	
	/**
	 * Maps entries 0 to 3 of mFunctionButtons onto the four fixed slots by position; later entries
	 * are never drawn.
	 */
	private void displayFunctionButton()
	{
		// Slots a longer earlier list filled are hidden again, as in the layout.
		mFunctionButton1.setVisibility(View.INVISIBLE);
		mFunctionButton2.setVisibility(View.INVISIBLE);
		mFunctionButton3.setVisibility(View.INVISIBLE);
		mFunctionButton4.setVisibility(View.INVISIBLE);
		for (int i = 0; i < mFunctionButtons.size(); i++) {
			// only four function button slots exist
			if (i>3) {
				break;
			}
			final FunctionButton functionButton=mFunctionButtons.get(i);
			LinearLayout button=null;
			TextView textview=null;
			TextView textview2=null;
			ImageView image=null;
			switch (i) {
			case 0:
				// Slots with an entry are set VISIBLE here. A slot with no matching entry keeps its
				// state from the layout.
				mFunctionButton1.setVisibility(View.VISIBLE);
				button=mFunctionButton1;
				// The slot's first child is a layout whose first two children are the name and
				// remark text views; the image view is bound from its own field.
				textview=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(0);
				textview2=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(1);
				image=mFunctionButtonImageView1;
				break;
			case 1:
				mFunctionButton2.setVisibility(View.VISIBLE);
				button=mFunctionButton2;
				textview=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(0);
				textview2=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(1);
				image=mFunctionButtonImageView2;
				break;
			case 2:
				mFunctionButton3.setVisibility(View.VISIBLE);
				button=mFunctionButton3;
				textview=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(0);
				textview2=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(1);
				image=mFunctionButtonImageView3;
				break;
			case 3:
				mFunctionButton4.setVisibility(View.VISIBLE);
				button=mFunctionButton4;
				textview=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(0);
				textview2=(TextView)((LinearLayout)button.getChildAt(0)).getChildAt(1);
				image=mFunctionButtonImageView4;

				break;

			default:
				break;
			}

			// Every index that gets past the i>3 check matches one case, so textview, textview2
			// and image are set by this point.
			textview.setText(functionButton.getFunctionName());
			textview2.setText(functionButton.getRemark());
			final ImageView finalImage=image;
			
			// Only entries with an icon name start a load. Without one, the slot's image view
			// keeps what it already showed, including an image from an earlier reply.
			if (!TextUtility.isEmpty(functionButton.getIcon())) {
				
				//加载function图片
				ImageLoaderUtil.getImageLoaderInstance(getActivity()).loadImage(Constants.PIC_URL+functionButton.getIcon(), new ImageSize(getResources().getDimensionPixelSize(R.dimen.first_pic_height), getResources().getDimensionPixelSize(R.dimen.first_pic_height)), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						// No placeholder is set for function icons; the bitmap replaces the
						// current image only once loading completes.
						finalImage.setImageBitmap(bitmap);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});					
			
			}

		}

	}

	/**
	 * The four fixed skill buttons start searches with a fixed worker type and no skill. The
	 * function buttons open the intent built by IntentUtility.invokeWeb for their entry's url, or
	 * show a toast when the url is empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skill_button1:
			gotoActor(WorkerType.DESINGER,DecorationType.ALL,null);
			break;
		case R.id.skill_button2:
			gotoActor(WorkerType.MANAGER,DecorationType.ALL,null);
			break;
		case R.id.skill_button3:
			gotoActor(WorkerType.SUPERVISION,DecorationType.ALL,null);
			break;
		case R.id.skill_button4:
			gotoActor(WorkerType.ALL,DecorationType.ALL,null);
			break;
		case R.id.skill_button_more:
			// Toggles between one row and all rows, switching the more button's image between
			// first_expand and first_shrink. The flag is updated after the redraw.
			if (isExpand) {
				displaySkill(false);
				((ImageView)mSkillButtonMore.getChildAt(0)).setImageResource(R.drawable.first_expand);
				isExpand=false;
				
			}else{

				displaySkill(true);
				((ImageView)mSkillButtonMore.getChildAt(0)).setImageResource(R.drawable.first_shrink);
				isExpand=true;
			}
			break;
		case R.id.function_button1:
			// Slot 1 reads entry 0, the same index displayFunctionButton used to fill this slot.
			if (!TextUtility.isEmpty(mFunctionButtons.get(0).getUrl())) {
				startActivity(IntentUtility.invokeWeb(mFunctionButtons.get(0).getUrl()));
			}else{
				Toast.makeText(getActivity(), R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.function_button2:

			if (!TextUtility.isEmpty(mFunctionButtons.get(1).getUrl())) {
				startActivity(IntentUtility.invokeWeb(mFunctionButtons.get(1).getUrl()));
			}else{
				Toast.makeText(getActivity(), R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.function_button3:
			if (!TextUtility.isEmpty(mFunctionButtons.get(2).getUrl())) {
				startActivity(IntentUtility.invokeWeb(mFunctionButtons.get(2).getUrl()));
			}else{
				Toast.makeText(getActivity(), R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.function_button4:
			if (!TextUtility.isEmpty(mFunctionButtons.get(3).getUrl())) {
				startActivity(IntentUtility.invokeWeb(mFunctionButtons.get(3).getUrl()));
			}else{
				Toast.makeText(getActivity(), R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			// Inflated skill slots land here; the tag set in displaySkill starts a LABORERS search
			// for that skill.
			if (v.getTag() instanceof Skill) {
				gotoActor(WorkerType.LABORERS,DecorationType.ALL,(Skill)v.getTag());
			}
			break;
		}

	}
	/**
	 * Packs the worker type, the skill (null for the fixed buttons) and the latitude and longitude
	 * of the last known location into SearchWorkerParams, then starts SearchWorkerListActivity
	 * with it.
	 */
	private void gotoActor(int workType,int decType,Skill skill)
	{
		Intent intent = new Intent(getActivity(), SearchWorkerListActivity.class);
		SearchWorkerParams searchWorkerParams=new SearchWorkerParams();
		searchWorkerParams.setSkill(skill);
		searchWorkerParams.setWorkerType(workType);
		searchWorkerParams.setLocationType(3);
		
		MyLocationInfo locaiton=new MyLocationInfo();
		locaiton.setLat(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLatitude());
		locaiton.setLng(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLongitude());
		searchWorkerParams.setLocationInfo(locaiton);
		
		// Stored as an intent extra under "search_param", which requires SearchWorkerParams to be
		// Serializable or Parcelable; the target activity reads it back by that key.
		intent.putExtra("search_param", searchWorkerParams);
		getActivity().startActivity(intent);
	}
}
