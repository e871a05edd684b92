/*
 * Orders service visits by customer last name using case-sensitive String.compareTo; the
 * constructor's sort order decides direction, with ASCENDING keeping compareTo order and any other
 * value, including null, reversing it.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class LastNameComparatorDesc implements Comparator<ServiceVisit> {

	private RepOrderComparatorDesc.SORTORDER sortOrder;

	public LastNameComparatorDesc(RepOrderComparatorDesc.SORTORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String lastName1 = lhs.getCustLName();
		String lastName2 = rhs.getCustLName();
		int compare = lastName1.compareTo(lastName2);
		if (sortOrder != RepOrderComparatorDesc.SORTORDER.ASCENDING) {
			compare *= -1;
		}
		return compare;
	}

}
