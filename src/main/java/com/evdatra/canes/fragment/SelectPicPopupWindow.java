package com.evdatra.canes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.evdatra.canes.R;
import com.evdatra.canes.util.IntentUtility;

/**
 * Bottom dialog offering the camera or the gallery for a picture (layout alert_dialog). The
 * choice is started with the activity's startActivityForResult, so the picture comes back in the
 * activity's onActivityResult, which hands it to its ISelectPicture.
 */
public class SelectPicPopupWindow extends AlertDialog implements View.OnClickListener {
	/** Request codes of the two choices; the receiving activity need not tell them apart. */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private final Activity mActivity;

	public SelectPicPopupWindow(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_aniamtion);

		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_take_photo) {
			mActivity.startActivityForResult(IntentUtility.invokeCamera(), REQUEST_CAMERA);
		} else if (id == R.id.btn_pick_photo) {
			mActivity.startActivityForResult(IntentUtility.invokeGallery(), REQUEST_GALLERY);
		}
		dismiss();
	}

	/** Receives the chosen picture: a content Uri (gallery) or a "data" Bitmap extra (camera). */
	public interface ISelectPicture {
		void onPictureSelected(Intent picture, boolean addOrDelete);
	}
}
