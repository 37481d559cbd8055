// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation (closed SDK, served by no registry).
package com.baidu.location;

/**
 * One position fix. LocationClient fills it from the device setting; the app may also build one.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;
	private String city;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	void setRadius(float radius) {
		this.radius = radius;
	}

	/** Heading in degrees clockwise from north; the position setting gives none, so 0. */
	public float getDirection() {
		return 0f;
	}

	/** The full address, or null when it is not known. */
	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	/** The city name, or null when it is not known. */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
