package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

/**
 * Orders visits by consultant last name. Any order other than ASCENDING, including null, sorts
 * descending.
 */
public class ConsLastNameComparator implements Comparator<ServiceVisit> {
	
	private RepOrderComparatorDesc.SORTORDER sortOrder;

	public ConsLastNameComparator(RepOrderComparatorDesc.SORTORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String rowNo1 = lhs.getConsultantLName();
		String rowNo2 = rhs.getConsultantLName();
		// compareTo is case-sensitive, so "Zed" sorts before "adam" in ascending order. A null
		// last name throws.
		int compare = rowNo1.compareTo(rowNo2);
		if (sortOrder != RepOrderComparatorDesc.SORTORDER.ASCENDING) {
			compare *= -1;
		}
		return compare;
	}

}
