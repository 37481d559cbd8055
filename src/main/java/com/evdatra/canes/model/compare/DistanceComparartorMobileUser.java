package com.evdatra.canes.model.compare;

import com.evdatra.canes.model.MobileUser;

import java.util.Comparator;

public class DistanceComparartorMobileUser implements Comparator<MobileUser> {

	@Override
	public int compare(MobileUser lhs, MobileUser rhs) {
		// Orders ascending by distance, nearest first; a null distance on either side throws.
		return lhs.getDistance().compareTo(rhs.getDistance());
	}

}
