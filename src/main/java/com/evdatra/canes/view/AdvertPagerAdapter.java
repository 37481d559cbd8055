/*
 * Builds one full-size ImageView per advert on demand and loads its picture through the global
 * image loader. The page object handed back to the pager is the view itself. Returning
 * POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged.
 */
package com.evdatra.canes.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdatra.canes.R;
import com.evdatra.canes.activity.WebActivity;
import com.evdatra.canes.model.AdvertisingModel;
import com.evdatra.canes.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * One image page per advert, for MyAdvertising and GlideTitlePageView. Tapping an image opens
 * the advert's link in WebActivity.
 */
class AdvertPagerAdapter extends PagerAdapter {
	private final Context mContext;
	/**
	 * Held by reference, not copied: the page count follows this list.
	 */
	private final List<? extends AdvertisingModel> mAdverts;
	private final DisplayImageOptions mImageOptions;

	AdvertPagerAdapter(Context context, List<? extends AdvertisingModel> adverts) {
		mContext = context;
		mAdverts = adverts;
		// These options replace the loader's defaults for these images: a loading placeholder, and
		// the fail picture for a missing or unloadable URL.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ad_loading)
				.showImageForEmptyUri(R.drawable.fail_to_load_pic)
				.showImageOnFail(R.drawable.fail_to_load_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return mAdverts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own ImageView, so an identity check is enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// New data rebuilds every page.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AdvertisingModel advert = mAdverts.get(position);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// This call initialises the loader first if nothing has done so yet.
		ImageLoaderUtil.getImageLoaderInstance(mContext).displayImage(advert.getShowUrl(), image,
				mImageOptions);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAdvert(advert);
			}
		});
		// The view must be in the container before it is returned, or the pager shows nothing.
		container.addView(image, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void openAdvert(AdvertisingModel advert) {
		// A null or empty link shows a toast and opens nothing.
		if (TextUtils.isEmpty(advert.getOutUrl())) {
			Toast.makeText(mContext, R.string.no_url_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(mContext, WebActivity.class);
		// The advert's comment becomes the page title.
		intent.putExtra("KEY_TITLE", advert.getComment());
		intent.putExtra("KEY_URL", advert.getOutUrl());
		mContext.startActivity(intent);
	}
}
