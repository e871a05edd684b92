package com.gm.mpvi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;

import java.util.ArrayList;

/**
 * The new service write-up screen (customer and vehicle info), shown after login, for a new
 * write-up (action "com.gm.mpvi.CUST_INFO") and on menu_edit. BaseActivity keeps the sliding menu
 * open on this screen. The fields show the current visit's values (the layout binds them to their
 * preference keys) and are stored back when the screen is left; the dashboard is fetched
 * (VIEW_DASHBOARD) before it opens.
 */
public class CustomerInfo extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custinfo);
		takeAppointment(getIntent());

		// Dashboard, inspections and menus need a VIN.
		EditText vin = (EditText) findViewById(R.id.etCustVin);
		setMenuActivity(vin.length() > 0);
		vin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setMenuActivity(s.length() > 0);
			}
		});
		menu.showMenu(false);
	}

	/**
	 * Fills in the customer and vehicle of an appointment whose write-up was started
	 * (BaseActivity, UPDATE_APPT_STATUS) and shows what the customer asked for.
	 */
	private void takeAppointment(Intent intent) {
		if (!intent.hasExtra("lName")) {
			return;
		}
		((EditText) findViewById(R.id.etCustLastName)).setText(intent.getStringExtra("lName"));
		((EditText) findViewById(R.id.etCustFirstName)).setText(intent.getStringExtra("fName"));
		((EditText) findViewById(R.id.etCustMileage)).setText(intent.getStringExtra("mileage"));
		if (intent.hasExtra("vin")) {
			((EditText) findViewById(R.id.etCustVin)).setText(intent.getStringExtra("vin"));
		}
		if (intent.getBooleanExtra("preferPhone", false)) {
			findViewById(R.id.tvCustPreferPhone).setVisibility(View.VISIBLE);
		}
		showNeeds(R.id.tvCustNeeds, R.string.lblCustNeeds, intent.getStringExtra("custNeeds"));
		showNeeds(R.id.tvCustServiceNeeds, R.string.lblCustServiceNeeds, intent.getStringExtra("serviceNeeds"));
	}

	private void showNeeds(int viewId, int format, String needs) {
		if (needs != null && needs.length() > 0) {
			TextView view = (TextView) findViewById(viewId);
			view.setText(getString(format, needs));
			view.setVisibility(View.VISIBLE);
		}
	}

	private String text(int viewId) {
		return ((EditText) findViewById(viewId)).getText().toString();
	}

	/**
	 * Stores the fields under the keys the other screens read, names and licence encrypted; runs
	 * in onPause too.
	 */
	@Override
	protected void saveFragment() {
		spf.edit().putString(getString(R.string.spfLastName), encryptString(text(R.id.etCustLastName)))
				.putString(getString(R.string.spfFName), encryptString(text(R.id.etCustFirstName)))
				.putString(getString(R.string.spfCustPhone1), text(R.id.etCustPhone))
				.putString(getString(R.string.spfCustEmail), text(R.id.etCustEmail))
				.putString(getString(R.string.spfVin), text(R.id.etCustVin))
				.putString(getString(R.string.spfMiles), text(R.id.etCustMileage))
				.putString(getString(R.string.spfRepOrd), text(R.id.etCustRepOrd))
				.putString(getString(R.string.spfTag), text(R.id.etCustTag))
				.putString(getString(R.string.spfLicense), encryptString(text(R.id.etCustLicense)))
				.apply();
	}

	/**
	 * Leaving through the menu stores the fields once the e-mail and phone number, when given,
	 * pass BaseActivity's checks (logout skips the checks). The dashboard is fetched first.
	 */
	@Override
	protected void autoSave() {
		if (btnClicked != R.id.logout && !checkContact()) {
			return;
		}
		saveFragment();
		if (btnClicked == R.id.menu_dashboard) {
			showDialog(PROGRESS_BAR);
			service = new JsonRestService();
			service.executeServiceRequest(this, formViewDashboardRequest(), this, 0, 0);
		} else {
			super.autoSave();
		}
	}

	/** Shows the error dialog and returns false when the e-mail or phone number is not valid. */
	private boolean checkContact() {
		String email = text(R.id.etCustEmail);
		String phone = text(R.id.etCustPhone);
		if (email.length() > 0 && !isValidEmail(email)) {
			errMessage = getString(R.string.errorInvEmailFormat);
		} else if (phone.length() > 0 && !isValidPhoneNumber(phone)) {
			errMessage = getString(R.string.errorInvPhone);
		} else {
			return true;
		}
		showDialog(ERROR);
		return false;
	}

	/** Stores the dashboard (VIEW_DASHBOARD) for Dashboard to show, and opens it. */
	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		super.onJsonServiceResponse(response, request, errors);
		if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.VIEW_DASHBOARD)) {
			if (response.getReponseObj() == null) {
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			} else {
				spf.edit().putString("jsonResponse", response.getReponseObj().toString())
						.putBoolean(getString(R.string.dashViewed), true).apply();
				showNext(R.id.menu_dashboard);
			}
		}
	}
}
