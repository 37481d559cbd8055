// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.InfoWindow (closed SDK, served by no registry).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A view shown above a map point; BaiduMap.showInfoWindow adds it to the MapView, so it takes taps.
 */
public class InfoWindow {
	final View view;
	final LatLng position;
	final int yOffset;

	/**
	 * @param yOffset pixels from the point to the window's bottom edge; negative is upwards
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
