/*
 * Orders service visits by VIN in ascending String natural order, compared character by character.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class VINComparator implements Comparator<ServiceVisit> {

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String vin1 = lhs.getVin();
		String vin2 = rhs.getVin();
		return vin1.compareTo(vin2);
	}

}
