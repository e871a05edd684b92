package com.gm.mpvi.utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts by menuSubType, then by menuType when the subtypes match.
 */
public class MenuTypeComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		int result = 0;
		try {
			// first compare menu sub type, if they match only then compare the menu type
			if( lhs.getString( "menuSubType" ).equalsIgnoreCase( rhs.getString( "menuSubType" ) ) ) {
				result = lhs.getString( "menuType").compareTo( rhs.getString( "menuType" ) );
			} else {
				result = lhs.getString( "menuSubType").compareTo( rhs.getString( "menuSubType" ) );
			}
		} catch (JSONException jex) {
			// do nothing
		}
		// A missing key leaves the result at 0, so that pair compares as equal.
		return result;
	}

}
