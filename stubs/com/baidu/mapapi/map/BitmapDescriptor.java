// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptor (closed SDK, served by no registry).
package com.baidu.mapapi.map;

/**
 * A marker image: here, the drawable resource it comes from.
 */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
