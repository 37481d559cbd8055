// Stand-in for com.baidu.mapapi.overlayutil.OverlayManager, the overlay helper shipped as source with
// the Baidu Map SDK samples (served by no registry).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

/**
 * Puts a group of overlays on a map. It never registers itself as the map's marker listener, so
 * the screen's own listener stays in place.
 */
public abstract class OverlayManager {
	private final BaiduMap mBaiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager shows. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** Adds the overlays of getOverlayOptions() to the map. */
	public final void addToMap() {
		for (OverlayOptions option : getOverlayOptions())
			mBaiduMap.addOverlay(option);
	}
}
