/*
 * Shows a dialog anchored to the bottom of the screen, with three linked wheels for province, city
 * and area. All three are filled from one server request that returns the full region tree.
 * onCreate builds the wheels and then calls loadCisyList. The ddi callback fills mProvinceList
 * with top-level Area objects, centres the province wheel and cascades through updateProvince into
 * updateCities, each step rebuilding the next wheel from the chosen Area's children. Wheel
 * listeners rerun that cascade when the user moves a wheel, and submit hands the three selected
 * Area objects to the ISelectCity callback.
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
import com.evdatra.canes.model.Area;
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
 * Bottom dialog with province, city and area wheels. The chosen values are
 * reported through {@link SelectCityFragment.ISelectCity}.
 */
public class SelectCityFragment extends AlertDialog implements
		View.OnClickListener {
	public static final String TAG = "SelectCityFragment";
	ISelectCity selectCity;
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView areaView;
	private Button cancelButton, submitButton;
	/**
	 * Shared by both wheels. It is set while either wheel is being dragged, so change events are
	 * ignored until the drag ends; the cascade then runs once for the final item.
	 */
	private boolean scrolling = false;
	List<Area> mCityList;
	/**
	 * Holds the top-level regions from the last response. Each entry's child list holds its
	 * cities, and each city's child list holds its areas. ProvinceAdapter reads this list live.
	 */
	List<Area> mProvinceList;
	int mPosition;
	ProvinceAdapter provinceAdatper;
	CityAdapter cityAdapter;
	FragmentActivity mActivity;
	Fragment mFragment;
	
	public SelectCityFragment(Fragment fragment){
		super(fragment.getActivity());
		mFragment = fragment;
		mActivity = fragment.getActivity();
	}
	
	public SelectCityFragment(FragmentActivity activity) {
		super(activity);
		mActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so this call comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_select_city);

		cancelButton = (Button)findViewById(R.id.cancel_button);
		submitButton = (Button)findViewById(R.id.submit_button);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		getWindow().setGravity(Gravity.BOTTOM);
	    getWindow().setWindowAnimations(R.style.dialog_aniamtion);
		
		// Both lists are created before the adapters and before the load, so adapter counts and
		// the response callback never see null.
		mCityList = new ArrayList<Area>();
		mProvinceList = new ArrayList<Area>();

		provinceView = (WheelView) findViewById(R.id.province);
		provinceView.setVisibleItems(5);
		provinceAdatper = new ProvinceAdapter(getContext());
		provinceView.setViewAdapter(provinceAdatper);

		provinceView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Change events outside a drag are handled here. During a drag they are
					// skipped, and onScrollingFinished does the update with the final item
					// instead.
					if (!scrolling) {
							updateProvince(cityView, newValue);
					}
			}
		});
		
		provinceView.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					updateProvince(cityView, provinceView.getCurrentItem());
			}
		});


		cityView = (WheelView) findViewById(R.id.city);
		cityView.setVisibleItems(5);
		// This adapter is only the initial one. updateProvince replaces it with an
		// ArrayWheelAdapter of the selected province's city names.
		cityAdapter = new CityAdapter(mActivity);
		cityView.setViewAdapter(cityAdapter);
		
		areaView = (WheelView) findViewById(R.id.area);
		areaView.setVisibleItems(5);

		cityView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!scrolling) {
							// The province index is read from the province wheel, so the area list
							// comes from the city under the province that is currently shown.
							updateCities(areaView, newValue, provinceView.getCurrentItem());
					}
			}
		});

		cityView.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					updateCities(areaView, cityView.getCurrentItem(),provinceView.getCurrentItem());
			}
		});
		
		// Started last, so every wheel and listener exists before the response callback drives
		// them.
		loadCisyList();
	}
	
	public void setSelectCityCallback(ISelectCity selectcity){
		selectCity = selectcity;
	}

	/**
	 * Sends the default connection parameters to api_area_all_city. The same string is passed as
	 * the tag that displayData compares against backparams. The task's cache, tips and progress
	 * options are switched on.
	 */
	public void loadCisyList(){
		JSONObject json = ConnectionUtil.getInstance(mActivity).getGetConnectParamJson();
		List<NameValuePair> postParam = ConnectionUtil.getInstance(mActivity).getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, mActivity.getApplicationContext(), mActivity.getSupportFragmentManager(), 
				"api_area_all_city", null, 
				postParam, "api_area_all_city");
		bt.setDoCache(true);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}
	
	/**
	 * Runs for both cached and fresh responses, as isCache tells. An empty result dismisses the
	 * dialog only when the response is fresh, so an empty cached copy leaves the dialog open.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache, 
				String backparams) throws Exception{
			JSONArray jsonArray = new JSONArray(json);
			if (backparams.equals("api_area_all_city")){
				mProvinceList.clear();
				if (jsonArray!=null && jsonArray.length()>0){
					for (int i=0; i<jsonArray.length(); i++){
						// Entries that parse to null are skipped, so list positions can differ
						// from array positions.
						Area province = Area.getInstanceFromJSON(jsonArray.getJSONObject(i).toString(), 
										0);
						if(province!=null){
							mProvinceList.add(province);
						}
					}
				}else{
					Toast.makeText(mActivity, "获取地区信息失败", Toast.LENGTH_SHORT).show();
					if (!isCache){
						dismiss();
					}
					return;
				}
				
				if(mProvinceList.size()>0){
					provinceView.refreshDrawableState();
					int selectIndex = 0;
					if(mProvinceList.size()>0){
						// Starts on the middle entry: 5 provinces give (5-1)/2 = 2, and 4 give 1.
						selectIndex = (mProvinceList.size()-1)/2;
					}
					provinceView.setCurrentItem(selectIndex);
					// Called directly because setCurrentItem may raise no change event, for
					// example when the wheel already shows that index, and the city and area
					// wheels still need filling.
					updateProvince(cityView, selectIndex);
				}else{
					dismiss();
					Toast.makeText(mActivity, "无地区信息数据", Toast.LENGTH_SHORT).show();
				}
			}else{
				if (!isCache){
					dismiss();
				}
			}
		}
	}; 
	
	/**
	 * Rebuilds the given city wheel from the child names of the province at index, centres it and
	 * cascades to the area wheel. An index at or past the list size does nothing, so the wheels
	 * keep their old content. A null name array becomes an empty wheel with selection 0.
	 */
	private void updateProvince(WheelView city, int index) {
		if (index<mProvinceList.size()){
			String[] areaNames = mProvinceList.get(index).getChildNames();
			if (areaNames == null) {
				areaNames = new String[]{};
			}
	
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, areaNames);
			adapter.setTextSize(18);
			city.setViewAdapter(adapter);
			int selectIndex = 0;
			if(areaNames.length>0){
				selectIndex = (areaNames.length-1)/2;
			}
			
			city.setCurrentItem(selectIndex);
			// Reads back the wheel's current item rather than selectIndex, so the area list
			// matches what the city wheel shows.
			updateCities(areaView, city.getCurrentItem(), index);
		}
	}
	
	/**
	 * Does the same steps one level down: area names come from child cityIndex of province
	 * provinceIndex. Both indexes are bounds-checked first, so a stale index leaves the area wheel
	 * unchanged.
	 */
	private void updateCities(WheelView area, int cityIndex, int provinceIndex) {
		if (provinceIndex<mProvinceList.size() && cityIndex<mProvinceList.get(provinceIndex).getChildList().size()){
			String[] areaNames = mProvinceList.get(provinceIndex).
					getChildList().get(cityIndex).getChildNames();
			if (areaNames == null) {
				areaNames = new String[]{};
			}
	
			ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, areaNames);
			adapter.setTextSize(18);
			area.setViewAdapter(adapter);
			int selectIndex = 0;
			if(areaNames.length>0){
				selectIndex = (areaNames.length-1)/2;
			}
			area.setCurrentItem(selectIndex);
		}
	}
	
	protected static final int NO_RESOURCE = 0;
	/**
	 * Adapter for cities
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		// Country names
		private String countries[] = new String[] { "USA", "Canada", "Ukraine",
				"France" };

		protected CityAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mCityList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Text comes from mCityList rather than from the province tree, so this adapter
			// matters only until updateProvince swaps it out.
			return mCityList.get(index).getAreaName();
		}
	}
	
	/**
	 * Adapter for provinces
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Counts the live province list, so the wheel grows after displayData refills it.
			return mProvinceList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mProvinceList.get(index).getAreaName();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit_button:
			// When no callback is set or the province index is out of range, nothing happens and
			// the dialog stays open.
			if (selectCity!=null && provinceView.getCurrentItem()<mProvinceList.size()){
				Area province=mProvinceList.get(provinceView.getCurrentItem());
				Area city=null;
				if(province!=null && province.getChildList()!=null){
					// City and area are looked up by wheel position and stay null when their
					// parent has no child list. All three are passed with isSelect true, and then
					// the dialog is dismissed.
					city = province.getChildList().get(cityView.getCurrentItem());
				}
				Area area = null;
				if(city!=null && city.getChildList()!=null){
					area = city.getChildList().get(areaView.getCurrentItem());
				}
				selectCity.onCitySelected(province, city, area, true);
				dismiss();
			}
			break;
		case R.id.cancel_button:
		    // Cancel closes the dialog without calling the callback.
		    dismiss();
		default:
			break;
		}
	}
	
	/**
	 * Receives the chosen province, city and area; city or area may be null.
	 */
	public interface ISelectCity {
		public void onCitySelected(Area province, Area city, Area area, boolean isSelect);
	}
}
