package com.evdatra.canes.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.List;

/**
 * Puts the given worker markers on the map through OverlayManager.addToMap. Marker clicks are
 * left to the map's own listener.
 */
public class WorkerOverlayManager extends OverlayManager {
	private final List<OverlayOptions> mOverlayOptions;

	public WorkerOverlayManager(BaiduMap baiduMap, List<OverlayOptions> overlayOptions) {
		super(baiduMap);
		mOverlayOptions = overlayOptions;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mOverlayOptions;
	}
}
