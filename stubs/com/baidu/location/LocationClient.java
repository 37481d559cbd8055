// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (closed SDK and the device's
// positioning, served by no registry).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.AreaDirectory;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands its listeners, on the main thread, the device position. The position is the system
 * property {@code canes.location} ("lat,lng", default Hangzhou "30.2741,120.1551"), read at each
 * fix; its address and city come from the same reverse geocoding as GeoCoder (null when they
 * can't be had). start() and stop() may be called from any thread.
 */
public class LocationClient {
	/** Accuracy reported with each fix, in metres. */
	private static final float ACCURACY = 30f;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** Counts the starts, so a fix of an earlier run is never delivered. */
	private int run;
	private Thread worker;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts locating; does nothing while already started. */
	public synchronized void start() {
		if (started)
			return;
		started = true;
		final int thisRun = ++run;
		final int span = option.scanSpan;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					do {
						final BDLocation fix = fix();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!isRunning(thisRun))
									return;
								for (BDLocationListener l : listeners)
									l.onReceiveLocation(fix);
							}
						});
						if (span < 1000)
							break;
						Thread.sleep(span);
					} while (isRunning(thisRun));
				} catch (InterruptedException e) {
					// stopped
				}
			}
		}, "LocationClient");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void stop() {
		started = false;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	public synchronized boolean isStarted() {
		return started;
	}

	private synchronized boolean isRunning(int thisRun) {
		return started && run == thisRun;
	}

	/** Reads the position setting and names the place. Blocks on the geocoding request. */
	private static BDLocation fix() {
		String[] parts = System.getProperty("canes.location", "30.2741,120.1551").split(",");
		BDLocation loc = new BDLocation();
		loc.setLatitude(Double.parseDouble(parts[0].trim()));
		loc.setLongitude(Double.parseDouble(parts[1].trim()));
		loc.setRadius(ACCURACY);
		ReverseGeoCodeResult place = AreaDirectory.reverse(
				new LatLng(loc.getLatitude(), loc.getLongitude()));
		if (place.getAddressDetail() != null) {
			loc.setAddrStr(place.getAddress());
			loc.setCity(place.getAddressDetail().city);
		}
		return loc;
	}
}
