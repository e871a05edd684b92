package com.gm.mpvi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SlidingFragmentActivity implements
		JsonOnServiceResponseListener, View.OnClickListener {

	protected SharedPreferences spf;
	protected SharedPreferences spfLog;

	protected LoginUtil loginUtil;

	protected String cookieString;

	protected String menuId = null;

	private String appLanguage = "";

	JSONObject formJSONObject;

	/**
	 * Drops the first character when the trimmed name is non-blank and contains a tab anywhere, so
	 * "\tEngine" becomes "Engine". Blank or tab-free names come back unchanged. A null name throws
	 * at trim().
	 */
	private String removeTabCharecter(String equipmentName) {
		if (equipmentName.trim().length() > 0) {
			if (equipmentName.contains("\t")) {
				return equipmentName.substring(1);
			}

		}
		return equipmentName;
	}

	/**
	 * Builds formJSONObject from string-array resources for the stored form id. Section names come
	 * from "MPVI_SECTION_NAMES_<formId>", and each section's items come from "<section>_<formId>",
	 * e.g. "BRAKES_2000". When no such array exists, getIdentifier returns 0 and getStringArray
	 * throws Resources.NotFoundException, which this catch does not handle.
	 */
	private void createMPVISaveFormObject() {
		try {
			// With no stored form id, the full inspection form is assumed.
			String formId = getSharedPreferences(getString(R.string.sharedPrefKey), 0).getString(getString(R.string.spfFormId), getString(R.string.FULL_INSP_FORMID));
			JSONObject secJSONObject = new JSONObject();

			int mpviSecNamesId = getResources().getIdentifier("MPVI_SECTION_NAMES_" + formId, "array", getApplicationContext().getPackageName());
			String inspectionObjNames[] = getResources().getStringArray(mpviSecNamesId);

			for (int i = 0; i < inspectionObjNames.length; i++) {

				JSONObject inspectionJSONObject = new JSONObject();

				// The name is cleaned the same way here and for the section key, so the resource
				// lookup and the JSON key agree.
				int resourceId = getResources().getIdentifier(removeTabCharecter(inspectionObjNames[i]) + "_" + formId, "array", getApplicationContext().getPackageName());
				String inspItemsArray[] = getResources().getStringArray(resourceId);
				final JSONObject inspectionPointsObject = new JSONObject();
				for (int j = 0; j < inspItemsArray.length; j++) {

					// The form id selects the market-specific mapping of the inspection point
					if ("999999999".equalsIgnoreCase(formId)) {
						dataMappingUS(inspectionObjNames[i], inspItemsArray[j], inspectionPointsObject, formId);
					} else if ("1000".equalsIgnoreCase(formId) || "1001".equalsIgnoreCase(formId) || "1002".equalsIgnoreCase(formId)) {

						dataMappingCA(inspectionObjNames[i], inspItemsArray[j], inspectionPointsObject, formId);
					} else if ("2000".equalsIgnoreCase(formId)) {
						dataMappingMX(inspectionObjNames[i], inspItemsArray[j], inspectionPointsObject, formId);
					} else {
						dataMapping(inspectionObjNames[i], inspItemsArray[j], inspectionPointsObject, formId);
					}
					// The same points object is put on every pass, so this only matters once. A
					// section with no items gets no "inspectionPoints" key at all.
					inspectionJSONObject.put("inspectionPoints", inspectionPointsObject);
				}

				secJSONObject.put(removeTabCharecter(inspectionObjNames[i]), inspectionJSONObject);

			}
			// SaveForm request object

			formJSONObject = new JSONObject();
			// formJSONObject is replaced only after every section is built. A JSONException while
			// building sections leaves the earlier object, or null, in place.
			formJSONObject.put("id", formId);
			formJSONObject.put("mapId", "");
			formJSONObject.put("displayName", "");
			// appLanguage starts as "" in this class.
			formJSONObject.put("lang", appLanguage);
			formJSONObject.put("formMapping", "");
			formJSONObject.put("sections", secJSONObject);
		} catch (JSONException e) {
			Log.e("Error", "BaseActivity.createMPVISaveFormObject() " + e.getMessage());

		}
	}

	/**
	 * Null and "" both become "". Any other value is returned as given.
	 */
	private String checkNullorEmpty(String strObj) {
		String str = "";
		if (strObj != null && strObj.length() != 0) {
			str = strObj;
		}
		return str;
	}

	/**
	 * Grades by the first character only: 7 is G, 4 to 6 are Y, 1 to 3 are R. Anything else,
	 * including an empty string, gives "". For example, "5mm" gives Y and "10" gives R. A null
	 * value throws.
	 */
	private String setFrontBrakeInspectionValue(String subInspVal) {
		String insVal = "";
		if (subInspVal.length() > 0) {
			if (subInspVal.substring(0, 1).equalsIgnoreCase("7")) {
				insVal = "G";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("6") || subInspVal.substring(0, 1).equalsIgnoreCase("5") || subInspVal.substring(0, 1).equalsIgnoreCase("4")) {
				insVal = "Y";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("3") || subInspVal.substring(0, 1).equalsIgnoreCase("2") || subInspVal.substring(0, 1).equalsIgnoreCase("1")) {
				insVal = "R";
			}
		}
		return insVal;
	}

	/**
	 * Rear bands differ from front: 4 to 7 are G, 3 is Y, 1 and 2 are R. So "3" grades Y here but
	 * R in the front mapping.
	 */
	private String setRearBrakeInspectionValue(String subInspVal) {
		String insVal = "";

		if (subInspVal.length() > 0) {

			if (subInspVal.substring(0, 1).equalsIgnoreCase("7") || subInspVal.substring(0, 1).equalsIgnoreCase("6") || subInspVal.substring(0, 1).equalsIgnoreCase("5") || subInspVal.substring(0, 1).equalsIgnoreCase("4")) {
				insVal = "G";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("3")) {
				insVal = "Y";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("2") || subInspVal.substring(0, 1).equalsIgnoreCase("1")) {
				insVal = "R";
			}
		}

		return insVal;
	}

	/**
	 * Uses the same bands as the front brake mapping.
	 */
	private String setBrakeInspectionValue(String subInspVal) {
		String insVal = "";
		if (subInspVal.length() > 0) {
			if (subInspVal.substring(0, 1).equalsIgnoreCase("7")) {
				insVal = "G";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("6") || subInspVal.substring(0, 1).equalsIgnoreCase("5") || subInspVal.substring(0, 1).equalsIgnoreCase("4")) {
				insVal = "Y";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("3") || subInspVal.substring(0, 1).equalsIgnoreCase("2") || subInspVal.substring(0, 1).equalsIgnoreCase("1")) {
				insVal = "R";
			}
		}

		return insVal;
	}

	/**
	 * Tires use their own bands: 8 is G, 4 to 7 are Y, 3 is R. The values 0, 1, 2 and 9 give "",
	 * so "10" reads as 1 and yields "".
	 */
	private String setTireInspectionValue(String subInspVal) {
		String insVal = "";
		if (subInspVal.length() > 0) {
			if (subInspVal.substring(0, 1).equalsIgnoreCase("8")) {
				insVal = "G";
			} else if (subInspVal.substring(0, 1).equalsIgnoreCase("7") || subInspVal.substring(0, 1).equalsIgnoreCase("6") || subInspVal.substring(0, 1).equalsIgnoreCase("5") || subInspVal.substring(0, 1).equalsIgnoreCase("4")) {
				insVal = "Y";
			} else if (subInspVal.substring(0, 1).substring(0, 1).equalsIgnoreCase("3")) {
				insVal = "R";
			}
		}

		return insVal;
	}

	/**
	 * Returns "" when the key is absent.
	 */
	private String getSharedPreferenceValue(String name) {
		SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		String sharedValue = sharedPref.getString(name, "");
		return sharedValue;
	}

	public void showNext(int btnClicked) {

		switch (btnClicked) {
		case R.id.menu_newService:

			showDialog(1);
			break;

		case R.id.menu_currentVisits:

			showDialog(5);
			getServiceVisits();
			break;

		case R.id.menu_appointments:

			showDialog(5);
			// Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device locale is,
			// e.g. "2024-03-05" style text.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 0);
			String startDate = formatter.format(cal.getTime());
			try {
				getAppointments(startDate, "0", "menuClickedBase", this);
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
			break;

		case R.id.menu_edit:

			startActivity(new Intent(this, CustomerInfo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			break;

		case R.id.menu_dashboard:

			startActivity(new Intent(this, Dashboard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			break;

		case R.id.menu_inspection:
			// The market is the text after the last underscore, so "fr_CA" gives "CA". With no
			// underscore the whole string is compared. An unmatched market, including "", starts
			// nothing. The form id is written before the activity starts, and apply() updates
			// memory at once, so the next screen reads the new id.
			if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.INITIAL_INSP_FORMID)).apply();
				startActivity(new Intent(this, ExpressCheckinCA.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("US")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.INITIAL_INSP_FORMID)).apply();
				startActivity(new Intent(this, Inspection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("MX")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.INITIAL_INSP_FORMID)).apply();
				startActivity(new Intent(this, InitialInspectionMX.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			}

			break;

		case R.id.menu_fullInspection:

			if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("MX")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.FULL_INSP_FORMID)).apply();
				startActivity(new Intent(this, FullInspectionMexico.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.FULL_INSP_FORMID)).apply();
				startActivity(new Intent(this, FullInspectionCanada.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("US")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.FULL_INSP_FORMID)).apply();
				startActivity(new Intent(this, FullInspection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			break;

		case R.id.menu_serviceMenu:

			// A null or empty menuId opens the maintenance home; any saved menu id opens it
			// directly.
			if (menuId == null || menuId.length() == 0) {
				startActivity(new Intent(this, MaintenanceHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				startActivity(new Intent(this, PresentMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}

			break;

		case R.id.menu_serviceSummary:

			startActivity(new Intent(this, PresentMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			break;

		case R.id.menu_print:

			sharePrint();

			break;

		case R.id.menu_email:

			shareEmail();

			break;

		case R.id.menu_about:

			startActivity(new Intent(this, AboutActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		case R.id.menu_lofInspection:

			// Only the CA market has this form; other markets do nothing.
			if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA")) {
				spf.edit().putString(getString(R.string.spfFormId), getString(R.string.LOF_INSP_FORMID)).apply();
				startActivity(new Intent(this, LOFCanada.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			break;

		case R.id.logout:

			LoginUtil log = new LoginUtil(this);
			log.logout();
			startActivity(new Intent(this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		// Unknown ids fall back to the customer info screen.
		default:
			startActivity(new Intent(this, CustomerInfo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		}

	}

	/**
	 * Putting null through the editor removes the key, so later reads get their defaults. Clearing
	 * spfFormId makes createMPVISaveFormObject fall back to the full inspection form. The two
	 * lists are reset to "[]" so readers still parse an empty JSON array. All changes land
	 * together in one apply().
	 */
	protected void clearInspectionData(SharedPreferences lSpf) {

		lSpf.edit()
				.putString(getString(R.string.spfBatteryCond), null).putString(getString(R.string.spfElCond), null).putString(getString(R.string.spfBatteryCables), null).putString(getString(R.string.spfAcCond), null).putString(getString(R.string.spfElCond), null).putString(getString(R.string.spfOilPc), null).putString(getString(R.string.spfOilRemain), null).putString(getString(R.string.spfOilNa), null).putString(getString(R.string.spfOilReset), null).putString(getString(R.string.spfTireAlignReqd), null).putString(getString(R.string.spfTireRotationReqd), null).putString(getString(R.string.spfTireBalReqd), null).putString(getString(R.string.spfOnstarActive), null).putString(getString(R.string.spfOVDActive), null).putString(getString(R.string.spfDMNActive), null).putString(getString(R.string.spfWindshield), null).putString(getString(R.string.spfWsChips), null).putString(getString(R.string.spfWsCracks), null).putString(getString(R.string.spfLFWiper), null).putString(getString(R.string.spfLFTirePresOld), null).putString(getString(R.string.spfLFTirePresNew), null).putString(getString(R.string.spfLFTireTread), null).putString(getString(R.string.spfLFTireTreadWear), null)

				.putString(getString(R.string.spfWindshield), null).putString(getString(R.string.spfWsChips), null).putString(getString(R.string.spfWsCracks), null).putString(getString(R.string.spfRFWiper), null).putString(getString(R.string.spfRFTirePresOld), null).putString(getString(R.string.spfRFTirePresNew), null).putString(getString(R.string.spfRFTireTread), null).putString(getString(R.string.spfRFTireTreadWear), null).putString(getString(R.string.spfRearWiper), null).putString(getString(R.string.spfLRTirePresOld), null).putString(getString(R.string.spfLRTirePresNew), null).putString(getString(R.string.spfLRTireTread), null).putString(getString(R.string.spfLRTireTreadWear), null).putString(getString(R.string.spfNoVisibleDamage), null).putString(getString(R.string.spfCustDeclinedDamaged), null).putString(getString(R.string.spfVehicleDamageType), null).putString(getString(R.string.spfVehicleType), null).putString(getString(R.string.spfVehicleTireType), null).putString(getString(R.string.spfEngineOilFilled), null).putString(getString(R.string.spfWasherFluidFilled), null).putString(getString(R.string.spfWheelLocks), null).putString(getString(R.string.spfBurnOutLamps), null).putString(getString(R.string.spfGMPPRegistered), null).putString(getString(R.string.spfGMTPPRegistered), null).putString(getString(R.string.spfWheelLocks), null).putString(getString(R.string.spfDetailing), null).putString(getString(R.string.spfFormId), null).putString(getString(R.string.spfSparePSI), null).putString(getString(R.string.spfSparePSIFinal), null).putString(getString(R.string.spfSpareWearPattern), null).putString(getString(R.string.spfResetTire), null).putString(getString(R.string.spfWheelLugCheck), null).putString(getString(R.string.spfVehicleTireExpDate), null).putString(getString(R.string.spfDieselExhaustFluid), null).putString(getString(R.string.spfEngine), null).putString(getString(R.string.spfTransferCase), null).putString(getString(R.string.spfGasStrutsHatch), null).putString(getString(R.string.spfSuspensionComponents), null).putString(getString(R.string.spfSunroofSeal), null).putString(getString(R.string.spfStartSwitch), null).putString(getString(R.string.spfIgnitionControl), null).putString(getString(R.string.spfAutoTransParkMech), null).putString(getString(R.string.spfAutoTransShtLock), null).putString(getString(R.string.spfAccelPedalDamage), null).putString(getString(R.string.spfSafetyBeltLight), null).putString(getString(R.string.spfSafetyBeltComponents), null).putString(getString(R.string.spfHorn), null).putString(getString(R.string.spfDriverFloorMat), null).putString(getString(R.string.spfLubrication), null).putString(getString(R.string.spfNC), null).putString(getString(R.string.spfbrakeFluidFilled), null).putString(getString(R.string.spftransmissionFilled), null).putString(getString(R.string.spfCoolRecReservoirFilled), null).putString(getString(R.string.spfPowerSteeringFilled), null).putBoolean(getString(R.string.spfHasMPVIChanged), false).putString(getString(R.string.spfArsList), "[]").putString(getString(R.string.spfMpviDamageSelectionList), "[]").apply();
	}

	/**
	 * loginUtil is created on first use.
	 */
	protected JsonServiceRequest retrieveSavedMenuRequest() {
		if (loginUtil == null) {
			loginUtil = new LoginUtil(this);
		}
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveSavedMaintMenuUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU);

		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), 0).getString(getString(R.string.spfBAC), ""));
			// menuId is loaded from preferences only while null, so a value already set, even "",
			// is kept. If the preference is also absent, put() with null drops "customerMenuID"
			// from the parameters.
			if (menuId == null) {
				menuId = getSharedPreferences(getString(R.string.sharedPrefKey), 0).getString(getString(R.string.spfCustMenuID), null);
			}
			param.put("customerMenuID", menuId);
			// The locale defaults to en_US, and the BAC defaults to "".
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	/**
	 * Matches retrieveSavedMenuRequest except for the request type, which lets the response
	 * handler tell the after-save fetch apart. Changes to the parameters need to be made in both.
	 */
	protected JsonServiceRequest retrieveSavedMenuAfterSaveRequest() {
		if (loginUtil == null) {
			loginUtil = new LoginUtil(this);
		}
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveSavedMaintMenuUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU_AFTERSAVE);

		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), 0).getString(getString(R.string.spfBAC), ""));
			if (menuId == null) {
				menuId = getSharedPreferences(getString(R.string.sharedPrefKey), 0).getString(getString(R.string.spfCustMenuID), null);
			}
			param.put("customerMenuID", menuId);
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

}
