// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (closed SDK, served by no registry).
package com.baidu.mapapi.map;

/**
 * A point of interest on the base map. The stand-in map draws no POIs, so none is ever tapped; the
 * type exists for BaiduMap.OnMapClickListener.
 */
public final class MapPoi {

	private MapPoi() {
	}
}
