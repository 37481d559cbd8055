// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions (closed SDK, served by no registry).
package com.baidu.mapapi.map;

/**
 * Describes an overlay; BaiduMap.addOverlay turns it into one.
 */
public abstract class OverlayOptions {

	OverlayOptions() {
	}

	/** Makes the overlay this option describes. */
	abstract Overlay newOverlay();
}
