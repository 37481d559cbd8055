package com.evdatra.canes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A confirm dialog with a title, an optional message and two buttons. The positive button runs
 * positiveClick; the negative button only closes the dialog.
 */
public class AlertDialogFragment extends DialogFragment {
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_POSITIVE = "positive";
	private static final String KEY_NEGATIVE = "negative";

	/** Run when the positive button is pressed; may be null. */
	public DialogInterface.OnClickListener positiveClick;

	/** A null message shows the title alone. */
	public static AlertDialogFragment newInstance(String title, String message,
			String positiveText, String negativeText) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putString(KEY_POSITIVE, positiveText);
		args.putString(KEY_NEGATIVE, negativeText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(KEY_TITLE))
				.setPositiveButton(args.getString(KEY_POSITIVE),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (positiveClick != null) {
									positiveClick.onClick(dialog, which);
								}
							}
						})
				.setNegativeButton(args.getString(KEY_NEGATIVE), null);
		if (args.getString(KEY_MESSAGE) != null) {
			builder.setMessage(args.getString(KEY_MESSAGE));
		}
		return builder.create();
	}
}
