/*
 * Shows one order, loaded by the id in the launching intent's "id" extra, and drives the actions
 * on it: cancelling, completing or paying, calling or rating its workers, filing a complaint and
 * sharing to WeChat. Every onResume calls loadOrder, which posts api_order_detail through
 * BaseTask. The ddi callback parses the reply into the shared order, mWorkers and workerList
 * fields and fills the views. It then calls initOrderView and initManagerPayButton, which show or
 * hide controls by order status and data source. The orderFee text holds the current amount, and
 * the payment and completion paths parse it back into a number after removing the "￥" sign.
 */
package com.evdatra.canes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.fragment.SelectItemPopupWindow;
import com.evdatra.canes.model.Complain;
import com.evdatra.canes.model.Coupon;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.Order;
import com.evdatra.canes.model.OrderWorker;
import com.evdatra.canes.model.PayInfo;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;
import com.evdatra.canes.util.ViewUtility;
import com.evdatra.canes.view.PopMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
	public static final String TAG = "OrderDetailsActivity";

	/**
	 * Request code for SubmitComplainActivity; onActivityResult matches it to pick up the returned
	 * complaint.
	 */
	public static final int REQUEST_CODE_SUBMIT_COMPLAIN = 888;

	/**
	 * Dialog id passed to showDialog when the fee is tapped; onCreateDialog matches it to build
	 * the amount-entry dialog.
	 */
	private static final int ALERT_INPUT_FEE = 520520;

	/**
	 * Width and height in pixels of the square thumbnail attached to WeChat shares.
	 */
	private static final int THUMB_SIZE = 150;
	private PopMenu popMenu;
	private IWXAPI api;
	private Button cancle_order, complete_a_project;
	private SelectItemPopupWindow confirm;
	/**
	 * One map per worker, with keys workerId, phone, showPhone, name, onlyname, skill, level, star
	 * and ctt. It is rebuilt on every detail reply and feeds both worker pickers and the rating
	 * screen.
	 */
	private List<Map<String, String>> workerList = new ArrayList<Map<String, String>>();
	private LinearLayout order_worker_parent;
	private TextView finishTime;
	/**
	 * Parsed workers, filled in the same loop as workerList. Worker rows, the payer text and the
	 * service code in getPayParams read it.
	 */
	private List<OrderWorker> mWorkers;
	private Bundle extras;
	private Order order;
	/**
	 * Taken from the "id" extra in onCreate, so it is set before the first onResume sends it to
	 * the detail request.
	 */
	private Object orderId;
	/**
	 * Holds "￥" followed by a plain decimal amount. Completion, payment and PayInfo strip the sign
	 * and parse the rest as a Double, so any new text written here must keep that format.
	 */
	TextView orderFee;
	String orderItem;
	/**
	 * Text from the detail reply, shown as the tip in the payment confirmation dialog.
	 */
	String paramValue;
	boolean isShow = false;
	private LinearLayout contactWorkerLayout;
	private LinearLayout complaintLinearlayout;
	private Button complaintProblemPutton;
	private TextView complainPhoneTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		setTitle(getResources().getString(R.string.order_details));
		// The intent must carry an "id" extra; it is read below and again when cancelling, rating
		// and completing.
		extras = getIntent().getExtras();

		mWorkers = new ArrayList<OrderWorker>();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Placeholder so the listeners and initOrderView have an order object before the first
		// detail reply arrives.
		order= new Order();
		order_worker_parent = (LinearLayout) findViewById(R.id.order_worker_parent);

		orderItem = getResources().getString(R.string.app_name) + "订单支付";
		LinearLayout contact_worker = (LinearLayout) findViewById(R.id.order_contact_worker);
		contactWorkerLayout = (LinearLayout) findViewById(R.id.contact_worker_linearlayout);
		complaintLinearlayout = (LinearLayout) findViewById(R.id.complaint_linearlayout);
		complaintProblemPutton = (Button) findViewById(R.id.complaint_problem_button);
		complaintProblemPutton.setOnClickListener(complaintOncClickListener );
		contact_worker.setOnClickListener(contact_worker_click);
		complainPhoneTextView =(TextView) findViewById(R.id.complain_phone_textview);

		LinearLayout evaluate_worker = (LinearLayout) findViewById(R.id.order_evaluate_worker);
		evaluate_worker.setOnClickListener(evaluate_worker_click);

		cancle_order = (Button) findViewById(R.id.cancle_order);
		cancle_order.setOnClickListener(cancle_order_click);

		complete_a_project = (Button) findViewById(R.id.complete_a_project);
		complete_a_project.setOnClickListener(complete_a_project_click);

		finishTime = (TextView) findViewById(R.id.finish_time);
		// Stays hidden until a detail reply carries a non-empty showfinishTime.
		finishTime.setVisibility(View.GONE);
		orderId = extras.get("id");

		orderFee = (TextView) findViewById(R.id.order_fee);
		//titlebar menu
		popMenu = new PopMenu(this);
		// Item order matters: position 0 shares to the timeline and position 1 to a chat, as
		// popmenuItemClickListener maps them.
		popMenu.addItems(
				new String[] { getString(R.string.share_to_tengxun_friends),
						getString(R.string.share_to_weichat) });
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == ALERT_INPUT_FEE){
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_input_fee, null);
			final EditText alertInput = (EditText) textEntryView.findViewById(R.id.alert_input);
			alertInput.addTextChangedListener(new TextWatcher() {

				// The setText call inside afterTextChanged fires this watcher again; the flag
				// makes that nested call return at once instead of reformatting forever.
				private boolean isChanged = false;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(isChanged){//如果字符的位置发生变化不进行监听
						return;
					}
					String text = s.toString();
					isChanged = true;
					//去除最后一个'.'
					String cuttedStr = text;
					// Only the last '.' is removed, which turns the old "x.yy" plus the newly
					// typed digit into a plain string of cents. For example, typing 4 after "1.23"
					// gives "1.234", then "1234", and finally "12.34".
					for(int i=text.length()-1;i>=0;i--){
						char c = text.charAt(i);
						if('.'==c){
							//利用substring方法去除text特定位置的字符
							cuttedStr = text.substring(0,i)+text.substring(i+1) ;
							break;
						}
					}
					//去掉text开头的各个连续的'0'
					int length = cuttedStr.length();
					int zeroIndex = -1;
					// Strips leading zeros but stops so that at least three characters remain.
					// "0012" stops at index 1 and becomes "012", then "0.12". Strings of two
					// characters or fewer skip the loop and are padded below.
					for(int i=0;i<length-2;i++){
						if(cuttedStr.charAt(i)!= '0'){
							zeroIndex = i;
							break;
						}else if(i == length-3){
							zeroIndex = i;
							break;
						}
					}
					if(zeroIndex != -1){
						cuttedStr = cuttedStr.substring(zeroIndex);
					}

					//保证有两位小数
					while(cuttedStr.length() < 3){
						cuttedStr = "0"+cuttedStr;
					}

					//添加小数点
					cuttedStr = cuttedStr.substring(0, cuttedStr.length()-2) + "." + cuttedStr.substring(cuttedStr.length()-2);
					alertInput.setText(cuttedStr);
					// Keeps the cursor at the end so the next typed digit lands in the last cent
					// place.
					alertInput.setSelection(alertInput.length());

					isChanged = false;
				}});

			dialog = new AlertDialog.Builder(this)
			.setTitle("请输入支付金额")
			.setView(textEntryView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String fee = alertInput.getText().toString();
					if(TextUtility.isEmpty(fee)){
						fee= "0.00";
					}
					// Only the displayed amount changes here; nothing is sent until completion or
					// payment reads it back from orderFee.
					orderFee.setText("￥" + fee);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}



	@Override
	public void clickRightButton(View v) {
		popMenu.showAsDropDown(v);
	}

	/**
	 * Shares a web page link that carries this order's id and the logged-in user's invitation
	 * code, with a 150-pixel logo thumbnail. Without the WeChat app it only shows a toast. The
	 * flag chooses timeline (true) or a single chat (false).
	 */
	private void weixin(boolean sendToFriendCircle) {
		if (!api.isWXAppInstalled()) {
			Log.v(TAG, "WeiChat is not install!");
			Toast.makeText(OrderDetailsActivity.this,
					R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
			return;
		} else {
			Log.v(TAG, "WeiChat is install!");

			WXWebpageObject webpage = new WXWebpageObject();
			// The cached user must be present, because getMyInvitation is called on it directly.
			LoginCacheUtil cacheUtil = new LoginCacheUtil(
					getApplicationContext());
			String urlParam = "clean_share_order?orderId=" + order.getId()
					+ "&myInvitation="
					+ cacheUtil.getMobileUser().getMyInvitation();
			webpage.webpageUrl = Constants.DEFAULT_URL + urlParam;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "我刚刚在"
					+ getResources().getString(R.string.app_name)
					+ "完成一笔装修交易，点击注册即可获得优惠券";

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.logowords);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			// The full-size logo is only needed to make the thumbnail, so it is released once the
			// scaled copy exists.
			bmp.recycle();
			msg.thumbData = ViewUtility.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction tag.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// 表示是分享给朋友还是分享到朋友圈
			req.scene = sendToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.getWXAppSupportAPI();
			api.sendReq(req);
		}
	}

	/**
	 *titlebar click listener
	 * 
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adpterView, View view, int pos,
				long id) {
			switch (pos) {
				case 0:
					weixin(true);
					break;
				case 1:
					weixin(false);
					break;
				default:
					break;
			}
			popMenu.dismiss();
		}
	};

	/**
	 * 获取界面数据处理回调类
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json,boolean isCache,String backparams) throws Exception{
			JSONObject data = new JSONObject(json);
			String status = data.optString("status");
			if("200".equals(status)){
				// getJSONObject throws when "order" is missing; that exception leaves displayData
				// before the button refresh at the end.
				JSONObject orderJson = data.getJSONObject("order");
				paramValue = data.optString("paramValue");

				if (null != orderJson) {
					order = Order.getInstanceFromJSON(orderJson.toString());
				}

				// Any exception while filling the views is printed and skips the remaining fields,
				// but initOrderView and initManagerPayButton below still run.
				try {
					String ustatus = orderJson.optString("status");

					// Status "2" hides the whole operate area. Other statuses show the fee, and
					// only status "1" also makes it tappable to open the amount dialog.
					if("2".equals(ustatus)){
						findViewById(R.id.operate_btn).setVisibility(View.GONE);
					}else{
						findViewById(R.id.operate_btn).setVisibility(View.VISIBLE);
						String fee = orderJson.optString("realMoney");
						// A missing realMoney falls back to "0.00" so the fee text stays parseable
						// by the completion path.
						if(TextUtility.isEmpty(fee)){
							fee = "0.00";
						}
						orderFee.setText(new StringBuilder("￥").append(fee).toString());
						if("1".equals(ustatus)){
							orderFee.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									showDialog(ALERT_INPUT_FEE);
								}
							});
						}
					}

					TextView order_status = (TextView) findViewById(R.id.order_statusName);
					order_status.setText(orderJson.optString("statusName"));

					String complianPhoneText = "投诉电话：";
					// The complaint phone is appended only when the order carries one; otherwise
					// just the label is shown.
					if(!TextUtility.isEmpty(order.getComplainPhoneNum())){
						complianPhoneText += order.getComplainPhoneNum();
					}
					complainPhoneTextView.setText(complianPhoneText);

					TextView order_name = (TextView) findViewById(R.id.order_name);
					order_name.setText(getResources().getString(
							R.string.order_name) + orderJson.optString("userName"));

					TextView order_telphone = (TextView) findViewById(R.id.order_telphone);
					order_telphone.setText(orderJson.optString("telphone"));

					TextView order_address = (TextView) findViewById(R.id.order_address);
					order_address.setText(getResources().getString(
							R.string.order_address)
							+ orderJson.optString("address"));

					TextView order_appointment_time = (TextView) findViewById(R.id.order_appointment_time);
					order_appointment_time.setText(getResources().getString(
							R.string.order_appointment_time)
							+ orderJson.optString("showworkTime"));

					TextView order_construction_requirements = (TextView) findViewById(R.id.order_construction_requirements);
					order_construction_requirements.setText(orderJson
							.optString("mark"));



					// If the reply has no "workers" array, optJSONArray gives null. The length
					// call then throws into the catch below, which leaves the later fields
					// unfilled.
					JSONArray workers = orderJson.optJSONArray("workers");
					// Both lists are cleared first because loadOrder runs on every resume; without
					// this each reload would append duplicate workers.
					mWorkers.clear();
					workerList.clear();
					for (int i = 0; i < workers.length(); i++) {
						OrderWorker worker = OrderWorker
								.getInstanceFromJSON(workers.getJSONObject(i)
										.toString());

						if (null != worker) {
							mWorkers.add(worker);
						}

						String name = worker.getWorkerName() + " ("
								+ worker.getGender() + ","
								+ worker.getAge() + ")";

						// Label shown in the call picker, while the raw phone number under "phone"
						// is the key handed to callitem.
						String showPhone = worker.getWorkerName() + " ("
								+ worker.getPhoneNum() + ")";
						// Ids, star and ctt are read from the raw JSON rather than from the parsed
						// worker.
						JSONObject obj = workers.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("workerId", obj.optString("workerId"));
						map.put("phone", obj.optString("phoneNum"));
						map.put("showPhone", showPhone);
						map.put("name", name);
						map.put("onlyname", obj.optString("workerName"));
						map.put("skill", worker.getSkillstring());
						map.put("level", worker.getLevelstring());
						map.put("star", obj.optString("star"));
						map.put("ctt", obj.optString("ctt"));
						workerList.add(map);
					}

					initWorkerView();

					TextView order_no = (TextView) findViewById(R.id.order_no);
					order_no.setText(getResources().getString(
							R.string.order_no)
							+ orderJson.optString("orderNo"));
					// Copied onto the order because the payment screen reads getOrderNo from it.
					order.setOrderNo(orderJson.optString("orderNo"));

					TextView order_time = (TextView) findViewById(R.id.order_time);
					order_time.setText(getResources().getString(
							R.string.order_time)
							+ orderJson.optString("showorderTime"));

					String finishTimeString = orderJson.optString("showfinishTime");
					if(!TextUtility.isEmpty(finishTimeString)){
						finishTime.setText(getResources().getString(
								R.string.finish_time)
								+ finishTimeString);
						finishTime.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(OrderDetailsActivity.this, data.optString("reason"), Toast.LENGTH_SHORT).show();
			}
			// Runs on failure as well, in which case the buttons reflect whatever order was held
			// before.
			initOrderView();
			initManagerPayButton();
		}
	};

	View.OnClickListener contact_worker_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no workers it shows a toast. Otherwise it opens a picker that lists showPhone
			// and returns the chosen worker's phone to callitem.
			if (workerList.size() == 0) {
				Toast.makeText(
						OrderDetailsActivity.this,
						getResources().getString(R.string.not_have_worker),
						Toast.LENGTH_SHORT).show();
			} else {

				// confirm is shared by both pickers so each selection callback can dismiss
				// whichever popup is open.
				confirm = new SelectItemPopupWindow(callitem,
						OrderDetailsActivity.this, workerList, "phone",
						"showPhone");
				confirm.show();
			}

		}
	};


	View.OnClickListener complaintOncClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailsActivity.this, SubmitComplainActivity.class);
			intent.putExtra("order", order);
			// The result comes back in onActivityResult under REQUEST_CODE_SUBMIT_COMPLAIN.
			startActivityForResult(intent, REQUEST_CODE_SUBMIT_COMPLAIN);
		}
	};

	SelectItemPopupWindow.ISelectItem callitem = new SelectItemPopupWindow.ISelectItem() {

		@Override
		public void onItemSelected(String key) {
			confirm.dismiss();
			// ACTION_CALL dials straight away rather than opening the dialer; trim drops stray
			// spaces around the number.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ key.trim()));

			startActivity(intent);
		}

	};

	View.OnClickListener evaluate_worker_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (workerList.size() == 0) {
				Toast.makeText(
						OrderDetailsActivity.this,
						getResources().getString(R.string.not_have_worker),
						Toast.LENGTH_SHORT).show();
			} else {

				// This picker lists worker names and returns the chosen workerId, which
				// Appraiseitem looks up again in workerList.
				confirm = new SelectItemPopupWindow(Appraiseitem,
						OrderDetailsActivity.this, workerList, "workerId",
						"onlyname");
				confirm.show();
			}

		}
	};

	SelectItemPopupWindow.ISelectItem Appraiseitem = new SelectItemPopupWindow.ISelectItem() {

		@Override
		public void onItemSelected(String key) {
			confirm.dismiss();
			// Linear search by workerId; the first match opens the rating screen and the loop
			// stops there.
			for (int i = 0; i < workerList.size(); i++) {

				Map<String, String> map = workerList.get(i);

				if (key.equals(map.get("workerId"))) {
					Bundle bundle = new Bundle();

					bundle.putString("workerId", map.get("workerId"));
					bundle.putString("name", map.get("name"));
					bundle.putString("skill", map.get("skill"));
					bundle.putString("level", map.get("level"));
					// Concatenating with "" turns the extra into a string, giving "null" if the
					// extra is absent.
					bundle.putString("orderId", extras.get("id") + "");
					bundle.putString("star", map.get("star"));
					bundle.putString("ctt", map.get("ctt"));
					// The complaint, either from the detail reply or from onActivityResult, goes
					// along only when present.
					if(order!=null && order.getComplain()!=null){
						bundle.putSerializable("complain", order.getComplain());

					}

					Intent intent = new Intent(OrderDetailsActivity.this,
							WorkerAppraiseActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}

		}
	};

	/**
	 * 取消订单动作
	 */
	View.OnClickListener cancle_order_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation, then posts api_order_operate with optype "1", rule "1", the
			// order id and the cached user id (empty when no user is cached).
			new AlertDialog.Builder(OrderDetailsActivity.this)
			.setTitle(
					getResources().getString(R.string.confirm_cancel))
					.setMessage(
							getResources()
							.getString(
									R.string.confirm_operation_cancel_order))
									.setPositiveButton(
											getResources().getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													LoginCacheUtil cacheUtil = new LoginCacheUtil(
															getApplicationContext());
													MobileUser mobileUser = cacheUtil
															.getMobileUser();
													JSONObject getConnectParamJson = ConnectionUtil
															.getInstance(
																	OrderDetailsActivity.this)
																	.getGetConnectParamJson();
													// A JSONException is only printed, and the request
													// is still sent with whichever fields were added
													// before it.
													try {
														getConnectParamJson.put("optype",
																"1");
														getConnectParamJson.put("uid",
																mobileUser == null ? ""
																		: mobileUser.getId());
														getConnectParamJson.put("orderId",
																extras.get("id"));
														getConnectParamJson.put("rule", "1");
													} catch (JSONException e) {

														e.printStackTrace();
													}
													List<NameValuePair> postParam = ConnectionUtil
															.getInstance(OrderDetailsActivity.this)
															.getPostConnectParam(
																	getConnectParamJson);
													BaseTask bt = new BaseTask(
															cancle_order_ddi,
															OrderDetailsActivity.this,
															getSupportFragmentManager(),
															"api_order_operate",null,
															postParam,
															"api_order_operate");
													bt.setDoCache(false);
													bt.setDoTips(true);
													bt.setProgress(true);
													BaseTask.taskExecute(bt);
													dialog.dismiss();
												}
											})
											.setNegativeButton(
													getResources()
													.getString(R.string.cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
		}
	};

	/**
	 * Always shows the server's msg; on status "200" it closes this screen, since the cancelled
	 * order needs no further actions here.
	 */
	BaseTask.DisplayDataInterface cancle_order_ddi = new BaseTask.DisplayDataInterface() {


		@Override
		public void displayData(String json, boolean isCache,
				String backparams) throws Exception {
			JSONObject data = new JSONObject(json);
			Toast.makeText(OrderDetailsActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			if("200".equals(data.optString("status"))){
				OrderDetailsActivity.this.finish();
			}
		}
	};


	/**
	 * 完工动作
	 */
	View.OnClickListener complete_a_project_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Parses the amount once for the manager path; the dialog listener below needs it as a
			// final local.
			final Double payMoney = Double.valueOf(orderFee.getText().toString().replace("￥", ""));

			// Manager orders (see isManagerOrder) skip payment and go straight to
			// api_order_finish_now after a confirmation.
			if(isManagerOrder()){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderDetailsActivity.this)
						.setTitle(
								getResources().getString(
										R.string.confirm_complete_order))
										.setMessage(R.string.confirm_operation_complete_order)
										.setPositiveButton(
												getResources().getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														completeManagerOrder(payMoney);

														dialog.dismiss();
													}
												})
												.setNegativeButton(
														getResources().getString(R.string.cancel),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														});

				builder.show();
			}else{
				// Other orders need a positive amount; "￥0.00" parses to 0.0 and stops here with a
				// toast.
				if (Double.valueOf(orderFee.getText().toString().replace("￥", ""))<=0) {
					Toast.makeText(getApplicationContext(), "请输入正确的支付金额", Toast.LENGTH_SHORT).show();
					return;
				}else {
					final LoginCacheUtil cacheUtil = new LoginCacheUtil(
							getApplicationContext());
					// When the pay tip is switched off, the coupon lookup starts at once without
					// the confirmation dialog.
					if(!cacheUtil.isShowPayMessage()){
						getPayParams();
					}else{
						String showMessage = getResources().getString(
								R.string.confirm_operation_pay);
						// In this branch the flag is set, so the server-supplied paramValue
						// replaces the default text.
						if(cacheUtil.isShowPayMessage()){
							showMessage = paramValue;
						}

						LayoutInflater factory = (LayoutInflater)
								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = factory.inflate(R.layout.pay_tips_alert_dialog, null);
						TextView tipsTextview = (TextView)layout.findViewById(R.id.tips_textview);
						TextView showTipsTextView =(TextView)layout.findViewById(R.id.showTipsTextView);
						final CheckBox isShowTipsCheckBox = (CheckBox)layout.findViewById(R.id.isShowTipsCheckBox);

						tipsTextview.setText(showMessage);
						showTipsTextView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the label flips the checkbox, so the text works as part
								// of the checkbox's tap area.
								isShowTipsCheckBox.toggle();
							}
						});

						AlertDialog.Builder builder = new AlertDialog.Builder(
								OrderDetailsActivity.this)
								.setTitle(
										getResources().getString(
												R.string.confirm_completion))
												.setPositiveButton(
														getResources().getString(R.string.ok),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																getPayParams();
																// Checking the box turns the flag off through
																// LoginCacheUtil, so later completions skip this
																// dialog.
																if(isShowTipsCheckBox.isChecked()){
																	cacheUtil.setShowPayMessage(false);
																}
																dialog.dismiss();
															}
														})
														.setNegativeButton(
																getResources().getString(R.string.cancel),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
						builder.setView(layout);
						builder.show();
					}
				}
			}


		}
	};

	/**
	 * 初始化从网络获取领券方式的返回对象
	 */
	BaseTask.DisplayDataInterface getParParamDdi = new BaseTask.DisplayDataInterface() {
		// Handles the coupon reply for payment. It collects the coupons, builds a PayInfo from the
		// order and the shown fee, and opens PayActivity. Any non-200 reply only shows msg.
		@Override
		public void displayData(String json, boolean isCache,
				String backparams) throws Exception {
			JSONObject data = new JSONObject(json);
			if("200".equals(data.optString("status"))){
				List<Coupon> coupons = new ArrayList<Coupon>();
				if (data.has("list")) {
					JSONArray array = data.optJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						// Each coupon is parsed on its own, so one bad entry is skipped while the
						// rest are kept.
						try {
							coupons.add(Coupon.getInstanceFromJSON(array
									.get(i).toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// optInt gives 0 when the reply has no canUseCount.
				int canUseCount = data.optInt("canUseCount");
				PayInfo payInfo = new PayInfo();
				String name="";
				// Joins worker names with commas and no trailing comma: workers A and B give
				// "A,B".
				for(int i =0;i<mWorkers.size();i++){
					OrderWorker worker = mWorkers.get(i);
					name+= worker.getWorkerName();
					if(i!=mWorkers.size()-1){
						name+=",";
					}
				}
				payInfo.setOrderContent("给\""+name+"\"支付装修费用，支付完成后，订单完结");
				payInfo.setOrderNum(order.getOrderNo());
				payInfo.setOrderId(order.getId());
				// The price is read from orderFee again when the reply arrives, not taken from the
				// value sent in the request.
				payInfo.setPrice(Double.valueOf(orderFee.getText().toString().replace("￥", "")));

				Intent intent = new Intent(OrderDetailsActivity.this,
						PayActivity.class);
				// The cast is needed because putExtra has no overload for List; the ArrayList
				// built above is Serializable.
				intent.putExtra("coupons", (Serializable)coupons);
				intent.putExtra("pay_info", payInfo);
				intent.putExtra("can_use_count", canUseCount);
				startActivity(intent);
			}else{
				Toast.makeText(OrderDetailsActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 设置完工接口回调类
	 */
	BaseTask.DisplayDataInterface complete_a_project_ddi = new BaseTask.DisplayDataInterface() {
		@Override
		public void displayData(String json, boolean isCache,
				String backparams) throws Exception {
			JSONObject data = new JSONObject(json);
			Toast.makeText(OrderDetailsActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
			// On success the order is reloaded so the status and buttons reflect the completion.
			if("200".equals(data.optString("status"))){
				loadOrder();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		loadOrder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case REQUEST_CODE_SUBMIT_COMPLAIN:
			// Only an OK result that carries a complaint updates the order, which the rating
			// screen then receives.
			if(resultCode == Activity.RESULT_OK){
				Complain complain = (Complain)data.getSerializableExtra("complain");
				if(complain!=null){
					order.setComplain(complain);
				}
			}
			break;
		}
	}
	//加载订单数据
	private void loadOrder(){

		// Sends only the order id on top of the common connection parameters; the reply goes to
		// ddi.
		JSONObject getConnectParamJson = ConnectionUtil.getInstance(this).getGetConnectParamJson();
		try {
			getConnectParamJson.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(ddi, this,getSupportFragmentManager(),"api_order_detail",null,postParam,"api_order_detail");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Rebuilds one row per worker. With an empty list it returns without touching the rows already
	 * shown.
	 */
	private void initWorkerView(){
		if (mWorkers.size() > 0) {
			order_worker_parent.removeAllViewsInLayout();
			for (OrderWorker worker : mWorkers) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.item_order_show_worker, null);
				TextView worker_name = (TextView) itemView
						.findViewById(R.id.order_worker_name);

				String name = worker.getWorkerName();

				// Builds the bracketed part from whichever of gender and age are present: both
				// give "Name (男，30岁)", one gives just that part, and neither adds no brackets.
				if(!TextUtils.isEmpty(worker.getGender()) || !TextUtils.isEmpty(worker.getAge())){
					name += " (";

					if(!TextUtils.isEmpty(worker.getGender())){
						name += worker.getGender();
						if(!TextUtils.isEmpty(worker.getAge())){
							name += "，";
							name += worker.getAge();
							name += "岁";
						}
					}else{
						if(!TextUtils.isEmpty(worker.getAge())){
							name += (worker.getAge() );
							name += "岁";
						}
					}

					name += ")";
				}

				worker_name.setText(name);

				TextView worker_skill = (TextView) itemView
						.findViewById(R.id.order_worker_skill);
				// Skill and level rows are hidden when empty instead of showing blank text.
				if(TextUtils.isEmpty(worker.getSkillstring())){
					worker_skill.setVisibility(View.GONE);
				}else{
					worker_skill.setText(worker.getSkillstring());
				}
				TextView worker_level = (TextView) itemView
						.findViewById(R.id.order_worker_level);
				if(TextUtils.isEmpty(worker.getLevelstring())){
					worker_level.setVisibility(View.GONE);
				}else{
					worker_level.setText(worker.getLevelstring());
				}

				order_worker_parent.addView(itemView);
			}
		}
	}

	private void initOrderView(){
		// Falls back to a status-0 order so the switch below always has a state to work from.
		if(null == order){
			order = new Order();
			order.setStatus(0);
		}
		// Statuses 0 to 3 each set their own mix of visible contact, complete and complaint
		// controls; any other value leaves the views as they were. A cancel flag of 1 locks the
		// cancel button.
		if(order.getStatus()==0){
			if(order.getCancelFlag() == 1){
				cancle_order.setText("订单取消中...");
				cancle_order.setClickable(false);
				cancle_order.setEnabled(false);
			}
			contactWorkerLayout.setVisibility(View.GONE);
			((LinearLayout)complete_a_project.getParent()).setVisibility(View.GONE);
		}else if(order.getStatus()==1){
			contactWorkerLayout.setVisibility(View.VISIBLE);
			if(order.getCancelFlag() == 1){
				cancle_order.setText("订单取消中...");
				cancle_order.setClickable(false);
				cancle_order.setEnabled(false);
				((LinearLayout)complete_a_project.getParent()).setVisibility(View.GONE);
			}else{
				((LinearLayout)complete_a_project.getParent()).setVisibility(View.VISIBLE);
			}
		}else if(order.getStatus()==2){
			contactWorkerLayout.setVisibility(View.GONE);
			((LinearLayout)complete_a_project.getParent()).setVisibility(View.GONE);
		}else if(order.getStatus()==3){
			contactWorkerLayout.setVisibility(View.VISIBLE);
			((LinearLayout)complete_a_project.getParent().getParent().getParent()).setVisibility(View.GONE);
			complaintLinearlayout.setVisibility(View.VISIBLE);
			setRightButtonText(R.string.share_to_weixin);
		}
	}

	private void initManagerPayButton(){
		// Only manager orders relabel the button; the label is not reset for other orders.
		if(isManagerOrder()){
			complete_a_project.setText("确认完工");
		}
	}

	private boolean isManagerOrder(){
		// Orders with dataFrom 1 are completed directly; all others go through payment.
		return order.getDataFrom()==1;
	}

	/**
	 * Requests the coupons usable for this payment. The reply goes to getParParamDdi, which opens
	 * the payment screen.
	 */
	private void getPayParams(){
		LoginCacheUtil cacheUtil = new LoginCacheUtil(
				getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();
		JSONObject getConnectParamJson = ConnectionUtil
				.getInstance(OrderDetailsActivity.this)
				.getGetConnectParamJson();
		Integer servCode = null;
		try {
			// A service code is sent only when exactly one worker serves the order; with several
			// workers the field is left out.
			if(workerList.size()==1){//只有一个服务工人
				servCode = mWorkers.get(0).getSkillname();
			}
			if(servCode!=null){
				getConnectParamJson.put("servCode",servCode);
			}
			getConnectParamJson.put("money", Double.valueOf(orderFee.getText().toString().replace("￥", "")));
			// Needs a cached user, since getId is called without a null check here.
			getConnectParamJson.put("userId",mobileUser.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil
				.getInstance(OrderDetailsActivity.this)
				.getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(
				getParParamDdi, OrderDetailsActivity.this,getSupportFragmentManager(),
				"api_getCanUseCouponList",null, postParam,
				"api_getCanUseCouponList");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Finishes a manager order at the given amount. Fields are appended to the converted parameter
	 * list, so they go alongside the common parameters.
	 */
	private void completeManagerOrder(Double realMoney){
		JSONObject getConnectParamJson = ConnectionUtil
				.getInstance(this)
				.getGetConnectParamJson();
		List<NameValuePair> postParam = ConnectionUtil
				.getInstance(this)
				.getPostConnectParam(getConnectParamJson);

		// The order must already hold an id from a detail reply; the placeholder order made in
		// onCreate has none.
		postParam.add(new BasicNameValuePair("orderId", order.getId().toString()));
		if(realMoney!=null){
			postParam.add(new BasicNameValuePair("realMoney", realMoney.toString()));
		}
		BaseTask bt = new BaseTask(
				complete_a_project_ddi, this,getSupportFragmentManager(),
				"api_order_finish_now",null, postParam,
				"api_order_finish_now");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Posts api_order_operate with optype "2", rule "1" and the fee text without the sign. The
	 * reply goes to complete_a_project_ddi, which reloads the order on success.
	 */
	private void completeOrder(){
		LoginCacheUtil cacheUtil = new LoginCacheUtil(
				getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();
		JSONObject getConnectParamJson = ConnectionUtil
				.getInstance(OrderDetailsActivity.this)
				.getGetConnectParamJson();
		try {
			getConnectParamJson.put("optype", "2");
			getConnectParamJson.put("uid", mobileUser == null ? ""
					: mobileUser.getId());
			getConnectParamJson.put("orderId",
					extras.get("id"));
			getConnectParamJson.put("rule", "1");
			getConnectParamJson.put("money", orderFee.getText().toString().replace("￥", ""));
		} catch (JSONException e) {

			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil
				.getInstance(OrderDetailsActivity.this)
				.getPostConnectParam(getConnectParamJson);
		BaseTask bt = new BaseTask(
				complete_a_project_ddi, OrderDetailsActivity.this,getSupportFragmentManager(),
				"api_order_operate",null, postParam,
				"api_order_operate");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}


}
