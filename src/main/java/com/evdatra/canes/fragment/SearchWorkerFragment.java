/*
 * Builds the worker search form: a skill or worker-type picker, a region picker, a map location
 * picker, and name, phone and two price fields, all feeding one SearchWorkerParams object that
 * goes to SearchWorkerListActivity when the search button is pressed. The region picker's callback
 * writes the region name into the location info and asks the GeoCoder to geocode it, and
 * onGetGeoCodeResult then fills in its coordinates. When the view is created, the shared location
 * client starts; each fix is stored as the last location and reverse-geocoded. The first usable
 * reverse result fills the location only if nothing else has set it yet. The geocoder is created
 * in onCreate and used by every location callback.
 */
package com.evdatra.canes.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evdatra.canes.R;
import com.evdatra.canes.activity.SearchWorkerListActivity;
import com.evdatra.canes.activity.SelectLocationActivity;
import com.evdatra.canes.model.Area;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.BaiduLocationUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance handles view clicks, forward and reverse geocoder results, and location fixes, so
 * each of these callbacks reads and writes the same searchParams.
 */
public class SearchWorkerFragment extends BaseFragment implements
		OnClickListener, OnGetGeoCoderResultListener, BDLocationListener {

	public static final String TAG = "SearchWorkerFragment";
	private LinearLayout mSkillLinearLayout, mLocationLayout, mCityLayout;
	private TextView mSkillTextView, mLocationTextView, mCityTextView;
	private Button mSearchWorkButton;
	private RadioGroup mTypeRadioGroup;
	private EditText mNameEditText, mPriceEditText1, mPriceEditText2,
			mPhoneEditText;

	/**
	 * Shared by the pickers, the geocoder callbacks and gotoSearchWorker; it is recreated on each
	 * onCreateView, so earlier choices are dropped when the view is rebuilt.
	 */
	private SearchWorkerParams searchParams;

	private SelectSkillFragment.ISelectSkill mSelectSkill;
	private SelectWorkerTypeFragment.ISelectWorkerType mSelectWorkerType;
	private SelectCityFragment.ISelectCity mSelectCity;

	/**
	 * Last region chosen in the city picker; onClick passes city and area to
	 * SelectLocationActivity as its defaults.
	 */
	private Area mSelectedProvince, mSelectedCity, mSelectedArea;

	GeoCoder geoCoder;
	
	public static final int REQUEST_CODE_GET_LOCATON = 111;
	public static final int SELECT_LOCATION_REQUEST_CODE = 112;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized with the application context before GeoCoder.newInstance
		// below.
		SDKInitializer.initialize(getActivity().getApplicationContext());

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// Allows the first reverse-geocoded fix to fill in the location; onGetReverseGeoCodeResult
		// clears it after doing so once.
		isGetCurrentLoaciton = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_search_worker,
				container, false);

		searchParams = new SearchWorkerParams();
		// LABORERS is the default, so a first tap on the skill row opens the skill picker rather
		// than the worker-type picker.
		searchParams.setWorkerType(WorkerType.LABORERS);

		mSkillLinearLayout = (LinearLayout) root
				.findViewById(R.id.skill_linearlayout);
		mLocationLayout = (LinearLayout) root
				.findViewById(R.id.location_linearlayout);

		mSkillTextView = (TextView) root.findViewById(R.id.skill_textview);
		mLocationTextView = (TextView) root.findViewById(R.id.location_textview);
		mTypeRadioGroup = (RadioGroup) root.findViewById(R.id.type_radiogroup);
		mNameEditText = (EditText) root.findViewById(R.id.name_eidttext);
		mSearchWorkButton = (Button) root
				.findViewById(R.id.search_worker_button);
		mCityLayout = (LinearLayout) root.findViewById(R.id.city_linearlayout);
		mCityTextView = (TextView) root.findViewById(R.id.city_textview);
		mPriceEditText1 = (EditText) root.findViewById(R.id.price_eidttext1);
		mPriceEditText2 = (EditText) root.findViewById(R.id.price_eidttext2);
		mPhoneEditText = (EditText) root.findViewById(R.id.phone_eidttext);

		mSkillLinearLayout.setOnClickListener(this);
		mSearchWorkButton.setOnClickListener(this);
		mLocationLayout.setOnClickListener(this);
		mCityLayout.setOnClickListener(this);

		// On confirm, stores skill and level and shows, for example, "Welding(Senior)"; a null
		// level shows only "Welding", and a null skill leaves the label empty.
		mSelectSkill = new SelectSkillFragment.ISelectSkill() {

			@Override
			public void onSkillSelected(Skill selectSkill, Skill selectLevel,
					boolean ok) {
				if (ok) {
					searchParams.setSkill(selectSkill);
					searchParams.setLevel(selectLevel);

					String skillName = "";
					if (selectSkill != null) {
						skillName += selectSkill.getSkillName();

						if (selectLevel != null) {
							skillName += "(" + selectLevel.getSkillName() + ")";
						}
					}

					mSkillTextView.setText(skillName);
				}
			}
		};

		// In worker-type mode the chosen type name goes into the skill label and the type into the
		// search parameters.
		mSelectWorkerType = new SelectWorkerTypeFragment.ISelectWorkerType() {

			@Override
			public void onWorkerTypeSelected(int workType, boolean ok) {
				if (ok) {
					searchParams.setWorkerType(workType);
					mSkillTextView.setText(WorkerType.getTypeName(workType));
				}
			}
		};

		// Runs without checking ok. Names are joined with no separator. With a city, the query
		// uses the city plus the area, or the city twice when no area is given. With only a
		// province, the query uses the province as both city and address.
		mSelectCity = new SelectCityFragment.ISelectCity() {

			@Override
			public void onCitySelected(Area selectProvince, Area selectCity,
					Area selectArea, boolean ok) {

				mSelectedProvince = selectProvince;
				mSelectedCity = selectCity;
				mSelectedArea = selectArea;

				String name = "";
				GeoCodeOption geoCodeOption = new GeoCodeOption();
				if (selectProvince != null) {
					name += selectProvince.getAreaName();
				}
				if (selectCity != null) {
					name += selectCity.getAreaName();
					geoCodeOption.city(selectCity.getAreaName());

					if (selectArea != null) {
						name += selectArea.getAreaName();
						geoCodeOption.address(selectArea.getAreaName());
					} else {
						geoCodeOption.address(selectCity.getAreaName());
					}
				} else if (selectProvince != null) {
					geoCodeOption.city(selectProvince.getAreaName());
					geoCodeOption.address(selectProvince.getAreaName());
				}

				// Writes the same text into both labels, so a chosen province makes the location
				// label non-empty and lets gotoSearchWorker proceed.
				mCityTextView.setText(name);
				mLocationTextView.setText(name);

				// The location info is created here if absent because onGetGeoCodeResult writes
				// coordinates into it without a null check; older coordinates remain until that
				// result arrives.
				MyLocationInfo locationInfo = searchParams.getLocationInfo();
				if (locationInfo == null) {
					locationInfo = new MyLocationInfo();
					searchParams.setLocationInfo(locationInfo);
				}

				locationInfo.setAddress(name);

				// Without a province nothing is geocoded, and the address becomes the empty
				// string.
				if (selectProvince != null) {
					geoCoder.geocode(geoCodeOption);
				}
			}
		};

		mTypeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Skill and level belong to one worker type, so they are cleared on every
						// switch. The first radio button maps to MANAGER and any other to
						// LABORERS.
						clearSkillCondition();
						if (group.getCheckedRadioButtonId() == group
								.getChildAt(0).getId()) {
							searchParams.setWorkerType(WorkerType.MANAGER);
						} else {
							searchParams.setWorkerType(WorkerType.LABORERS);
						}
					}
				});

		// Registers this fragment for fixes on the shared client; onDestroyView unregisters it.
		baiduLocationUtil = BaiduLocationUtil.getInstance(getActivity());
		baiduLocationUtil.mLocationClient.registerLocationListener(this);
		baiduLocationUtil.mLocationClient.start();
		
		return root;
	}

	/**
	 * Leaves the worker type as it is and resets only the skill label, skill and level.
	 */
	private void clearSkillCondition() {
		mSkillTextView.setText(R.string.unselect);
		searchParams.setSkill(null);
		searchParams.setLevel(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.search_worker_title));
		setLeftTitleButtonInvisible();
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view goes away, so later fixes no longer start reverse geocodes
		// that would write into mLocationTextView.
		baiduLocationUtil.mLocationClient.unRegisterLocationListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Released here, matching its creation in onCreate, because the region callback can still
		// start a geocode while the fragment exists.
		geoCoder.destroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the location picker's result is handled. Its "locaton_key" extra replaces the whole
		// location info, including coordinates from a region geocode, and the label changes only
		// when that extra is non-null.
		switch (requestCode) {
		case SELECT_LOCATION_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				searchParams.setLocationInfo((MyLocationInfo) data.getExtras()
						.getSerializable("locaton_key"));

				if (searchParams.getLocationInfo() != null) {
					mLocationTextView.setText(searchParams.getLocationInfo()
							.getAddress());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The location label must be non-empty. After that, fields are written into searchParams in
	 * order, so a price that fails to parse returns after the name, location type 3, fallback
	 * location and phone are already set.
	 */
	private void gotoSearchWorker() {

		String locationString = mLocationTextView.getText().toString();
		if (TextUtility.isEmpty(locationString)) {
			Toast.makeText(getActivity(), "指定位置不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {

			Intent intent = new Intent(getActivity(),
					SearchWorkerListActivity.class);

			if (!TextUtility.isEmpty(mNameEditText.getText().toString())) {
				searchParams.setWorkerName(mNameEditText.getText().toString());
			} else {
				searchParams.setWorkerName("");
			}

			searchParams.setLocationType(3);

			// Without a picked or geocoded location, the last fix's coordinates are used with no
			// address; before any fix, BaiduLocationUtil's default point.
			if (searchParams.getLocationInfo() == null) {
				MyLocationInfo myLocationInfo = new MyLocationInfo();
				// Both coordinates come from the shared util's last location, which
				// onReceiveLocation updates on each fix.
				myLocationInfo.setLat(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLatitude());
				myLocationInfo.setLng(BaiduLocationUtil.getInstance(getActivity()).getLastLocation().getLongitude());
				searchParams.setLocationInfo(myLocationInfo);
			}

			String phone = mPhoneEditText.getText().toString();
			if (!TextUtility.isEmpty(phone)) {
				searchParams.setPhone(phone);
			} else {
				searchParams.setPhone("");
			}

			String priceString1 = mPriceEditText1.getText().toString();
			String priceString2 = mPriceEditText2.getText().toString();

			// An empty field clears the price bound. Text that does not parse, such as "12a",
			// stops the search with a message, while "12" sets 12.
			if (!TextUtility.isEmpty(priceString1)) {
				int price;
				try {
					// Integer.valueOf accepts "-5" but rejects "2.5" and "99999999999", which is
					// beyond int range; each of these rejections shows the toast and starts no
					// search.
					price = Integer.valueOf(priceString1);
					searchParams.setPrice1(price);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "价格请填写整数", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				searchParams.setPrice1(null);
			}

			if (!TextUtility.isEmpty(priceString2)) {
				int price;
				try {
					price = Integer.valueOf(priceString2);
					searchParams.setPrice2(price);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "价格请填写整数", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				searchParams.setPrice2(null);
			}

			// The same searchParams object stays in this fragment, so a later search starts from
			// the values set here.
			intent.putExtra("search_param", searchParams);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.skill_linearlayout:
			// The picker is chosen by the current type: LABORERS opens the skill list, while any
			// other type opens the worker-type list, whose choice becomes the new type.
			if (searchParams.getWorkerType() == WorkerType.LABORERS) {
				SelectSkillFragment selectSkillFragment = new SelectSkillFragment(
						getActivity());
				selectSkillFragment.setSelectSkillCallback(mSelectSkill);
				selectSkillFragment.show();
			} else {
				SelectWorkerTypeFragment selectWorkerTypeFragment = new SelectWorkerTypeFragment(
						getActivity());
				selectWorkerTypeFragment.setSelectWorkerTypeCallback(mSelectWorkerType);
				selectWorkerTypeFragment.show();
			}
			break;

		case R.id.city_linearlayout:

			SelectCityFragment selectCityFragment = new SelectCityFragment(
					getActivity());
			selectCityFragment.setSelectCityCallback(mSelectCity);
			selectCityFragment.show();
			break;

		case R.id.location_linearlayout:

			Intent intent = new Intent(getActivity(),
					SelectLocationActivity.class);
			intent.putExtra("type_key", 2);

			String locationString = "";

			// The city and area names are joined only to test emptiness; the defaults are sent
			// only when at least one name exists.
			if (mSelectedCity != null) {
				locationString += mSelectedCity.getAreaName();
			}

			if (mSelectedArea != null) {
				locationString += mSelectedArea.getAreaName();
			}

			if (mSelectCity != null && !TextUtility.isEmpty(locationString)) {
				intent.putExtra("default_city", mSelectedCity);
				intent.putExtra("default_area", mSelectedArea);
			}

			// The current location, whether picked, geocoded or from a fix, lets the picker start
			// at that point.
			if (searchParams.getLocationInfo() != null) {
				intent.putExtra("default_location",
						searchParams.getLocationInfo());
			}

			startActivityForResult(intent, SELECT_LOCATION_REQUEST_CODE);
			break;

		case R.id.search_worker_button:
			gotoSearchWorker();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// a failed geocode has no location
		if (result == null || result.getLocation() == null) {
			return;
		}
		// Fills the location info that onCitySelected created before calling geocode, replacing
		// any earlier coordinates.
		searchParams.getLocationInfo().setLat(
				result.getLocation().latitude);
		searchParams.getLocationInfo().setLng(
				result.getLocation().longitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed reverse geocode carries no location.
		if (result == null || result.getLocation() == null) {
			return;
		}

		// Acts once: only while the flag is set and no location exists yet. A location chosen
		// earlier blocks this, and clearing the flag stops later fixes from overwriting the label.
		if (isGetCurrentLoaciton && searchParams.getLocationInfo() == null) {

			mLocationTextView.setText(result.getAddress());

			MyLocationInfo locaitonInfo = new MyLocationInfo();

			locaitonInfo.setAddress(result.getAddress());
			locaitonInfo.setLat(result.getLocation().latitude);
			locaitonInfo.setLng(result.getLocation().longitude);

			searchParams.setLocationInfo(locaitonInfo);
			isGetCurrentLoaciton = false;
		}

	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// stop locating a few seconds after the first fix
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (baiduLocationUtil.mLocationClient.isStarted()) {
					baiduLocationUtil.mLocationClient.stop();
				}
			}
		};
		new Timer().schedule(timerTask, 3000);
		baiduLocationUtil.setLastLocation(location);

		ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption();
		LatLng llA = new LatLng(location.getLatitude(), location.getLongitude());
		geoCodeOption.location(llA);
		geoCoder.reverseGeoCode(geoCodeOption);
	}
	
	/**
	 * Set in onCreate; see onGetReverseGeoCodeResult.
	 */
	boolean isGetCurrentLoaciton = false;
	
	BaiduLocationUtil baiduLocationUtil;
	
	/**
	 * For the api_worker_range_list task, a status other than "200" shows the server's "reason"
	 * text; a "200" status changes nothing.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String backString, boolean isCache,
				String taskName) throws Exception {

			JSONObject resultJSON = new JSONObject(backString);
			if (taskName.equals("api_worker_range_list")) {
				String status = resultJSON.optString("status");

				// 请求成功
				if ("200".equals(status)) {

				} else {
					Toast.makeText(getActivity(),
							resultJSON.optString("reason"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
	
}
