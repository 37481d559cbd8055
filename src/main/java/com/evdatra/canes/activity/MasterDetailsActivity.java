/*
 * Shows one worker's profile. It takes a worker passed in the launching intent, asks the
 * "api_worker_detail" endpoint for the full record, and fills name, age, rating, price, address,
 * remark, avatar and up to three skill rows from the reply. With no cached login, the collect and
 * book buttons open the login screen. Otherwise collect toggles the worker's favourite state on
 * the server and in the local cache, and book opens the order screen. The hasCollected flag is set
 * at creation and again when details arrive, and it decides both the button's look and which
 * endpoint a tap calls.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.model.WorkerType;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDetailsActivity extends BaseActivity{

	/**
	 * Login cache created in onCreate and shared by both response handlers for the current user
	 * and the local favourites list.
	 */
	LoginCacheUtil cacheUtil;
	/**
	 * mReceivedMobileUser comes from the "worker" intent extra and supplies level, skill and
	 * price; mWorker is built from the server reply and stays null until it arrives.
	 */
	private MobileUser mWorker, mReceivedMobileUser;
	/**
	 * Id of the logged-in user, sent as "uid"; null until onCreate or onResume finds a cached
	 * user.
	 */
	private Integer userid;
	/**
	 * Set from the reply's "id" field; before that it is null, and string concatenation turns it
	 * into "null".
	 */
	private Integer workerid;
	private LinearLayout wk_btn_collection;
	private LinearLayout wk_btn_subscribe;
	private ImageView show_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_details);
		setTitle(getResources().getString(R.string.master_details));
		Bundle bundle = getIntent().getExtras();
		// Without extras, mReceivedMobileUser stays null.
		if ( bundle != null){
			mReceivedMobileUser = (MobileUser) bundle.getSerializable("worker");
		}
		wk_btn_collection = (LinearLayout) findViewById(R.id.wk_btn_collection);
		wk_btn_subscribe = (LinearLayout) findViewById(R.id.wk_btn_subscribe);
		show_head = (ImageView) (this.findViewById(R.id.show_head));
		cacheUtil = new LoginCacheUtil(getApplicationContext());
		MobileUser user = cacheUtil.getMobileUser();
		// Logged out: both buttons lead to login, and onResume rebinds them once a user is cached.
		if (user == null) {
			wk_btn_collection.setOnClickListener(to_login);
			wk_btn_subscribe.setOnClickListener(to_login);
		} else {
			userid = user.getId();
			wk_btn_collection.setOnClickListener(to_collection);
			wk_btn_subscribe.setOnClickListener(to_subscribe);
			// The first collect state comes from the local favourites cache, so the button is
			// right before the detail request returns.
			if ( mReceivedMobileUser != null && cacheUtil.isCollectionWorker(MasterDetailsActivity.this, mReceivedMobileUser.getId())) {
				hasCollected = true;
			} else {
				hasCollected = false;
			}
		}
		// Must run after hasCollected is assigned, since it only reads the flag.
		initCollectionButton();
		JSONObject param = ConnectionUtil.getInstance(MasterDetailsActivity.this)
				.getGetConnectParamJson();
		try {
			// The request's workerId comes from the "mwid" string extra; levelId falls back to -1
			// when "levelid" is absent.
			param.put("workerId", bundle.getString("mwid"));
			if(!bundle.containsKey("levelid")){
				param.put("levelId", -1);
			}else{
				param.put("levelId", bundle.get("levelid"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = ConnectionUtil.getInstance(
				MasterDetailsActivity.this).getPostConnectParam(param);
		BaseTask bt = new BaseTask(ddi, MasterDetailsActivity.this, getSupportFragmentManager(),
				"api_worker_detail", null, params,
				"api_worker_detail");
		// Caching is off, so every open fetches fresh details; ddi receives the reply.
		bt.setDoCache(false);
		bt.setDoTips(true);
		bt.setProgress(true);
		BaseTask.taskExecute(bt);
	}

	@Override
	protected void onResume() {
		// Covers returning from LoginActivity: listeners bound to to_login in onCreate are swapped
		// for the real actions. hasCollected is not recomputed here.
		LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
		MobileUser user = cacheUtil.getMobileUser();
		if (user != null) {
			userid = user.getId();
			wk_btn_collection.setOnClickListener(to_collection);
			wk_btn_subscribe.setOnClickListener(to_subscribe);
		}
		super.onResume();
	}

	/**
	 * Blocks repeat collect taps; volatile because the timer thread clears it while the UI thread
	 * reads it.
	 */
	private volatile boolean isCollection = false;
	private boolean hasCollected = false;

	/**
	 * Relies on the button's child 0 being an ImageView and child 1 a TextView.
	 */
	private void initCollectionButton() {
		if (hasCollected) {
			((ImageView) wk_btn_collection.getChildAt(0))
					.setImageResource(R.drawable.cancel_collection);
			((TextView) wk_btn_collection.getChildAt(1))
					.setText(R.string.cancel_collection);
			wk_btn_collection
					.setBackgroundResource(R.drawable.selector_cancel_collection_button);
		} else {
			((ImageView) wk_btn_collection.getChildAt(0))
					.setImageResource(R.drawable.collection);
			((TextView) wk_btn_collection.getChildAt(1))
					.setText(R.string.collection_worker);
			wk_btn_collection
					.setBackgroundResource(R.drawable.selector_collect_worker_button);
		}
	}

	/**
	 * 收藏
	 */
	View.OnClickListener to_collection = new View.OnClickListener() {
		public void onClick(View v) {
			// A tap while a request is in flight does nothing.
			if (isCollection == false) {
				isCollection = true;
				// The task starts after 2000 ms and then sleeps another 2000 ms, so the flag
				// clears about four seconds after the tap unless the reply clears it first; cancel
				// ends the timer's thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isCollection = false;
						timer.cancel();
					}
				}, 2000);

				String method = "";
				// The current state picks the endpoint: collected means cancel, otherwise save.
				if (hasCollected) {
					// 已收藏时取消收藏
					method = "api_collection_cancel";
				} else {
					// 未收藏时收藏
					method = "api_collection_save";
				}

				JSONObject param = ConnectionUtil.getInstance(
						MasterDetailsActivity.this).getGetConnectParamJson();
				try {
					param.put("uid", userid + "");
					param.put("mwid", workerid + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				List<NameValuePair> params = ConnectionUtil.getInstance(
						MasterDetailsActivity.this).getPostConnectParam(param);

				// workerid goes along as backparams so collectionWorker can parse it back with
				// Integer.valueOf when updating the cache.
				BaseTask bt = new BaseTask(collectionWorker,
						MasterDetailsActivity.this, getSupportFragmentManager(), method,
						null, params, String.valueOf(workerid));
				bt.setDoCache(false);
				bt.setDoTips(true);
				bt.setProgress(true);
				BaseTask.taskExecute(bt);
			}
		}
	};

	/**
	 * 在线预约
	 */

	View.OnClickListener to_subscribe = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MasterDetailsActivity.this,
					SubmitOrderActivity.class);
			intent.putExtra("order_type", 0);
			// Passes mWorker as ddi built it, including the level, skill and price copied from the
			// intent's worker.
			intent.putExtra("worker", mWorker);
			startActivity(intent);
		}
	};

	/**
	 * 前往登陆界面
	 */
	View.OnClickListener to_login = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MasterDetailsActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json,boolean isCache, String backparams) throws Exception {
			// The reply must hold a "worker" object; getJSONObject throws otherwise, and the
			// exception leaves displayData.
			JSONObject jobj = new JSONObject(json);
			JSONObject workerObj = jobj
					.getJSONObject("worker");
			mWorker = MobileUser.getInstanceFromJSON(workerObj.toString());
			// Level, skill and price are taken from the intent's worker rather than the reply, so
			// the price shown and sent to ordering is the one the launching screen supplied.
			if ( mWorker != null ) {
				mWorker.setLevelId(mReceivedMobileUser.getLevelId());
				mWorker.setLevelName(mReceivedMobileUser.getLevelName());
				mWorker.setSkillId(mReceivedMobileUser.getSkillId());
				mWorker.setSkillName(mReceivedMobileUser.getSkillName());
				mWorker.setPrice(mReceivedMobileUser.getPrice());
			}
			// Rechecks the favourites cache with the id from the server and redraws the button.
			if ( mWorker != null && cacheUtil.isCollectionWorker(MasterDetailsActivity.this.getApplicationContext(), mWorker.getId())) {
				hasCollected = true;
			} else {
				hasCollected = false;
			}
			initCollectionButton();
			workerid = workerObj.optInt("id");
			TextView wk_name = (TextView) findViewById(R.id.wk_name);
			wk_name.setText(workerObj.optString("userName"));
			TextView wk_gender_age = (TextView) findViewById(R.id.wk_gender_age);
			// For example, gender "M" and age "30" give "(M,30" followed by the age suffix string
			// and ")".
			wk_gender_age.setText("("+ workerObj.optString("gender") + "," + workerObj.optString("age")	+ getResources().getString(R.string.age) + ")");
			RatingBar wk_rating = (RatingBar) findViewById(R.id.wk_rating);
			// A missing "point" makes optDouble return NaN.
			wk_rating.setRating((float) workerObj.optDouble("point"));
			TextView wk_price = (TextView) findViewById(R.id.wk_price);
			wk_price.setText(String.valueOf(mWorker.getPrice()));
			TextView wk_address = (TextView) findViewById(R.id.wk_address);
			wk_address.setText(workerObj.optString("address"));
			TextView wk_remark = (TextView) findViewById(R.id.wk_remark);
			wk_remark.setText(workerObj.optString("remark"));

			// Loads the avatar as a square whose sides both equal head_pic_set_height; only
			// completion sets the image, so a failure leaves the layout's default.
			ImageLoader.getInstance().loadImage(
					Constants.PIC_URL
							+ workerObj.optString("icon"),
					new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_set_height), getResources().getDimensionPixelSize(R.dimen.head_pic_set_height)),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							show_head.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			
			// Only these three worker types get a tappable avatar: it opens the detail URL in
			// WebActivity, or shows a toast when the URL is empty.
			if ( mWorker.getWorkerType() == WorkerType.DESINGER || mWorker.getWorkerType() == WorkerType.MANAGER || mWorker.getWorkerType() == WorkerType.SUPERVISION) {
				show_head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if ( TextUtility.isEmpty(mWorker.getDetailUrl())) {
							Toast.makeText(getApplicationContext(), "暂无个人主页", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(MasterDetailsActivity.this,WebActivity.class);
							intent.putExtra("KEY_TITLE", mWorker.getUserName() + "个人主页");
							intent.putExtra("KEY_URL", mWorker.getDetailUrl());
							startActivity(intent);
						}
					}
				} );
			}
			JSONArray sklv = workerObj.optJSONArray("skillList");
			int workerType = workerObj.optInt("workerType");

			// Non-laborers get row one showing the type name, and the row's second child is
			// removed. The loop below still writes entry 0 into wk_skillname1, replacing the type
			// name when skillList has entries.
			if (workerObj.optInt("workerType") != WorkerType.LABORERS) {
				LinearLayout sk_lev = (LinearLayout) findViewById(R.id.wk_sk_lev1);
				sk_lev.setVisibility(LinearLayout.VISIBLE);
				TextView ski = (TextView) findViewById(R.id.wk_skillname1);
				ski.setText(WorkerType.getTypeName(workerType));
				sk_lev.removeViewAt(1);
			}

			// Only the first three skill entries have rows; later ones fall to default and are
			// ignored.
			for (int i = 0; i < sklv.length(); i++) {
				switch (i) {
				case 0:
					((LinearLayout) findViewById(R.id.wk_sk_lev1))
							.setVisibility(LinearLayout.VISIBLE);
					TextView ski = (TextView) findViewById(R.id.wk_skillname1);
					ski.setText(sklv.getJSONObject(i).optString("skillname"));
					TextView lev = (TextView) findViewById(R.id.wk_levelname1);
					lev.setText(sklv.getJSONObject(i).optString("levelname"));
					// Fills skill and level from the first entry only when the intent's worker
					// supplied no skill name.
					if ( TextUtility.isEmpty(mWorker.getSkillName())) {
						mWorker.setSkillName(sklv.getJSONObject(i).optString("skillname"));
						mWorker.setLevelName(sklv.getJSONObject(i).optString("levelname"));
					}
					break;

				case 1:
					((LinearLayout) findViewById(R.id.wk_sk_lev2))
							.setVisibility(LinearLayout.VISIBLE);
					TextView ski2 = (TextView) findViewById(R.id.wk_skillname2);
					ski2.setText(sklv.getJSONObject(i).optString("skillname"));
					TextView lev2 = (TextView) findViewById(R.id.wk_levelname2);
					lev2.setText(sklv.getJSONObject(i).optString("levelname"));
					break;
				case 2:
					((LinearLayout) findViewById(R.id.wk_sk_lev3))
							.setVisibility(LinearLayout.VISIBLE);
					TextView ski3 = (TextView) findViewById(R.id.wk_skillname3);
					ski3.setText(sklv.getJSONObject(i).optString("skillname"));
					TextView lev3 = (TextView) findViewById(R.id.wk_levelname3);
					lev3.setText(sklv.getJSONObject(i).optString("levelname"));
					break;
				default:
					break;
				}
			}
		}
	};

	BaseTask.DisplayDataInterface collectionWorker = new BaseTask.DisplayDataInterface() {
		public void displayData(String json, boolean isCache,
				String backparams) throws Exception {
			JSONObject jobj = new JSONObject(json);

			// Any reply re-enables the collect button, whether the request worked or not.
			isCollection = false;
			// On status 200 the local cache follows the state before the tap, for example
			// collected means remove, and then the flag flips and the button is redrawn.
			if (jobj.optInt("status") == 200) {
				if (hasCollected) {
					cacheUtil.cancelFavouriteWorker(getApplicationContext(), Integer.valueOf(backparams));
					Toast.makeText(MasterDetailsActivity.this, "成功取消收藏师傅", Toast.LENGTH_SHORT).show();
				} else {
					cacheUtil.addFavouriteWorker(getApplicationContext(), Integer.valueOf(backparams));
					Toast.makeText(MasterDetailsActivity.this, "成功收藏师傅", Toast.LENGTH_SHORT).show();
				}
				hasCollected = !hasCollected;
				initCollectionButton();
			} else {
				// On failure the server's "reason" is shown and hasCollected stays unchanged.
				String reason = jobj.optString("reason");
				Toast.makeText(MasterDetailsActivity.this, reason, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
