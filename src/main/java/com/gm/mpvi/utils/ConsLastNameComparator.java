/*
 * Orders service visits by consultant last name using case-sensitive String.compareTo, reversing
 * the sign for any sort order other than ASCENDING, including null.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class ConsLastNameComparator implements Comparator<ServiceVisit> {
	
	private RepOrderComparatorDesc.SORTORDER sortOrder;

	public ConsLastNameComparator(RepOrderComparatorDesc.SORTORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String lastName1 = lhs.getConsultantLName();
		String lastName2 = rhs.getConsultantLName();
		int compare = lastName1.compareTo(lastName2);
		if (sortOrder != RepOrderComparatorDesc.SORTORDER.ASCENDING) {
			compare *= -1;
		}
		return compare;
	}

}
