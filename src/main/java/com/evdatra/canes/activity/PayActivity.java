/*
 * Shows an order's payment screen, lets the user tick up to a set number of coupons, records the
 * discounted total with the server and then pays through Alipay. The order, the coupon list and
 * the coupon limit come from intent extras; checkbox changes in the coupon grid edit selectCoupons
 * and call showAllCounts to redraw the totals. The pay button runs savePayInfo, whose server reply
 * in aliPayDDI either starts aliPay, goes straight to the share dialog or shows the server's
 * message. aliPay signs an order string and runs the payment on a worker thread, and mHandler
 * routes a successful result to showShareMessage, which offers WeChat sharing and closes the
 * screen. The real-price text view is shared state: savePayInfo and aliPay both parse the amount
 * back out of it, so its "￥" plus number format must not change.
 */
package com.evdatra.canes.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evdatra.canes.R;
import com.evdatra.canes.alipay.PayResult;
import com.evdatra.canes.alipay.SignUtils;
import com.evdatra.canes.model.Coupon;
import com.evdatra.canes.model.PayInfo;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.ViewUtility;
import com.evdatra.canes.view.FullHeightGridView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
	public static final String TAG = "PayActivity";
	public static final String INTNET_COUPONS = "coupons";
	public static final String INTNET_PAY_INFO = "pay_info";
	public static final String INTNET_CAN_USE_COUNT = "can_use_count";
	/**
	 * The real-price view holds the amount that is actually charged; the cut-off view shows the
	 * summed coupon discount.
	 */
	TextView orderIdTextVeiw, orderContentTextVeiw, orderPriceTextVeiw,
			orderRealPriceTextVeiw, cutOffPriceTextVeiw; // 优惠的订单总额
	FullHeightGridView gridView;
	Button payTextVeiw;
	CouponAdapter adapter;
	List<RadioButton> conpous;
	/**
	 * selectCoupons is the ticked subset of allCoupon and is the single source for the totals, the
	 * coupon ids sent to the server and the checkbox state of recycled rows.
	 */
	List<Coupon> allCoupon, selectCoupons;// 所有优惠卷
	/**
	 * Maximum number of coupons that may be ticked at once; zero or less hides the coupon panel.
	 */
	int canUseCount;
	private static final int THUMB_SIZE = 150;
	PayInfo payInfo;
	private IWXAPI api;
	/**
	 * Two-decimal pattern, so 12.5 is shown as "12.50" and parses back cleanly in savePayInfo and
	 * aliPay.
	 */
	DecimalFormat numFormat;
	LinearLayout canUseCouponsLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitle(getResources().getString(R.string.pay_order));
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		numFormat = new DecimalFormat();
		numFormat.applyPattern("0.00");
		conpous = new ArrayList<RadioButton>();
		allCoupon = new ArrayList<Coupon>();
		selectCoupons = new ArrayList<Coupon>();
		// Each extra is read in its own try block, so a failure reading one extra leaves the
		// others intact.
		try {
			allCoupon.addAll((List<Coupon>) getIntent().getExtras().get(
					INTNET_COUPONS));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			payInfo = (PayInfo) getIntent().getExtras()
					.get(INTNET_PAY_INFO);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The fallback of 1 applies only when reading throws, for example when there are no extras
		// at all; extras without this key give getInt's default of 0, which hides the coupon
		// panel.
		try {
			canUseCount = getIntent().getExtras().getInt(INTNET_CAN_USE_COUNT);
		} catch (Exception e) {
			e.printStackTrace();
			canUseCount = 1;
		}
		canUseCouponsLinearLayout = (LinearLayout) findViewById(R.id.can_use_coupons);
		orderIdTextVeiw = (TextView) findViewById(R.id.order_id_textview);
		orderContentTextVeiw = (TextView) findViewById(R.id.order_content_textview);
		payTextVeiw = (Button) findViewById(R.id.pay_textview);
		orderPriceTextVeiw = (TextView) findViewById(R.id.order_price_textview);
		orderRealPriceTextVeiw = (TextView) findViewById(R.id.real_price_textview);
		cutOffPriceTextVeiw = (TextView) findViewById(R.id.sum_coupon_textview);

		// Before any coupon is ticked, the real price equals the list price and the discount is
		// zero.
		if (payInfo != null) {
			orderIdTextVeiw.setText(payInfo.getOrderNum());
			orderContentTextVeiw.setText(payInfo.getOrderContent());
			orderPriceTextVeiw.setText("￥"
					+ numFormat.format(payInfo.getPrice()));
			orderRealPriceTextVeiw.setText("￥"
					+ numFormat.format(payInfo.getPrice()));
			cutOffPriceTextVeiw.setText("￥0.00");
		}

		gridView = (FullHeightGridView) findViewById(R.id.gview);
		adapter = new CouponAdapter(this, 0, allCoupon);

		gridView.setAdapter(adapter);
		
		payTextVeiw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePayInfo();
			}
		});
		
		initCouponsView();
	}

	private void initCouponsView() {
		// The panel is shown only when there is at least one coupon and at least one may be used.
		if (allCoupon.size() > 0 && canUseCount > 0) {
			canUseCouponsLinearLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sums the ticked coupons' discounts, skipping any whose text does not parse, and subtracts
	 * the sum from the list price with a floor of zero. Example: price 100 with coupons "20" and
	 * "30" gives a discount of ￥50.00 and a real price of ￥50.00, while coupons worth 120 on the
	 * same price show ￥0.00.
	 */
	private void showAllCounts() {
		double discounts = 0;
		for (Coupon coupon : selectCoupons) {
			try {
				discounts = discounts + Double.valueOf(coupon.getDiscount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cutOffPriceTextVeiw.setText("总优惠金额：" + "￥" + numFormat.format(discounts));
		double realP = payInfo.getPrice() - discounts;
		if (realP <= 0) {
			realP = 0;
		}
		orderRealPriceTextVeiw.setText("￥" + numFormat.format(realP));
	}

	class CouponAdapter extends ArrayAdapter<Coupon> {
		public CouponAdapter(Context context, int resource, List<Coupon> objects) {
			super(context, resource, objects);
		}

		@Override
		public boolean isEnabled(int positon) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Coupon coupon = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_coupon_useful, null);
				holder = new ViewHolder();
				holder.coupon = (CheckBox) convertView
						.findViewById(R.id.coupon_radiobutton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.coupon
					.setText("￥" + coupon.getDiscount());
			// A recycled row shows this coupon's choice, set before its listener is.
			holder.coupon.setOnCheckedChangeListener(null);
			holder.coupon.setChecked(selectCoupons.contains(coupon));
			holder.coupon
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Rejects a new tick once the limit is reached. The setChecked(false)
							// call fires this listener again with isChecked false; because the
							// coupon was never added, that pass removes nothing and only
							// recomputes the totals.
							if (selectCoupons.size() >= canUseCount
									&& isChecked) {
								Toast.makeText(getApplicationContext(),
										"您最多使用" + canUseCount + "张优惠券", Toast.LENGTH_LONG)
										.show();
								buttonView.setChecked(false);
							} else {
								// The contains checks keep a coupon from being added twice when a
								// recycled row re-fires the listener.
								try {// 选中且未加入时加入，否则从已选中移除
									if (isChecked
											&& !selectCoupons.contains(coupon)) {
										selectCoupons.add(coupon);
									} else if (selectCoupons.contains(coupon)) {
										selectCoupons.remove(coupon);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								showAllCounts();
							}

						};
					});
			return convertView;
		}
	}

	/**
	 * Caches the row's checkbox so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox coupon;
	}

	/**
	 * Shares a link to this order, carrying the user's invitation code, to WeChat: to the timeline
	 * when sendToFriendCircle is true, otherwise to a chat. If WeChat is missing it only shows a
	 * toast.
	 */
	private void weixin(boolean sendToFriendCircle) {
		if (!api.isWXAppInstalled()) {
			Log.v(TAG, "WeiChat is not install!");
			Toast.makeText(this, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
		} else {
			Log.v(TAG, "WeiChat is install!");
			WXWebpageObject webpage = new WXWebpageObject();
			String urlParam = "clean_share_order?orderId="
					+ payInfo.getOrderId() + "&myInvitation="
					+ new LoginCacheUtil(getApplicationContext()).getMobileUser().getMyInvitation();
			webpage.webpageUrl = Constants.DEFAULT_URL + urlParam;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "我刚刚在"
					+ getResources().getString(R.string.app_name) + "完成一笔装修交易，点击注册即可获得优惠券";
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.logowords);
			// The logo is scaled to a 150 by 150 thumbnail, and the full-size bitmap is recycled
			// once the copy exists.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = ViewUtility.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request a distinct transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = sendToFriendCircle ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			api.getWXAppSupportAPI();
			api.sendReq(req);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles the server's reply to savePayInfo: status "200" continues to Alipay, "300" skips
	 * payment and opens the share dialog, and any other status shows the reply's msg text.
	 */
	BaseTask.DisplayDataInterface aliPayDDI = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String result, boolean isCache,
				String backparams) throws Exception {
			JSONObject dataJson = new JSONObject(result);
			if ("200".equals(dataJson.optString("status"))) {
				aliPay();
			} else if ("300".equals(dataJson.optString("status"))) {
				showShareMessage();
			} else {
				Toast.makeText(PayActivity.this, dataJson.optString("msg"), Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Posts the order id, list price, negated coupon total, coupon ids and real price to
	 * api_order_save_discount. Ids are joined with slashes on both ends, so coupons 12 and 34 give
	 * "/12/34/", and no coupons give an empty string. The real price is parsed from the displayed
	 * text, so it matches what aliPay will charge. The request is neither cached, so each tap goes
	 * to the server, nor silent: tips and a progress indicator are switched on.
	 */
	private void savePayInfo() {
		double orderMoney = payInfo.getPrice();
		double discount = 0;
		String couponIds = "/";
		if (selectCoupons != null && selectCoupons.size() != 0) {
			for (Coupon coupon : selectCoupons) {
				try {
					discount = discount + Double.valueOf(coupon.getDiscount());
				} catch (Exception e) {
					e.printStackTrace();
				}
				couponIds = couponIds + coupon.getId() + "/";
			}
		} else {
			couponIds = "";
		}
		double realMoney = 0;
		String realMoneyStr = orderRealPriceTextVeiw.getText().toString();
		if (!TextUtils.isEmpty(realMoneyStr)) {
			realMoney = Double.valueOf(realMoneyStr.replace("￥", ""));
		}
		JSONObject param = ConnectionUtil.getInstance(PayActivity.this).getGetConnectParamJson();
		try {
			param.put("id", payInfo.getOrderId());
			param.put("orderMoney", orderMoney);
			param.put("discount", -discount);
			param.put("couponIds", couponIds);
			param.put("realMoney", realMoney);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> postParam = ConnectionUtil.getInstance(PayActivity.this).getPostConnectParam(param);
		BaseTask bt = new BaseTask(aliPayDDI, PayActivity.this, getSupportFragmentManager(),
				"api_order_save_discount", null, postParam,
				"api_order_save_discount");
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	/**
	 * Non-cancelable, so the user must choose one of the three items; every choice finishes the
	 * activity. Item 0 shares to the WeChat timeline and item 1 to a WeChat chat.
	 */
	private void showShareMessage() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(PayActivity.this)
				.setTitle("支付成功");

		String[] items = new String[] {
				getResources().getString(R.string.share_to_tengxun_friends),
				getResources().getString(R.string.share_to_weichat),
				getResources().getString(R.string.cancel) };
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					weixin(true);
					dialog.dismiss();
					PayActivity.this.finish();
					break;
				case 1:
					weixin(false);
					dialog.dismiss();
					PayActivity.this.finish();
					break;
				case 2:
					PayActivity.this.finish();
					dialog.dismiss();
					break;
				}

			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/** 支付宝支付业务 **/

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Charges the displayed real price, for example "50.00" after stripping "￥". The signature is
	 * computed over the exact order string that is then sent, and only the signature is
	 * URL-encoded before the sign and sign_type pairs are appended.
	 */
	private void aliPay() {
		String price = orderRealPriceTextVeiw.getText().toString();
		if (!TextUtils.isEmpty(price)) {
			price = price.replace("￥", "");
		}
		String orderInfo = getOrderInfo(price);
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay returns only when the Alipay flow ends, so it runs off the UI thread and
		// hands its result string back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may show toasts and dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw SDK result string so its status code can be compared.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					showShareMessage();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "ALIPAY_PARTNER_ID_PLACEHOLDER" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "ALIPAY_PARTNER_ID_PLACEHOLDER" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + payInfo.getOrderNum() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\""
				+ getResources().getString(R.string.app_name) + "装修费用" + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + payInfo.getOrderContent() + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		String callBackUrl = Constants.DEFAULT_URL
				+ "api_alipay_asynchronous_notify";
		// The server receives Alipay's asynchronous payment notice at this address, independent of
		// what the app is told.
		orderInfo += "&notify_url=" + "\"" + callBackUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 跳转网页地址
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// Signs with RSA, matching the sign_type that getSignType appends.
		return SignUtils.sign(content, "ALIPAY_RSA_PRIVATE_KEY_PLACEHOLDER");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * get the characet which we use.
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

}
