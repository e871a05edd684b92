package com.gm.mpvi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.JsonServiceRequest.SERVICE_TYPES;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseActivity which other activities can extend. Will have the common logic functions.
 */
public class BaseActivity extends SlidingFragmentActivity
		implements JsonOnServiceResponseListener, View.OnClickListener {

	protected SharedPreferences spf, spfLog;
	/** JsonRequest service object */
	protected JsonRestService service = null;

	protected JSONObject customer, vehicle;
	protected String shareFor;
	protected EditText toEmailId, emailBody = null;
	protected String menuId = null;
	/**
	 * Number of email successes seen so far for a combined "all" share; only 0 or 1.
	 */
	protected int successCount = 0;
	protected String mpviId;
	protected String errMessage;
	// Holds whether one of the child activity shows progress dialog. Check for
	// this variable to dismiss the dialog.
	protected boolean dialogShowing = false;
	public int btnClicked;
	/**
	 * Static, so the flag is shared by every activity extending this class.
	 */
	protected static boolean reset = false;
	protected JSONObject clickedAppt;
	protected String serviceItems;
	protected String cookieString;
	protected LoginUtil loginUtil;

	protected SlidingMenu menu = null;

	private String appLanguage = "";

	/**
	 * Forms the view dashboard request. This method sets the headers, the
	 * request type and the request parameters.
	 * 
	 * @return JsonServiceRequest the form request object
	 */
	public JsonServiceRequest formViewDashboardRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getViewDashboardUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.VIEW_DASHBOARD);
		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("vin", spf.getString(getString(R.string.spfVin), ""));
			param.put("currentMileage",spf.getString(getString(R.string.spfMiles), ""));
			// Names are stored encrypted in preferences and sent decrypted.
			param.put("lastName", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfLastName), "")));
			param.put("firstName", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfFName), "")));
			param.put("roNumber", spf.getString(getString(R.string.spfRepOrd), ""));
				// The BAC and locale come from the sharedPrefKeyLog file, and the visit id from
				// the sharedPrefKey file, not from spf.
				param.put("bac", getSharedPreferences(
						getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
						.getString(getString(R.string.spfBAC), ""));
			param.put("version", "1");
			param.put("serviceVisitId", getSharedPreferences(
					getString(R.string.sharedPrefKey),
					MODE_PRIVATE).getString(getString(R.string.spfSrvVisId), ""));
			
			param.put("showAllSections", "Y");
			param.put("showAlerts", "Y");
			param.put("showFieldActions", "Y");
			param.put("showWarranties", "Y");
			param.put("showServiceContracts", "Y");
			param.put("showServiceInformation", "Y");
			param.put("showClaimHistory", "Y");
			param.put("showRepairOrder", "Y");
			param.put("showVehicleBuildInfo", "Y");
			param.put("showRepairOrderDetail", "Y");
			param.put("locale",
					getSharedPreferences(
							getString(R.string.sharedPrefKeyLog),
							MODE_PRIVATE).getString(
							getString(R.string.sharedAppLang), "en_US"));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			// If a put fails, setRequestParameters is skipped and the request is returned with
			// headers and type but no parameters.
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	protected JsonServiceRequest formRetrieveMPVIRequest(boolean isSrvVisit) {
		JsonServiceRequest request = new JsonServiceRequest();

		request.setUrl(loginUtil.getRetrieveMPVIUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.RETRIEVE_MPVI);
		request.setSrvVist(isSrvVisit);
		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "5");
				param.put("bac", getSharedPreferences(
						getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
						.getString(getString(R.string.spfBAC), ""));
			 	// A non-empty mpviId field takes precedence. The stored id is read only when the
			 	// field is unset, and it then stays in the field for later requests.
			 	if(mpviId == null || mpviId.isEmpty()){
		        	mpviId = spf.getString(getString(R.string.spfMPVIId), "");
		        }
			param.put("mpviId", mpviId);

			param.put(
					"formId",
					spf.getString(getString(R.string.spfFormId),
							getString(R.string.FULL_INSP_FORMID)));
			param.put("partnerType", "DEALER");
			param.put("locale",
					getSharedPreferences(
							getString(R.string.sharedPrefKeyLog),
							MODE_PRIVATE).getString(
							getString(R.string.sharedAppLang), "en_US"));
			param.put("vin", spf.getString(getString(R.string.spfVin), ""));

			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	protected JsonServiceRequest formRetrieveMPVIAfterSaveRequest(boolean isSrvVisit) {
		JsonServiceRequest request = new JsonServiceRequest();

		request.setUrl(loginUtil.getRetrieveMPVIUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE);
		request.setSrvVist(isSrvVisit);
		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "5");
				param.put("bac", getSharedPreferences(
						getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
						.getString(getString(R.string.spfBAC), ""));
			 	if(mpviId == null || mpviId.isEmpty()){
		        	mpviId = spf.getString(getString(R.string.spfMPVIId), "");
		        }
			param.put("mpviId", mpviId);

			// Unlike formRetrieveMPVIRequest, a missing stored form id is sent as an empty string
			// rather than the full inspection form id.
			param.put(
					"formId",
					spf.getString(getString(R.string.spfFormId),""));
			param.put("partnerType", "DEALER");
			param.put("locale",
					getSharedPreferences(
							getString(R.string.sharedPrefKeyLog),
							MODE_PRIVATE).getString(
							getString(R.string.sharedAppLang), "en_US"));
			param.put("vin", spf.getString(getString(R.string.spfVin), ""));

			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	@Override
	protected void onPause() {
		// Save fragment if not null
		saveFragment();
		// If reset is true, clear the shared preference data
		if (reset) {
			// reset is static, so a flag set by any activity clears this preferences file on the
			// next pause of whichever activity pauses. saveFragment runs first, so anything it
			// writes to this file is cleared too.
			getSharedPreferences(getString(R.string.sharedPrefKey),
					MODE_PRIVATE).edit().clear().apply();
			reset = false;
		}

		// Cancel service if not null
		if (service != null)
			service.cancelService();

		super.onPause();
	}

	/**
	 * Requires to be overridden by specific activity instances. This method
	 * should hold logic to save form data specific to particular activity
	 * instance.
	 */
	protected void saveFragment() {

	}

	/**
	 * Handles the responses of the email, appointment status update and
	 * retrieve visits services.
	 * 
	 * @param response
	 *            Server Response
	 * @param request
	 *            JsonServiceRequest object
	 * @param errors
	 *            About the Errors occurred during service callout
	 */
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> errors) {
		// check for errors
		if (request.getType().equals(SERVICE_TYPES.EMAIL) && response != null) {
			// When both the menu and the MPVI are emailed ("all"), two responses arrive. The first
			// success only sets successCount to 1 and returns, and the second resets it to 0 and
			// goes on to the message. A failure code skips this counting and shows its message at
			// once.
			if (response.getCode().equals("70304") || response.getCode().equals("25014")) {
				if (shareFor.equalsIgnoreCase("all")) {
					// Wait for both the menu and the MPVI email responses
					if (successCount != 1) {
						successCount = 1;
						return;
					}
					successCount = 0;
				}
				errMessage = getString(R.string.code70304);
				// From the email menu item the confirm dialog replaces the message dialog. The
				// early return also skips the dialogShowing check at the end of this method.
				if (btnClicked == R.id.menu_email) {
					dismissDialog(5);
					showCustomDialog("confirmemail");
					dialogShowing = false;
					return;
				}
			} else {
				// Maps a server code to a string resource named "code" plus the code, for example
				// "12345" to code12345. An id of 0 means there is no such resource, so the
				// server's own message is used.
				int id = getResources().getIdentifier(
						"code" + response.getCode(), "string",
						getApplicationContext().getPackageName());
				if (id != 0) {
					errMessage = getString(id);
				} else {
					errMessage = response.getMessage();
				}
			}
			 showDialog(6);
		} else if (request.getType().equals(
				SERVICE_TYPES.UPDATE_APPT_STATUS)
				&& response != null) {
			if (response.getCode() != null && response.getCode().equals("500")) {
				errMessage = getString(R.string.errorServerDown);
				 showDialog(6);
			} else {
				// Relies on clickedAppt and serviceItems stored by appointmentStatusUpdate. That
				// method must build the request whose response lands here.
				try {
					customer = clickedAppt.getJSONObject("customer");
					vehicle = clickedAppt.getJSONObject("vehicle");
					Intent customerIntent = new Intent(BaseActivity.this,
							CustomerInfo.class);
					// Clear the top activity
					customerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					customerIntent.putExtra("lName",
							customer.getString("lastName"));
					customerIntent.putExtra("fName",
							customer.getString("firstName"));
					customerIntent.putExtra("preferPhone",
							customer.getBoolean("preferPhone"));
					customerIntent.putExtra("mileage",
							vehicle.getString("mileage"));
					if (vehicle.has("vin")
							&& (vehicle.getString("vin") != null && !vehicle
									.getString("vin").isEmpty())) {
						customerIntent.putExtra("vin",
								vehicle.getString("vin"));
					}
					if (clickedAppt.has("serviceNotes")) {
						customerIntent.putExtra("custNeeds",
								clickedAppt.getString("serviceNotes"));
					}
					customerIntent.putExtra("serviceNeeds", serviceItems);
					startActivity(customerIntent);
				} catch (JSONException e) {
					Log.e("JSONException", e.getMessage());
				}
			}
		} else if (request.getType().equals(
				SERVICE_TYPES.RETRIEVE_VISITS)) {
			try {
				// A "statusCode" in the visits response is an error. Even then the user is still
				// taken to CurrentVisitsActivity, with the resolved text in the "errorcode" extra.
				if (response.getReponseObj().has("statusCode")) {
					String statusCode = response.getReponseObj().getString(
							"statusCode");
					int id = getResources().getIdentifier("code" + statusCode,
							"string", getApplicationContext().getPackageName());
					if (id != 0) {
						errMessage = getString(id);
					} else {
						errMessage = response.getReponseObj().getString(
								"message");
					}
					Intent aboutIntent = new Intent(BaseActivity.this,
							CurrentVisitsActivity.class);
					aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aboutIntent.putExtra("errorcode", errMessage);
					startActivityForResult(aboutIntent, 0);
					return;
				} else {
					// org.json get() throws when "servicevisit" is absent. That case ends in the
					// catch below, with no navigation.
					if (response.getReponseObj().get("servicevisit") != null) {
						getSharedPreferences(
								getString(R.string.sharedPrefKeyLog),
								MODE_PRIVATE)
								.edit()
								.putString(
										getString(R.string.spfServiceVisits),
										response.getReponseObj().toString())
								.apply();
						Intent aboutIntent = new Intent(BaseActivity.this,
								CurrentVisitsActivity.class);
						aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						aboutIntent.putExtra("errorcode", "Ready");
						aboutIntent.putExtra("vinReady", false);
						startActivityForResult(aboutIntent, 0);
					}
				}
			} catch (JSONException e) {
				Log.e("Login",
						"Error fetching servicevisit from response"
								+ e.getMessage());
			}
		}

		// Reached by every path that did not return early. It dismisses the progress dialog that a
		// child activity flagged as showing.
		if (dialogShowing) {
			dismissDialog(5);
			dialogShowing = false;
		}
	}

	/**
	 * To convert JSONArray object to ArrayList object of type JSONObjects.
	 * 
	 * @param array
	 *            JSONArray object to be converted.
	 * @return ArrayList object of type JSONObject.
	 */
	protected ArrayList<JSONObject> converToArrayList(JSONArray array)
			throws JSONException {
		ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
		// Every element must be a JSONObject, otherwise JSONException is thrown and no list is
		// returned.
		for (int i = 0; i < array.length(); i++) {
			jsonList.add(array.getJSONObject(i));
		}
		return jsonList;
	}

	/**
	 * To convert ArrayList object of type JSONObject to JSONArray obect
	 * 
	 * @param array
	 *            ArrayList obect to be converted
	 * @return JSONArray JSONArray object from ArrayList object
	 */
	protected JSONArray converToJSONArray(ArrayList<JSONObject> array)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < array.size(); i++) {
			jsonArray.put(array.get(i));
		}
		return jsonArray;
	}

	/**
	 * Remove unnecessary elements from the array.
	 * 
	 * @param jsonArr
	 *            Array to be modified.
	 * @return Modified array
	 */
	protected JSONArray formatJsonArray(JSONArray jsonArr) throws JSONException {
		// Each element must be a JSONObject, or getJSONObject throws. The objects are changed in
		// place and the same array is returned.
		int len = jsonArr.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = jsonArr.getJSONObject(i);
			obj.remove("damageSecOrder");
			obj.remove("damageSecDisplayName");
			obj.remove("damageSecStatus");
		}
		return jsonArr;
	}

	/**
	 * Creates the options menu
	 * 
	 * @param menu
	 *            the menu with items
	 */

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.top, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the sliding menu. Logout shows its dialog and still defers to super. Any
		// other item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		case R.id.logout:
			showDialog(4);
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void menuClicked(View v) {

		hideSoftKeyBoard();

		// CustomerInfo keeps the sliding menu open; every other screen closes it before acting.
		if (menu.isMenuShowing() && !(this instanceof CustomerInfo)) {
			menu.showContent(true);
		}
		checkValidLogin();
		// -1 means no target. Items pointing at the current activity leave it at -1, so the check
		// below does no save or navigation. Resource ids are positive, so any set value passes the
		// > 0 test.
		btnClicked = -1;
		Class<?> c = getClass();
		switch (v.getId()) {
		case R.id.menu_newService:
			if (c != CurrentVisitsActivity.class
					&& c != Appointments.class) {
				btnClicked = R.id.menu_newService;
			}
			if (c == CurrentVisitsActivity.class
					|| c == Appointments.class) {
				// A new service started from the visits or appointments lists clears spf now. It
				// sets reset so that the sharedPrefKey file is cleared when this activity pauses
				// on finish().
				reset = true;
				spf.edit().clear()
						.apply();

				// Clear all previous activities and start 'CustomerInfo'
				startActivity(new Intent(BaseActivity.this,
						CustomerInfo.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
			break;
		case R.id.menu_currentVisits:
			btnClicked = R.id.menu_currentVisits;
			break;
		case R.id.menu_appointments:
			btnClicked = R.id.menu_appointments;
			break;
		case R.id.menu_edit:
			btnClicked = R.id.menu_edit;
			break;
		case R.id.menu_dashboard:
			if (c != Dashboard.class) {
				btnClicked = R.id.menu_dashboard;
			}
			break;
		case R.id.menu_inspection:
			if (c != Inspection.class) {
				btnClicked = R.id.menu_inspection;
			}
			disableExpressCheckinForLOF();
			break;
		case R.id.menu_fullInspection:
			// All three full inspection screens count as already being on the target.
			if (c != FullInspection.class && c != FullInspectionMexico.class)
				if (c != FullInspectionCanada.class) {
					btnClicked = R.id.menu_fullInspection;
				}
			disableExpressCheckinForLOF();
			break;
		case R.id.menu_serviceMenu:
			if (c != MaintenanceHome.class) {
				btnClicked = R.id.menu_serviceMenu;
			}
			break;
		case R.id.menu_serviceSummary:
			if (c != PresentMenu.class) {
				btnClicked = R.id.menu_serviceSummary;
			}
			break;
		// Print and email return early and skip the btnClicked > 0 check below. Print saves
		// through autoSave directly, and email opens its own dialogs.
		case R.id.menu_print:
			btnClicked = R.id.menu_print;
			autoSave();
			return;
		case R.id.menu_email:
			btnClicked = R.id.menu_email;
			shareEmail();
			return;
		case R.id.menu_about:
			if (c != AboutActivity.class) {
				btnClicked = R.id.menu_about;
			}
			break;
		case R.id.menu_lofInspection:
			if (c != LOFCanada.class) {
				btnClicked = R.id.menu_lofInspection;
			}
			disableExpressCheckinForLOF();
			break;

		}

		if (btnClicked > 0) {
			autoSave();
		}
	}

	protected void autoSave() {
		showNext(btnClicked);
	}

	/**
	 * Called when user clicks Share/Print button for sharing MPVI through print.
	 */
	protected void sharePrint() {
		// Reads from the sharedPrefKey file, whereas shareEmail reads the same keys from spf.
		menuId = getSharedPreferences(
				getString(R.string.sharedPrefKey),
				BaseActivity.MODE_PRIVATE).getString(
				getString(R.string.spfCustMenuID), "");
		mpviId = getSharedPreferences(
				getString(R.string.sharedPrefKey),
				BaseActivity.MODE_PRIVATE).getString(
				getString(R.string.spfMPVIId), "");

		Log.i("test", "menuId=" + menuId);
		Log.i("test", "mpviId=" + mpviId);
		showCustomDialog("shareprint");
	}

	/**
	 * Called when user clicks Share/Print button for sharing MPVI through email.
	 */

	protected void shareEmail() {
		menuId = spf.getString(
				getString(R.string.spfCustMenuID), "");
		mpviId = spf.getString(getString(R.string.spfMPVIId), "");

		Log.i("test", "menuId=" + menuId);
		Log.i("test", "mpviId=" + mpviId);
		// With both ids present, shareFor is left unchanged here. With neither id present, nothing
		// is shown.
		if (menuId.length() > 0 && mpviId.length() > 0) {
			showDialog(27);
		} else if (menuId.length() > 0) {
			shareFor = "menu";
			showDialog(8);
		} else if (mpviId.length() > 0) {
			shareFor = "mpvi";
			showDialog(8);
		}
	}

	@Override
	public void onClick(View v) {
		checkValidLogin();
		v.getId();
	}

	/**
	 * Forms the email request for the menu or the MPVI. This method sets the
	 * headers, the request type and the request parameters.
	 * 
	 * @return JsonServiceRequest the form request object
	 */
	protected JsonServiceRequest formEmailRequest(String to, String preferredEmailLocale) {
		JsonServiceRequest request = new JsonServiceRequest();
		// Built lazily because this request can be formed before loginUtil has been set.
		if(loginUtil == null){
			loginUtil = new LoginUtil(this); 
		}
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.EMAIL);
		JSONObject param = new JSONObject();

		try {
			// Anything other than "menu" (case-insensitive) builds the MPVI email. That branch
			// uses capitalised keys and version "3" instead of "1". toEmailId and emailBody must
			// be set before either branch runs.
			if (to.equalsIgnoreCase("menu")) {
				request.setUrl(loginUtil.getEmailMenuUrl());
				param.put("customerMenuID", menuId);
				param.put("bac", getSharedPreferences(
						getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
						.getString(getString(R.string.spfBAC), ""));
				param.put("toAddress", toEmailId.getText().toString());
				param.put("personalizedMessage", emailBody.getText().toString());
				param.put("locale", spfLog.getString(
						getString(R.string.sharedAppLang), "en_US"));
				// For the Canada locale the chosen email language is sent,
				// otherwise the application locale.
				if(appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("CA")){
					param.put("preferredEmailLocale",preferredEmailLocale);
				}else{
					param.put("preferredEmailLocale", spfLog.getString(
							getString(R.string.sharedAppLang), "en_US"));
				}
				param.put("version", "1");
			} else {
				request.setUrl(loginUtil.getEmailMPVIUrl());
				param.put("MPVIId", mpviId);
				param.put("BAC", getSharedPreferences(
						getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
						.getString(getString(R.string.spfBAC), ""));
				param.put("ToAddress", toEmailId.getText().toString());
				param.put("PersonalizedMessage", emailBody.getText().toString());
				param.put("version", "3");
				param.put("locale", spfLog.getString(
						getString(R.string.sharedAppLang), "en_US"));
				
				

				if(appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("CA")){
					param.put("preferredEmailLocale",preferredEmailLocale);
				}else{
					param.put("preferredEmailLocale", spfLog.getString(
							getString(R.string.sharedAppLang), "en_US"));
				}
			}
			param.put("serviceConsumerId", "MITMOv0.11");
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	protected JsonServiceRequest appointmentStatusUpdate(
			String recordLocator, String status, JSONObject clickedAppointment,
			String listOfItems) {
		clickedAppt = clickedAppointment;
		serviceItems = listOfItems;
		JsonServiceRequest request = new JsonServiceRequest(); 
		
		// Only a Cookie header is set. No Username, Content-Type or body parameters are added,
		// unlike the other request builders.
		request.setUrl(addParamsToURL("apptStatusUpdate", null, null,
				recordLocator, status));
		request.setHeader("Cookie", cookieString);
		request.setType(SERVICE_TYPES.UPDATE_APPT_STATUS);
		return request;
	}

	public boolean isValidEmail(CharSequence target) {
		// A null address is invalid rather than an error.
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * target must not be null. Exactly 10 characters are required before the pattern check, so
	 * "5551234567" is checked but "555-123-4567" is rejected.
	 */
	public boolean isValidPhoneNumber(CharSequence target) {
		if (target.length() != 10) {
			return false;
		} else {
			return Patterns.PHONE.matcher(target).matches();
		}
	}
}
