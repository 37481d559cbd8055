/*
 * Shows the MobileUser list passed in under INTENT_WORKERS, filters it as the user types and
 * returns the tapped user under RETURN_OBJECT. The return button finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.evdatra.canes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdatra.canes.R;
import com.evdatra.canes.adapter.CutomerSortAdapter;
import com.evdatra.canes.model.MobileUser;

import java.util.ArrayList;
import java.util.List;

public class SelectWorkerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String INTENT_WORKERS = "workers";
	public static final String RETURN_OBJECT = "return_object";
	LinearLayout mReturnButton;
	ListView mCustomerListView;
	EditText mSearchEditText;
	CutomerSortAdapter mCustomerSortAdapter;
	List<MobileUser> mCustomerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_pick_customer);
		mReturnButton = (LinearLayout) findViewById(R.id.pick_customer_return_button);
		mCustomerListView = (ListView) findViewById(R.id.customer_info_listview);
		// The extra is cast without checking; if it is missing or null, an empty list is used, so
		// the adapter always gets a non-null list.
		if (getIntent().hasExtra(INTENT_WORKERS)) {
			mCustomerList = (List<MobileUser>) getIntent().getExtras().get(
					INTENT_WORKERS);
		}
		if (mCustomerList == null)
			mCustomerList = new ArrayList<MobileUser>();
		mCustomerSortAdapter = new CutomerSortAdapter(getApplicationContext(),
				mCustomerList);
		mCustomerListView.setAdapter(mCustomerSortAdapter);
		mCustomerListView.setOnItemClickListener(this);
		mSearchEditText = (EditText) findViewById(R.id.pick_customer_search_edittext);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters again on every keystroke; an empty string is also passed through.
				mCustomerSortAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is taken from the adapter, not from mCustomerList, because the ListView position
		// indexes the adapter's rows.
		MobileUser user = (MobileUser) mCustomerSortAdapter
				.getItem(position);
		Intent intent = new Intent();
		intent.putExtra(RETURN_OBJECT, user);
		setResult(RESULT_OK, intent);
		finish();
	}
}
