// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker (closed SDK, served by no registry).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * A point marker on the map. The MapView draws it and a tap on it goes to the map's
 * OnMarkerClickListener.
 */
public final class Marker extends Overlay {
	final LatLng position;
	final BitmapDescriptor icon;
	final String title;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
		extraInfo = options.extraInfo;
	}

	/** The very Bundle given to MarkerOptions.extraInfo. */
	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}
}
