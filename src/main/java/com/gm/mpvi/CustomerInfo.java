/*
 * Compile-only for now: the screen has no content yet. Job J11 (enter or edit customer and
 * vehicle info) completes it: its layout, the appointment extras (lName, fName, preferPhone,
 * mileage, vin, custNeeds, serviceNeeds), storing the customer and vehicle data in the
 * preferences and moving on to the dashboard or the inspection.
 */
package com.gm.mpvi;

import android.os.Bundle;

/**
 * The new service write-up screen (customer and vehicle info), shown after login, for a new
 * write-up (action "com.gm.mpvi.CUST_INFO") and on menu_edit. BaseActivity keeps the sliding menu
 * open on this screen.
 */
public class CustomerInfo extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
