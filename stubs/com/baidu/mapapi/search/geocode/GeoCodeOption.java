// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.GeoCodeOption (closed SDK, served by no registry).
package com.baidu.mapapi.search.geocode;

/**
 * A name to resolve: an address within a city.
 */
public class GeoCodeOption {
	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
