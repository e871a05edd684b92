/*
 * Orders service visits by technician last name using String natural order, and flips the sign of
 * the result for any sort order other than ascending.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class TechLastNameComparator implements Comparator<ServiceVisit> {

	private RepOrderComparatorDesc.SORTORDER sortOrder;

	public TechLastNameComparator(RepOrderComparatorDesc.SORTORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String lhsLastName = lhs.getTechnicianLName();
		String rhsLastName = rhs.getTechnicianLName();
		int compare = lhsLastName.compareTo(rhsLastName);
		// Any value other than ASCENDING, including null, reverses the order. For example, "Adams"
		// against "Baker" is negative when ascending and positive otherwise.
		if (sortOrder != RepOrderComparatorDesc.SORTORDER.ASCENDING) {
			compare *= -1;
		}
		return compare;
	}

}
