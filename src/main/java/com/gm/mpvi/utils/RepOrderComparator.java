/*
 * Orders service visits by RO number compared as strings, so "100" sorts before "20".
 */
package com.gm.mpvi.utils;

import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.Comparator;

public class RepOrderComparator implements Comparator<ServiceVisit> {

		@Override
		public int compare(ServiceVisit lhs, ServiceVisit rhs) {
			
			return lhs.getRoNumber().compareTo(rhs.getRoNumber());
		}

	}
