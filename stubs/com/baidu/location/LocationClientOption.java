// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption (closed SDK, served by no registry).
package com.baidu.location;

/**
 * How LocationClient locates. Only the scan span changes what the stand-in does.
 */
public class LocationClientOption {
	int scanSpan;

	public LocationClientOption() {
	}

	/** The stand-in's one position source is the device setting, GPS or not. */
	public void setOpenGps(boolean openGps) {
	}

	/** Fixes are always in the map's own coordinates ("bd09ll"). */
	public void setCoorType(String coorType) {
	}

	/**
	 * At 1000 ms or more, fixes repeat at that interval until stop(); below that, start() gives a
	 * single fix.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Fixes here always carry the address when it can be had. */
	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
