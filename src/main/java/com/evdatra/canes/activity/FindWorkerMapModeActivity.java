/*
 * Shows workers as markers on a Baidu map and reloads them whenever the user finishes moving the
 * map. It starts from a worker list and search parameters passed in the intent, draws those
 * workers, and centers the map on the passed location at zoom 12. Each finished move writes the
 * new center into mParams and may call searchWorker; the reply in ddi rebuilds mWorkerList and
 * redraws the markers. Tapping a marker opens an info window built from the worker stored in that
 * marker's Bundle. Tapping the window opens the detail screen, and tapping the map closes it.
 */
package com.evdatra.canes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.TextUtility;
import com.evdatra.canes.util.WorkerOverlayManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FindWorkerMapModeActivity extends BaseActivity 
	implements BaiduMap.OnMapStatusChangeListener,BaiduMap.OnMarkerClickListener,BaiduMap.OnMapClickListener {
	public static final String TAG = "FindWorkerMapModeActivity";
	public static final String WORKER_LIST_KEY = "WORKER_LIST_KEY";
	/**
	 * Bundle key under which each marker carries its MobileUser, read back in onMarkerClick.
	 */
	private static final String WORKER_KEY = "WORKER_KEY";
	MapView mapView;
	BaiduMap bmap;
	LocationClient locclient;
	List<MobileUser> mWorkerList;
	ConnectionUtil mConnectionUtil;
	/**
	 * Reused for every search; map moves overwrite its location before each request.
	 */
	SearchWorkerParams mParams;
	/**
	 * Set by searchWorker and cleared when the reply arrives or the markers are redrawn.
	 */
	private boolean isLoadWorker = false;
	int[] mapRoomMapSearchDistance = {1000000,100000,1000000,1000000,
			  1000000,1000000,1000000,1000000,
			  1000000,1000000,400000,200000,
			  100000,40000,20000,10000,
			  4000,2000,1000,400};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnectionUtil = ConnectionUtil.getInstance(this);
        setContentView(R.layout.activity_findworker_mapmode);
        setTitle(getResources().getString(R.string.worker_list));
        //初始化地图
        mapView = (MapView)findViewById(R.id.bmapView);  
        bmap = this.mapView.getMap();
        bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //地图模式，普通或者卫星
        //关闭热力图
        bmap.setBaiduHeatMapEnabled(false);
        bmap.setOnMapStatusChangeListener(this);
        
        mWorkerList = new ArrayList<MobileUser>();
        if(this.getIntent().hasExtra(WORKER_LIST_KEY)){
        	// Unchecked cast: the extra must be a serializable List of MobileUser.
        	mWorkerList.addAll((List<MobileUser>)this.getIntent().getSerializableExtra(WORKER_LIST_KEY));
        }
        if(this.getIntent().hasExtra("search_param")){
        	mParams = (SearchWorkerParams) this.getIntent().getSerializableExtra("search_param");
        }
        if(mParams==null){
        	mParams = new SearchWorkerParams();
        }
        // Drops any skill filter carried in from the intent's parameters before they are reused
        // for map searches.
        mParams.setSkill(null);
        //在地图上标示工人
        showWorkerInMap();
        
        //设置地图的中心点和放大倍数
        MyLocationInfo locinfo = (MyLocationInfo) this.getIntent().getSerializableExtra("search_location");
        // Without a passed location the map keeps its default view.
        if(locinfo!=null){
        	LatLng point = new LatLng(locinfo.getLat(),locinfo.getLng());
        	MapStatus stus = new MapStatus.Builder().target(point).zoom(12F).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(stus);
        	bmap.setMapStatus(u);
        }
        bmap.setOnMarkerClickListener(this);
        bmap.setOnMapClickListener(this);
    }
	public void workerDetialClick(View v){
		Bundle data = (Bundle) v.getTag();
		Intent intent = new Intent(this, MasterDetailsActivity.class);
		intent.putExtras(data);
		this.startActivity(intent);
	}
    @Override
	protected void onDestroy() {
		// 停止定位并销毁地图
		if (locclient != null) {
			// Guarded by a null check, so nothing is stopped when no location client was set.
			locclient.stop();
		}
		if (bmap != null) {
			bmap.setMyLocationEnabled(false);
		}
		if(mapView!=null){
			// Releases the map's resources; nulling the field makes later checks skip it.
			mapView.onDestroy();
			mapView = null;
		}
	    
		super.onDestroy();
	}
	@Override
	public void onMapStatusChange(MapStatus mapstatus) {
		
	}
	@Override
	public void onMapStatusChangeFinish(MapStatus mapstatus) {
		Log.v(TAG, "onMapStatusChangeFinish"+
			", latitude:"+mapstatus.target.latitude+" ,longitude:"+
			mapstatus.target.longitude);
		// Creates the location holder if it is missing, so the new center is always stored in
		// mParams.
		MyLocationInfo locationInfo = mParams.getLocationInfo();
		if(locationInfo==null){
			locationInfo = new MyLocationInfo();
			mParams.setLocationInfo(locationInfo);
		}
		locationInfo.setLat(mapstatus.target.latitude);
		locationInfo.setLng(mapstatus.target.longitude);

		// A new search starts only when no search is pending; isLoadWorker is cleared when its
		// reply comes back, whatever it holds.
		if(!isLoadWorker)searchWorker();
	}
	@Override
	public void onMapStatusChangeStart(MapStatus mapstatus) {
		
	}
	
    private void showWorkerInMap() {
    	if( mWorkerList!=null && mWorkerList.size()>0 ){
    		LatLng pt;
    		List<OverlayOptions> oolist = new ArrayList<OverlayOptions>();
    		for(MobileUser u:mWorkerList){
    			Bundle data = new Bundle();
    			data.putSerializable(WORKER_KEY, u);
    			// Only workers with non-null, strictly positive stored latitude and longitude get
    			// a marker. For example, a worker with latitude -33 or latitude 0 is skipped.
    			if(u.getLat()!=null 
    					&& u.getLng()!=null 
    					&& u.getLat()>0
    					&& u.getLng()>0){
    				// Location type 2 places the marker at the worker's current coordinates, while
    				// the filter above still checks the stored ones.
    				if(mParams.getLocationType()==2){
    					pt = new LatLng(u.getCurrentLat(),u.getCurrentLng());
    				}else{
    					pt = new LatLng(u.getLat(),u.getLng());
    				}
    				BitmapDescriptor bitmap = BitmapDescriptorFactory
    						.fromResource(R.drawable.worker_icon);
    				//构建MarkerOption，用于在地图上添加Marker
    				OverlayOptions option = new MarkerOptions()
    				.position(pt)
    				.icon(bitmap).draggable(false).extraInfo(data).title(u.getUserName());
    				oolist.add(option);
    			}
    		}
    		// Removes every earlier marker before the new set is added, so each load replaces the
    		// map contents rather than adding to them.
    		bmap.clear();
    		if(oolist.size()>0){
    			OverlayManager om = new WorkerOverlayManager(bmap,oolist);
    			om.addToMap();
    		}
    		isLoadWorker = false;
    	}else{
    		bmap.clear();
    		// An empty or null list still clears the map and releases the loading flag.
    		isLoadWorker = false;
    	}
	}
	
	public void searchWorker(){
		// Set before the request so map moves made while it is pending do not start another one.
		isLoadWorker = true;
		JSONObject json = mConnectionUtil.getPageNoGetConnectParamJson();
		json = mParams.getGetParamJSON(json);
		try {
			// Overrides the page size so one response can hold up to 100000 workers.
			json.put("pageSize", 100000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.
				getInstance(this).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, 
				this.getApplicationContext(),
				this.getSupportFragmentManager(), 
				"api_worker_range_list",
				null, 
				postParam, 
				"api_worker_range_list");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);	
	}
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String data, boolean fromCache, String backparams)
				throws Exception {
			// Cleared for every reply, including empty ones. An empty reply leaves the current
			// markers unchanged.
			isLoadWorker = false;
			if(!TextUtility.isEmpty(data)){
				JSONObject jsonObject = new JSONObject(data);
				if(backparams.equals("api_worker_range_list")){
					// Reads workers from the top level of the reply without checking a status
					// code.
					JSONArray templist = jsonObject.optJSONArray("workers");
					// Cleared before refilling, so a missing or empty workers array ends with an
					// empty map.
					mWorkerList.clear();
		    		if(templist!=null &&templist.length()>0){
		    			for (int i = 0; i < templist.length(); i++) {
		    				//json转换成模型类
		    				MobileUser user = MobileUser.getInstanceFromJSON(templist.get(i).toString());
		    				//把模型类放入列表
		    				mWorkerList.add(user);
		    			}
		    		}
		    		showWorkerInMap();
				}
			}
		}
		
	};
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The Bundle set in showWorkerInMap. The detail keys mwid, levelid and worker are added to
		// it here, and it then becomes the info view's tag for workerDetialClick.
		Bundle data = marker.getExtraInfo();
		MobileUser u = (MobileUser) data.getSerializable(WORKER_KEY);
		data.putString("mwid", String.valueOf(u.getId()));
	    data.putString("levelid", String.valueOf(u.getLevelId()));
	    data.putSerializable("worker", u);
    	View infoview = LayoutInflater.from(this).inflate(R.layout.cv_maker_info, null);
    	
    	infoview.setTag(data);
    	//姓名
    	TextView wkname = ((TextView)infoview.findViewById(R.id.worker_username));
    	wkname.setText(u.getUserName());
    	//工种
    	TextView wkskill = ((TextView)infoview.findViewById(R.id.worker_skill));
    	wkskill.setText(u.getSkillName());
    	//等级
    	TextView wklevel = ((TextView)infoview.findViewById(R.id.worker_level));
    	wklevel.setText(u.getLevelName());
    	//评价
    	RatingBar wkstar = ((RatingBar)infoview.findViewById(R.id.worker_star));
    	wkstar.setRating(u.getPoint());
    	
    	infoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				workerDetialClick(v);
			}
    	});
		// The negative offset lifts the window above the marker icon.
		InfoWindow mInfoWindow = new InfoWindow(infoview, marker.getPosition(), -60);
		bmap.showInfoWindow(mInfoWindow);
		// Returning true marks the click as handled.
		return true;
	}
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves point-of-interest taps unhandled here.
		return false;
	}
	@Override
	public void onMapClick(LatLng point) {
		// Closes whatever info window onMarkerClick opened.
		bmap.hideInfoWindow();
	}
	
}
