/*
 * Lets the user pick a place on a map and hands it back to the caller as a MyLocationInfo under
 * LOCATION_RESULT_KEY. The map starts from one of three sources: a saved location, a city and area
 * that are geocoded, or the live location client. Each finished map move stores the map centre in
 * initLocation and asks for a reverse geocode; that result fills in the address and the text box.
 * A typed address can be searched with the keyboard's search action, and the search result moves
 * the map. enterClick returns initLocation with the typed text as its address.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evdatra.canes.R;
import com.evdatra.canes.listener.BaiduLocationListener;
import com.evdatra.canes.model.Area;
import com.evdatra.canes.model.MyLocationInfo;

import java.io.Serializable;

public class SelectLocationActivity extends BaseActivity implements
		OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {
	public static final String RETURN_KEY = "RETURN_KEY";
	/**
	 * Optional city for text searches; when it is absent, the editor action falls back to
	 * BaiduLocationListener.Current_City_Name.
	 */
	public static final String CITY_KEY = "CITY_KEY";
	/**
	 * Values 1, 2 and 3 choose the title, the tip text and addressName, which is used in the
	 * empty-address message; any other value leaves all three unset.
	 */
	public final static String SELECT_TYPE_KEY = "type_key";
	public static final String LOCATION_RESULT_KEY = "locaton_key";
	/**
	 * DEFAULT_LOCATION takes priority over DEFAULT_CITY; DEFAULT_AREA is read only together with
	 * DEFAULT_CITY.
	 */
	public static final String DEFAULT_LOCATION = "default_location";
	public static final String DEFAULT_CITY = "default_city";
	public static final String DEFAULT_AREA = "default_area";

	public interface ReturnAddressDetail extends Serializable {
		void getAddressDetail(MyLocationInfo addressDetailInfo);
	}

	Button submitButton;
	TextView mapTipTextView;
	EditText etAddress;
	BaiduMap bmap;
	MapView mapView;
	/**
	 * The location being returned. It comes from DEFAULT_LOCATION, or it is created on the first
	 * map move or reverse-geocode result, and each later one updates it.
	 */
	MyLocationInfo initLocation;
	Area initCity;
	String cityName;
	String addressName;
	Area initArea;
	int type = 1;
	LocationClient locclient;
	BaiduLocationListener listener;

	boolean isReverseGeoCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		super.onCreate(savedInstanceState);
		// Called before setContentView because the layout inflates the MapView, which needs the
		// SDK to be initialised.
		SDKInitializer.initialize(getApplication());
		geo = GeoCoder.newInstance();
		// Both geocode and reverse-geocode results come back to this activity's onGetGeoCodeResult
		// and onGetReverseGeoCodeResult.
		geo.setOnGetGeoCodeResultListener(this);
		setContentView(R.layout.activity_select_location);
		etAddress = (EditText) findViewById(R.id.normal_address);
		mapTipTextView = (TextView) findViewById(R.id.map_tip_textview);
		submitButton = (Button) findViewById(R.id.submit_button);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		bmap = mapView.getMap();
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		bmap.setBaiduHeatMapEnabled(false);
		// Each finished pan or zoom reaches onMapStatusChangeFinish, which drives the reverse
		// geocode.
		bmap.setOnMapStatusChangeListener(this);
		cityName = getIntent().getStringExtra(CITY_KEY);
		type = getIntent().getIntExtra(SELECT_TYPE_KEY, 1);
		if (getIntent().getSerializableExtra(DEFAULT_LOCATION) != null) {
			initLocation = (MyLocationInfo) getIntent().getSerializableExtra(
					DEFAULT_LOCATION);
			etAddress.setText(initLocation.getAddress());
			LatLng ll = new LatLng(initLocation.getLat(), initLocation.getLng());
			MapStatus stus = new MapStatus.Builder().target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(stus);
			bmap.setMapStatus(u);
		} else if (getIntent().getSerializableExtra(DEFAULT_CITY) != null) {
			initCity = (Area) getIntent().getSerializableExtra(DEFAULT_CITY);
			if (getIntent().getSerializableExtra(DEFAULT_AREA) != null)
				initArea = (Area) getIntent().getSerializableExtra(DEFAULT_AREA);
			// The names are joined with no separator, so city "X" and area "Y" put "XY" in the
			// box.
			String addressString = initCity.getAreaName();
			if (initArea != null)
				addressString += initArea.getAreaName();
			etAddress.setText(addressString);
			GeoCodeOption option = new GeoCodeOption();
			// With no area, the city name is used as both city and address; the map moves only
			// when onGetGeoCodeResult succeeds.
			option.city(initCity.getAreaName());
			if (initArea != null)
				option.address(initArea.getAreaName());
			else
				option.address(initCity.getAreaName());
			geo.geocode(option);
		} else {
			// With no starting point, submit stays disabled and shows the locating text until the
			// first map move finishes.
			enableSubmitButton(false);
			// Start locate service.
			listener = new BaiduLocationListener(bmap);
			bmap.setMyLocationEnabled(true);
			locclient = new LocationClient(this);
			locclient.registerLocationListener(listener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for a fix every 1000 ms; the client keeps running until onDestroy stops it.
			option.setScanSpan(1000);
			locclient.setLocOption(option);
			locclient.start();
		}
		if (type == 1) {
			mapTipTextView.setText("设置常用地址");
			setTitle("设置常用地址");
			addressName = "常用地址";
		} else if (type == 2) {
			mapTipTextView.setText("设置搜索地址");
			setTitle("设置搜索地址");
			addressName = "搜索地址";
		} else if (type == 3) {
			mapTipTextView.setText("指定施工地址");
			setTitle("指定施工地址");
			addressName = "施工地址";
		}
		etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (cityName == null)
					cityName = BaiduLocationListener.Current_City_Name;
				if (cityName != null
						&& etAddress.getText().toString() != null
						&& etAddress.getText().toString().trim().length() >= 1) {
					// Only the search action geocodes; for any other action, non-blank text just
					// closes the keyboard.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						geo.geocode(new GeoCodeOption().city(cityName)
								.address(etAddress.getText().toString()));
					}
					closeInputKeyboard(etAddress);
				}
				// Returning true consumes every editor action, including those ignored because of
				// blank text or no known city.
				return true;
			}
		});
	}

	public void settingClick(View view) {
	}

	private void enableSubmitButton(boolean status) {
		if (submitButton != null) {
			if (status == true) {
				submitButton.setClickable(true);
				submitButton.setEnabled(true);
				submitButton.setText("确 定");
			} else {
				submitButton.setClickable(false);
				submitButton.setEnabled(false);
				submitButton.setText("正在定位...");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Destroys the geocoder, stops the location client, then releases the map view before the
		// superclass teardown.
		geo.destroy();
		if (locclient != null) {
			locclient.unRegisterLocationListener(listener);
			locclient.stop();
		}
		if (bmap != null)
			bmap.setMyLocationEnabled(false);
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	GeoCoder geo;

	public void enterClick(View v) {
		// Only emptiness is checked, so whitespace alone passes. The typed text overrides any
		// reverse-geocoded address. If neither a default location nor a map move has set
		// initLocation, the result extra is null.
		if (etAddress.getText().toString() != null
				&& etAddress.getText().toString().length() >= 1) {
			if (initLocation != null)
				initLocation.setAddress(etAddress.getText().toString());
			Intent intent = new Intent();
			intent.putExtra(LOCATION_RESULT_KEY, initLocation);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(this, addressName + "地址不能为空", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult ret) {

		// On success, only the map centre moves; the reverse geocode that follows the move then
		// sets the address.
		if (ret != null && ret.error == SearchResult.ERRORNO.NO_ERROR) {
			// 获取地理编码结果
			bmap.setMapStatus(MapStatusUpdateFactory.newLatLng(ret.getLocation()));
		} else {
			Toast.makeText(this,
					"抱歉，未能找到结果！" + (ret != null ? ret.error + ret.getAddress() : ""), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult ret) {
		// A failed lookup carries no location: the coordinates of the map move and the text stay.
		if (ret == null || ret.error != SearchResult.ERRORNO.NO_ERROR) {
			isReverseGeoCode = false;
			return;
		}
		// Created on demand, because a reverse geocode can arrive before anything else has set
		// initLocation.
		if (initLocation == null)
			initLocation = new MyLocationInfo();
		initLocation.setAddress(ret.getAddress());
		// The stored coordinates are replaced with those of the geocoded result, which can differ
		// from the map centre set in onMapStatusChangeFinish.
		initLocation.setLat(ret.getLocation().latitude);
		initLocation.setLng(ret.getLocation().longitude);
		// Overwrites whatever the user typed; enterClick later takes this text as the address.
		etAddress.setText(initLocation.getAddress());
		isReverseGeoCode = false;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// The first finished move enables submit, which ends the "locating" state set at startup.
		if (submitButton.isEnabled() == false) {
			enableSubmitButton(true);
		}
		if (initLocation == null)
			initLocation = new MyLocationInfo();
		// The coordinates are stored before the lookup, so a submit that lands before the reverse
		// geocode returns has the new point but the old address text.
		initLocation.setLat(mapStatus.target.latitude);
		initLocation.setLng(mapStatus.target.longitude);
		isReverseGeoCode = true;
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(mapStatus.target);
		geo.reverseGeoCode(option);
	}
}
