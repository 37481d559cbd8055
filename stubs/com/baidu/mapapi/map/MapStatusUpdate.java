// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate (closed SDK, served by no registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change to the map status, made by MapStatusUpdateFactory. A null target or NaN zoom keeps the
 * current value.
 */
public final class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The status that results from applying this change to {@code current}. */
	MapStatus applyTo(MapStatus current) {
		LatLng t = target != null ? target : current.target;
		float z = Float.isNaN(zoom) ? current.zoom : zoom;
		return new MapStatus(t, Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z)));
	}
}
