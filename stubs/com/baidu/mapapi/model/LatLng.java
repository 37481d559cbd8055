// Stand-in for the Baidu Map SDK's com.baidu.mapapi.model.LatLng (closed SDK, served by no registry).
package com.baidu.mapapi.model;

/**
 * A geographic point in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
