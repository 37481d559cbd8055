/*
 * Shows a user's withdrawn and withdrawable totals, two paged lists of cash records in a swipeable
 * pager, and a button that requests a withdrawal. Each tab has its own list view, data list,
 * adapter, ConnectionUtil page state and no-data header. The radio group and the pager keep each
 * other in step, and selector records which tab pull-to-refresh and load-more act on.
 * loadCashListData posts to "api_commission_list" with the tab number as the back parameter, and
 * the shared ddi callback routes each reply by that value. Every successful list reply also
 * updates the totals and the isApply flag that controls the button.
 */
package com.evdatra.canes.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.adapter.CashListAdapter;
import com.evdatra.canes.adapter.CashPagerAdapter;
import com.evdatra.canes.listener.XListListener;
import com.evdatra.canes.model.Cash;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;
import com.evdatra.canes.view.PageListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注: 提现按钮有两种状态: 1，可以提现。2，提现申请中。
 * */
public class TurnCashActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/** 参数化标记 —— 第一个标签 */
	private final static int PARAM_TAG_HISTORY = 1;
	/** 参数化标记 —— 第二个标签 */
	private final static int PARAM_TAG_CURRENT = 2;

	/**
	 * Filled from "hasGet" and "canGet" in any successful list reply from either tab, with a yuan
	 * sign added in front.
	 */
	private TextView history_cash;
	private TextView current_cash;
	private TextView turnCashTextview;// 确认提现
	DecimalFormat numFormat;

	private RadioGroup informationRadiogroup;
	/**
	 * Radio buttons, glide blocks and pager pages are matched by index. onCheckedChanged reads one
	 * glide block for each radio button, so the group must have no more than the two children that
	 * have blocks.
	 */
	private List<RadioButton> informationRadioButtons;
	private List<View> mReportGlideBlocks;

	// cash list
	private ViewPager mViewPager;
	private List<View> informationPagerViews;
	private CashPagerAdapter mPagerAdapter;

	/**
	 * Tab 1 lists records with isGet 1 and tab 2 lists records with isGet 0. Each tab's rows are
	 * kept in its own data list, and its adapter displays them.
	 */
	private PageListView tab1ListView;
	private List<Cash> tab1DataList = new ArrayList<Cash>();
	private CashListAdapter tab1Adapter;
	private ConnectionUtil tab1ConnectionUtil;
	private LinearLayout mNodataView1;
	/**
	 * Tracks whether mNodataView1 is attached as a header of tab1ListView, so the header is never
	 * added twice and never removed while it is absent.
	 */
	boolean isNotdataAdded1 = false;

	private PageListView tab2ListView;
	private List<Cash> tab2DataList = new ArrayList<Cash>();
	private CashListAdapter tab2Adapter;
	private ConnectionUtil tab2ConnectionUtil;
	private LinearLayout mNodataView2;
	boolean isNotdataAdded2 = false;

	private XListListener mListListener;
	boolean isLoadMoreAdded = false;

	/**
	 * Only the first loadCashListData call shows a progress dialog. onCreate requests both tabs in
	 * turn, so only the history request gets one.
	 */
	boolean isFirstLoad = true;//是否是第一次加载

	double historyCash = 0.00;// 历史提现 
	double canGetCash = 0.00; // 当前可提现 
	/**
	 * 1 means a withdrawal request is pending and the button is disabled. It stays 0 until a list
	 * reply carries "isApply", and the apply reply itself does not change it.
	 */
	int isApply = 0; //是否提现申请中 
	/**
	 * Holds tab number 1 or 2, which is the pager index plus one. It starts on the history tab.
	 */
	int selector = PARAM_TAG_HISTORY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn_cash_);
		setTitle(getResources().getString(R.string.turn_cash));
		numFormat = new DecimalFormat();
		numFormat.applyPattern("0.00");

		history_cash = (TextView) findViewById(R.id.history_cash);//已提现 
		current_cash = (TextView) findViewById(R.id.current_cash);//可提现
		turnCashTextview = (TextView) findViewById(R.id.turn_cash_textview);
		turnCashTextview.setOnClickListener(this);

		// isApply is still 0 at this point, so the button starts enabled until a reply says
		// otherwise.
		initTurnCashButton();

		informationRadiogroup = (RadioGroup) findViewById(R.id.information_radiogroup);
		informationRadioButtons = new ArrayList<RadioButton>();

		// Collects the group's children in layout order, so index i here matches pager page i.
		for (int i = 0; i < informationRadiogroup.getChildCount(); i++) {
			informationRadioButtons.add(
					(RadioButton) informationRadiogroup.getChildAt(i));
		}

		informationRadiogroup.setOnCheckedChangeListener(this);

		mReportGlideBlocks = new ArrayList<View>();
		mReportGlideBlocks.add(findViewById(R.id.glide_block1));
		mReportGlideBlocks.add(findViewById(R.id.glide_block2));

		informationPagerViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		tab1ListView = (PageListView) inflater.inflate(
				R.layout.cv_information_list, null);
		tab1ListView.setLayoutParams(new TableLayout.LayoutParams(
				// 这里需要给tab1ListView设定宽高
				// 否则tab1ListView会显示不出来
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

		informationPagerViews.add(tab1ListView);

		tab2ListView = (PageListView) inflater.inflate(
				R.layout.cv_information_list, null);
		tab2ListView.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));

		informationPagerViews.add(tab2ListView);

		mViewPager = (ViewPager) findViewById(R.id.cash_list);
		mPagerAdapter = new CashPagerAdapter(informationPagerViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// These hold the page index, page size and total pages that loadCashListData and the
		// load-more listener read for each tab.
		tab1ConnectionUtil = ConnectionUtil.getInstance(this);
		tab2ConnectionUtil = ConnectionUtil.getInstance(this);

		// Both no-data views are only inflated here. They are attached as list headers only when a
		// tab's first page comes back empty.
		mNodataView1 = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips,
				null);
		mNodataView2 = (LinearLayout) inflater.inflate(R.layout.cv_no_data_tips,
				null);
 
		tab1Adapter = new CashListAdapter(this, 0, tab1DataList);
		tab1ListView.setAdapter(tab1Adapter);
		// Pull-to-refresh and load-more on either list call refresh and loadMore. Both act on
		// selector, not on the list that fired.
		mListListener = new XListListener(this, refresh, loadMore);

		tab1ListView.setXListViewListener(mListListener);
		tab1ListView.setRecyclerListener(tab1Adapter);
		tab1ListView.setOnScrollListener(tab1Adapter);
		tab1ListView.setPullRefreshEnable(true);
		// Load-more stays off until a reply shows there is a next page.
		tab1ListView.setPullLoadEnable(false);

		tab2Adapter = new CashListAdapter(this, 0, tab2DataList);
		tab2ListView.setAdapter(tab2Adapter);

		mListListener = new XListListener(this, refresh, loadMore);
		tab2ListView.setXListViewListener(mListListener);
		tab2ListView.setRecyclerListener(tab2Adapter);
		tab2ListView.setOnScrollListener(tab2Adapter);
		tab2ListView.setPullRefreshEnable(true);
		tab2ListView.setPullLoadEnable(false);

        //进入界面请求数据
		loadCashListData(PARAM_TAG_HISTORY);
		// Both tabs are requested up front. The replies arrive in ddi with back parameter "1" or
		// "2".
		loadCashListData(PARAM_TAG_CURRENT);
	}

	private void initTurnCashButton() {
		// isApply 1 disables the button and shows the pending text. Any other value enables it
		// with the normal label.
		if (isApply == 1) {
			turnCashTextview.setClickable(false);
			turnCashTextview.setEnabled(false);
			turnCashTextview.setText("提现申请中...");
		} else {
			turnCashTextview.setClickable(true);
			turnCashTextview.setEnabled(true);
			turnCashTextview.setText("提现");
		}
	}

	/**
	 * RadioGroup 点击时候 监听事件 
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Colours the checked button, shows its glide block and moves the pager to the same index.
		// Every other button turns black and its block is hidden.
		for (int i = 0; i < informationRadioButtons.size(); i++) {

			RadioButton checkedButton = informationRadioButtons.get(i);
			View glideBlock = mReportGlideBlocks.get(i);

			if (informationRadioButtons.get(i).getId() == checkedId) {
				checkedButton.setTextColor(getResources().getColor(
						R.color.login_botton));
				glideBlock.setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(i);
			} else {
				informationRadioButtons.get(i).setTextColor(Color.BLACK);
				glideBlock.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 选择哪一个RadioButton 滑动ViewPager 之后的事件 
	 * 对应RadioButton 的状态
	 * arg0 ViewPager中的第几页，从零开始
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Checking the radio button keeps the tabs in step after a swipe. For example, page 1
		// checks the second button and sets selector to 2.
		try {
			informationRadiogroup.check(informationRadioButtons.get(arg0)
					.getId());
           //记录当前标签，刷新和加载更多时按此加载
			selector = arg0 + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	XListListener.IRefresh refresh = new XListListener.IRefresh() {

		@Override
		public void onRefresh() {
			// A refresh goes back to page 1 of the current tab only. For example, on tab 2 at page
			// 3 it sets page 1, and the reply then clears and refills tab2DataList.
			switch (selector) {
			case PARAM_TAG_HISTORY:
				tab1ConnectionUtil.setPageIndex(1);
				break;
			case PARAM_TAG_CURRENT:
				tab2ConnectionUtil.setPageIndex(1);
				break;
			default:
				break;
			}
			loadCashListData(selector);//刷新
		}
	};

	XListListener.ILoadMore loadMore = new XListListener.ILoadMore() {

		@Override
		public void onLoadMore() {
			// Load-more moves the current tab forward one page, for example from 2 to 3, before
			// requesting it. The reply appends rows instead of replacing them.
			switch (selector) {
			case PARAM_TAG_HISTORY:
				tab1ConnectionUtil.setPageIndex(tab1ConnectionUtil
						.getPageIndex() + 1);
				break;
			case PARAM_TAG_CURRENT:
				tab2ConnectionUtil.setPageIndex(tab2ConnectionUtil
						.getPageIndex() + 1);
				break;
			default:
				break;
			}
			loadCashListData(selector);//加载更多 
		}
	};

	/**
	 * 根据标签决定加载哪一个cashlist
	 * one 一，已结算提现
	 * two 二，待结算现金
	 * @param type
	 */
	private void loadCashListData(int type) {
		LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();          //用户登陆信息

		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();//输入参数

		ConnectionUtil tempUtil = null;

		// type must be PARAM_TAG_HISTORY or PARAM_TAG_CURRENT, because only those cases set
		// tempUtil before it is used. Type 1 sends isGet 1 with tab 1's paging, and type 2 sends
		// isGet 0 with tab 2's. Page number and size are sent as strings.
		switch (type) {//选择左右滑动ViewPager 对应一索引下标
		case PARAM_TAG_HISTORY:
			try {
				// 参数化标记
				getConnectParamJson.put("pageNo",
						tab1ConnectionUtil.getPageIndex() + "");// 请求页号
				getConnectParamJson.put("pageSize",
						tab1ConnectionUtil.getPageSize() + "");//页面大小，每页获得的数字
				getConnectParamJson.put("isGet", 1);// 是否已经提现 1是，0不是 
				getConnectParamJson.put("userId", mobileUser.getId());//用户Id      登陆获得 
				tempUtil = tab1ConnectionUtil;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case PARAM_TAG_CURRENT:
			try {
				// 参数化标记
				getConnectParamJson.put("pageNo",
						tab2ConnectionUtil.getPageIndex() + "");
				getConnectParamJson.put("pageSize",
						tab2ConnectionUtil.getPageSize() + "");
				getConnectParamJson.put("isGet", 0);// 是否已经提现 1是，0不是 
				getConnectParamJson.put("userId", mobileUser.getId());
				tempUtil = tab2ConnectionUtil;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		}

		List<NameValuePair> postParam = tempUtil
				.getPostConnectParam(getConnectParamJson);//请求参数

		// The back parameter is the type as a string, "1" or "2", which ddi compares against to
		// pick the tab.
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
				"api_commission_list", null, postParam, "" + type); //这个任务是异步的请求数据，执行完成之后，自动回调ddi
		//， 在ddi具体判断是type 1 ，type 2 
		bt.setDoCache(false);
		bt.setDoTips(true);
		if (isFirstLoad) {
			// 进度条只在第一次加载列表时使用
			bt.setProgress(true);
			isFirstLoad = false;
		} else {
			bt.setProgress(false);
		}
		BaseTask.taskExecute(bt);
	}//task任务，将请求参数传递了过去  type 仅仅用来，区分第几个标签 

	/**
	 * 提现事件 
	 */
	private void turnCash() {
		// Sends only the user id. A failure while adding it is ignored, and the request still goes
		// out.
		LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();

		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this)
				.getGetConnectParamJson();

		try {
			getConnectParamJson.put("userId", mobileUser.getId());
		} catch (Exception e1) {
		}

		List<NameValuePair> postParam = ConnectionUtil.getInstance(this)
				.getPostConnectParam(getConnectParamJson);

		// The reply goes to ddi's "api_commission_apply" branch, which only shows a message. The
		// button changes only when a later list reply brings a new isApply.
		BaseTask bt = new BaseTask(ddi, this, getSupportFragmentManager(),
				"api_commission_apply", null, postParam, "api_commission_apply");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	@Override
	public void onClick(View v) {
		// The withdrawal button is the only view that has this activity as its click listener.
		switch (v.getId()) {
		case R.id.turn_cash_textview:
			turnCash();
			break;
		}
	}

	//如果对应的标签下面数据为空，添加一个显示体，来填充
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {

			// Replies are routed by the back parameter: "1" for the history tab, "2" for the
			// current tab, and "api_commission_apply" for the withdrawal request.
			if (backparams.equals("" + PARAM_TAG_HISTORY)) {  //结算提现
				// An empty reply only ends the refresh animation and stamps the time. The list and
				// the totals are left as they are.
				if (TextUtility.isEmpty(json)) {

					tab1ListView.stopRefresh();
					tab1ListView.setRefreshTime(new java.util.Date()
							.toLocaleString());

				} else {
					JSONObject jsonObject = new JSONObject(json);
					// The status is read as an int here, unlike the string compare in the feedback
					// screen.
					if (200 == jsonObject.optInt("status")) {
						if (jsonObject.has("canGet")) {
							current_cash.setText("￥"
									+ jsonObject.optString("canGet"));
						}
						if (jsonObject.has("hasGet")) {
							history_cash.setText("￥"
									+ jsonObject.optString("hasGet"));
						}
						if (jsonObject.has("isApply")) {
							isApply = jsonObject.optInt("isApply");
						}
						// The button is reset after every successful reply, whether or not
						// "isApply" was present.
						initTurnCashButton();
						
						tab1ListView.stopRefresh();
						tab1ListView.setRefreshTime(new java.util.Date()
								.toLocaleString());

						if (jsonObject.optInt("pageIndex") != tab1ConnectionUtil
								.getPageIndex()) {

							// The totalPage from the reply is stored before hasNextPage is asked
							// below.
							tab1ConnectionUtil.setTotalPage(jsonObject
									.optInt("totalPage"));
							JSONArray jsonArray = jsonObject.optJSONArray("lst");

							if (jsonArray != null && jsonArray.length() > 0) {

								// Page 1 replaces the list and removes any no-data header, while
								// later pages append. For example, after a refresh the old rows
								// are cleared first, and after a load-more to page 2 the new rows
								// are added to the end.
								if (tab1ConnectionUtil.getPageIndex() == 1) {
									tab1DataList.clear();
									if (isNotdataAdded1) {
										tab1ListView.removeHeaderView(mNodataView1);
										isNotdataAdded1 = false;
									}
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									// Each row is turned back into a JSON string and parsed by
									// Cash.getInstanceFromJSON.
									Cash con=Cash.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
									tab1DataList.add(con);
								}
								tab1Adapter.notifyDataSetChanged();
							} else {

								// An empty first page clears the list and adds the no-data header.
								// The flag stops it being added twice. It is removed only when a
								// later first page brings rows.
								if (tab1ConnectionUtil.getPageIndex() == 1
										&& !isNotdataAdded1) {
									tab1DataList.clear();
									tab1Adapter.notifyDataSetChanged();

									tab1ListView.addHeaderView(mNodataView1, null, false);
									mNodataView1.setVisibility(View.VISIBLE);
									isNotdataAdded1 = true;
								}

							}

							// Load-more is switched on or off after each page, based on the stored
							// total.
							if (tab1ConnectionUtil.hasNextPage()) {
								tab1ListView.setPullLoadEnable(true);
							} else {
								tab1ListView.setPullLoadEnable(false);
							}
						}

					}
				}
			} else if (backparams.equals(PARAM_TAG_CURRENT + "")) {
				if (TextUtility.isEmpty(json)) {
					//返回为空时，停止刷新，并把刷新时间设为当前时间
					tab2ListView.stopRefresh();
					tab2ListView.setRefreshTime(new java.util.Date()
							.toLocaleString());
				} else {
					JSONObject jsonObject = new JSONObject(json);
					// Handles a tab 2 reply the same way as tab 1, with tab 2's list, adapter,
					// paging and no-data header. Both tabs write the same two totals and the
					// button state.
					if (200 == jsonObject.optInt("status")) {
						if (jsonObject.has("canGet")) {
							current_cash.setText("￥"
									+ jsonObject.optString("canGet"));
						}
						if (jsonObject.has("hasGet")) {
							history_cash.setText("￥"
									+ jsonObject.optString("hasGet"));
						}
						if (jsonObject.has("isApply")) {
							isApply = jsonObject.optInt("isApply");
						}
						initTurnCashButton();

						tab2ListView.stopRefresh();
						tab2ListView.setRefreshTime(new java.util.Date()
								.toLocaleString());

						if (jsonObject.optInt("pageIndex") != tab2ConnectionUtil
								.getPageIndex()) {

							tab2ConnectionUtil.setTotalPage(jsonObject
									.optInt("totalPage"));
							JSONArray jsonArray = jsonObject.optJSONArray("lst");

							if (jsonArray != null && jsonArray.length() > 0) {

								if (tab2ConnectionUtil.getPageIndex() == 1) {
									tab2DataList.clear();
									if (isNotdataAdded2) {
										tab2ListView.removeHeaderView(mNodataView2);
										isNotdataAdded2 = false;
									}
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									Cash con=Cash.getInstanceFromJSON(jsonArray.getJSONObject(i).toString());
									tab2DataList.add(con);
								}
								tab2Adapter.notifyDataSetChanged();
							} else {

								// An empty first page shows the no-data header once. It is taken
								// off only when a later first page brings rows.
								if (tab2ConnectionUtil.getPageIndex() == 1
										&& !isNotdataAdded2) {
									tab2DataList.clear();
									tab2Adapter.notifyDataSetChanged();

									tab2ListView.addHeaderView(mNodataView2, null, false);
									mNodataView2.setVisibility(View.VISIBLE);
									isNotdataAdded2 = true;
								}

							}

							if (tab2ConnectionUtil.hasNextPage()) {
								tab2ListView.setPullLoadEnable(true);
							} else {
								tab2ListView.setPullLoadEnable(false);
							}
						}

					}
				}
			} else if (backparams.equals("api_commission_apply")) {
				// Shows the server's msg as a long toast whatever the status is.
				JSONObject jsonObject = new JSONObject(json);
				jsonObject.optInt("status");
				Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
			}
		}
	};
}
