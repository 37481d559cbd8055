/*
 * Shows the splash screen for three seconds, then opens either the guide or the main screen.
 * Before that it sets up the image loader, the map SDK and push, and it fires two background
 * requests. Both responses go to ddi, which routes them by their tag. For home data and adverts,
 * ddi only requests the icon and advert images, with empty listeners. The guide decision compares
 * the stored guide state with the app version code; setGuideInfor writes the same two values.
 */
package com.evdatra.canes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.canes.R;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.model.FunctionButton;
import com.evdatra.canes.model.Skill;
import com.evdatra.canes.task.BaseTask;
import com.evdatra.canes.util.AppUtil;
import com.evdatra.canes.util.ConnectionUtil;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Preference file and keys shared by isNeedGuide and setGuideInfor.
	 */
	public static final String GUIDE_FILE_KEY = "GuideFile";
	public static final String GUIDE_STATUS_KEY = "GuideStatus";
	public static final String GUIDE_VERSION_KEY = "GuideVersion";

	/** Opens the next screen after the delay; cancelled when the splash is destroyed first. */
	Timer timer;

	/**
	 * Handles both requests; backparams is the tag passed as the last BaseTask argument and
	 * decides how json is parsed.
	 */
	BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

		@Override
		public void displayData(String json, boolean isCache, String backparams)
				throws Exception {

			JSONObject data = new JSONObject(json);
			if (backparams.equals("api_home_list")) {
				String status = data.optString("status");
				// Only status "200" is parsed; any other status leaves the home response unused.
				if ("200".equals(status)) {
					List<Skill> mSkills = new ArrayList<Skill>();
					List<FunctionButton> mFunctionButtons = new ArrayList<FunctionButton>();
					// 解析技能
					JSONArray skillArray = data.optJSONArray("skills");
					// A missing or empty array is skipped, and entries that parse to null are
					// dropped.
					if (skillArray != null && skillArray.length() > 0) {
						for (int i = 0; i < skillArray.length(); i++) {
							Skill skill = Skill
									.getInstanceFromJSON(skillArray
											.getJSONObject(i).toString());
							if (skill != null) {
								mSkills.add(skill);
							}
						}

					}

					// 解析核心功能按钮
					JSONArray buttonArray = data.optJSONArray("buttons");
					if (buttonArray != null && buttonArray.length() > 0) {
						for (int i = 0; i < buttonArray.length(); i++) {
							FunctionButton button = FunctionButton
									.getInstanceFromJSON(buttonArray
											.getJSONObject(i).toString());
							if (button != null) {
								mFunctionButtons.add(button);
							}
						}
					}

					// 下载图片
					for (Skill skill : mSkills) {
						// The listeners are empty, so these loads are fire-and-forget; nothing on
						// the splash screen shows the images.
						ImageLoader loader = ImageLoaderUtil
								.getImageLoaderInstance(getApplicationContext());
						// The target size is square, with both sides set to first_pic_height.
						loader.loadImage(
								Constants.PIC_URL + skill.getSkillIcon(),
								new ImageSize(getResources()
										.getDimensionPixelSize(
												R.dimen.first_pic_height),
										getResources()
												.getDimensionPixelSize(
														R.dimen.first_pic_height)),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
					}
					for (FunctionButton functionButton : mFunctionButtons) {
						ImageLoader loader = ImageLoaderUtil
								.getImageLoaderInstance(getApplicationContext());
						loader.loadImage(Constants.PIC_URL
								+ functionButton.getIcon(), new ImageSize(
								getResources().getDimensionPixelSize(
										R.dimen.first_pic_height),
								getResources().getDimensionPixelSize(
										R.dimen.first_pic_height)),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
					}
				}
			} else if (backparams.equals("api_advertise_list")) {

				// 解析广告骑牌
				List<AdvertisingModel> advertList = new ArrayList<AdvertisingModel>();
				// Unlike the home list, the advert response has no status check; the entries are
				// read from "data" directly.
				JSONArray advertArray = data.optJSONArray("data");
				if (advertArray != null && advertArray.length() > 0) {
					for (int i = 0; i < advertArray.length(); i++) {
						advertList.add(AdvertisingModel
								.jsonToModel(advertArray.optJSONObject(i)));
					}
				}

				for (AdvertisingModel advert : advertList) {
					ImageLoader loader = ImageLoaderUtil
							.getImageLoaderInstance(getApplicationContext());
					// The advert URL is used as given, with no PIC_URL prefix and no target size.
					loader.loadImage(advert.getShowUrl(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}

			} else if (backparams.equals("api_collection_list")) {
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(200)).build();
		// Initialised before the requests start, because ddi loads its images through this loader.
		ImageLoaderUtil.initImageLoader(this);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		PushManager.getInstance().initialize(this.getApplicationContext());
		loadFirstActivityData();
		loadAdvertList();
		// Runs on the Timer's background thread after 3000 ms.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isNeedGuide()) {
					Intent intent = new Intent(SplashActivity.this,
							GuideActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this,
							FirstFrameActivity.class);
					startActivity(intent);
				}
				// Finishing the splash keeps the back button from returning to it.
				SplashActivity.this.finish();
			}
		};
		timer = new Timer();
		timer.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void loadFirstActivityData() {
		// 配置参数
		BaseTask bt = new BaseTask(ddi, getApplicationContext(), getSupportFragmentManager(),
				"api_home_list", null, ConnectionUtil.getInstance(this)
						.getPostConnectParam(), "api_home_list");
		bt.setDoCache(true);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);
	}

	public void loadAdvertList() {

		BaseTask bt = new BaseTask(ddi, getApplicationContext(), getSupportFragmentManager(),
				"api_advertise_list", null, ConnectionUtil.getInstance(
						this).getPostConnectParam(), "api_advertise_list");
		bt.setDoCache(true);
		bt.setDoTips(false);
		bt.setProgress(false);
		BaseTask.taskExecute(bt);

	}

	/**
	 * Shows the guide when it was never finished or when the version code has changed. With a
	 * stored version 0 (the default) and a current version 5, this returns true; with 5 stored and
	 * the guide finished, it returns false.
	 */
	public boolean isNeedGuide() {
		SharedPreferences settings = getSharedPreferences(GUIDE_FILE_KEY,
				MODE_PRIVATE);
		// 取出数据
		boolean isFinishedGuide = settings.getBoolean(GUIDE_STATUS_KEY, false);
		int oldVersion = settings.getInt(GUIDE_VERSION_KEY, 0);
		int newVersion = AppUtil.getVersionCode(this);
		if (newVersion != oldVersion || isFinishedGuide == false)
			return true;
		return false;
	}

	public static void setGuideInfor(Context context, int version, boolean over) {
		SharedPreferences settings = context.getSharedPreferences(
				GUIDE_FILE_KEY, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(GUIDE_VERSION_KEY, version);
		editor.putBoolean(GUIDE_STATUS_KEY, over);
		// commit writes synchronously, so a later isNeedGuide call sees the new values.
		editor.commit();
	}
}
