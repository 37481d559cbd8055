package com.evdatra.canes.fragment;

import android.app.ProgressDialog;
import android.content.Context;

import com.evdatra.canes.R;

/**
 * The wait dialog shown while a request runs (through ProgressDialogFragment).
 */
public class ParsecProgressDialog extends ProgressDialog {

	public ParsecProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.xlistview_header_hint_loading));
	}
}
