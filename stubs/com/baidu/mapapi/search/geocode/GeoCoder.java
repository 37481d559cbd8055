// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCoder (closed SDK and Baidu's
// geocoding server, served by no registry).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Resolves names to points and points to addresses through {@link AreaDirectory}. Each request
 * runs on its own thread; the result comes to the listener on the main thread, and never after
 * destroy().
 */
public class GeoCoder {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener listener;
	private volatile boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts the lookup; true means it was sent. */
	public boolean geocode(GeoCodeOption option) {
		final String city = option.city;
		final String address = option.address;
		background(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult result = AreaDirectory.geocode(city, address);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGetGeoCoderResultListener l = listener;
						if (!destroyed && l != null)
							l.onGetGeoCodeResult(result);
					}
				});
			}
		});
		return true;
	}

	/** Starts the lookup; true means it was sent. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		background(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = AreaDirectory.reverse(point);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGetGeoCoderResultListener l = listener;
						if (!destroyed && l != null)
							l.onGetReverseGeoCodeResult(result);
					}
				});
			}
		});
		return true;
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
	}

	private static void background(Runnable work) {
		Thread t = new Thread(work, "GeoCoder");
		t.setDaemon(true);
		t.start();
	}
}
