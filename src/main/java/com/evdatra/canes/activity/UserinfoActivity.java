/*
 * Shows the cached logged-in user's profile (avatar, name, phone, address, invitation code) and
 * saves edits to the server. If no user is cached, it starts LoginActivity instead. Saving posts
 * the user id, name and address through a BaseTask to "api_user_save". When the reply has status
 * 200, ddi writes the name and address into the cached user and, if a picture was chosen, uploads
 * it on a background thread and stores the returned path as the icon. A picked picture comes in
 * through onActivityResult, which hands it to mSelectPicture to preview it and record its URI in
 * mPictureURI.
 */
package com.evdatra.canes.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.canes.R;
import com.evdatra.canes.fragment.SelectCityFragment;
import com.evdatra.canes.fragment.SelectCityFragment.ISelectCity;
import com.evdatra.canes.fragment.SelectPicPopupWindow;
import com.evdatra.canes.fragment.SelectPicPopupWindow.ISelectPicture;
import com.evdatra.canes.model.Area;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.task.BaseTask.DisplayDataInterface;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.evdatra.canes.util.LoginCacheUtil;
import com.evdatra.canes.util.ViewUtility;
import com.evdatra.canes.util.WebUtility;
import com.evdatra.canes.util.exception.HttpErrorException;
import com.evdatra.canes.util.exception.HttpFailException;
import com.evdatra.canes.view.RoundImageView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout user_head;
	private LinearLayout user_name;
	private LinearLayout user_phone;
	private LinearLayout user_per;
	private LinearLayout user_cp;
	private Button saveUserBtn;

	private EditText username;
	private TextView userphone;
	private TextView userpermanent;
	private TextView invatatonCodeTextview;

	private RoundImageView networkImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		setTitle(getResources().getString(R.string.userinfo_title));

		user_head = (LinearLayout) findViewById(R.id.user_head);
		user_head.setOnClickListener(this);

		user_name = (LinearLayout) findViewById(R.id.user_name);
		user_name.setOnClickListener(this);

		user_phone = (LinearLayout) findViewById(R.id.user_phone);
		user_phone.setOnClickListener(this);

		user_per = (LinearLayout) findViewById(R.id.user_per);
		user_per.setOnClickListener(this);

		user_cp = (LinearLayout) findViewById(R.id.user_cp);
		user_cp.setOnClickListener(this);

		username = (EditText) findViewById(R.id.username);
		username.setOnClickListener(this);

		userphone = (TextView) findViewById(R.id.userphone);
		userpermanent = (TextView) findViewById(R.id.userpermanent);
		invatatonCodeTextview = (TextView) findViewById(R.id.invataton_code_textview);

		saveUserBtn = (Button) findViewById(R.id.saveuser_btn);
		saveUserBtn.setOnClickListener(this);

		// With no cached user, LoginActivity is started, but this activity stays open with its
		// fields unfilled and iSelectCity left null.
		LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
		MobileUser mobileUser = cacheUtil.getMobileUser();
		if (mobileUser == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			networkImage = (RoundImageView) findViewById(R.id.roundImage_network);

			ImageLoader imageLoaderInstance = ImageLoaderUtil.getImageLoaderInstance(getApplicationContext());

			// Requests a square bitmap sized by head_pic_height; the default head drawable shows
			// while loading and stays if loading fails or is cancelled.
			imageLoaderInstance.loadImage(mobileUser.getIcon(),
					new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height), getResources()
							.getDimensionPixelSize(R.dimen.head_pic_height)), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							networkImage.setImageResource(R.drawable.myhome_head);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							networkImage.setImageBitmap(arg2);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
					});

			username.setText(mobileUser.getUserName());
			// A null or empty phone number is shown as empty text.
			userphone.setText(mobileUser.getTelphone() == null || "".equals(mobileUser.getTelphone()) ? "" : mobileUser
					.getTelphone());
			userpermanent.setText(mobileUser.getAddress());
			invatatonCodeTextview.setText(mobileUser.getMyInvitation());
			// Joins the chosen area names with no separator in province, city, region order,
			// skipping any null level; when isOK is false the address text is left as it was.
			iSelectCity = new ISelectCity() {

				@Override
				public void onCitySelected(Area province, Area city, Area region, boolean isOK) {
					if (isOK) {
						String add = "";
						if (province != null)
							add += province.getAreaName();
						if (city != null)
							add += city.getAreaName();
						if (region != null)
							add += region.getAreaName();
						userpermanent.setText(add);
					}
				}
			};
		}
	}

	@Override
	public void onClick(View arg0) {
		// The user_name and user_phone rows have this listener but fall through to the default
		// case.
		switch (arg0.getId()) {
		case R.id.user_head:
			selectPic();
			break;
		case R.id.username:
			username.setTextColor(getResources().getColor(R.color.reg_font));
			break;
		case R.id.user_per: {
			SelectCityFragment window = new SelectCityFragment(this);
			window.setSelectCityCallback(iSelectCity);
			window.show();
			break;
		}
		case R.id.user_cp: {
			Intent rintent = new Intent();
			rintent.setClass(this, RegpwdActivity.class);
			startActivity(rintent);
			break;
		}
		case R.id.saveuser_btn:
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	private ISelectCity iSelectCity;

	public void saveUserInfo() {
		// Only an exactly empty name is rejected; a name of spaces passes and is sent.
		if ("".equals(username.getText().toString())) {
			Toast.makeText(this, getResources().getString(R.string.register_no_username), Toast.LENGTH_SHORT).show();
		} else {
			// Starts from ConnectionUtil's base parameters and adds userid, username and address;
			// a JSONException is only printed and the request is still sent.
			JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
			LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());

			MobileUser mobileUser = cacheUtil.getMobileUser();
			if (mobileUser == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				try {
					json.put("userid", mobileUser.getId());
					json.put("username", username.getText().toString());
					json.put("address", userpermanent.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<NameValuePair> postParam = ConnectionUtil.getInstance(this).getPostConnectParam(json);

				BaseTask baseTask;
				// ddi handles the reply; caching is turned off while tips and a progress indicator
				// are shown.
				baseTask = new BaseTask(ddi, this, getSupportFragmentManager(), "api_user_save", null, postParam, "api_user_save");
				baseTask.setDoCache(false);
				baseTask.setDoTips(true);
				baseTask.setProgress(true);
				BaseTask.taskExecute(baseTask);
			}
		}
	}

	/**
	 * Set by mSelectPicture once a picture is previewed and read when a save succeeds; null means
	 * there is no new avatar to upload.
	 */
	private Uri mPictureURI;

	DisplayDataInterface ddi = new DisplayDataInterface() {

		@Override
		public void displayData(String result, boolean Cache, String backparams) throws Exception {
			JSONObject jon = new JSONObject(result);
			final String url = Constants.DEFAULT_URL + "api_file_upload";
			if (jon.optInt("status") == 200) {
				final LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
				MobileUser mobileUser = cacheUtil.getMobileUser();
				if (mobileUser == null) {
					Intent intent = new Intent();
					intent.setClass(UserinfoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					// The name and address now shown on screen are cached before the upload starts,
					// so that the upload's own cache update keeps them.
					mobileUser.setUserName(username.getText().toString());
					mobileUser.setAddress(userpermanent.getText().toString());
					cacheUtil.saveLoginInfo(null, mobileUser, null, 0);
					// The upload runs only after the profile save has succeeded, so a failed save
					// also skips the avatar.
					if (mPictureURI != null) {
						LoginCacheUtil loginCacheUtil = new LoginCacheUtil(UserinfoActivity.this);
						JSONObject dataJson = new JSONObject();
						dataJson.put("token", loginCacheUtil.getToken());
						dataJson.put("userid", mobileUser.getId());
						final MultipartEntity entity = new MultipartEntity();
						entity.addPart("json", new StringBody(dataJson.toString(), Charset.forName("UTF-8")));
						// The content URI is turned into a file path here, on the callback's
						// thread, before the upload thread starts.
						entity.addPart("uploadFile", new FileBody(new File(getRealPathFromURI(mPictureURI)), "image/*"));
						// The network call runs on its own thread; HTTP and JSON errors are only
						// printed and the screen is not told the result.
						new Thread() {
							public void run() {
								try {
									String data = WebUtility.httpPostUploadFile(url, entity, null);
									try {
										JSONObject dataJson = new JSONObject(data);
										if (dataJson.optInt("status") == 200) {
											LoginCacheUtil cacheUtil = new LoginCacheUtil(getApplicationContext());
											// Reads the cached user again instead of reusing the
											// one from the outer callback, so it starts from the
											// name and address saved just before.
											MobileUser mobileUser = cacheUtil.getMobileUser();
											// Saves the cached user again with the returned icon
											// path; null and 0 keep the cached token and password length.
											if (mobileUser != null) {
												mobileUser.setIcon(dataJson.optString("path"));
												cacheUtil.saveLoginInfo(null, mobileUser, null, 0);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (HttpErrorException e) {
									e.printStackTrace();
								} catch (HttpFailException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					// This toast shows the save reply's reason right away and does not wait for
					// the avatar upload.
					Toast.makeText(UserinfoActivity.this, jon.optString("reason"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UserinfoActivity.this, jon.optString("reason"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	ISelectPicture mSelectPicture = new ISelectPicture() {
		@Override
		public void onPictureSelected(Intent picture, boolean addOrDelete) {
			// A false addOrDelete or a null intent leaves the preview and mPictureURI unchanged.
			if (addOrDelete) {
				if (picture != null) {
					Bitmap mBitmap = null;
					Uri mImageCaptureUri = picture.getData();
					if (mImageCaptureUri != null) {
						try {
							// A picked picture is decoded at the avatar view's current size; the
							// URI is kept only if decoding gives a bitmap.
							mBitmap = ViewUtility.decodeBitmapFromFile(getRealPathFromURI(mImageCaptureUri),
									networkImage.getWidth(), networkImage.getHeight());
							if (mBitmap != null) {
								mPictureURI = mImageCaptureUri;
								networkImage.setImageBitmap(mBitmap);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// With no data URI, the bitmap is read from the "data" extra and saved
						// into the media store to get a content URI for the later upload.
						Bundle extras = picture.getExtras();
						if (extras != null) {
							mBitmap = (Bitmap) extras.getParcelable("data");
							// 保存成功后返回的保存位置url
							String saved = MediaStore.Images.Media.insertImage(getContentResolver(),
									mBitmap, null, null);
							// A failed insert leaves mPictureURI null, so the image is previewed
							// but no upload happens.
							mPictureURI = saved == null ? null : Uri.parse(saved);
							if (mBitmap != null) {
								networkImage.setImageBitmap(mBitmap);
							}
						}
					}
				}
			}

		}
	};

	public void selectPic() {
		SelectPicPopupWindow confirm = new SelectPicPopupWindow(this);
		confirm.show();
	}

	/**
	 * Calls loadInBackground directly, so the query runs synchronously on the calling thread and
	 * returns the DATA column of the first row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK result is handled as a picture; its
		// extras and data are copied into a new Intent.
		if (resultCode == Activity.RESULT_OK) {
			Intent picture = new Intent();
			if (data.getExtras() != null)
				picture.putExtras(data.getExtras());
			if (data.getData() != null)
				picture.setData(data.getData());
			mSelectPicture.onPictureSelected(picture, true);
		}
	}
}
