/*
 * Home screen fragment: onCreateView starts two cached network requests, one for the
 * function-button list and one for the rotating ad banner, and passes the shared callback ddi to
 * both; ddi tells the replies apart by the backparams tag. The button reply fills map with target
 * URLs or a phone number keyed by the KEY_ constants, and onClick later reads those entries to
 * open a web page or the call dialog. The find-person buttons instead build search parameters with
 * the last known location and open the worker search list. onCreate creates map, and it runs
 * before onCreateView starts the loads.
 */
package com.evdatra.canes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.SearchWorkerListActivity;
import com.evdatra.canes.activity.WebActivity;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.model.DecorationType;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.BaiduLocationUtil;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.IntentUtility;
import com.evdatra.canes.view.MyAdvertising;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragmentV2 extends BaseFragment implements View.OnClickListener {

    MyAdvertising myAdvert;//广告栏

	/**
	 * Written only by the api_home_list reply. Keys are the KEY_ constants below, and values are
	 * the "url" field of each matching button.
	 */
	private Map<String, String> map;
	static final String KEY_go_newhouse = "KEY_go_newhouse" ;
	static final String KEY_go_oldhouse = "KEY_go_oldhouse" ;
	static final String KEY_go_find_material = "KEY_go_find_material" ;
	static final String KEY_go_find_case = "KEY_go_find_case" ;
	static final String KEY_onekey_preorder = "KEY_onekey_preorder" ;
	static final String KEY_onekey_ask = "KEY_onekey_ask" ;

	/**
	 * Both requests pass "api_home_list" or "api_advertise_list" as their last BaseTask argument,
	 * and that tag arrives here as backparams to pick the branch; any other tag falls through both
	 * branches.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			if(backparams.equals("api_home_list")) {
				String status = data.optString("status");
				// Any status other than the string "200", including a missing one (optString
				// yields ""), shows a toast and finishes the hosting activity.
				if("200".equals(status)) {
					JSONArray buttonArray = data.optJSONArray("buttons");
					if(buttonArray!=null){
						// Buttons whose functionName matches none of the six labels are skipped.
						// If a label repeats, the later button's url overwrites the earlier one.
						for(int i=0;i<buttonArray.length();i++) {
							JSONObject o = buttonArray.optJSONObject(i);
							String name = o.optString("functionName");
							String val = o.optString("url");
							if("新房".equals(name)) {
								//新房装修
								map.put(KEY_go_newhouse,val);
							} else if("老房".equals(name)) {
								//老房翻新
								map.put(KEY_go_oldhouse,val);
							} else if("找材料".equals(name)) {
								map.put(KEY_go_find_material,val);
							} else if("找案例".equals(name)) {
								map.put(KEY_go_find_case,val);
							} else if("一键预约".equals(name)) {
								map.put(KEY_onekey_preorder,val);
							} else if("一键咨询".equals(name)) {
								map.put(KEY_onekey_ask,val);
							}
						}
					}
				} else {
					Toast.makeText(getActivity(), "初始数据加载失败，程序关闭",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
			//广告栏
			else if(backparams.equals("api_advertise_list")) {
				// A missing or empty "data" array still reaches dataChange, with an empty list.
				List<AdvertisingModel> advertList = new ArrayList<AdvertisingModel>();
				JSONArray advertArray = data.optJSONArray("data");
				if(advertArray!=null&&advertArray.length()>0) {
					for(int i = 0;i<advertArray.length();i++) {
						JSONObject obj = advertArray.optJSONObject(i);
						advertList.add(AdvertisingModel.jsonToModel(obj));
					}
				}
				//数据填充
				myAdvert.dataChange(advertList,getFragmentManager(),true);
			}
		}
	};

	/**
	 * ViewUtils.inject in onCreateView binds these ten ids to this method, and the switch below
	 * has one case for each of them.
	 */
	@Override
	@OnClick({ R.id.go_newhouse, R.id.go_oldhouse, R.id.go_find_worker,
			R.id.go_find_designer, R.id.go_find_manager, R.id.go_find_supervision,
			R.id.go_find_cleaner, R.id.go_find_material, R.id.go_find_case,
			R.id.go_onekey_ask })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_newhouse: //新房
				Intent intentNewhouse = new Intent(getActivity(),WebActivity.class);
				intentNewhouse.putExtra("KEY_TITLE", "新房装修");
				intentNewhouse.putExtra("KEY_URL", map.get(KEY_go_newhouse));
				startActivity(intentNewhouse);
				break;
			case R.id.go_oldhouse: //老房
				Intent intentOldhouse = new Intent(getActivity(), WebActivity.class);
				intentOldhouse.putExtra("KEY_TITLE", "老房翻新");
				intentOldhouse.putExtra("KEY_URL", map.get(KEY_go_oldhouse));
				startActivity(intentOldhouse);
				break;
			case R.id.go_find_worker: //找工人
				gotoActor(WorkerType.V2_WORKER,DecorationType.ALL,null);
				break;
			case R.id.go_find_designer: //找设计师
				gotoActor(WorkerType.DESINGER,DecorationType.ALL,null);
				break;
			case R.id.go_find_manager: //找项目经理
				gotoActor(WorkerType.MANAGER,DecorationType.ALL,null);
				break;
			case R.id.go_find_supervision: //找监理
				gotoActor(WorkerType.SUPERVISION,DecorationType.ALL,null);
				break;
			case R.id.go_find_cleaner: //找保洁
				// Unlike the other find buttons, which pass no skill, the cleaner button runs the
				// laborer search narrowed to one fixed skill record built inline.
				Skill skill = new Skill();
				skill.setId(127);
				skill.setIsDelete(null);
				skill.setParentId(0);
				skill.setSkillIcon("RDpcYXBhY2hlLXRvbWNhdC04LjAuOVxiaW4vSU1HLzIwMTUvMDIxMC8xNDIzNTUwNTg2NjMxLnBuZw==");
				skill.setSkillName("保洁工");
				skill.setSkillOrder("6");
				skill.setUrl("");
				gotoActor(WorkerType.LABORERS,DecorationType.ALL,skill);
				break;
			case R.id.go_find_material: //找材料
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("KEY_TITLE", "找材料");
				intent.putExtra("KEY_URL", map.get(KEY_go_find_material));
				startActivity(intent);
				break;
			case R.id.go_find_case: //找案例
				Intent intents = new Intent(getActivity(), WebActivity.class);
				intents.putExtra("KEY_TITLE", "找案例");
				intents.putExtra("KEY_URL", map.get(KEY_go_find_case));
				startActivity(intents);
				break;
			case R.id.go_onekey_ask: //一键咨询
				// The "一键咨询" button's url field holds the value handed to the call dialog. Until
				// the home list reply has stored it, the user only gets a toast.
				if(map.get(KEY_onekey_ask)!=null) {
					Intent dial = IntentUtility.invokeCallDialog(map.get(KEY_onekey_ask));
					startActivity(dial);
				} else {
					Toast.makeText(getActivity(),"暂无客服电话",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that ddi and onClick have a map before onCreateView triggers the
		// requests.
		map = new HashMap<String,String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View root = inflater.inflate(R.layout.fragment_first, container, false);
		//注入事件
		ViewUtils.inject(this, root);

		//生成轮播View
		myAdvert = (MyAdvertising)inflater.inflate(R.layout.cv_advertising, null);
		FrameLayout fl = (FrameLayout)root.findViewById(R.id.first_advertising_container);
		fl.addView(myAdvert);
		fl.invalidate();//刷新

		loadHomeList();
		loadAdvertList();
		return root;
	};


	/**
	 * 获取首页功能列表
	 */
	public void loadHomeList() {
		JSONObject json = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity().getApplicationContext(), getFragmentManager(),
				"api_home_list", null, postParam, "api_home_list");
		// Both requests cache their results, but only this one shows tips and a progress
		// indicator; the ad request runs silently.
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}


	/**
	 * 获取首页轮播广告列表
	 */
	private void loadAdvertList() {
		JSONObject json = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
		try {
			// Adds a device type field to the common parameters for the ad request only. A
			// JSONException is just printed, and the request still goes out without the field.
			json.put("deviceTpye","Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity()).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity().getApplicationContext(), getFragmentManager(),
				"api_advertise_list", null, postParam, "api_advertise_list");
		bt.setDoCache(true);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	/**
	 * 跳转至找人界面
	 * @param workType
	 * @param decorationType
     * @param skill
     */
	private void gotoActor(int workType,int decorationType,Skill skill) {
		Intent intent = new Intent(getActivity(),SearchWorkerListActivity.class);
		SearchWorkerParams params = new SearchWorkerParams();
		params.setSkill(skill);
		params.setWorkerType(workType);
		// Location type is fixed at 3 for every search, and latitude and longitude come from the
		// location utility's last fix at click time.
		params.setLocationType(3);
		MyLocationInfo locaiton = new MyLocationInfo();
		locaiton.setLat(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLatitude());
		locaiton.setLng(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLongitude());
		params.setLocationInfo(locaiton);
		// The whole SearchWorkerParams object, with its skill and location, travels as the
		// "search_param" extra, so it must be a type an Intent can carry.
		intent.putExtra("search_param",params);
		getActivity().startActivity(intent);
	}
}
