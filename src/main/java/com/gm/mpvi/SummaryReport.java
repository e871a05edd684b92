/*
 * Builds the end-of-inspection summary screen from JSON strings kept in shared preferences: a list
 * of ASR entries and a list of damaged vehicle sections, each turned into rows of views. onCreate
 * must fill damSecNames before createDamageMapping runs, because the map pairs each code in
 * damSecCodes with the name at the same index. The Share button is disabled when no MPVI id is
 * saved; it opens an inherited email form. Send validates the address, builds a JSON email request
 * and sends it through JsonRestService. onJsonServiceResponse then reports the reply in an error
 * dialog.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.views.MPVIDamageSummaryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryReport extends BaseActivity implements JsonOnServiceResponseListener {

	private SharedPreferences spf;
	// for displaying damage summary
	private String[] damSecNames = new String[] {};
	private Map<String, String> damagePartNameMap;
	private LinearLayout lldamageSummary;
	/**
	 * 36 section codes; position i pairs with damSecNames[i] in the name map, so a new code needs
	 * a new name at the same position.
	 */
	final String[] damSecCodes = { "WINDSHLD", "LDGLASS", "RDGLASS", "RGLASS", "LMIRROR", "RMIRROR", "LHDLIGHT",
			"RHDLIGHT", "LTLLIGHT", "RTLLIGHT", "GRILL", "HOOD", "ROOF", "LFDOOR", "RFDOOR", "RBUMPER", "LFWHEEL",
			"RFWHEEL", "LRWHEEL", "RRWHEEL", "LFPANEL", "RFPANEL", "LRPANEL", "RRPANEL", "DLID_TAILGT", "FBUMPER",
			"RRDOOR", "LRDOOR", "RRDGLASS", "LRDGLASS", "TRUCK_BED", "OTHER1", "OTHER2", "OTHER3", "OTHER4", "OTHER5" };

	/**
	 * Holds the parsed damage entries; stays empty when no list is saved or parsing fails, which
	 * hides the damage section.
	 */
	private ArrayList<JSONObject> damageSecArrayList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summaryreport);
		spf = getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		/*
		 * Retrieve value of MPVIId from Shared Preferences. If Null then disable the Share Button
		 */
		if (spf.getString(getString(R.string.spfMPVIId), null) == null) {
			// Sharing sends the saved MPVI by its id, so without one the button stays disabled.
			Button btnShare = (Button) findViewById(R.id.btnShare);
			btnShare.setEnabled(false);
		}

		// Filled here rather than at declaration because getResources() needs the activity's
		// context; the order must match damSecCodes.
		damSecNames = new String[] { getResources().getString(R.string.hdrWindShld),
				getResources().getString(R.string.hdrLdGlass), getResources().getString(R.string.hdrRdGlass),
				getResources().getString(R.string.hdrRGlass), getResources().getString(R.string.hdrLMirror),
				getResources().getString(R.string.hdrRMirror), getResources().getString(R.string.hdrLhdLight),
				getResources().getString(R.string.hdrRhdLight), getResources().getString(R.string.hdrLtlLight),
				getResources().getString(R.string.hdrRtlLight), getResources().getString(R.string.hdrGrill),
				getResources().getString(R.string.hdrHood), getResources().getString(R.string.hdrRoof),
				getResources().getString(R.string.hdrLfDoor), getResources().getString(R.string.hdrRfDoor),
				getResources().getString(R.string.hdrRBumper), getResources().getString(R.string.hdrLfWheel),
				getResources().getString(R.string.hdrRfWheel), getResources().getString(R.string.hdrLrWheel),
				getResources().getString(R.string.hdrRrWheel), getResources().getString(R.string.hdrLfPanel),
				getResources().getString(R.string.hdrRfPanel), getResources().getString(R.string.hdrLrPanel),
				getResources().getString(R.string.hdrRrPanel), getResources().getString(R.string.hdrDldTail),
				getResources().getString(R.string.hdrFBumper), getResources().getString(R.string.hdrRrDoor),
				getResources().getString(R.string.hdrLrDoor), getResources().getString(R.string.hdrRrdGlass),
				getResources().getString(R.string.hdrLrdGlass), getResources().getString(R.string.hdrTruckBed),
				getResources().getString(R.string.hdrOther1), getResources().getString(R.string.hdrOther2),
				getResources().getString(R.string.hdrOther3), getResources().getString(R.string.hdrOther4),
				getResources().getString(R.string.hdrOther5) };

		// Must run after damSecNames is filled: with the initial empty array, damSecNames[0] would
		// throw an ArrayIndexOutOfBoundsException, which createDamageMapping does not catch.
		damagePartNameMap = createDamageMapping("damagePartNameMap");

		populateASRData();
		populateDamageSummary();

	}

	/**
	 * populate the damage summary table; each damaged part will be populated
	 * as a row with MPVIDamageSummaryView
	 * 
	 */
	private void populateDamageSummary() {
		// The default "" means nothing is saved; the length check below then skips parsing.
		String damageSelectionList_stringFormat = spf.getString(getString(R.string.spfMpviDamageSelectionList), "");

		try {
			if (damageSelectionList_stringFormat.length() > 0) {
				JSONArray ardamages = new JSONArray(damageSelectionList_stringFormat);
				damageSecArrayList = converToArrayList(ardamages);
			}
		} catch (JSONException e) {
			// A parse error is only logged, and damageSecArrayList keeps its previous contents,
			// empty on first use.
			Log.e("SummaryReport.populateDamageSummary", e.getMessage());
		}

		lldamageSummary = (LinearLayout) findViewById(R.id.llsdamagePartsSummary);
		// Clearing first keeps rows from doubling if this method runs again on the same layout.
		lldamageSummary.removeAllViews();
		if (damageSecArrayList.size() > 0) {
			// populate ll
			JSONObject obj;
			for (int i = 0; i < damageSecArrayList.size(); i++) {
				obj = damageSecArrayList.get(i);
				MPVIDamageSummaryView mpviDamageSummaryView = new MPVIDamageSummaryView(this);
				try {
					// Each entry with a non-empty code gets the stop-sign icon. getString throws
					// JSONException for a missing key, which drops only this entry through the
					// catch below.
					if (obj.getString("damageSecCode").length() > 0) {
						mpviDamageSummaryView.getIvDamageImage().setImageResource(R.drawable.alarm_stop_sign_32x32);
					}
					if (obj.getString("damageTypes").length() > 0) {
						mpviDamageSummaryView.getDamageTypeDesc().setText(obj.getString("damageTypes"));
					} else {
						// Empty damage types hide the type row rather than showing a blank one.
						mpviDamageSummaryView.getTrdamagetyperow().setVisibility(View.GONE);
					}

					if (obj.getString("damageSecNotes").length() > 0) {
						mpviDamageSummaryView.getDamageNotesDesc().setText(obj.getString("damageSecNotes"));
					} else {
						mpviDamageSummaryView.getTrdamagenotesrow().setVisibility(View.GONE);
					}

					// get the damagePartDesc based on damageSecCode
					if (obj.getString("damageSecCode").contains("OTHER")) {
						if (obj.getString("damageSecTitle").length() > 0 || obj.getString("damageTypes").length() > 0
								|| obj.getString("damageSecNotes").length() > 0) {
							if (obj.getString("damageSecTitle").length() > 0) {
								mpviDamageSummaryView.getDamagePartDesc().setText(
										"Other-" + obj.getString("damageSecTitle"));
							} else {
								mpviDamageSummaryView.getDamagePartDesc().setText("Other");
							}
							lldamageSummary.addView(mpviDamageSummaryView);
						}
					} else {
						// Fixed sections take their label from damagePartNameMap; a code missing
						// from the map passes null to setText.
						mpviDamageSummaryView.getDamagePartDesc()
								.setText(damagePartNameMap.get(obj.getString("damageSecCode")));
						lldamageSummary.addView(mpviDamageSummaryView);
					}
				} catch (JSONException e) {
					// A missing key skips only this entry; the loop goes on with the next one.
					Log.e("PresentMenu.onCreate", e.getMessage());
				}

			}
		} else {
			// hide the damage summary section
			lldamageSummary.setVisibility(View.GONE);
		}
	}

	/**
	 * populate ASR table; each ASR will be populated as a row with asr inflated
	 * from asr.xml
	 */
	private void populateASRData() {
		/* Populate Selected ASRs */
		String asrSelectionList_stringFormat = spf.getString(getString(R.string.spfArsList), "");
		// The default "" is not valid JSON, so with nothing saved the JSONArray constructor
		// throws, the catch logs it, and the header is left unchanged.
		LinearLayout tr = (LinearLayout) findViewById(R.id.llAsrs);
		// Cleared before refilling so that repeated calls do not duplicate rows.
		tr.removeAllViews();
		try {
			JSONArray arasrs = new JSONArray(asrSelectionList_stringFormat);
			// The header is made visible only when there is at least one ASR.
			if (arasrs.length() > 0) {
				LinearLayout trhdr = (LinearLayout) findViewById(R.id.trAsrHeader);
				trhdr.setVisibility(View.VISIBLE);
				JSONObject obj;
				View v;
				for (int i = 0; i < arasrs.length(); i++) {
					obj = arasrs.getJSONObject(i);
					// Create and add ASR details entered by user as
					// each row
					v = View.inflate(this, R.layout.asr, null);
					// Rows alternate colours: even indexes (0, 2, …) are light blue and odd ones
					// dark blue.
					if (i % 2 == 0) {
						v.setBackgroundColor(getResources().getColor(R.color.lightBlue));
					} else {
						v.setBackgroundColor(getResources().getColor(R.color.darkBlue));
					}
					((TextView) v.findViewById(R.id.tvAsrDesc)).setText(obj.getString("itemDescription"));
					// itemAccepted decides the text. Blank means declined: declinedReason is shown
					// and the price row hidden. "Y" in any case shows "Accepted" with "$" plus
					// laborPrice. Any other value is shown as is.
					String text = obj.getString("itemAccepted");
					if (text.trim().length() == 0) {
						text = obj.getString("declinedReason");
						((TableRow) v.findViewById(R.id.trPrice)).setVisibility(View.GONE);
					} else if ("Y".equalsIgnoreCase(text)) {
						text = "Accepted";
						((TextView) v.findViewById(R.id.tvAsrLaborPartsPrice)).setText("$"
								+ obj.getString("laborPrice"));
					}
					((TextView) v.findViewById(R.id.tvAsrDecision)).setText(text);
					((TextView) v.findViewById(R.id.tvAsrGMOpCode)).setText(obj.getString("gmOpcode"));
					((TextView) v.findViewById(R.id.tvAsrLaborTime)).setText(obj.getString("laborTime") + " Hrs");
					((TextView) v.findViewById(R.id.tvAsrDlrOpCode)).setText(obj.getString("opCode"));
					// A missing key throws JSONException and ends the whole loop, but rows added
					// before it stay.
					tr.addView(v);
				}
			} // asr list has elements if length > 0

		} catch (JSONException e) {
			Log.e("JSONError", "Error getting ASR list");
		}
	}

	/**
	 * Handles the summary buttons and the email form's Cancel and Send; shareFor, toEmailId,
	 * loginUtil and the dialog ids are inherited.
	 */
	public void onBtnClk(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			// CLEAR_TOP returns to an Inspection instance already in the task and closes the
			// activities above it, this one included.
			Intent intent = new Intent(this, Inspection.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btnShare:
			shareFor = "mpvi";
			showDialog(EMAILFORM);
			break;
		case R.id.btnCancel:
			dismissDialog(EMAILFORM);
			break;
		case R.id.btnSend:
			// Only a well-formed address leads to a request; otherwise a centred long toast shows
			// the format error and focus goes back to the address field.
			if (isValidEmail(toEmailId.getText().toString())) {
				dismissDialog(EMAILFORM);
				checkValidLogin();
				if (loginUtil.hasConnection()) {
					progressBarType = "send";
					showDialog(PROGRESS_BAR);
					service = new JsonRestService();
					// The reply comes back to onJsonServiceResponse because this activity is
					// passed as the listener.
					service.executeServiceRequest(this, formEmailRequest(), this, 0, 0);
				} else {
					errMessage = getString(R.string.errorNoNetwork);
					showDialog(ERROR);
				}
			} else {
				View layout = View.inflate(this, R.layout.customtoast, (ViewGroup) findViewById(R.id.toast_layout_root));
				TextView textv = (TextView) layout.findViewById(R.id.text);
				textv.setText(getString(R.string.errorInvEmailFormat));

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
				toEmailId.requestFocus();
			}
			break;
		}
	}

	/**
	 * Builds the email request: session headers from loginUtil and cookieString, plus a JSON body
	 * with the BAC, the saved MPVI id, the recipient, the message and the app language.
	 */
	private JsonServiceRequest formEmailRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getEmailMPVIUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(JsonServiceRequest.SERVICE_TYPES.EMAIL);
		JSONObject param = new JSONObject();
		try {

			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "3");
			// BAC comes from the second preferences file (sharedPrefKeyLog), not from spf; missing
			// values are sent as empty strings.
			param.put("BAC", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			param.put("MPVIId", spf.getString(getString(R.string.spfMPVIId), ""));
			param.put("ToAddress", toEmailId.getText().toString());
			param.put("PersonalizedMessage", emailBody.getText().toString());
			// The same language value, defaulting to en_US, fills both locale and
			// preferredEmailLocale.
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			param.put("preferredEmailLocale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));

			request.setRequestParameters(param);
		} catch (JSONException e) {
			// On a JSON error the request is still returned, possibly without its parameters.
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		// Replies are handled only while dialogShowing is set; otherwise they are ignored.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);
			if (response.getReponseObj() != null) {
				if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.EMAIL)) {
					// For email replies, code "70304" maps to its own string resource, and any
					// other code shows as "code : message". Either way the result appears in the
					// ERROR dialog.
					if (response.getReponseObj() != null && "70304".equals(response.getCode())) {
						errMessage = getString(R.string.code70304);
					} else {
						errMessage = response.getCode() + " : " + response.getMessage();
					}
					showDialog(ERROR);
				}
			} else {
				// A missing response object, for any request type, reports an unknown internal
				// error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}

	/**
	 * Returns a new map of each damSecCodes entry to its display name for "damagePartNameMap", or
	 * to itself for "damageCodeNameMap" (case-insensitive). Any other key gives an empty map.
	 * damSecNames must be at least as long as damSecCodes.
	 */
	private Map<String, String> createDamageMapping(String damageTypeMap) {

		Map<String, String> returnDamageMap = new HashMap<String, String>();

		if (damageTypeMap.equalsIgnoreCase("damagePartNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				// create mapping
				try {
					returnDamageMap.put(damSecCodes[i], damSecNames[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() " + e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() " + e.getMessage());
				}
			}
		} else if (damageTypeMap.equalsIgnoreCase("damageCodeNameMap")) {
			for (int i = 0; i < damSecCodes.length; i++) {
				// create mapping
				try {
					returnDamageMap.put(damSecCodes[i], damSecCodes[i]);
				} catch (IllegalArgumentException e) {
					Log.e("Error", "Butterfly.createDamageMapping() " + e.getMessage());
				} catch (SecurityException e) {
					Log.e("Error", "Butterfly.createDamageMapping() " + e.getMessage());
				}
			}
		}

		return returnDamageMap;
	}
}
