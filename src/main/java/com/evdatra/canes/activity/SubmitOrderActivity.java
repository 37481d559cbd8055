package com.evdatra.canes.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.evdatra.canes.R;
import com.evdatra.canes.fragment.DateTimePickerDialog;
import com.evdatra.canes.fragment.SelectCityFragment;
import com.evdatra.canes.fragment.SelectOnlySkillFragment;
import com.evdatra.canes.model.Area;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.MyLocationInfo;
import com.evdatra.canes.model.SearchWorkerParams;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.DateUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects an appointment time, a location and a contact, and for a manager ordering without a
 * preset worker also a head count, a skill and an optional named worker, then posts the order with
 * BaseTask. Both the order reply and the nearby-worker list come back through ddi, which tells
 * them apart by their backparams tag.
 */
public class SubmitOrderActivity extends BaseActivity implements
		View.OnClickListener, SelectCityFragment.ISelectCity,
		SelectOnlySkillFragment.ISelectSkill {

	public static final String TAG = "SubmitOrderActivity";

	/** 技能,服务，位置选择界面私有区 */
	private LinearLayout mDateLinearLayout; // 时间选择整体布局
	private TextView mDateTextView; // 时间选择框
	private LinearLayout mLocationLayout; // 位置选择整体布局
	private TextView mLocationTextView; // 位置显示框
	private Button mSubmitOrderButton; // 提交订单按钮
	private TextView mNameTextView; // 名字显示
	private TextView mSummaryTextView; // 简介显示 性别，年龄
	private TextView mPriceTextView; // 时间价格
	private TextView mSkillTextView; // 技能种类显示
	private TextView mLevelTextView; // 级别显示
	private RatingBar mWorkerRatingBar; // 用户评分
	private TextView mWorkerNumTextView; // 保洁人员 工作人数
	private LinearLayout mWorkerInfoLayout; // 使用人员信息布局，单个用户时显示
	private LinearLayout mWorkerNumLayout; // 选择人员布局
	private LinearLayout mWorkerSelectorLinearLayout;// 指定员工选择布局
	private TextView mWorkerSelectorTextView;// 已选择的员工选择文本框
	private LinearLayout mSkillLevelLinearLayout; // 技能等级显示布局，点击技能显示
	private LinearLayout mSkilLinearlayout; // 技能选择布局

	private LinearLayout mSetCityLinearLayout; // 设置城市区域
	private TextView mSetCityTextView; // 显示当前选择的城市区域名称

	private EditText mContactEditText; // 联系人编辑框
	private EditText mContactPhoneEditText; // 联系人电话
	public static final String CONTACT_NAME_KEY = "name_key";
	public static final String CONTACT_PHONE_KEY = "phone_key";

	// 备注
	private EditText mRequireTeditText;

	// 回调参数
	SearchWorkerParams mSearchWorkerParams; // 搜索员工条件
	/**
	 * Worker passed in under the "worker" extra. When it is non-null the order targets that one
	 * worker, and the head count, skill and manager checks are skipped in verifyOrderInfo and
	 * submitOrder.
	 */
	private MobileUser mWorker; // 用户是普通用户单个选择用户的对象
	/**
	 * Set from the SELECT_WORKER_REQUEST_CODE result and sent as workerId only when mWorker is
	 * null.
	 */
	MobileUser mSelectWorker; // 选择的指定员工
	MobileUser loginUser; // 登录用户信息
	/**
	 * Set by onSkillSelected and used to filter mSkillWorkerList and to send skillId.
	 */
	Skill mSelectSkill; // 当前选择的技能
	/**
	 * When null or id -1, updateSkillWorker filters by skill alone.
	 */
	Skill mSelectLevel; // 当前选择的等级
	/**
	 * Starts as the launch time formatted "yyyy-MM-dd HH:mm", so the date row shows a time before
	 * any pick. It is the value finally sent as workTime.
	 */
	String mAppointmentDateString = DateUtil.getDate(new Date(),
			"yyyy-MM-dd HH:mm");
	/**
	 * Null until SelectLocationActivity returns a location, and verifyOrderInfo refuses to submit
	 * while it is null.
	 */
	private MyLocationInfo mYLocation;
	private Area mSelectedArea; // 当前选择的城区
	private Area mSelectedCity; // 当前选择的城市
	Date mAppointmentDate;
	/**
	 * 1 gives the order title and button text, and any other value read from INTENT_TYPE gives the
	 * task text. It is sent as dataFrom = type - 1, so the default sends 0.
	 */
	private int type = 1;// 默认订单模式
	// 中途选择工人界面返回码
	public static final int SELECT_LOCATION_REQUEST_CODE = 112;
	public static final int SELECT_WORKER_REQUEST_CODE = 113;
	// 私有参数
	private List<MobileUser> mWorkerList; // 返回的保洁人员列表
	/**
	 * Subset of mWorkerList matching the chosen skill, and level if any, that is handed to
	 * SelectWorkerActivity.
	 */
	private List<MobileUser> mSkillWorkerList; // 所选择的技能的保洁人员列表
	public static final String INTENT_TYPE = "type"; // 获取由服务发起订单还是悬赏发起订单
	public static final String INTENT_ORDER_TYPE = "order_type";
	private Date mWorkTime;

	/**
	 * Reads the extras, binds views and listeners, shows the start time and fills the contact
	 * fields, then chooses the layout. Without a preset worker, only a logged-in MANAGER gets the
	 * head count, worker selector and skill picker. With a preset worker, its card is shown
	 * instead. The worker search starts last, so mWorkerList can fill while the user edits.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		mWorkerList = new ArrayList<MobileUser>();
		mSkillWorkerList = new ArrayList<MobileUser>();
		Intent intent = getIntent();
		// Without extras, mWorker stays null and type stays 1.
		if (intent.getExtras() != null) {
			mWorker = (MobileUser) intent.getExtras().get("worker");
			if (intent.getExtras().containsKey(INTENT_TYPE))
				type = intent.getExtras().getInt(INTENT_TYPE);
		}
		mNameTextView = (TextView) findViewById(R.id.name_textview);
		mSummaryTextView = (TextView) findViewById(R.id.summary_textview);
		mPriceTextView = (TextView) findViewById(R.id.price_textview);
		mSkillTextView = (TextView) findViewById(R.id.skill_textview);
		mLevelTextView = (TextView) findViewById(R.id.level_textview);

		mDateTextView = (TextView) findViewById(R.id.date_textview);
		mLocationTextView = (TextView) findViewById(R.id.location_textview);
		mRequireTeditText = (EditText) findViewById(R.id.require_edittext);
		mContactEditText = (EditText) findViewById(R.id.contact_textview);
		mContactPhoneEditText = (EditText) findViewById(R.id.contact_phone_textview);
		mWorkerRatingBar = (RatingBar) findViewById(R.id.wk_ratingbar);
		mSkillLevelLinearLayout = (LinearLayout) findViewById(R.id.skill_level_linearlayout);

		mSkilLinearlayout = (LinearLayout) findViewById(R.id.skill_linearlayout);
		mDateLinearLayout = (LinearLayout) findViewById(R.id.date_linearlayout);
		mLocationLayout = (LinearLayout) findViewById(R.id.loacation_linearlayout);
		mWorkerInfoLayout = (LinearLayout) findViewById(R.id.worker_info_linearlayout);
		mSubmitOrderButton = (Button) findViewById(R.id.submit_order_button);
		mWorkerNumLayout = (LinearLayout) findViewById(R.id.worker_numb_linearlayout);
		mWorkerNumTextView = (TextView) findViewById(R.id.worker_num_textview);
		mSetCityLinearLayout = (LinearLayout) findViewById(R.id.set_city_linearlayout);
		mSetCityTextView = (TextView) findViewById(R.id.set_city_textview);
		mWorkerSelectorLinearLayout = (LinearLayout) findViewById(R.id.worker_selector_linearlayout);
		mWorkerSelectorTextView = (TextView) findViewById(R.id.worker_selector_textview);
		mDateLinearLayout.setOnClickListener(this);
		mLocationLayout.setOnClickListener(this);
		mSubmitOrderButton.setOnClickListener(this);
		mSetCityLinearLayout.setOnClickListener(this);
		mWorkerSelectorLinearLayout.setOnClickListener(this);
		mAppointmentDate = new Date();
		// Shows mAppointmentDateString, not mAppointmentDate, in the first child of the date row.
		updateDate();

		// loginUser may be null, and here and in verifyOrderInfo and submitOrder null is handled
		// like a non-manager.
		loginUser = (new LoginCacheUtil(this)).getMobileUser();
		setDefautContact(); // 初始化联系人信息
		if (mWorker == null) {
			if (loginUser != null && loginUser.getWorkerType() == WorkerType.MANAGER) {
				mWorkerInfoLayout.setVisibility(View.GONE);
				mWorkerNumLayout.setVisibility(View.VISIBLE);
				mWorkerSelectorLinearLayout.setVisibility(View.VISIBLE);
				mSkilLinearlayout.setVisibility(View.VISIBLE);
				mSkilLinearlayout.setOnClickListener(this);
			}
		} else {
			initWorkerInfo();
			// A non-LABORERS worker has its type name shown on the card, so the skill row is
			// hidden.
			if (mWorker != null && mWorker.getWorkerType() != WorkerType.LABORERS) {
				mSkilLinearlayout.setVisibility(View.GONE);
			}
		}
		if (type == 1) {
			setTitle("提交订单");
			mSubmitOrderButton.setText("提交订单");
		} else {
			setTitle("发布任务");
			mSubmitOrderButton.setText("提交任务");
		}

		searchWorker(); // 查找该地点的员工
	}

	/**
	 * 初始化默认联系人信息
	 */
	private void setDefautContact() {
		// Prefers the contact that submitOrder cached. Only when the cached name is empty does it
		// fall back to the logged-in user, and then the cached phone is replaced as well.
		LoginCacheUtil login = new LoginCacheUtil(SubmitOrderActivity.this);
		String name = login.getDefaultContactName();
		String number = login.getDefaultContactPhone();
		if (TextUtility.isEmpty(name) && loginUser != null) {
			name = loginUser.getUserName();
			number = loginUser.getTelphone();
		}
		mContactEditText.setText(name);
		mContactPhoneEditText.setText(number);
	}

	/**
	 * 初始化用户信息
	 */
	private void initWorkerInfo() {
		// Builds the summary from gender and age, e.g. gender "女" and age 30 give "（女，30岁)". An
		// age of 0 or less is left out, and with neither value the summary view keeps its layout
		// text.
		String userInfo = ""; // 员工信息描述
		if (!TextUtility.isEmpty(mWorker.getGender())) {
			userInfo += mWorker.getGender();
		}
		if (mWorker.getAge() > 0) {
			if (TextUtility.isEmpty(userInfo)) {
				userInfo += mWorker.getAge() + "岁";
			} else {
				userInfo += "，" + mWorker.getAge() + "岁";
			}
		}
		if (!TextUtility.isEmpty(userInfo)) {
			userInfo = "（" + userInfo + ")";
		}
		if (mWorker != null) {
			mNameTextView.setText(mWorker.getUserName());

			if (!TextUtility.isEmpty(userInfo)) {
				mSummaryTextView.setText(userInfo);
			}
			if (mWorker.getmDetailWorkerSkills() != null) {
				mWorker.getmDetailWorkerSkills().size();
			}
		}
		mPriceTextView.setText(String.valueOf(mWorker.getPrice()));
		mWorkerRatingBar.setRating(mWorker.getPoint());
		// LABORERS show level and skill name, each hidden when empty. Other types show
		// WorkerType.getTypeName in the skill text.
		if (mWorker.getWorkerType() == WorkerType.LABORERS) {
			if (TextUtility.isEmpty(mWorker.getLevelId())) {
				mLevelTextView.setVisibility(View.GONE);
			} else {
				mLevelTextView.setText(mWorker.getLevelName());
				mLevelTextView.setVisibility(View.VISIBLE);
			}
			if (mWorker.getSkillName() != null
					&& !"".equals(mWorker.getSkillName())) {
				mSkillTextView.setText(mWorker.getSkillName());
				mSkillTextView.setVisibility(View.VISIBLE);
			} else {
				mSkillTextView.setVisibility(View.GONE);
			}
		} else {
			mSkillTextView.setVisibility(View.VISIBLE);
			mSkillTextView.setText(WorkerType.getTypeName(mWorker
					.getWorkerType()));
		}

	}

	/**
	 * Checks in order and stops at the first failure with a toast. It needs a location; then, for
	 * a manager with no preset worker, a positive head count and a skill id of 0 or more; then a
	 * contact name, a non-empty phone and a phone that passes TextUtility.isMobilePhone. It
	 * returns true only when every check passes.
	 */
	private boolean verifyOrderInfo() {
		if (mYLocation == null) {
			Toast toast = Toast.makeText(this, R.string.order_address_limit,
					Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		// The same condition decides workerNum in submitOrder: a preset worker, or a user who is
		// not a manager or not logged in, needs no head count or skill.
		if (mWorker != null
				|| (loginUser == null || loginUser.getWorkerType() != WorkerType.MANAGER)) {
			// 无需校验人数和技能
		} else {
			// 必须填写所需人数以及技能类型
			String workerNum = mWorkerNumTextView.getText().toString();
			if (TextUtility.isEmpty(workerNum)) {
				Toast toast = Toast.makeText(this,
						R.string.order_worker_num_limit, Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
			// Non-numeric text such as "2a" also throws and leaves num at 0.
			int num = 0;
			try {
				num = Integer.valueOf(workerNum);
			} catch (NumberFormatException e) {
				// Too long for an int: rejected below like a count of zero.
			}
			if (num <= 0) {
				Toast toast = Toast.makeText(this,
						R.string.order_worker_num_limit, Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
			// A skill id below zero, such as the -1 that updateSkillWorker reads as "any", counts
			// as no skill.
			if (mSelectSkill == null || mSelectSkill.getId() < 0) {
				Toast toast = Toast.makeText(this, R.string.order_skill_limit,
						Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
		}

		if (mContactEditText.getText() == null
				|| TextUtility.isEmpty(mContactEditText.getText().toString())) {
			Toast toast = Toast.makeText(this, R.string.oder_name_limit,
					Toast.LENGTH_SHORT);
			toast.show();
			return false;
		} else if (mContactPhoneEditText.getText() == null
				|| TextUtility.isEmpty(mContactPhoneEditText.getText()
						.toString())) {
			Toast toast = Toast.makeText(this, R.string.oder_phone_limit,
					Toast.LENGTH_SHORT);
			toast.show();
			return false;
		} else if (!TextUtility.isMobilePhone(mContactPhoneEditText.getText()
				.toString())) {
			Toast toast = Toast.makeText(this, R.string.oder_phone_format_limit,
					Toast.LENGTH_SHORT);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * 提交订单
	 */
	public void submitOrder() {
		//缓存联系人和手机号码
		String name = "";
		String number = "";
		if (!TextUtility.isEmpty(mContactEditText.getText().toString()))
			name = mContactEditText.getText().toString().trim();
		if (!TextUtility.isEmpty(mContactPhoneEditText.getText().toString()))
			number = mContactPhoneEditText.getText().toString().trim();
		(new LoginCacheUtil(this)).saveDefaultContact(this, name, number);
		// The contact is cached before verification, so it is kept and prefilled next time even
		// when the order is not sent.
		if (!verifyOrderInfo())
			return;
		// Fields below are added to ConnectionUtil's base parameter JSON, which is then turned
		// into POST pairs.
		JSONObject json = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();

		try {
			MobileUser user = (new LoginCacheUtil(this)).getMobileUser();
			// With no logged-in user it returns without a toast or request.
			if (user == null) {
				return;
			} else {
				json.put("userId", user.getId());
			}
			json.put("dataFrom", type - 1);
			// A preset worker sends its own skill and level. A skill picked in the dialog is put
			// afterwards and overwrites skillId.
			if (mWorker != null) {
				json.put("workerId", mWorker.getId());
				json.put("skillId", mWorker.getSkillId());
				json.put("levelId", mWorker.getLevelId());
			} else if (mSelectWorker != null) // 判断是否有指定员工
			{
				json.put("workerId", mSelectWorker.getId());
			}
			if (mSelectSkill != null) {// 提交技能类型到服务器
				json.put("skillId", mSelectSkill.getId());
			}

			if (mYLocation != null) {
				if (!TextUtility.isEmpty(mYLocation.getAddress()))
					json.put("address", mYLocation.getAddress().trim());
				json.put("lat", mYLocation.getLat());
				json.put("lng", mYLocation.getLng());
			}
			// The second put wins, so workTime carries mAppointmentDateString: the last accepted
			// picker text, or the launch time.
			if (!TextUtility.isEmpty(mAppointmentDateString)) {
				String date = DateUtil.getDate(mAppointmentDate, "yyyy-MM-dd HH:mm");
				json.put("workTime", date);
				json.put("workTime", mAppointmentDateString);
			}

			if (!TextUtility.isEmpty(mContactEditText.getText().toString()))
				json.put("contact", mContactEditText.getText().toString()
						.trim());
			if (!TextUtility.isEmpty(mContactPhoneEditText.getText().toString()))
				json.put("telphone", mContactPhoneEditText.getText().toString()
						.trim());
			if (!TextUtility.isEmpty(mRequireTeditText.getText().toString()))
				json.put("mark", mRequireTeditText.getText().toString().trim());
			// Sends 1 unless a manager is ordering without a preset worker. In that case it sends
			// the typed count, and verifyOrderInfo has already required it to parse as a positive
			// number.
			if (mWorker != null || (loginUser == null || loginUser.getWorkerType() != WorkerType.MANAGER)) {
				json.put("workerNum", 1); // 默认一人
			} else { // 保洁人数
				String s = mWorkerNumTextView.getText().toString();
				try {
					int num = Integer.valueOf(s);
					json.put("workerNum", num);
				} catch (Exception e) {
					json.put("workerNum", 1); // 默认一人
				}
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the request below still goes out with the fields
			// added so far.
			e.printStackTrace();
		}
		List<NameValuePair> pairs = ConnectionUtil
				.getInstance(this).getPostConnectParam(json);
		// "api_order_task" is both the task name and the backparams that ddi matches. The task
		// shows progress and tips and skips the cache.
		BaseTask bt = new BaseTask(ddi, this,
				getSupportFragmentManager(),
				"api_order_task", null, pairs,
				"api_order_task");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	/**
	 * 设置获取员工的参数
	 */
	public void setSearchParams() {
		// Rebuilt on every search: LABORERS workers with location type 3, the same value passed as
		// "type_key" to SelectLocationActivity.
		mSearchWorkerParams = new SearchWorkerParams();
		mSearchWorkerParams.setWorkerType(WorkerType.LABORERS);
		mSearchWorkerParams.setLocationType(3);
	}

	/**
	 * 查找员工
	 */
	public void searchWorker() {
		// Runs quietly with no tips or progress. Its reply, tagged api_worker_range_list, refills
		// mWorkerList in ddi.
		setSearchParams();
		JSONObject json = ConnectionUtil.getInstance(Integer.MAX_VALUE,
				getApplicationContext()).getPageNoGetConnectParamJson();
		json = mSearchWorkerParams.getGetParamJSON(json);
		List<NameValuePair> pairs = ConnectionUtil.getInstance(this)
				.getPostConnectParam(json);
		BaseTask bt = new BaseTask(ddi, getApplicationContext(),
				getSupportFragmentManager(),
				"api_worker_range_list", null, pairs,
				"api_worker_range_list");
		bt.setDoCache(false);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Single callback for both tasks, routed by backparams. An order reply with status "200"
	 * toasts and finishes the activity; any other status shows the server's "reason".
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			if (backparams.equals("api_order_task")) {
				String status = data.optString("status");
				if ("200".equals(status)) {
					Toast.makeText(getApplicationContext(), "订单提交成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							data.optString("reason"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (backparams
					.equals("api_worker_range_list")) {
				JSONArray jsonArray = data.optJSONArray("workers");
				// Cleared before parsing, so a missing or empty "workers" array leaves the list
				// empty rather than stale.
				mWorkerList.clear();
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MobileUser user = MobileUser
								.getInstanceFromJSON(jsonArray.get(i)
										.toString());
						mWorkerList.add(user);
					}
				}
				// Re-filters here because a skill may already have been picked before this reply
				// arrived.
				updateSkillWorker();
			}
		}

	};

	/**
	 * 判断date1的日期是否在date2的日期之前
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private boolean myBefore(Date date1, Date date2) {
		// Strict comparison, so equal times are not "before".
		return date1.before(date2);
	}

	/**
	 * 更新日期时间显示
	 */
	private void updateDate() {
		((TextView) mDateLinearLayout.getChildAt(0))
				.setText(mAppointmentDateString);
	}

	/**
	 * 活动结果回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing. An OK result without extras clears the chosen location
		// or worker and resets its label.
		switch (requestCode) {
		case SELECT_LOCATION_REQUEST_CODE: { // 获取服务位置回调
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					// The location comes back under the "locaton_key" extra, spelled as here.
					mYLocation = (MyLocationInfo) data.getExtras()
							.getSerializable("locaton_key");
					if (mYLocation != null) {
						mLocationTextView.setText(mYLocation.getAddress());
					}
				} else {
					this.mYLocation = null;
					mLocationTextView.setText("位置");
				}
			}
			break;
		}

		case SELECT_WORKER_REQUEST_CODE: { // 获取指定员工回调
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					// A missing "return_object" clears the named worker, so submitOrder sends no
					// workerId for it.
					mSelectWorker = (MobileUser) data.getExtras()
							.getSerializable("return_object");
					if (mSelectWorker != null) {
						mWorkerSelectorTextView.setText(mSelectWorker
								.getUserName());
					} else {
						mSelectWorker = null;
						mWorkerSelectorTextView.setText("");
					}
				} else {
					mSelectWorker = null;
					mWorkerSelectorTextView.setText("");
				}
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skill_linearlayout:
			SelectOnlySkillFragment selectSkillFragment = new SelectOnlySkillFragment(
					this);
			selectSkillFragment.setSelectSkillCallback(this);
			selectSkillFragment.show();

			break;
		case R.id.worker_selector_linearlayout: {

			// 请先选择技能
			if (mSelectSkill == null) {
				Toast.makeText(getApplicationContext(), "请先选择技能",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// 启动员工选择界面
			Intent selectWorkerIntent = new Intent(this,
					SelectWorkerActivity.class);
			// The cast holds because onCreate creates mSkillWorkerList as an ArrayList.
			selectWorkerIntent.putExtra("workers",
					(Serializable) mSkillWorkerList);
			startActivityForResult(selectWorkerIntent,
					SELECT_WORKER_REQUEST_CODE);
			break;
		}
		case R.id.date_linearlayout:

			// The picked value comes back as text through datePicked.
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
					datePicked, this);
			dateTimePicKDialog
					.dateTimePicKDialog(0);
			break;
		case R.id.set_city_linearlayout:
			SelectCityFragment selectCityFragment = new SelectCityFragment(this);
			selectCityFragment.setSelectCityCallback(this);
			selectCityFragment.show();
			break;

		// Passes the current city, area and location so the picker can start from them. The result
		// returns under SELECT_LOCATION_REQUEST_CODE.
		case R.id.loacation_linearlayout: {
			Intent selectLocationActivity = new Intent(this,
					SelectLocationActivity.class);
			selectLocationActivity.putExtra(
					"default_city", mSelectedCity);
			selectLocationActivity.putExtra(
					"default_area", mSelectedArea);
			selectLocationActivity.putExtra(
					"default_location", mYLocation);
			selectLocationActivity.putExtra(
					"type_key",
					3);
			startActivityForResult(selectLocationActivity,
					SELECT_LOCATION_REQUEST_CODE);
			break;
		}
		case R.id.submit_order_button:
			submitOrder();
			break;
		}
	}

	DateTimePickerDialog.IDatePicked datePicked = new DateTimePickerDialog.IDatePicked() {

		@Override
		public void onDatePicked(String date) {
			// Compares at minute precision against the current time with seconds. Picking 10:00 at
			// 10:00:30 parses to 10:00:00, which is before now, so it is rejected and
			// mAppointmentDateString keeps its last value.
			Date getDate = DateUtil.getDate(date, "yyyy-MM-dd HH:mm");
			if (myBefore(getDate, new Date())){
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.oder_date_limit, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				mAppointmentDateString = date;
				updateDate();
			}
		}
	};

	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// The time of day comes from Calendar.getInstance(), so only the date fields are
			// chosen here.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, myyear);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date getDate = calendar.getTime();
			if (myBefore(getDate, new Date())){
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.oder_date_limit, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				// Changes mAppointmentDate, while updateDate shows mAppointmentDateString.
				mAppointmentDate = getDate;
				updateDate();
			}

		}
	};

	@Override
	public void onCitySelected(Area privince, Area city, Area area,
			boolean status) {
		// Kept so the location picker can open on this city and area.
		mSelectedCity = city;
		mSelectedArea = area;
		String cityString = "";
		GeoCodeOption option = new GeoCodeOption();
		if (city != null) {
			// The label is the city name followed directly by the area name, with no separator,
			// and either part may be absent.
			cityString += city.getAreaName();
			option.city(city.getAreaName());
		}

		if (area != null) {
			cityString += area.getAreaName();
			option.address(area.getAreaName());
		}

		mSetCityTextView.setText(cityString);
	}

	/**
	 * 更新保洁员工
	 */
	private void updateSkillWorker() {
		// Rebuilds the subset from mWorkerList. No skill, or skill id -1, copies everyone. A skill
		// without a level keeps matching skillId. A skill and a level require both to match. Since
		// it runs after every search reply and every skill pick, the two can arrive in either
		// order.
		mSkillWorkerList.clear();
		if (mSelectSkill == null || mSelectSkill.getId() == -1) {
			mSkillWorkerList.addAll(mWorkerList);
		} else if (mSelectLevel == null || mSelectLevel.getId() == -1) {
			for (MobileUser user : mWorkerList) {
				if (user.getSkillId() == mSelectSkill.getId()) {
					mSkillWorkerList.add(user);
				}
			}
		} else {
			for (MobileUser user : mWorkerList) {
				// A levelId that does not parse as an int stays -1. That never equals
				// mSelectLevel's id in this branch, because id -1 is handled above.
				int userLevel = -1;
				try {
					userLevel = Integer.valueOf(user.getLevelId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (user.getSkillId() == mSelectSkill.getId()
						&& userLevel == mSelectLevel.getId()) {
					mSkillWorkerList.add(user);
				}
			}
		}
	}

	@Override
	public void onSkillSelected(Skill skill) {
		this.mSelectSkill = skill;
		// The skill name goes into the first child of the level layout. A null skill leaves that
		// label as it was but still widens the list to all workers below.
		if (mSelectSkill != null) {
			((TextView) mSkillLevelLinearLayout.getChildAt(0))
					.setVisibility(View.VISIBLE);
			((TextView) mSkillLevelLinearLayout.getChildAt(0)).setText(mSelectSkill
					.getSkillName());
		}
		updateSkillWorker();
	}
}
