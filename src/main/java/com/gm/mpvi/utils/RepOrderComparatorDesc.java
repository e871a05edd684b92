/*
 * Orders service visits by RO number compared as strings, and defines SORTORDER, which the
 * last-name comparators also use. ASCENDING keeps compareTo order, and any other value, including
 * null, negates the result.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class RepOrderComparatorDesc implements Comparator<ServiceVisit> {

	private SORTORDER sortOrder;

	public static enum SORTORDER {
		ASCENDING, DESCENDING
	}

	public RepOrderComparatorDesc(SORTORDER sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		String roNumber1 = lhs.getRoNumber();
		String roNumber2 = rhs.getRoNumber();
		int compare = roNumber1.compareTo(roNumber2);
		if (sortOrder != SORTORDER.ASCENDING) {
			compare *= -1;
		}
		return compare;
	}

}
