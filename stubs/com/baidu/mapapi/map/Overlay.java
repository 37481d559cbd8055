// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay (closed SDK, served by no registry).
package com.baidu.mapapi.map;

/**
 * Something drawn on a BaiduMap; made by BaiduMap.addOverlay.
 */
public abstract class Overlay {

	Overlay() {
	}
}
