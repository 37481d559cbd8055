/*
 * Collects a star rating and a comment for one worker of one order and posts them to the server as
 * a BaseTask. onCreate reads the intent's Bundle, fills in the worker's name, skill and level, and
 * preloads any earlier rating and comment. The text watcher keeps the character counter up to
 * date. The submit listener checks for a comment and a login, then builds the request through
 * ConnectionUtil and runs the task. ddi reads the reply: status 200 shows the message, sets
 * RESULT_OK and closes the screen.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.TextUtility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价师傅<br>
 * Rates one worker of an order with stars (1-5) and a comment of at most 100 characters, sent to
 * api_order_appraise. OrderDetailsActivity passes the Bundle strings workerId, name, orderId,
 * star and ctt (the rating and comment already given, if any), and skill and level.
 */
public class WorkerAppraiseActivity extends BaseActivity {

	/** The layout's maxLength on appraise_text is the same. */
	private static final int MAX_TEXT_LENGTH = 100;

	/**
	 * Both ids come from the extras in onCreate and are only read when submitClick builds the
	 * request.
	 */
	private String mWorkerId;
	private String mOrderId;
	private RatingBar mRatingBar;
	private EditText mAppraiseText;
	private TextView mTextSum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_appraise);
		setTitle(getResources().getString(R.string.worker_appraise));

		Bundle bundle = getIntent().getExtras();
		mWorkerId = bundle.getString("workerId");
		mOrderId = bundle.getString("orderId");
		((TextView) findViewById(R.id.appraise_name)).setText(bundle.getString("name"));
		((TextView) findViewById(R.id.appraise_skill)).setText(bundle.getString("skill"));
		((TextView) findViewById(R.id.appraise_level)).setText(bundle.getString("level"));

		mRatingBar = (RatingBar) findViewById(R.id.appraise_rating);
		mAppraiseText = (EditText) findViewById(R.id.appraise_text);
		mTextSum = (TextView) findViewById(R.id.worker_appraise_text_sum);
		// The watcher is added before the earlier comment is set, so that setText also updates the
		// counter.
		mAppraiseText.addTextChangedListener(textWatcher);

		// 已评价过的师傅显示原有的星级和内容
		String star = bundle.getString("star");
		// A missing or empty star leaves the bar at its layout value. A star such as "4.0" shows 4
		// stars, while 0 or a negative value is ignored.
		if (!TextUtility.isEmpty(star)) {
			try {
				float rating = Float.parseFloat(star);
				if (rating > 0) {
					mRatingBar.setRating(rating);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// A null ctt leaves the field empty.
		mAppraiseText.setText(bundle.getString("ctt"));
		// Shows the count for the starting text, for example "0/100" when there was no earlier
		// comment.
		showTextSum();

		findViewById(R.id.appraise_submit).setOnClickListener(submitClick);
	}

	/**
	 * Shows how many of the allowed characters are typed, e.g. "12/100".
	 */
	private void showTextSum() {
		// The format receives the typed length and then the limit, in that order.
		mTextSum.setText(String.format(
				getResources().getString(R.string.worker_appraise_input_format),
				mAppraiseText.length(), MAX_TEXT_LENGTH));
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every change to the field, whether from typing, deleting or setText.
			showTextSum();
		}
	};

	/**提交评价*/
	View.OnClickListener submitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = mAppraiseText.getText().toString();
			// Only the comment is required here; the rating is never checked before sending.
			if (TextUtility.isEmpty(content)) {
				Toast.makeText(WorkerAppraiseActivity.this,
						getResources().getString(R.string.please_input_appraise),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The login is checked when the user submits, not in onCreate. A user sent to
			// LoginActivity therefore comes back to the same filled-in form and can submit again.
			MobileUser mobileUser = new LoginCacheUtil(getApplicationContext()).getMobileUser();
			if (mobileUser == null) {
				// 未登录不能评价
				Intent intent = new Intent();
				intent.setClass(WorkerAppraiseActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// The bar's step is one star; an untouched or cleared bar still counts as one star.
			int star = Math.max(1, Math.round(mRatingBar.getRating()));
			// The request starts from ConnectionUtil's common parameter JSON, and the appraisal
			// fields are added to it.
			JSONObject json = ConnectionUtil.getInstance(WorkerAppraiseActivity.this)
					.getGetConnectParamJson();
			try {
				json.put("userId", mobileUser.getId());
				json.put("orderId", mOrderId);
				json.put("workerId", mWorkerId);
				json.put("star", star);
				json.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<NameValuePair> postParam = ConnectionUtil.getInstance(
					WorkerAppraiseActivity.this).getPostConnectParam(json);
			// The task name and the back parameter are both "api_order_appraise", and the reply
			// goes to ddi.
			BaseTask bt = new BaseTask(ddi, WorkerAppraiseActivity.this,
					getSupportFragmentManager(), "api_order_appraise", null,
					postParam, "api_order_appraise");
			// The reply to this write is not cached, and a progress indicator shows while the task
			// runs.
			bt.setDoCache(false);
			bt.setDoTips(true);
			bt.setProgress(true);
			BaseTask.taskExecute(bt);
		}
	};

	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {
			JSONObject data = new JSONObject(json);
			// optInt also accepts a numeric string such as "200". A missing or non-numeric status
			// gives 0 and goes to the else branch.
			if (data.optInt("status") == 200) {
				String msg = data.optString("msg");
				// The success toast falls back to reason when msg is empty.
				if (TextUtility.isEmpty(msg)) {
					msg = data.optString("reason");
				}
				Toast.makeText(WorkerAppraiseActivity.this, msg, Toast.LENGTH_SHORT).show();
				// OrderDetailsActivity reloads the order in onResume, which shows the new rating.
				setResult(RESULT_OK);
				finish();
			} else {
				// Any other status shows reason and leaves the form open, so the user can try
				// again.
				Toast.makeText(WorkerAppraiseActivity.this, data.optString("reason"),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
