/*
 * Shows a paged, filterable list of workers fetched from the server, with a skill filter menu, a
 * sort menu, a phone-number search box and a fee-introduction link. All filters write into one
 * shared SearchWorkerParams, reset the ConnectionUtil page index to 1 and call searchWorker, which
 * posts a BaseTask. The single callback ddi then dispatches on the task tag to fill the worker
 * list, the skill menu or the fee URL. The skill list is requested in onCreate. The first search
 * and the location request start in onCreateView. A location fix later only updates the params
 * used by the next search.
 */
package com.evdatra.canes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.FindWorkerMapModeActivity;
import com.evdatra.canes.activity.MasterDetailsActivity;
import com.evdatra.canes.activity.WebActivity;
import com.evdatra.canes.adapter.MyWorkerListAdapter;
import com.evdatra.canes.customview.XListView;
import com.evdatra.canes.listener.XListListener;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.BaiduLocationUtil;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.TextUtility;
import com.evdatra.canes.view.PopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSearchWorkerFragment extends BaseFragment implements View.OnClickListener,
		OnGetGeoCoderResultListener, BDLocationListener, TextView.OnEditorActionListener {

	BaiduLocationUtil baiduLocationUtil;
	private PopMenu popMenu;
	private PopMenu leftPopMenu;
	View rightView;

	TextView mLocationTextView;
	LinearLayout mOrderMethodLayout;

	XListView mWorkerListView;
	LinearLayout mNodataView;
	LinearLayout mConditionLinearLayout;
	MyWorkerListAdapter mAdapter;
	List<MobileUser> mWorkerList;
	EditText mSearchInputEditText;
	TextView mSearchTextView;
	TextView mSearchPhoneTextView;
	LinearLayout mSearchLinearLayout;
	LocationClient locclient;
	boolean isLoadMoreAdded = false;
	String feeIntroUrl;
	ConnectionUtil mConnectionUtil;
	XListListener mListListener;
	/**
	 * Holds all current search filters (worker type, skill, phone, sort code, location), sent with
	 * every worker-list request and handed to the map activity.
	 */
	private SearchWorkerParams mParams;

	/**
	 * Labels indexed by sort-menu position, so index 0 is star order and index 4 is
	 * current-location order; the order must match the popMenu items.
	 */
	private String[] locationTypes = { "按星级排序", "按价格升序", "按价格降序", "距离常住地排序","距离当前位置排序" };
	/**
	 * Index 0 is the "全部师傅" placeholder added before the server skills, so positions here line up
	 * with leftPopMenu item positions.
	 */
	List<Skill> mSkillList;
	
	public static final String INTENT_SEARCH_KEY = "search_param";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the Baidu map SDK before any of its search or location classes are used by
		// this fragment.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		mSkillList = new ArrayList<Skill>();
		// Runs before the views exist; its response fills leftPopMenu and mLocationTextView
		// through ddi.
		loadSkillList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baiduLocationUtil = BaiduLocationUtil.getInstance(getActivity());
		mParams = new SearchWorkerParams();
		View root = inflater.inflate(R.layout.fragment_first_search_worker_list,
				container, false);
		rightView = root.findViewById(R.id.right_button);
		rightView.setOnClickListener(this);
		View feeIntro = root.findViewById(R.id.fee_intro);
		feeIntro.setOnClickListener(this);
		mWorkerList = new ArrayList<MobileUser>();
		mConnectionUtil = ConnectionUtil.getInstance(getActivity().getApplicationContext());

		// 创建右侧排序菜单
		popMenu = new PopMenu(getActivity());
		popMenu.addItems(new String[] {
				getString(R.string.orderby_star),
				getString(R.string.orderby_price_up),
				getString(R.string.orderby_price_down),
				getString(R.string.orderby_address),
				getString(R.string.orderby_current_location)});
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		//创建左侧下拉菜单
		leftPopMenu = new PopMenu(getActivity());
		leftPopMenu.setOnItemClickListener(leftPopmenuItemClickListener);

		mWorkerListView = (XListView) root
				.findViewById(R.id.worker_list_container);
		mAdapter = new MyWorkerListAdapter(getActivity(), 0, mWorkerList, null);
		mLocationTextView = (TextView) root.findViewById(R.id.location_textview);
		mOrderMethodLayout = (LinearLayout) root
				.findViewById(R.id.order_method_linearlayout);
		mSearchInputEditText = (EditText) root.findViewById(R.id.search_input);
		mSearchTextView = (TextView) root.findViewById(R.id.search_textview);
		mSearchPhoneTextView = (TextView) root.findViewById(R.id.search_phone_button);
		mSearchLinearLayout = (LinearLayout) root
				.findViewById(R.id.search_linearlayout);
		mSearchPhoneTextView.setOnClickListener(this);
		mSearchTextView.setOnClickListener(this);
		mSearchInputEditText.setOnEditorActionListener(this);
		
		mOrderMethodLayout.setOnClickListener(this);
		mConditionLinearLayout = (LinearLayout) root.findViewById(R.id.conditon_linearlayout);
		mConditionLinearLayout.setOnClickListener(this);
		mWorkerListView.setAdapter(mAdapter);
		mNodataView = (LinearLayout) root.findViewById(R.id.no_data_linearlayout);
		mNodataView.setEnabled(false);
		mNodataView.setClickable(false);
		mListListener = new XListListener(getActivity(), null, loadMore);
		mWorkerListView.setXListViewListener(mListListener);
		mWorkerListView.setRecyclerListener(mAdapter);
		mWorkerListView.setOnScrollListener(mAdapter);
		mWorkerListView.setPullRefreshEnable(false);
		mWorkerListView.setPullLoadEnable(false);
		mWorkerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 下拉刷新同样注意处理这里
				int index = position - 1;
				if (mWorkerList.size() > 0 && index >= 0
						&& index < mWorkerList.size()) {
					long mwid = mWorkerList.get(index).getId();
					String levelid = mWorkerList.get(index).getLevelId();
					Bundle bundle = new Bundle();
					bundle.putString("mwid", String.valueOf(mwid));
					bundle.putString("levelid", levelid);
					bundle.putSerializable("worker",
							mWorkerList.get(index));
					Intent intent = new Intent(getActivity(),
							MasterDetailsActivity.class);
					intent.putExtras(bundle);
					// Started for a result, but this fragment defines no onActivityResult
					// handling.
					startActivityForResult(intent, 0);
				}
			}
		});
		// setParams must run before searchWorker so the first request carries the default worker
		// type and sort code.
		setParams();
		searchWorker();
		loadFeeIntro();

		// The listener is registered before start so the first fix reaches onReceiveLocation.
		baiduLocationUtil.mLocationClient.registerLocationListener(this);
		baiduLocationUtil.mLocationClient.start();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString((R.string.search_worker_title)));
		setLeftTitleButtonInvisible();
		setRightButtonView(R.drawable.map_mode);
		showRightTitleButton(true);
	}

	@Override
	public void clickRightButton(View v) {
		Intent intent = new Intent(getActivity(), FindWorkerMapModeActivity.class);
		// The cast relies on the list being an ArrayList, which is Serializable.
		intent.putExtra("WORKER_LIST_KEY", (Serializable) mWorkerList);
		intent.putExtra("check_id", "1");
		
		MyLocationInfo searchLocationInfo = new MyLocationInfo();
		// Uses the last stored Baidu fix for the map's centre, not the location held in mParams.
		searchLocationInfo.setLat(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLatitude());
		searchLocationInfo.setLng(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLongitude());
		intent.putExtra("search_location",searchLocationInfo);
		
		intent.putExtra(INTENT_SEARCH_KEY, mParams);
		
		startActivity(intent);
	}

	/**
	 * Sets the default filters: labourers only, sort code 3, and writes the matching label into
	 * the second child of the sort layout.
	 */
	public void setParams()
	{
		mParams.setWorkerType(WorkerType.LABORERS);
		//设置默认排序方式
		mParams.setLocationType(3);

		int defaultType = 0;
		// Translates the sort code back to a label index: code 3 gives index 0 ("按星级排序") and code
		// 2 gives index 4; any other code keeps index 0.
		if(mParams.getLocationType()==2)
		{
			defaultType = 4;
		}
		else if(mParams.getLocationType()==3)
		{
			defaultType = 0;
		}
		((TextView)(mOrderMethodLayout.getChildAt(1))).setText(locationTypes[defaultType]);
	}

	/**
	 * 通过手机号搜索师傅
	 */
	private void searchByPhoneNum(){
		// Hides the keyboard, then treats an empty box as "no phone filter" by setting the phone
		// to null rather than to an empty string.
		closeInputKeyboard(mSearchInputEditText);
        String phone = mSearchInputEditText.getText().toString();
        if(!TextUtility.isEmpty(phone))
        {
        	mParams.setPhone(phone);
        }
        else
        {
        	mParams.setPhone(null);
        }
        // A new query always restarts from page 1 so ddi clears the old results instead of
        // appending.
        mConnectionUtil.setPageIndex(1);
		searchWorker();
		mSearchLinearLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Maps the current worker type to a title string; WorkerType.ALL and any type without its own
	 * case both give the generic worker-list title.
	 */
	public String getWorkListTitle() {
		if (mParams.getWorkerType() == WorkerType.ALL) {
			return getResources().getString(R.string.worker_list);
		}

		switch (mParams.getWorkerType()) {
		case WorkerType.MANAGER:
			return getResources().getString(R.string.manager);
		case WorkerType.DESINGER:
			return getResources().getString(R.string.desinger);
		case WorkerType.SUPERVISION:
			return getResources().getString(R.string.supervision);
		default:
			return getResources().getString(R.string.worker_list);
		}

	}

	public void searchWorker() {
		// 加载服务器数据
		JSONObject json = mConnectionUtil.getPageNoGetConnectParamJson();
		// Until a location fix arrives, the search falls back to the last location stored in
		// BaiduLocationUtil; once set, mParams keeps its location for later searches.
		if(mParams.getLocationInfo()==null)
		{
			MyLocationInfo locaitonInfo = new MyLocationInfo();
			BDLocation location = baiduLocationUtil.getLastLocation();
			locaitonInfo.setLat(location.getLatitude());
			locaitonInfo.setLng(location.getLongitude());
			locaitonInfo.setAddress(location.getAddrStr());
			mParams.setLocationInfo(locaitonInfo);
		}
		json = mParams.getGetParamJSON(json);
		try {
			// pageNo is written after the params are merged, so it always reflects the current
			// page index.
			json.put("pageNo", mConnectionUtil.getPageIndex());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity())
				.getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity(), getFragmentManager(),
				"api_worker_range_list", null, postParam,
				"api_worker_range_list");
		bt.setDoCache(false);
		bt.setDoTips(true);
		// A progress indicator appears only for the first page; loading more pages runs silently.
		if (mConnectionUtil.getPageIndex() == 1)
			bt.setProgress(true);
		else
			bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Requests the fee-introduction page details; the result is cached and ddi stores its URL in
	 * feeIntroUrl for the fee_intro click.
	 */
	public void loadFeeIntro() {
		// 加载服务器数据
		JSONObject json = mConnectionUtil.getPageNoGetConnectParamJson();
		json = mParams.getGetParamJSON(json);
		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity())
				.getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getActivity(), getFragmentManager(),
				"api_single_page_detail", null, postParam,
				"api_single_page_detail");
		bt.setDoCache(true);
		bt.setDoTips(false);
		BaseTask.taskExecute(bt);
	}

	public void loadSkillList() {
		JSONObject json = ConnectionUtil.getInstance(getActivity()).getGetConnectParamJson();
		try {
			// The "all" key is added to the request so the server returns the whole skill list.
			json.put("all","all");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(getActivity())
				.getPostConnectParam(json);
		// Uses the application context and the activity's fragment manager, since this runs in
		// onCreate before the fragment's view is built.
		BaseTask bt = new BaseTask(ddi,getActivity().getApplicationContext(),
				getActivity().getSupportFragmentManager(),
				"api_skill_list", null, postParam,
				"api_skill_list");
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conditon_linearlayout:
			//左侧下拉按钮
			leftPopMenu.showAsDropDown(mConditionLinearLayout);
			break;

		case R.id.order_method_linearlayout:
			//右侧排序按钮
			popMenu.showAsDropDown(mOrderMethodLayout);
			break;

		case R.id.fee_intro:
			// feeIntroUrl stays null until the fee-intro response arrives with status "200"; until
			// then a toast is shown instead of opening the page.
			if (!TextUtils.isEmpty(feeIntroUrl)) {
				Intent intent = new Intent(getActivity(),
						WebActivity.class);
				intent.putExtra("KEY_TITLE", "收费标准介绍");
				intent.putExtra("KEY_URL", feeIntroUrl);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "暂无收费标准介绍",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.search_textview:
			searchByPhoneNum();
			break;
		case R.id.right_button:
			clickRightButton(rightView);
			break;
		case R.id.search_phone_button:
			// Toggles the phone-search bar; it is also hidden after each phone search and after
			// each skill choice.
			if(mSearchLinearLayout.getVisibility()== View.VISIBLE)
			{
				mSearchLinearLayout.setVisibility(View.GONE);
			}
			else
			{
				mSearchLinearLayout.setVisibility(View.VISIBLE);
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoResult) {

	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stops the client on the first fix, so only one location is taken per start.
		baiduLocationUtil.mLocationClient.stop();
		baiduLocationUtil.setLastLocation(location);

		MyLocationInfo locaitonInfo = new MyLocationInfo();
		locaitonInfo.setAddress(location.getAddrStr());
		locaitonInfo.setLat(location.getLatitude());
		locaitonInfo.setLng(location.getLongitude());
		// Does not start a new search; the new location is used from the next searchWorker call
		// on.
		mParams.setLocationInfo(locaitonInfo);

	}

	/**
	 * Maps sort-menu positions to the server's sort codes: 0→3, 1→4, 2→5, 3→1, 4→2, updates the
	 * label from locationTypes and restarts the search at page 1.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position)
			{
				case 0:
					mParams.setLocationType(3);
					break;
				case 1:
					mParams.setLocationType(4);
					break;
				case 2:
					mParams.setLocationType(5);
					break;
				case 3:
					mParams.setLocationType(1);
					break;
				case 4:
					mParams.setLocationType(2);
					break;
				default:
					break;
			}
			((TextView) (mOrderMethodLayout.getChildAt(1))).setText(locationTypes[position]);
			mConnectionUtil.setPageIndex(1);
			searchWorker();
			popMenu.dismiss();
		}
	};

	AdapterView.OnItemClickListener leftPopmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the "全部师傅" entry, so it clears the skill filter; any other position
			// takes the skill at the same index in mSkillList.
			if (position == 0) {
				mParams.setSkill(null);
				mParams.setWorkerType(WorkerType.LABORERS);

			} else {
				mParams.setSkill(mSkillList.get(position));
				mParams.setWorkerType(WorkerType.LABORERS);

			}
			// Picking a skill also clears any phone search, so the two filters are not combined.
			mSearchInputEditText.setText("");
			mParams.setPhone(null);
			// At position 0 this shows the placeholder name "全部师傅".
			mLocationTextView.setText((mSkillList.get(position).getSkillName()));
			mSearchLinearLayout.setVisibility(View.GONE);
			leftPopMenu.dismiss();
			mConnectionUtil.setPageIndex(1);
			searchWorker();
		}

	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
       	 case EditorInfo.IME_ACTION_SEARCH:  		  		
       		 if(v.getId()==R.id.search_input)
       		 {
       			 searchByPhoneNum();
       		 }
            break;
		}
		// Returns false so the editor's default handling of the action still runs after the
		// search.
		return false;
	}

	/**
	 * Holds the same position-to-sort-code table as popmenuItemClickListener; for example index 2
	 * gives 5, and an index outside 0–4 gives 1.
	 */
	class LocationType {
		public LocationType() {
		}

		public int getLocationValueFromIndex(int index)
		{
			int value = 1;
			switch(index)
			{
				case 0:
					value = 3;
					break;
				case 1:
					value = 4;
					break;
				case 2:
					value = 5;
					break;
				case 3:
					value = 1;
					break;
				case 4:
					value = 2;
				default:
					break;

			}
			return value;
		}
	}

	/*
	 * XListView 下拉刷新，上啦加载，接口回调
	 */
	XListListener.IRefresh refresh = new XListListener.IRefresh() {

		@Override
		public void onRefresh() {
			mConnectionUtil.setPageIndex(1);
			searchWorker();
		}
	};
	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

		@Override
		public void onLoadMore() {
			// Advances the page index; because ddi clears only on page 1, the next page's workers
			// are appended to the list.
			mConnectionUtil.gotoNextPage();
			searchWorker();
		}
	};

	/****
	 * 师傅列表、技能列表、收费标准数据的加载
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			if (!TextUtility.isEmpty(json)) {
				 JSONObject jsonObject = new
				 JSONObject(json);
				if (backparams.equals("api_worker_range_list")) {
					JSONArray jsonArray = jsonObject
							.optJSONArray("workers");
					// Page 1 replaces the list; any later page is appended after the existing
					// workers.
					if (mConnectionUtil.getPageIndex() == 1) {
						mWorkerList.clear();
					}
					// An empty or missing "workers" array shows the no-data view and hides the
					// list.
					if (jsonArray != null && jsonArray.length() > 0) {
						mNodataView.setVisibility(View.GONE);
						mWorkerListView.setVisibility(View.VISIBLE);
						mWorkerListView.bringToFront();
						for (int i = 0; i < jsonArray.length(); i++) {
							MobileUser user = MobileUser.getInstanceFromJSON(jsonArray
									.get(i).toString());
							mWorkerList.add(user);
						}
					} else {
						mNodataView.setVisibility(View.VISIBLE);
						mNodataView.bringToFront();
						mWorkerListView.setVisibility(View.INVISIBLE);
					}
					// totalPage from the response decides whether pull-to-load-more stays enabled;
					// a missing value reads as 0.
					mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
					if (mConnectionUtil.hasNextPage()) {
						mWorkerListView.setPullLoadEnable(true);
					} else
						mWorkerListView.setPullLoadEnable(false);
					mAdapter.notifyDataSetChanged();

				} else if (backparams.equals("api_skill_list")) {
					String status = jsonObject.optString("status");
					// The status is compared as the string "200"; any other value leaves the skill
					// menu empty.
					if ("200".equals(status)) {
						// The placeholder skill is added first so that menu position 0 means "all
						// workers" and server skills start at position 1.
						Skill allSkill = new Skill();
						allSkill.setSkillName("全部师傅");
						mSkillList.add(allSkill);
						leftPopMenu.addItem(allSkill.getSkillName());
						mLocationTextView.setText(allSkill.getSkillName());

						JSONArray jsonArray = jsonObject.optJSONArray("result");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Skill skill = Skill.getInstanceFromJSON(jsonArray
										.getJSONObject(i).toString());
								// Skills that fail to parse are skipped in both lists, keeping
								// mSkillList and leftPopMenu aligned.
								if (skill != null) {
									mSkillList.add(skill);
									leftPopMenu.addItem(skill.getSkillName());
								}
							}
						}
					}
				} else if (backparams
						.equals("api_single_page_detail")) {
					String status = jsonObject.optString("status");
					if ("200".equals(status)) {
						feeIntroUrl = jsonObject.optString("url");
					}
				}

			}
		}
	};

}
