/*
 * Holds a map point and its address text as a plain Serializable bean, with no checks on any
 * value.
 */
package com.evdatra.canes.model;

import java.io.Serializable;

/**
 * A point on the map (bd09ll) with its address text.
 */
public class MyLocationInfo implements Serializable {

	private static final long serialVersionUID = -4651926317048105428L;

	/**
	 * Primitive doubles, so an unset point reads as 0.0 rather than null.
	 */
	private double lat;
	private double lng;
	private String address;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
