/*
 * Sorts service visits by customer last name in ascending, case-sensitive String.compareTo order.
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class LastNameComparator implements Comparator<ServiceVisit> {

	@Override
	public int compare(ServiceVisit lhs, ServiceVisit rhs) {
		return lhs.getCustLName().compareTo(rhs.getCustLName());
	}

}
