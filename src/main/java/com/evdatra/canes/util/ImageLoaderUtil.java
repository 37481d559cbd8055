package com.evdatra.canes.util;

import android.content.Context;

import com.evdatra.canes.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Sets up the global Universal Image Loader (ImageLoader.getInstance()) once, with images cached
 * in memory and on disk and faded in.
 */
public class ImageLoaderUtil {

	/**
	 * Initialises the global ImageLoader unless that has been done already.
	 */
	public static synchronized void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			return;
		}
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.fail_to_load_pic)
				.displayer(new FadeInBitmapDisplayer(200))
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader.init(config);
	}

	/**
	 * The global ImageLoader, initialised first if no screen has done so (the app can start from
	 * a notification without the splash screen).
	 */
	public static ImageLoader getImageLoaderInstance(Context context) {
		initImageLoader(context);
		return ImageLoader.getInstance();
	}
}
