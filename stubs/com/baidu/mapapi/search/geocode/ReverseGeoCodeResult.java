// Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (closed SDK, served by no registry).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address of a point. The location is always the point asked about and the address is never
 * null: formatted coordinates when no place is known, and then getAddressDetail() is null.
 */
public class ReverseGeoCodeResult extends SearchResult {
	private final LatLng location;
	private final String address;
	private final AddressComponent addressDetail;

	ReverseGeoCodeResult(ERRORNO error, LatLng location, String address,
			AddressComponent addressDetail) {
		super(error);
		this.location = location;
		this.address = address;
		this.addressDetail = addressDetail;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** The parts of the address: here, the city. */
	public static class AddressComponent {
		public String city;
	}
}
