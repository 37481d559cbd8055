// Stand-in for com.baidu.mapapi.overlayutil.OverlayManager, the overlay helper shipped as source with
// the Baidu Map SDK samples (served by no registry).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a group of overlays on a map and takes them off again. It never registers itself as the
 * map's marker listener, so the screen's own listener stays in place.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager shows. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** Replaces this manager's overlays on the map with the current getOverlayOptions(). */
	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options)
				mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/** Removes the overlays this manager added. */
	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList)
			overlay.remove();
		mOverlayList.clear();
	}

	/** Handles nothing; a subclass may. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
