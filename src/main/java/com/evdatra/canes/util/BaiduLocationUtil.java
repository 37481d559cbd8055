package com.evdatra.canes.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client and the last fix it (or a screen) stored. The last location is
 * never null: before any fix it is the default point from the system property "canes.location"
 * ("lat,lng"), the same setting the location client reads.
 */
public class BaiduLocationUtil {

	/** System property holding the default point as "lat,lng". */
	public static final String LOCATION_PROPERTY = "canes.location";

	/** Default point used when the property is not set. */
	public static final String DEFAULT_LOCATION = "30.2741,120.1551";

	private static BaiduLocationUtil instance;

	public LocationClient mLocationClient;

	private BDLocation lastLocation;

	private BaiduLocationUtil(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		lastLocation = defaultLocation();
	}

	public static synchronized BaiduLocationUtil getInstance(Context context) {
		if (instance == null) {
			Context appContext = context.getApplicationContext();
			instance = new BaiduLocationUtil(appContext != null ? appContext : context);
		}
		return instance;
	}

	public synchronized BDLocation getLastLocation() {
		return lastLocation;
	}

	public synchronized void setLastLocation(BDLocation location) {
		this.lastLocation = location;
	}

	/**
	 * The point from "canes.location", or the built-in default when it is missing or malformed.
	 */
	private static BDLocation defaultLocation() {
		double[] point = parsePoint(System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION));
		if (point == null) {
			point = parsePoint(DEFAULT_LOCATION);
		}
		BDLocation location = new BDLocation();
		location.setLatitude(point[0]);
		location.setLongitude(point[1]);
		return location;
	}

	private static double[] parsePoint(String value) {
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
