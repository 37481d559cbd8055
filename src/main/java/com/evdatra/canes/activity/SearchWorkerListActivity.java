/*
 * Shows a paged list of workers matching a SearchWorkerParams handed in by the launching intent,
 * with drop-down menus to re-sort the list or to narrow it by worker type or skill. Each menu
 * choice edits the shared mParams, resets mConnectionUtil to page 1 and calls searchWorker. The
 * worker-list, skill-list and fee-introduction requests all report back through the single ddi
 * callback, which tells them apart by backparams. Pull-to-load asks for the next page and appends
 * to mWorkerList, the list the adapter displays, and the right title button hands that list and
 * mParams to the map view.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.evdatra.canes.R;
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

public class SearchWorkerListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Extra key under which callers pass the SearchWorkerParams; clickRightButton also forwards
	 * mParams to the map screen under this key.
	 */
	public static final String INTENT_SEARCH_KEY="search_param";
	
	MyWorkerListAdapter mAdapter;
	XListView mWorkerListView;
	boolean isLoadMoreAdded=false;
	LinearLayout mNodataView;
	LinearLayout mOrderMethodLayout;
	List<MobileUser> mWorkerList;
	XListListener mListListener;
	View filterOptionView;
	/**
	 * Set only from a successful api_single_page_detail reply; until then, tapping the fee-intro
	 * view shows a toast instead of opening WebActivity.
	 */
	String feeIntroUrl;
	
	LocationClient locclient;
	ConnectionUtil mConnectionUtil;
	/**
	 * The order follows popMenu's five items, so the clicked menu position is used directly as the
	 * index into this array.
	 */
	private String[] locationTypes={"按星级排序","按价格升序","按价格降序","距离常住地排序","距离当前位置排序"};
	/**
	 * Indexes 0 to 2 of managerPopMenu; managerPopMenuItemClick maps them to V2_MANAGER, MANAGER
	 * and SUPERVISION.
	 */
	private String[]managerTypes={"全部","工长","监理"};
	private PopMenu popMenu,workerPopMenu,managerPopMenu;
	private SearchWorkerParams mParams;
	TextView optionsName;
	/**
	 * Kept in step with workerPopMenu: index 0 is the "all" entry, and each later skill is added
	 * to both at the same time, so a menu position is also an index into this list.
	 */
	List<Skill> mSkillList;




	/**
	 * Maps the menu position to the location type: 0→3, 1→4, 2→5, 3→1, 4→2. Choosing descending
	 * price (position 2) stores 5, and setParams maps 5 back to label index 2. The search restarts
	 * at page 1 so that the reply replaces the list.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			switch (position) {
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
			((TextView)mOrderMethodLayout.getChildAt(1)).setText(locationTypes[position]);
			mConnectionUtil.setPageIndex(1);
			searchWorker();
			popMenu.dismiss();
		}

	};

	/**
	 * Position 0 restores V2_MANAGER, the type this screen had when setParams built this menu;
	 * positions 1 and 2 narrow the search to MANAGER or SUPERVISION.
	 */
	AdapterView.OnItemClickListener managerPopMenuItemClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			switch (position) {
				case 0:
					mParams.setWorkerType(WorkerType.V2_MANAGER);
					break;
				case 1:
					mParams.setWorkerType(WorkerType.MANAGER);
					break;
				case 2:
					mParams.setWorkerType(WorkerType.SUPERVISION);
					break;
				default:
					break;
			}
			optionsName.setText(managerTypes[position]);
			managerPopMenu.dismiss();
			mConnectionUtil.setPageIndex(1);
			searchWorker();
		}
	};

	/**
	 * Position 0 is the "all" entry: it clears the skill and restores V2_WORKER. Any other
	 * position selects that skill and switches to LABORERS. Both lookups rely on mSkillList
	 * staying in step with the menu items.
	 */
	AdapterView.OnItemClickListener workerPopmenuItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if(position==0){
				mParams.setSkill(null);
				mParams.setWorkerType(WorkerType.V2_WORKER);
			}else{
				mParams.setSkill(mSkillList.get(position));
				mParams.setWorkerType(WorkerType.LABORERS);
			}
			optionsName.setText(mSkillList.get(position).getSkillName());
			workerPopMenu.dismiss();
			mConnectionUtil.setPageIndex(1);
			searchWorker();
		}
	};


	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_worker_list);
		SDKInitializer.initialize(getApplicationContext());



		mWorkerList = new ArrayList<MobileUser>();
		setRightButtonView(R.drawable.map_mode);
		showRightTitleButton(true);
		
		mConnectionUtil=ConnectionUtil.getInstance(SearchWorkerListActivity.this);

		popMenu = new PopMenu(SearchWorkerListActivity.this);
		popMenu.addItems(new String[] { getString(R.string.orderby_star),
				getString(R.string.orderby_price_up),
				getString(R.string.orderby_price_down),
				getString(R.string.orderby_address),
				getString(R.string.orderby_current_location)});
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		
		mWorkerListView=(XListView) findViewById(R.id.worker_list_container);
		mAdapter = new MyWorkerListAdapter(SearchWorkerListActivity.this, 0, mWorkerList, null);
		mOrderMethodLayout=(LinearLayout) findViewById(R.id.order_method_linearlayout);
		mOrderMethodLayout.setOnClickListener(this);
		mWorkerListView.setAdapter(mAdapter);
		mNodataView=(LinearLayout) findViewById(R.id.no_data_linearlayout);
		//set no refresh 
		mNodataView.setEnabled(false);
		mNodataView.setClickable(false);
		//set ilistview listener
		mListListener=new XListListener(SearchWorkerListActivity.this, refresh, loadMore);
		mWorkerListView.setXListViewListener(mListListener);
		mWorkerListView.setRecyclerListener(mAdapter);
		mWorkerListView.setOnScrollListener(mAdapter);
		// Both pulls start disabled; displayData turns load-more on once the server reports more
		// pages after the current one.
		mWorkerListView.setPullRefreshEnable(false);
		mWorkerListView.setPullLoadEnable(false);
		mWorkerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// first row is the list header
				int index=position-1;
				// The bounds check ignores rows that do not map into mWorkerList, such as the
				// header at position 0.
				if(mWorkerList.size()>0&&index>=0&&index<mWorkerList.size()){
					long mwid=mWorkerList.get(index).getId();
					String levelid =mWorkerList.get(index).getLevelId();
					Bundle bundle = new Bundle();
					bundle.putString("mwid", String.valueOf(mwid));
					bundle.putString("levelid", levelid);
					bundle.putSerializable("worker",mWorkerList.get(index));
					Intent intent=new Intent(SearchWorkerListActivity.this, MasterDetailsActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
		View feeInfo  = (View) findViewById(R.id.fee_intro);
		feeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!TextUtils.isEmpty(feeIntroUrl)){
					Intent intent  = new Intent(getBaseContext(), WebActivity.class);
					intent.putExtra("KEY_TITLE", "收费标准介绍");
					intent.putExtra("KEY_URL",feeIntroUrl);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(),"暂无收费标准介绍", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// mSkillList must exist before setParams, which may start the skill-list request whose
		// reply fills it.
		mSkillList= new ArrayList<Skill>();
		// setParams must run after mOrderMethodLayout is found, because it writes the sort label
		// into that layout's second child. It must also run before searchWorker and loadFeeIntro,
		// which read mParams.
		setParams();
		searchWorker();
		loadFeeIntro();
	}


	@Override
	public void clickRightButton(View view) {
		// Sends the currently loaded workers and the search params to the map screen. The map is
		// centred on the location stored in mParams or, when none is set, on BaiduLocationUtil's
		// last known fix.
		Intent mapModeIntent=new Intent(SearchWorkerListActivity.this, FindWorkerMapModeActivity.class);
		mapModeIntent.putExtra("WORKER_LIST_KEY",(Serializable)mWorkerList);
		mapModeIntent.putExtra("check_id", "1");
		MyLocationInfo searchLocationInfo = new MyLocationInfo();
		if(mParams.getLocationInfo()!=null){
			searchLocationInfo =mParams.getLocationInfo();
		}
		else{
			
			searchLocationInfo.setLat(BaiduLocationUtil.getInstance(SearchWorkerListActivity.this).getLastLocation().getLatitude());
			searchLocationInfo.setLng(BaiduLocationUtil.getInstance(SearchWorkerListActivity.this).getLastLocation().getLongitude());		
		}

		mapModeIntent.putExtra("search_location", searchLocationInfo);
		mapModeIntent.putExtra(INTENT_SEARCH_KEY,mParams);
		startActivity(mapModeIntent);
	}
	
	/**
	 * Requires the intent extras to hold a SearchWorkerParams under INTENT_SEARCH_KEY, because
	 * everything after reads mParams without a null check. Sets the sort label, the title and the
	 * filter menu for the worker type: V2_WORKER gets a skill menu filled later by loadSkillList,
	 * V2_MANAGER gets a fixed three-entry menu, and other types hide the filter bar.
	 */
	public void setParams(){
		Intent intent  = getIntent();
		Bundle  bundle =intent.getExtras();
		if(bundle.containsKey(SearchWorkerListActivity.INTENT_SEARCH_KEY)){
			mParams  = (SearchWorkerParams) bundle.getSerializable(SearchWorkerListActivity.INTENT_SEARCH_KEY);
		}
		// This inverts the menu mapping for the label: type 2 shows index 4, type 3 index 0, type 1
		// index 3, type 4 index 1 and type 5 index 2. Any other type also shows index 0.
		int defaultType =0;
		if(mParams.getLocationType().intValue() == 2){
			defaultType = 4;
		}else if (mParams.getLocationType().intValue() == 3) {
			defaultType = 0;
		}else if (mParams.getLocationType().intValue() == 1) {
			defaultType = 3;
		}else if (mParams.getLocationType().intValue() == 4) {
			defaultType = 1;
		}else if (mParams.getLocationType().intValue() == 5) {
			defaultType = 2;
		}
		((TextView)mOrderMethodLayout.getChildAt(1)).setText(locationTypes[defaultType]);
		// The title from getWorkListTitle is overridden below for the two V2 types and for
		// laborers with skill id 127.
		setTitle(getWorkListTitle());
		filterOptionView = (View) findViewById(R.id.conditon_linearlayout);
		if(mParams.getWorkerType().intValue() == WorkerType.V2_WORKER){
			//dispatch worker 
			setTitle("工人");
			filterOptionView.setVisibility(View.VISIBLE);
			workerPopMenu = new PopMenu(SearchWorkerListActivity.this);
			optionsName = (TextView) findViewById(R.id.options_textview);
			optionsName.setText("全部");
			workerPopMenu.setOnItemClickListener(workerPopmenuItemClickListener);
			// workerPopMenu is created here with no items; they are added only when the
			// api_skill_list reply arrives in ddi.
			loadSkillList();
			filterOptionView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					workerPopMenu.showAsDropDown(filterOptionView);
				}
			});
			
		}else if(mParams.getWorkerType().intValue() == WorkerType.V2_MANAGER){
			setTitle("工长/监理");
			filterOptionView.setVisibility(View.VISIBLE);
			managerPopMenu = new PopMenu(SearchWorkerListActivity.this);
			managerPopMenu.addItems(managerTypes);
			optionsName  = (TextView) findViewById(R.id.options_textview);
			optionsName.setText(managerTypes[0]);
			managerPopMenu.setOnItemClickListener(managerPopMenuItemClick);
			filterOptionView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					managerPopMenu.showAsDropDown(filterOptionView);
				}
			});
		}else{
			filterOptionView.setVisibility(View.GONE);
		}
		if(mParams.getWorkerType().intValue() == WorkerType.LABORERS&& mParams.getSkill()!=null){
			if(mParams.getSkill().getId().intValue() == 127){
				setTitle("保洁");
			}
		}
	}
	
	/**
	 * Falls back to the generic worker-list string for ALL and for any type not named in the
	 * switch.
	 */
	public String getWorkListTitle(){
		if(mParams.getWorkerType().intValue() == WorkerType.ALL){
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
			break;
		}
		return getResources().getString(R.string.worker_list);
	}
	
	/**
	 * Builds the request from the paging parameters plus mParams, so the page index and the
	 * filters must already be set when this is called. Only page 1 asks for a progress indicator,
	 * so load-more fetches run without one.
	 */
	public void searchWorker(){
		JSONObject json=mConnectionUtil.getPageNoGetConnectParamJson();
		json = mParams.getGetParamJSON(json);
		List<NameValuePair>postParam=ConnectionUtil.getInstance(SearchWorkerListActivity.this).getPostConnectParam(json);
		BaseTask bt=new BaseTask(ddi, getApplicationContext(), getSupportFragmentManager(), "api_worker_range_list", null, postParam, "api_worker_range_list");
		bt.setDoCache(false);
		bt.setDoTips(true);
		if(mConnectionUtil.getPageIndex() == 1){
			bt.setProgress(true);
		}else{
			bt.setProgress(false);
		}
	    BaseTask.taskExecute(bt);
		
	}
	/**
	 * Sends the same search parameters to api_single_page_detail; only the url field of a "200"
	 * reply is used, and it is stored in feeIntroUrl. Caching is enabled here, unlike in
	 * searchWorker and loadSkillList.
	 */
	public void loadFeeIntro(){
		JSONObject json=mConnectionUtil.getPageNoGetConnectParamJson();
		json = mParams.getGetParamJSON(json);
		List<NameValuePair>postParam=ConnectionUtil.getInstance(SearchWorkerListActivity.this).getPostConnectParam(json);
		BaseTask bt=new BaseTask(ddi, getApplicationContext(), getSupportFragmentManager(), "api_single_page_detail", null, postParam, "api_single_page_detail");
		bt.setDoCache(true);
		bt.setDoTips(false);
	    BaseTask.taskExecute(bt);
	    
	}
	
	
	XListListener.IRefresh refresh=new XListListener.IRefresh(){
		@Override
		public void onRefresh() {
			// refresh, load first page data
			//will be called by listview
			mConnectionUtil.setPageIndex(1);
			searchWorker();
			
		}
	};
	//add on load more listener
	XListListener.ILoadMore loadMore=new XListListener.ILoadMore(){
		@Override
		public void onLoadMore() {
			// gotoNextPage advances the page index before the fetch, so displayData sees a page
			// above 1 and appends instead of clearing.
			mConnectionUtil.gotoNextPage();
			searchWorker();
			
		}
		
	};


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_method_linearlayout:
			popMenu.showAsDropDown(mOrderMethodLayout);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Handles all three request types of this screen, choosing the branch by comparing backparams
	 * with the request name; an empty response body is ignored.
	 */
	BaseTask.DisplayDataInterface ddi=new BaseTask.DisplayDataInterface(){
		@Override
		public void displayData(String json, boolean fromCache, String backparams)throws Exception {
			
			if(!TextUtility.isEmpty(json)){
				   //add item to listView
				   JSONObject jsonObject=new JSONObject(json);
				
					JSONArray jsonArray;
					if(backparams.equals("api_worker_range_list")){
						
						jsonArray=jsonObject.optJSONArray("workers");
						
						 // Page 1 replaces the list and later pages append to it; a reply with no
						 // workers swaps in the no-data view.
						 if(mConnectionUtil.getPageIndex()==1){
							 mWorkerList.clear();
						  }
						  
					      if(jsonArray!=null&&jsonArray.length()>0){
					    	  mNodataView.setVisibility(View.GONE);
					    	  mWorkerListView.setVisibility(View.VISIBLE);
					    	  mWorkerListView.bringToFront();
					    	  
							  for(int i=0;i<jsonArray.length();i++){
		                             Object worker= jsonArray.get(i);
		                             MobileUser wk=MobileUser.getInstanceFromJSON(worker.toString()); 
		                             mWorkerList.add(wk);
							  }
						  }else{
								  mNodataView.setVisibility(View.VISIBLE);
								  mNodataView.bringToFront();
								  mWorkerListView.setVisibility(View.INVISIBLE);
						  }
					      // totalPage feeds hasNextPage, which decides whether pull-to-load stays
					      // available; optInt reads a missing totalPage as 0.
					      mConnectionUtil.setTotalPage(jsonObject.optInt("totalPage"));
					      if(mConnectionUtil.hasNextPage()){
					    	  mWorkerListView.setPullLoadEnable(true);
					      }else{
					    	  mWorkerListView.setPullLoadEnable(false);
					      }
						 mAdapter.notifyDataSetChanged();
					}
					
					if(backparams.equals("api_skill_list")){
						String status=jsonObject.optString("status");
						if("200".equals(status)){
							// The "all" placeholder goes first into both mSkillList and
							// workerPopMenu, so position 0 means no skill filter and each later
							// position matches one list entry.
							mSkillList.clear();
							Skill allSkill = new  Skill();
							allSkill.setSkillName("全部");
							mSkillList.add(allSkill);
							workerPopMenu.addItem(allSkill.getSkillName());
							jsonArray =jsonObject.optJSONArray("result");
							if(jsonArray!= null && jsonArray.length()>0){
								for(int i =0;i<jsonArray.length();i++){
									Skill sk = Skill.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
									if(sk!=null){
										// skip invalid ids and the cleaning skill (127)
										if(sk.getId().intValue()>0&&sk.getId().intValue()!= 127){
											mSkillList.add(sk);
											workerPopMenu.addItem(sk.getSkillName());
										}
									}
								}
							}
						}
					}
					
					if(backparams.equals("api_single_page_detail")){
						String status=jsonObject.optString("status");
						if("200".equals(status)){
							feeIntroUrl  = jsonObject.optString("url");
						}
					}
					
					
			   }
		}
    };
    
    public void loadSkillList(){
		JSONObject json= ConnectionUtil.getInstance(SearchWorkerListActivity.this).getGetConnectParamJson();
		try{
		    json.put("all", "all");
		  } catch (JSONException e){
				e.printStackTrace();
		  }

		List<NameValuePair> postParam=ConnectionUtil.getInstance(SearchWorkerListActivity.this).getPostConnectParam(json);
		BaseTask bt=new BaseTask(ddi, getApplicationContext(),getSupportFragmentManager(),"api_skill_list",null,postParam,"api_skill_list");
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}
    
    class LocationType{

		/**
		 * Uses the same position-to-type mapping as popmenuItemClickListener; an index outside 0
		 * to 4 gives 1.
		 */
		public int getLocationValueFromIndex(int index) {
			int value =1;
			switch (index) {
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
				break;
			default:
				break;
			}
			return value;
		}
    	
    }
  
}
