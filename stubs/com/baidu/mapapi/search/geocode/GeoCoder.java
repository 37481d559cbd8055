// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCoder (closed SDK and Baidu's
// geocoding server, served by no registry).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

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
		lookup(option, null);
		return true;
	}

	/** Starts the lookup; true means it was sent. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		lookup(null, option);
		return true;
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
	}

	/** Resolves one of the two options on its own thread and hands the result on. */
	private void lookup(final GeoCodeOption names, final ReverseGeoCodeOption point) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult found = names == null ? null
						: AreaDirectory.geocode(names.city, names.address);
				final ReverseGeoCodeResult named = point == null ? null
						: AreaDirectory.reverse(point.location);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OnGetGeoCoderResultListener l = listener;
						if (destroyed || l == null)
							return;
						if (found != null)
							l.onGetGeoCodeResult(found);
						else
							l.onGetReverseGeoCodeResult(named);
					}
				});
			}
		}, "GeoCoder");
		t.setDaemon(true);
		t.start();
	}
}
