/*
 * Builds a dashboard of collapsible sections from a JSON response cached in shared preferences:
 * alerts, warranties, service contracts, claims, field actions, service items, repair orders,
 * customer and vehicle details, and recent inspection and menu results. onCreate calls fillScreen,
 * which reads the app language and then calls formResponseObjects. That method parses the cached
 * JSON and calls one fill method per section, and each fill method inflates row layouts into that
 * section's container. Containers that receive rows are collected in lls, which the two check
 * methods scan to keep the allExp and allCol flags and the expand-all button label in step.
 * onJsonServiceResponse handles replies to visit, MPVI and maintenance-menu requests by saving
 * data to preferences and opening the next activity.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.utils.SlidingMenuMain;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BaseActivity that are used but not declared in this class: spf,
 * errMessage, dialogShowing, reset, slidingMenuMain, showDialog, ERROR, getExceptionList and
 * getPDFFileToDisplay.
 */
public class Dashboard extends BaseActivity {

	/**
	 * Section containers. Each fill method assigns its container only when it has data, except
	 * llCustVehInfo and llOns, which are always assigned. A container left null is skipped by the
	 * null checks in expandView, collapseView and colExpView, so the expand-all button passes over
	 * sections that had no rows.
	 */
	LinearLayout	llAlerts, llWar, llServiceContracts, llClaims, llFieldActions, llServiceItems, llOns,
			llRepairOrderHistories, llLastVisits, llCustVehInfo;;

	/**
	 * Only checkIfAllExpanded and checkIfAllCollapsed change these two flags, and each check sets
	 * both flags at once as opposites. The fill methods never call the checks, so allCol is still
	 * true after loading and the first press of the expand-all button always expands.
	 */
	boolean			allExp	= false;
	boolean			allCol	= true;
	/**
	 * Overwritten for every alert that has a campaign number and for every field-action row, so
	 * after loading it holds the last such URL; onClick opens whatever it holds at the moment of
	 * the click.
	 */
	String			siURL	= "";

	/**
	 * Holds the containers of sections that received at least one row, plus the customer and
	 * vehicle container, which is always added. The alerts container is never added, so its state
	 * does not affect the expand-all and collapse-all checks.
	 */
	private ArrayList<LinearLayout> lls = new ArrayList<LinearLayout>();
	/**
	 * A locale-style value with "en_US" as the default. The text after the last underscore ("US"
	 * in that case) is compared against MX and CA. If the value has no underscore, lastIndexOf
	 * returns -1, substring(0) returns the whole string, and the whole string is compared.
	 */
	private String appLanguage = "";
	
	/**
	 * The layout must be set before fillScreen runs, because every fill method looks up its header
	 * and container views by id in this layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		slidingMenuMain = new SlidingMenuMain(this, getString(R.string.dashboard));
		
		disableExpressCheckinForLOF();
		reset = false;

		Thread t = new Thread(new Runnable() {
			public void run() {
				fillScreen();
			}
		});

		// Calling run() rather than start() executes fillScreen on the calling UI thread before
		// onCreate returns, so every view change made by the fill methods happens on the thread
		// that owns those views.
		t.run();

	}

	/**
	 * Toggles one section when its header is tapped. Expanding shows the container, turns the
	 * arrow image to 90 degrees and checks whether every section in lls is now open. Collapsing
	 * hides the container, turns the arrow back to 0 and checks whether every section is now
	 * closed.
	 */
	private void colExpView(final LinearLayout llView, final int imageId) {
		if (llView != null) {
			if (llView.getVisibility() == View.GONE) {
				llView.setVisibility(View.VISIBLE);
				((ImageView) findViewById(imageId)).setRotation(90);
				checkIfAllExpanded();
			} else {

				// Only the repair-order container holds nested rows. Before the section collapses,
				// each open detail row is closed and its icon reset to plus, so reopening the
				// section shows every repair order closed.
				if (llView == llRepairOrderHistories) {
					final int childCount = llRepairOrderHistories.getChildCount();
					for (int i = 0; i < childCount; i++) {
						final View v = llRepairOrderHistories.getChildAt(i);
						final LinearLayout secondLevel = (LinearLayout) v.findViewById(R.id.secondlevel);

						if (secondLevel.getVisibility() == View.VISIBLE) {
							((ImageView) v.findViewById(R.id.expandRepairs))
									.setImageResource(R.drawable.plus_sign_button_white_56x56);
							secondLevel.setVisibility(View.GONE);
						}
					}
				}

				((ImageView) findViewById(imageId)).setRotation(0);
				llView.setVisibility(View.GONE);

				checkIfAllCollapsed();
			}
		}
	}

	/**
	 * result starts true and stays true only while each container in lls is VISIBLE; the first one
	 * that is not keeps it false for the rest of the loop. For example, visible, visible, gone
	 * gives false. An empty lls gives true. When result is false, the flags and button label are
	 * left unchanged.
	 */
	public void checkIfAllExpanded() {
		boolean result = true;
		for (LinearLayout b : lls) {
			if (result && (b.getVisibility() == View.VISIBLE)) {
				result = true;
			} else {
				result = false;
			}
		}

		if (result) {
			allExp = true;
			allCol = false;
			((Button) findViewById(R.id.btnColExpAll)).setText(R.string.btnColAll);
		}
	}

	/**
	 * result flips to true at the first visible container and then stays true. Only when no
	 * container in lls is visible, including when lls is empty, are the flags set and the button
	 * switched back to the expand-all label.
	 */
	public void checkIfAllCollapsed() {

		boolean result = false;
		for (LinearLayout b : lls) {
			if (!result && !(b.getVisibility() == View.VISIBLE)) {
				result = false;
			} else {
				result = true;
			}
		}

		if (!result) {
			allExp = false;
			allCol = true;
			((Button) findViewById(R.id.btnColExpAll)).setText(R.string.btnExpAll);
		}
	}

	/**
	 * Hides a section only if it is currently visible and calls no check itself. colExp runs
	 * checkIfAllCollapsed once after collapsing every section. Open repair-order details are
	 * closed first, in the same way as in colExpView.
	 */
	private void collapseView(final LinearLayout llView, final int imageId) {
		if (llView != null) {
			if (llView == llRepairOrderHistories) {
				if (llView.getVisibility() == View.VISIBLE) {
					final int childCount = llRepairOrderHistories.getChildCount();
					for (int i = 0; i < childCount; i++) {
						final View v = llRepairOrderHistories.getChildAt(i);
						final LinearLayout secondLevel = (LinearLayout) v.findViewById(R.id.secondlevel);

						if (secondLevel.getVisibility() == View.VISIBLE) {
							((ImageView) v.findViewById(R.id.expandRepairs))
									.setImageResource(R.drawable.plus_sign_button_white_56x56);
							secondLevel.setVisibility(View.GONE);
						}
					}

					((ImageView) findViewById(imageId)).setRotation(0);
					llView.setVisibility(View.GONE);
				}
			} else {
				if (llView.getVisibility() == View.VISIBLE) {
					((ImageView) findViewById(imageId)).setRotation(0);
					llView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows a section only when it is GONE, so a container set to INVISIBLE stays as it is. No
	 * check is made here; colExp calls checkIfAllExpanded after expanding every section.
	 */
	private void expandView(final LinearLayout llView, final int imageId) {
		if (llView != null) {
			if (llView.getVisibility() == View.GONE) {
				llView.setVisibility(View.VISIBLE);
				((ImageView) findViewById(imageId)).setRotation(90);
			}
		}
	}

	/**
	 * Click handler that dispatches on the view id: the expand-all button and the header of each
	 * collapsible section. Because the flags always hold opposite values, exactly one branch of
	 * the button case runs. The alerts section has no case here, so it is never opened or closed
	 * through this method.
	 */
	public void colExp(View v) {
		switch (v.getId()) {
		case R.id.btnColExpAll:
			if (allCol) {
				expandView(llCustVehInfo, R.id.ivCustVehInfoClEx);
				expandView(llLastVisits, R.id.ivCustMPVIResultsClEx);
				expandView(llWar, R.id.ivWarClEx);
				// Only expand service contract if appropriate
				if(!appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("MX"))
					expandView(llServiceContracts, R.id.ivSrvCtrClEx);
				expandView(llClaims, R.id.ivClaimClEx);
				expandView(llFieldActions, R.id.ivFieldClEx);
				expandView(llRepairOrderHistories, R.id.ivRepOrderHistClEx);
				expandView(llServiceItems, R.id.ivSrvItmClEx);
				checkIfAllExpanded();
			} else if (allExp) {
				collapseView(llCustVehInfo, R.id.ivCustVehInfoClEx);
				collapseView(llLastVisits, R.id.ivCustMPVIResultsClEx);
				collapseView(llWar, R.id.ivWarClEx);
				// Only collapse service contract if appropriate
				if(!appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("MX"))
					collapseView(llServiceContracts, R.id.ivSrvCtrClEx);
				collapseView(llClaims, R.id.ivClaimClEx);
				collapseView(llFieldActions, R.id.ivFieldClEx);
				collapseView(llRepairOrderHistories, R.id.ivRepOrderHistClEx);
				collapseView(llServiceItems, R.id.ivSrvItmClEx);
				// Runs after every collapseView call so the flags and button label reflect the
				// final state of all sections.
				checkIfAllCollapsed();
			}
			break;

		// Header taps toggle one section each through colExpView, which updates the flags once all
		// sections reach the same state.
		case R.id.llCustVehInfo:
			colExpView(llCustVehInfo, R.id.ivCustVehInfoClEx);
			break;

		case R.id.llLastVisit:
			colExpView(llLastVisits, R.id.ivCustMPVIResultsClEx);
			break;

		case R.id.llWar:
			colExpView(llWar, R.id.ivWarClEx);
			break;

		case R.id.llServiceContract:
			colExpView(llServiceContracts, R.id.ivSrvCtrClEx);
			break;

		case R.id.llClaim:
			colExpView(llClaims, R.id.ivClaimClEx);
			break;

		case R.id.llFieldAction:
			colExpView(llFieldActions, R.id.ivFieldClEx);
			break;

		case R.id.llRepOrderHist:
			colExpView(llRepairOrderHistories, R.id.ivRepOrderHistClEx);
			break;

		case R.id.llServiceItem:
			colExpView(llServiceItems, R.id.ivSrvItmClEx);
			break;

		}

	}

	/**
	 * Reads the language from the same preference file that formResponseObjects reads, so both
	 * methods work with the same suffix.
	 */
	protected void fillScreen() {
		try {			
			appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
					.getString(getString(R.string.sharedAppLang), "en_US");
			// With an MX suffix the service-contract header itself is hidden, so the section
			// cannot be opened. formResponseObjects also skips the serviceContract key for this
			// suffix, so that key can be missing from the response.
			if(appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("MX"))
				findViewById(R.id.llServiceContract).setVisibility(View.GONE);
			formResponseObjects();
		}
		catch (JSONException e) {
			// A JSONException from any missing key ends the filling at that point. Sections filled
			// after the failing key keep whatever state their layout gives them.
			Log.e("JSONException", e.getMessage());
		}
		
	}

	/**
	 * Handles replies from the JSON service. A response with an errorcode field shows an error
	 * dialog whatever the request type. Otherwise the request type decides whether visits, MPVI
	 * data or maintenance-menu data are saved and which activity opens next.
	 */
	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request,
			ArrayList<Exception> errors) {

		// Responses that arrive while no dialog is showing are ignored entirely, including the
		// base-class handling.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);

			if (response.getReponseObj() != null) {
				try {
					if (response.getReponseObj().has("errorcode")) {
						errMessage = response.getReponseObj().getString("errormessage") + "("
								+ response.getReponseObj().getString("errorcode") + ")";

						showDialog(ERROR);
					}
					else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
						// A statusCode is turned into the name of a string resource: for example
						// "404" looks up a string named code404. getIdentifier returns 0 when no
						// such resource exists, and the server's own message is used instead.
						// Either text is passed to CurrentVisitsActivity under the errorcode
						// extra.
						if (response.getReponseObj().has("statusCode")) {
							String statusCode = response.getReponseObj().getString("statusCode");
							final int id = getResources().getIdentifier("code" + statusCode, "string",
									getApplicationContext().getPackageName());
							if (id != 0) {
								errMessage = getString(id);
							} else {
								errMessage = response.getReponseObj().getString("message");
							}
							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", errMessage);
							startActivityForResult(aboutIntent, 0);
						} else if (response.getReponseObj().get("servicevisit") != null) {
							// The full visits response is stored as a string.
							// CurrentVisitsActivity receives "Ready" in place of an error text.
							getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
									.edit()
									.putString(getString(R.string.spfServiceVisits),
											response.getReponseObj().toString()).apply();
							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							// clears the activity stack
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
					} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code is treated as success, and the MPVI data is saved before
						// navigating. A "500" code shows the server-down error and returns without
						// navigating. Any other code skips the save and still opens CustomerInfo.
						if (response.getCode() == null) {
							try {
								MPVIData data = new MPVIData(this);
								data.saveToPreference(response.getReponseObj());
							} catch (IOException e) {
								Log.e("Error MPVIData", "Error saving data to preference" + e.getMessage());
							}
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}

						startActivity(new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU))
					{
						// Every field is read before apply runs, so a missing key throws before
						// anything is written and leaves the preferences unchanged. The customer's
						// first and last names are stored through EncryptionUtil.encryptNew. Other
						// fields are stored as plain strings.
						JSONObject jsonObj = response.getReponseObj();
						JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
						spf.edit()
								.putString(getString(R.string.spfPresentMenus), response.getReponseObj().toString())
								.putString(getString(R.string.spfMaintType),srvVisit.getString("lastMaintenance"))
								.putString(getString(R.string.spfMonthsSince),srvVisit.getString("monthsSinceLastService"))
								.putString(getString(R.string.spfExcIdList), getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
								.putString(getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
								.putString(getString(R.string.spfRepOrd), srvVisit.getString("roNumber"))
								.putString(getString(R.string.spfFuelType), srvVisit.getString("fuelType"))
								.putString(getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId"))
								.putString(getString(R.string.spfDate), srvVisit.getString("menuPresentedDate"))
								.putString(getString(R.string.spfVin), srvVisit.getString("vin"))
								.putString(getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
								.putString(getString(R.string.spfMiles), srvVisit.getString("currentMileage"))
								.putString(getString(R.string.spfLastName),EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
								.putString(getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName")))
								.apply();
							
							startActivity(new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}

				} catch (JSONException e) {
					// A missing key in any branch ends up here and replaces the normal flow with
					// the generic internal-error dialog.
					Log.e("Login", "Error fetching servicevisit from response" + e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					// An IOException that escapes the try block leads to the same generic error
					// dialog as a JSON failure.
					Log.e("Error MPVIData", "Error saving data to preference" + e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			} else {
				// A response with no response object gets the generic internal-error dialog.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}

		}
	}

	/**
	 * Parses the cached response and fills the sections in a fixed order. getJSONArray and
	 * getJSONObject throw when a key is missing, so one absent key stops every section after it.
	 */
	public void formResponseObjects() throws JSONException {		
		appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE)
				.getString(getString(R.string.sharedAppLang), "en_US");		
		
		// "" is both the default and the sentinel checked below, so with no cached response
		// nothing is parsed and every section keeps its layout state.
		String jsonResponse = spf.getString("jsonResponse","");
		Log.d("json response", "=========================================");
		// Responses over 4000 characters are logged as the lengths of their slices, not their
		// content. For 9500 characters, chunks is 2 and the loop logs the lengths of [0,4000),
		// [4000,8000) and the 1500-character tail.
		if (jsonResponse.length() > 4000) {
			 Log.v("!!!!!!!!!!!!!!!!!!!!!!", "jsonResponse.length = " + jsonResponse.length());
			 final int chunks = jsonResponse.length()/4000;// integer division
			 for (int i = 0; i <= chunks; i++) {
			        final int max = 4000 * (i + 1);
			        if (max >= jsonResponse.length()) {
			            Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk "+ i +" of " + chunks +":" +
			            		jsonResponse.substring(4000 * i).length());
			        } else {
			            Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk "+ i +" of " + chunks +":" +
			            		jsonResponse.substring(4000 * i, max).length());
			        }
			    }
			}
			else {
				Log.v("!!!!!!!!!!!!!!!!!!!!!!", "jsonResponse.length = " + jsonResponse.length());
			}
		Log.d("json response", "============================================");
		
		if (!jsonResponse.equals("")) {

			JSONObject jsonObj = new JSONObject(jsonResponse);

			JSONArray actionAlerts_JSONArray = jsonObj.getJSONArray("actionAlert");
			fillAlerts(actionAlerts_JSONArray);

			JSONArray warranty_JSONArray = jsonObj.getJSONArray("warranty");
			fillWarranties(warranty_JSONArray);

			 // Only non-MX languages read serviceContract, which matches the header hidden in
			 // fillScreen.
			 if(!appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("MX"))
			 {
				JSONArray serviceContract_JSONArray = jsonObj.getJSONArray("serviceContract");
				fillServiceContract(serviceContract_JSONArray);
			 }

			JSONArray warrantyClaim_JSONArray = jsonObj.getJSONArray("transHistory");
			fillClaims(warrantyClaim_JSONArray);

			JSONArray fieldActions_JSONArray = jsonObj.getJSONArray("fieldActions");
			fillFieldAction(fieldActions_JSONArray);

			JSONArray serviceItem_JSONArray = jsonObj.getJSONArray("serviceItems");
			fillServiceItems(serviceItem_JSONArray);

			JSONObject onstarInfo_JSONObject = jsonObj.getJSONObject("onstarInfo");
			fillOnstarInfo(onstarInfo_JSONObject);

			JSONObject customerInfo_JSONObject = jsonObj.getJSONObject("customerInfo");
			JSONArray vehicleInfo_JSONArray = jsonObj.getJSONArray("vehicleInfo");
			fillCustomerVehicleInfo(customerInfo_JSONObject, vehicleInfo_JSONArray);

			JSONArray repairHistory_JSONArray = jsonObj.getJSONArray("vinhistory");
			fillRepairHistory(repairHistory_JSONArray);
			
			JSONObject previousMPVI_JSONObject = jsonObj.getJSONObject("recentMenuMPVI");
			fillLastServiceVisit(previousMPVI_JSONObject);
		}
	}

	/**
	 * Shows the alert count and one row per alert, then opens the alerts section. With no alerts,
	 * the count shows 0 and the header is made not clickable and dimmed to half alpha, which is
	 * the same empty-state pattern the other sections use.
	 */
	private void fillAlerts(final JSONArray alerts) throws JSONException {

		if (alerts != null && alerts.length() != 0) {
			((RelativeLayout) findViewById(R.id.llAlert)).setAlpha((float) 1.0);
			((RelativeLayout) findViewById(R.id.llAlert)).setBackgroundColor(getResources().getColor(
					R.color.alertheader));

			llAlerts = (LinearLayout) findViewById(R.id.llAlerts);
			((TextView) findViewById(R.id.tvAlertCount)).setText(alerts.length() + "");
			for (int i = 0; i < alerts.length(); i++) {
				JSONObject obj = alerts.getJSONObject(i);
				View v = View.inflate(this, R.layout.alerts, null);
				((TextView) v.findViewById(R.id.tvAlertDesc)).setText(setTextStyleItalic(obj
						.getString("description")));
				((TextView) v.findViewById(R.id.tvAlertDate)).setText(obj.getString("displayAlertDate"));
				((TextView) v.findViewById(R.id.tvAlertType)).setText(obj.getString("type"));
				TextView action = ((TextView) v.findViewById(R.id.tvAlertAction));
				action.setText(obj.getString("action"));
				String campaignNumber = obj.getString("campaignNumber");
				// Only alerts with a campaign number get an underlined action and a click listener
				// that opens their own siURL. The inner check repeats the outer condition, so it
				// is always true inside.
				if (!campaignNumber.equals("")) {
					siURL = obj.getString("siURL");
					action.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);					
					if (!campaignNumber.equals("")) {
						setOnClick(action, obj.getString("siURL"), getApplicationContext());
					}
				}
				llAlerts.addView(v);
			}
			// Alerts start expanded. Because llAlerts is not in lls, this does not count toward
			// the expand-all state.
			expandView(llAlerts, R.id.ivAlertClEx);

		} else {
			((TextView) findViewById(R.id.tvAlertCount)).setText("0");
			((RelativeLayout) findViewById(R.id.llAlert)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llAlert)).setAlpha((float) 0.5);
		}
	}

	/**
	 * The sections filled by the following methods share one pattern: a non-empty array makes the
	 * header opaque, shows its arrow, colours it, shows the count and adds one inflated row per
	 * entry, and the container is added to lls only in that case.
	 */
	private void fillWarranties(final JSONArray warranties) throws JSONException {

		if (warranties != null && warranties.length() != 0) {
			((RelativeLayout) findViewById(R.id.llWar)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivWarClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llWar)).setBackgroundColor(getResources().getColor(
					R.color.tableheader));
			((TextView) findViewById(R.id.tvWarCount)).setText(warranties.length() + "");

			JSONObject obj;

			llWar = (LinearLayout) findViewById(R.id.llWars);
			lls.add(llWar);

			for (int i = 0; i < warranties.length(); i++) {
				obj = warranties.getJSONObject(i);
				View v = View.inflate(this, R.layout.warranties, null);

				TextView tv = (TextView) v.findViewById(R.id.tvWarStatus);
				((TextView) v.findViewById(R.id.tvWarDesc)).setText(setTextStyleItalic(obj
						.getString("warrantyTypeDescription")));

				// Any status beginning with an uppercase "A" is shown in green. Every other status
				// keeps the layout's text colour.
				if (obj.getString("warrantyStatus").startsWith("A")) {
					tv.setTextColor(getResources().getColor(R.color.green));
				}

				tv.setText(obj.getString("warrantyStatus"));

				((TextView) v.findViewById(R.id.tvEffOdo)).setText(obj.getString("warrantyStartMileage"));

				((TextView) v.findViewById(R.id.tvEndOdo)).setText(obj.getString("warrantyEndMileage"));

				((TextView) v.findViewById(R.id.tvEffDate)).setText(obj.getString("displayWarrantyStartDate"));
				
				((TextView) v.findViewById(R.id.tvEndDate)).setText(obj.getString("displayWarrantyExpirationDate"));

				llWar.addView(v);

			}
		} else {
			((RelativeLayout) findViewById(R.id.llWar)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llWar)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvWarCount)).setText("0");
		}
	}

	/**
	 * Filled only for non-MX languages. Each contract row copies its fields straight from the
	 * entry, as strings.
	 */
	private void fillServiceContract(final JSONArray contracts) throws JSONException {

		if (contracts != null && contracts.length() != 0) {
			((RelativeLayout) findViewById(R.id.llServiceContract)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivSrvCtrClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llServiceContract)).setBackgroundColor(getResources()
					.getColor(R.color.tableheader));
			((TextView) findViewById(R.id.tvSrvCtrCount)).setText(contracts.length() + "");

			JSONObject obj;

			llServiceContracts = (LinearLayout) findViewById(R.id.llServiceContracts);
			lls.add(llServiceContracts);

			for (int i = 0; i < contracts.length(); i++) {
				obj = contracts.getJSONObject(i);
				View v = View.inflate(this, R.layout.servicecontract, null);
				((TextView) v.findViewById(R.id.tvSrvCtrDesc)).setText(setTextStyleItalic(obj
						.getString("contractPlanDescription")));

				((TextView) v.findViewById(R.id.tvSrvCtrPol)).setText(obj.getString("contractId"));

				((TextView) v.findViewById(R.id.tvSrvCtrName)).setText(obj.getString("contractOwnerName"));

				((TextView) v.findViewById(R.id.tvSrvCtrEffOdo)).setText(obj.getString("contractStartMileage"));

				((TextView) v.findViewById(R.id.tvSrvCtrEndOdo)).setText(obj.getString("contractTermMileage"));

				((TextView) v.findViewById(R.id.tvSrvCtrEffDt)).setText(obj.getString("displayContractStartDate"));

				((TextView) v.findViewById(R.id.tvSrvCtrEndDt)).setText(obj
						.getString("displayContractExpirationDate"));

				((TextView) v.findViewById(R.id.tvSrvCtrDed)).setText(obj.getString("contractDeductible"));

				((TextView) v.findViewById(R.id.tvSrvCtrAlw)).setText(obj.getString("rentalAllowance"));

				llServiceContracts.addView(v);

			}
		} else {
			((RelativeLayout) findViewById(R.id.llServiceContract)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llServiceContract)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvSrvCtrCount)).setText("0");
		}
	}

	/**
	 * Rows come from the transHistory array, one per claim entry.
	 */
	private void fillClaims(final JSONArray details) throws JSONException {

		if (details != null && details.length() != 0) {
			((RelativeLayout) findViewById(R.id.llClaim)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivClaimClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llClaim)).setBackgroundColor(getResources().getColor(
					R.color.tableheader));
			((TextView) findViewById(R.id.tvClaimCount)).setText(details.length() + "");

			JSONObject obj;

			llClaims = (LinearLayout) findViewById(R.id.llClaims);
			lls.add(llClaims);

			// The btnMore view is removed from the container before the rows are added, so only
			// claim rows remain in it.
			llClaims.removeView(findViewById(R.id.btnMore));

			for (int j = 0; j < details.length(); j++) {
				obj = details.getJSONObject(j);

				View v = View.inflate(this, R.layout.claim, null);

				((TextView) v.findViewById(R.id.tvOPCode)).setText(obj.getString("laborOperationId"));
				((TextView) v.findViewById(R.id.tvOpDesc)).setText(setTextStyleItalic(obj
						.getString("laborOperationDescription")));
				((TextView) v.findViewById(R.id.tvRepOrdNo)).setText(obj.getString("documentId"));
				((TextView) v.findViewById(R.id.tvServiceType)).setText(obj.getString("serviceType"));
				((TextView) v.findViewById(R.id.tvTransType)).setText(obj.getString("claimType"));
				((TextView) v.findViewById(R.id.tvServiceDate)).setText(obj
						.getString("displayRepairOrderOpenedDate"));
				((TextView) v.findViewById(R.id.tvOdo)).setText(obj.getString("mileageIn"));

				llClaims.addView(v);
			}
		} else {
			((RelativeLayout) findViewById(R.id.llClaim)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llClaim)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvClaimCount)).setText("0");
		}
	}

	/**
	 * Rows come from fieldActions. Each row's campaign number opens that entry's siURL when
	 * tapped.
	 */
	private void fillFieldAction(final JSONArray actions) throws JSONException {

		if (actions != null && actions.length() != 0) {
			((RelativeLayout) findViewById(R.id.llFieldAction)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivFieldClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llFieldAction)).setBackgroundColor(getResources().getColor(
					R.color.tableheader));
			((TextView) findViewById(R.id.tvFieldCount)).setText(actions.length() + "");

			JSONObject obj;

			llFieldActions = (LinearLayout) findViewById(R.id.llFieldActions);
			lls.add(llFieldActions);

			for (int j = 0; j < actions.length(); j++) {
				obj = actions.getJSONObject(j);
				// Known campaign-type codes are replaced by localized string resources, compared
				// without regard to case. Any other code is shown as it arrives. The checks are
				// independent, and no resource text is expected to match a later code.
				String CampaignType = obj.getString("campaignType");
				if (CampaignType.equalsIgnoreCase("ZPSR")) {
					CampaignType = getString(R.string.campaignProdSafety);
				}
				if (CampaignType.equalsIgnoreCase("ZSUB")) {
					CampaignType = getString(R.string.campaignServUpd);
				}
				if (CampaignType.equalsIgnoreCase("ZCSP")) {
					CampaignType = getString(R.string.campaignCustSatis);
				}
				if (CampaignType.equalsIgnoreCase("ZSPP")) {
					CampaignType = getString(R.string.campaignSpecialCov);
				}
				if (CampaignType.equalsIgnoreCase("ZPER")) {
					CampaignType = getString(R.string.campaignProdEmis);
				}
				if (CampaignType.equalsIgnoreCase("ZNCR")) {
					CampaignType = getString(R.string.campaignNonComp);
				}

				View v = View.inflate(this, R.layout.fieldaction, null);
				((TextView) v.findViewById(R.id.tvFldActDesc)).setText(setTextStyleItalic(obj
						.getString("campaignDescription")));
				((TextView) v.findViewById(R.id.tvFldActDate)).setText(obj.getString("displayCampaignDate"));
				// Each field-action row overwrites siURL, so after the loop it holds the last
				// row's URL.
				siURL = obj.getString("siURL");
				// open up campaign URL
				String campaignNumber = obj.getString("campaignNumber");
				TextView number = ((TextView) v.findViewById(R.id.tvFldActNum));
				number.setText(campaignNumber);
				number.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				// The number is underlined even when empty, but a listener is attached only when a
				// campaign number is present.
				if (!campaignNumber.equals("")) {
					setOnClick(number, obj.getString("siURL"), getApplicationContext());
				}
				((TextView) v.findViewById(R.id.tvFldActStatus)).setText(obj
						.getString("campaignDispositionCode"));
				((TextView) v.findViewById(R.id.tvFldActType)).setText(CampaignType);
				llFieldActions.addView(v);
			}
		} else {
			((RelativeLayout) findViewById(R.id.llFieldAction)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llFieldAction)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvFieldCount)).setText("0");
		}
	}

	/**
	 * Each listener captures its own URL, so a row always opens its own link. The URL is passed
	 * both as the intent data and as the "url" extra for WebViewActivity.
	 */
	private void setOnClick(TextView tv, final String iURL, final Context ctx) {
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.setData(Uri.parse(iURL));
				intent.putExtra("url", iURL);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens siURL for the alert-action and field-number ids. That is the value last stored during
	 * loading, not necessarily the URL of the tapped row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvAlertAction:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", siURL);
			startActivity(intent);
			break;
		case R.id.tvFldActNum:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", siURL);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Rows come from serviceItems, one per item, copied straight from the entry's fields.
	 */
	private void fillServiceItems(final JSONArray items) throws JSONException {

		if (items != null && items.length() != 0) {
			((RelativeLayout) findViewById(R.id.llServiceItem)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivSrvItmClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llServiceItem)).setBackgroundColor(getResources().getColor(
					R.color.tableheader));
			((TextView) findViewById(R.id.tvSrvItmCount)).setText(items.length() + "");

			JSONObject obj;

			llServiceItems = (LinearLayout) findViewById(R.id.llServiceItems);
			lls.add(llServiceItems);

			for (int i = 0; i < items.length(); i++) {
				obj = items.getJSONObject(i);

				View v = View.inflate(this, R.layout.serviceitem, null);
				((TextView) v.findViewById(R.id.tvSrvItmDesc)).setText(setTextStyleItalic(obj
						.getString("serviceItemDescription")));

				((TextView) v.findViewById(R.id.tvSrvItmDate)).setText(obj.getString("displayServiceItemDate"));

				((TextView) v.findViewById(R.id.tvSrvItmType)).setText(obj.getString("serviceItemType"));

				((TextView) v.findViewById(R.id.tvSrvItmNum)).setText(obj.getString("serviceItemNumber"));

				llServiceItems.addView(v);

			}
		} else {
			((RelativeLayout) findViewById(R.id.llServiceItem)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llServiceItem)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvSrvItmCount)).setText("0");
		}
	}

	/**
	 * No empty check is made here. The object is always shown, and any missing key throws.
	 */
	private void fillOnstarInfo(final JSONObject obj) throws JSONException {

		llOns = (LinearLayout) findViewById(R.id.llOns);

		// The inflated layout is added to the container before the activity-level findViewById
		// calls below, because those ids exist only in that added view.
		View v = View.inflate(this, R.layout.onstarinfo, null);
		llOns.addView(v);

		((TextView) findViewById(R.id.tvOnsStatus)).setText(obj.getString("onStarStatus"));
		
		
		// Non-MX languages hide the call row and show and fill the enrolment and radio rows. MX
		// does the reverse and fills nothing beyond the status.
		if(!appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("MX"))
		{
			findViewById(R.id.OnsCall).setVisibility(View.GONE);
			findViewById(R.id.OnsOvd).setVisibility(View.VISIBLE);
			findViewById(R.id.OnsDMN).setVisibility(View.VISIBLE);
			findViewById(R.id.RadStatus).setVisibility(View.VISIBLE);
			findViewById(R.id.RadId).setVisibility(View.VISIBLE);
			findViewById(R.id.siriusxm).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.tvOnsOvd)).setText(obj.getString("enrolledInOVD"));
			
			((TextView) findViewById(R.id.tvOnsDMN)).setText(obj.getString("enrolledInDMN"));
			
			((TextView) findViewById(R.id.tvRadStatus)).setText(obj.getString("xmRadioStatus"));
			
			((TextView) findViewById(R.id.tvRadId)).setText(obj.getString("xmRadioID"));
		}
		else
		{
			findViewById(R.id.OnsCall).setVisibility(View.VISIBLE);
			findViewById(R.id.OnsOvd).setVisibility(View.GONE);
			findViewById(R.id.OnsDMN).setVisibility(View.GONE);
			findViewById(R.id.RadStatus).setVisibility(View.GONE);
			findViewById(R.id.RadId).setVisibility(View.GONE);
			findViewById(R.id.siriusxm).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one row per repair order, each with a hidden second level that holds one detail view
	 * per job. Each detail view can also hold a parts table.
	 */
	private void fillRepairHistory(final JSONArray repairs) throws JSONException {

		if (repairs != null && repairs.length() != 0) {
			((RelativeLayout) findViewById(R.id.llRepOrderHist)).setAlpha((float) 1.0);
			((ImageView) findViewById(R.id.ivRepOrderHistClEx)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llRepOrderHist)).setBackgroundColor(getResources()
					.getColor(R.color.tableheader));
			((TextView) findViewById(R.id.tvRepOrderHistCount)).setText(repairs.length() + "");

			JSONObject obj;

			llRepairOrderHistories = (LinearLayout) findViewById(R.id.llRepOrderHists);
			lls.add(llRepairOrderHistories);

			for (int i = 0; i < repairs.length(); i++) {

				obj = repairs.getJSONObject(i);

				final View v = View.inflate(this, R.layout.repairorderhistory, null);
				// row
				final LinearLayout secondLevel = (LinearLayout) v.findViewById(R.id.secondlevel);

				((TextView) v.findViewById(R.id.tvROCloseDate)).setText(obj.getString("displayROCloseDate"));
				((TextView) v.findViewById(R.id.tvROJobCount)).setText(formatDate(obj.getString("jobCount")));
				// Repair-order numbers longer than 8 characters wrap after the eighth. For example
				// "1234567890" is shown as "12345678" and "90" on two lines. jobCount and mileage
				// go through formatDate, which changes only values that contain a slash.
				if (obj.getString("roNumber").length() > 8) {
					String firstLine = obj.getString("roNumber").substring(0, 8);
					String secondLine = obj.getString("roNumber").substring(8,
							obj.getString("roNumber").length());
					((TextView) v.findViewById(R.id.tvRONUm)).setText(firstLine + "\n" + secondLine);
				} else {
					((TextView) v.findViewById(R.id.tvRONUm)).setText(obj.getString("roNumber"));
				}
				((TextView) v.findViewById(R.id.tvJobTypeIndic)).setText(obj.getString("jobType"));

				((TextView) v.findViewById(R.id.tvServLoc)).setText(obj.getString("state"));

				((TextView) v.findViewById(R.id.tvVehROMileage)).setText(formatDate(obj
						.getString("mileage")));
				
				// The job-description text gets a left margin read from an integer resource, with
				// zero on the other three sides.
				TextView jobDesc = ((TextView) v.findViewById(R.id.tv1stROJobDesc));
				LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) jobDesc.getLayoutParams();
				tvParams.setMargins(getResources().getInteger(R.integer.layoutparamwidth),0,0,0);
				jobDesc.setLayoutParams(tvParams);
				jobDesc.setText(obj.getString("jobDescription"));

				final String completedAtDealership = obj.getString("roCompletedAtDealership");
				final ImageView plus = ((ImageView) v.findViewById(R.id.expandRepairs));
				// The tag is the row's index. clickedFirstLevelRepair uses it with getChildAt,
				// which finds the right row only because rows are added to the container in this
				// same order and nothing else is placed in it.
				plus.setTag(Integer.valueOf(i));

				final ImageView car = ((ImageView) v.findViewById(R.id.dealershipCar));
				// A case-insensitive "Y" selects the green car image; any other value selects the
				// white one.
				if (completedAtDealership.equalsIgnoreCase("Y")) {
					car.setImageResource(R.drawable.green_car_70x60);
				} else {
					car.setImageResource(R.drawable.white_car_70x60);
				}

				final JSONArray roDetails = obj.getJSONArray("roDetail");

				// The plus button is made visible only when the order has details. Otherwise it
				// keeps the visibility set in its layout.
				if (roDetails.length() != 0) {
					plus.setVisibility(View.VISIBLE);
				}

				for (int j = 0; j < roDetails.length(); j++) {
					final View detail = View.inflate(this, R.layout.repairdorderhistory_detail, null);
					obj = roDetails.getJSONObject(j);
					// Jobs are numbered from 1 in the order of the roDetail array.
					final int job = j + 1;
					((TextView) detail.findViewById(R.id.tvJobNum)).setText(job + "");
					((TextView) detail.findViewById(R.id.tvDMS)).setText(obj.getString("dmsLaborOp").trim()
							+ " - " + obj.getString("dmsLaborOpDesc"));
					((TextView) detail.findViewById(R.id.tvStandardOP)).setText(obj
							.getString("gmLaborOp"));
					((TextView) detail.findViewById(R.id.tvJobType)).setText(obj.getString("jobType"));
					((TextView) detail.findViewById(R.id.tvDepType)).setText(obj.getString("depType"));

					// for parts list
					JSONArray partDetailListArray = obj.getJSONArray("partDetailList");

					//if you have part Details
					if (partDetailListArray.length() > 0) {
						// Three parallel tables, for quantity, part number and description, get
						// one row each per part, so that row k of each table describes the same
						// part.
						ImageView separator = ((ImageView) detail.findViewById(R.id.imageView1));
						separator.setVisibility(View.VISIBLE);

						TableLayout partsDetail = (TableLayout) detail.findViewById(R.id.partsTable);
						partsDetail.setVisibility(View.VISIBLE);

						RelativeLayout partsList = (RelativeLayout) detail.findViewById(R.id.partsList);
						partsList.setVisibility(View.VISIBLE);

						TableLayout quantityTable = (TableLayout) partsList
								.findViewById(R.id.quantityTable);
						TableLayout partNumTable = (TableLayout) partsList
								.findViewById(R.id.partNumTable);
						TableLayout descTable = (TableLayout) partsList.findViewById(R.id.DescTable);

						// get each part's details
						for (int k = 0; k < partDetailListArray.length(); k++) {
							JSONObject part = partDetailListArray.getJSONObject(k);

							// add row to quantity
							TableRow row1 = new TableRow(this);
							// These layout parameters get a margin but are not passed to any view
							// in this loop.
							TableRow.LayoutParams params = new TableRow.LayoutParams(
									0,
									android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f);
							params.setMargins(5, 0, 0, 0);
							TextView quantityLabel = new TextView(this);
							quantityLabel.setText(getString(R.string.dashQuantity));
							quantityLabel.setTextColor(Color.WHITE);
							quantityLabel.setTypeface(null, Typeface.BOLD);
							quantityLabel.setTextSize(18f);
							row1.addView(quantityLabel);
							TextView space1 = new TextView(this);
							space1.setText(" ");
							row1.addView(space1);
							TextView quantity = new TextView(this);
							quantity.setText(part.getString("quantity"));
							quantity.setTextColor(Color.WHITE);
							quantity.setTextSize(18f);
							row1.addView(quantity);
							quantityTable.addView(row1);

							// add row to part Number
							TableRow row2 = new TableRow(this);
							TextView partNumLabel = new TextView(this);
							partNumLabel.setText(getString(R.string.dashPartNum));
							partNumLabel.setTextColor(Color.WHITE);
							partNumLabel.setTypeface(null, Typeface.BOLD);
							partNumLabel.setTextSize(18f);
							row2.addView(partNumLabel);
							TextView space2 = new TextView(this);
							space2.setText(" ");
							row2.addView(space2);
							TextView partNum = new TextView(this);
							partNum.setText(part.getString("partNumber"));
							partNum.setTextColor(Color.WHITE);
							partNum.setTextSize(18f);
							row2.addView(partNum);
							partNumTable.addView(row2);

							// add row to part
							TableRow row3 = new TableRow(this);
							TextView descLabel = new TextView(this);
							descLabel.setText(getString(R.string.dashdesc));
							descLabel.setTextColor(Color.WHITE);
							descLabel.setTypeface(null, Typeface.BOLD);
							descLabel.setTextSize(18f);
							row3.addView(descLabel);
							TextView space3 = new TextView(this);
							space3.setText(" ");
							row3.addView(space3);
							TextView desc = new TextView(this);
							String partDesc = part.getString("partDesc").trim();

							// Descriptions longer than 12 characters after trimming are split into
							// two rows. For example "BRAKE PAD SET FRONT" becomes "BRAKE PAD SE"
							// and "T FRONT". An empty row is then added to the quantity and
							// part-number tables, so all three tables keep the same row count and
							// stay aligned.
							if (partDesc.length() > 12) {
								// divide into 2 rows
								String firstLine = partDesc.substring(0, 12);
								String secondLine = partDesc.substring(12, partDesc.length());

								desc.setText(firstLine);
								desc.setTextColor(Color.WHITE);
								desc.setTextSize(18f);
								row3.addView(desc);
								descTable.addView(row3);

								// add second row
								TableRow extraRow_desc = new TableRow(this);
								TextView desc2 = new TextView(this);
								desc2.setText(secondLine);
								desc2.setTextColor(Color.WHITE);
								desc2.setTextSize(18f);
								extraRow_desc.addView(desc2);
								descTable.addView(extraRow_desc);

								// add an empty row quantity
								TableRow extraRow_empty = new TableRow(this);
								TextView empty1 = new TextView(this);
								empty1.setText("");
								empty1.setTextSize(18f);
								extraRow_empty.addView(empty1);
								quantityTable.addView(extraRow_empty);

								// add an empty row part number
								TableRow extraRow_empty2 = new TableRow(this);
								TextView empty2 = new TextView(this);
								empty2.setText("");
								empty2.setTextSize(18f);
								extraRow_empty2.addView(empty2);
								partNumTable.addView(extraRow_empty2);

							} else {
								desc.setText(partDesc);
								desc.setTextColor(Color.WHITE);
								desc.setTextSize(18f);
								row3.addView(desc);
								descTable.addView(row3);
							}

						}
					}
					secondLevel.addView(detail);
				}
				// Details start hidden. Opening one is handled by clickedFirstLevelRepair, and
				// closing the whole section resets them to hidden.
				secondLevel.setVisibility(View.GONE);
				llRepairOrderHistories.addView(v);
			}
		} else {
			((RelativeLayout) findViewById(R.id.llRepOrderHist)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llRepOrderHist)).setAlpha((float) 0.5);
			((TextView) findViewById(R.id.tvRepOrderHistCount)).setText("0");
		}

	}

	/**
	 * Toggles one repair order's detail list, switching its icon between minus (open) and plus
	 * (closed). The view must carry the Integer index tag set in fillRepairHistory.
	 */
	public void clickedFirstLevelRepair(View v) {
		final int positionOfRO = (Integer) v.getTag();
		final View child = llRepairOrderHistories.getChildAt(positionOfRO);
		final ImageView expandcollapse = (ImageView) child.findViewById(R.id.expandRepairs);
		final LinearLayout secondLevel = (LinearLayout) child.findViewById(R.id.secondlevel);

		if (secondLevel.getVisibility() == View.VISIBLE) {
			expandcollapse.setImageResource(R.drawable.plus_sign_button_white_56x56);
			secondLevel.setVisibility(View.GONE);
		} else {
			expandcollapse.setImageResource(R.drawable.minus_sign_white_button_56x56);
			secondLevel.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This section is always filled, added to lls and opened, even when the customer fields are
	 * empty.
	 */
	private void fillCustomerVehicleInfo(final JSONObject customerInfo, final JSONArray vehicleInfo)
			throws JSONException {
		((ImageView) findViewById(R.id.ivCustVehInfoClEx)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.llCustVehInfo)).setBackgroundColor(getResources().getColor(
				R.color.tableheader));

		((RelativeLayout) findViewById(R.id.llCustVehInfo)).setAlpha((float) 1.0);

		llCustVehInfo = (LinearLayout) findViewById(R.id.llCustVehInfos);
		lls.add(llCustVehInfo);

		View v = View.inflate(this, R.layout.customervehiclehistory, null);
		// Only the first vehicle is shown. An empty vehicleInfo array throws here.
		JSONObject vehObj = vehicleInfo.getJSONObject(0);
		if (!customerInfo.getString("firstName").equals(""))
			((TextView) v.findViewById(R.id.tvCustVehInfoName)).setText(customerInfo.getString("lastName")
					+ ", " + customerInfo.getString("firstName"));
		else
			((TextView) v.findViewById(R.id.tvCustVehInfoName)).setText(customerInfo.getString("lastName"));
		((TextView) v.findViewById(R.id.tvCustVehInfoSource)).setText(customerInfo.getString("customerFrom"));
		
		final TextView tvAddress = ((TextView) v.findViewById(R.id.tvCustVehInfoAddress1));
		final String emptyString = "";
		String address = customerInfo.getString("addLine1");
		// When addLine2 is present, it is appended to addLine1 with no separator. Otherwise the
		// city, state and zip are added only when all three are present. In every other case
		// addLine1 is shown alone.
		if (!emptyString.equalsIgnoreCase(customerInfo.getString("addLine2")))
			address = customerInfo.getString("addLine1") + customerInfo.getString("addLine2");
		else if (!emptyString.equalsIgnoreCase(customerInfo.getString("city")) &&
				!emptyString.equalsIgnoreCase(customerInfo.getString("state")) &&
				!emptyString.equalsIgnoreCase(customerInfo.getString("zip")))			
			address = customerInfo.getString("addLine1") + ", " + customerInfo.getString("city") + ", "
					+ customerInfo.getString("state") + " " + customerInfo.getString("zip");
		
		tvAddress.setText(address);

		String phoneNum = customerInfo.getString("homePhone1");
		// Only a value of exactly 10 characters is reformatted, for example "5551234567" becomes
		// "555-123-4567". Any other length is shown unchanged.
		if (phoneNum.length() == 10) {
			String areaCode = phoneNum.substring(0, 3);
			String firstThree = phoneNum.substring(3, 6);
			String lastFour = phoneNum.substring(6, 10);
			phoneNum = areaCode + "-" + firstThree + "-" + lastFour;
		}
		((TextView) v.findViewById(R.id.tvCustVehInfoPhone)).setText(phoneNum);
		
		//Hide email for Canada
		if(!appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("CA"))
		{			
			((TableRow) v.findViewById(R.id.tableRow19)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tvCustVehInfoEmail)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tvCustVehInfoEmail)).setText(customerInfo.getString("emailAddress"));
		}
		else
		{
			((TableRow) v.findViewById(R.id.tableRow19)).setVisibility(View.GONE);			
			((TextView) v.findViewById(R.id.tvCustVehInfoEmail)).setVisibility(View.GONE);
			((TextView) v.findViewById(R.id.tvCustVehInfoEmail)).setText("");
		}
		((TextView) v.findViewById(R.id.tvCustVehInfoVIN)).setText(vehObj.getString("vin"));
		((TextView) v.findViewById(R.id.tvCustVehInfoMileage)).setText(spf.getString(getString(R.string.spfMiles), ""));
		((TextView) v.findViewById(R.id.tvCustVehInfoModel)).setText(vehObj.getString("merchandisingModel"));
		((TextView) v.findViewById(R.id.tvCustVehInfoType)).setText(vehObj.getString("deliveryTypeDescription"));
		((TextView) v.findViewById(R.id.tvCustVehInfoDate)).setText(vehObj.getString("displayVehicleDeliveryDate"));
		
		// The mileage shown comes from the spfMiles preference, which the maintenance-menu
		// response handler writes, and not from vehicleInfo.
		llCustVehInfo.addView(v);
		expandView(llCustVehInfo, R.id.ivCustVehInfoClEx);
	}

	/**
	 * Builds the recent-results section from the current MPVI id, the MPVI findings list and the
	 * menu list. The section is active if any one of the three is non-empty.
	 */
	private void fillLastServiceVisit(final JSONObject recentObj) throws JSONException {

		JSONArray recentMPVIList = recentObj.getJSONArray("recentMPVIList");
		JSONArray recentMenuList = recentObj.getJSONArray("recentMenuList");
		final String currMPVIId = recentObj.getString("currentMPVIId");	
		// The inspection screens offer this MPVI's PDF by the id handed on here.
		spf.edit().putString(getString(R.string.spfCurrMPVIId), currMPVIId).apply();
		
		// If both lists are empty and the id is blank, the header is dimmed and made not
		// clickable, and the container is never added to lls.
		if((recentMPVIList != null && recentMPVIList.length() != 0) 
				|| (recentMenuList != null && recentMenuList.length() != 0) 
				|| (!currMPVIId.equalsIgnoreCase("")))
		{
				((RelativeLayout) findViewById(R.id.llLastVisit)).setAlpha((float) 1.0);
				((RelativeLayout) findViewById(R.id.llLastVisit)).setBackgroundColor(getResources().getColor(
						R.color.tableheader));
				((ImageView) findViewById(R.id.ivCustMPVIResultsClEx)).setVisibility(View.VISIBLE);
				llLastVisits = (LinearLayout) findViewById(R.id.llLastVisits);
				lls.add(llLastVisits);
				JSONObject obj;
				
				// A current id adds a heading with the last MPVI date and a button. The button
				// sets the display flag in preferences and requests the PDF for that id.
				if (!currMPVIId.equalsIgnoreCase("")) 
				{
							View v = View.inflate(this, R.layout.mpviresults_static, null);
							TextView status = (TextView) v.findViewById(R.id.mpvilabel); 
							status.setText(setTextStyleItalic(getString(R.string.dashboardLblMPVIResults)));							
							((TextView) v.findViewById(R.id.tvMPVIDate)).setText(recentObj.getString("lastMPVIDate")); 
							Button btnLastMPVI = ((Button) v.findViewById(R.id.btnLastMPVI));							
							btnLastMPVI.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									spf.edit().putBoolean(getString(R.string.spfDisplayMPVI), true).apply();
									getPDFFileToDisplay("mpvi", currMPVIId);									
								}								
							});							
							llLastVisits.addView(v);					
				}
				
				if (recentMPVIList != null && recentMPVIList.length() != 0) 
				{					
					for (int i = 0; i < recentMPVIList.length(); i++) 
					{
						obj = recentMPVIList.getJSONObject(i);
						// Statuses are compared without regard to case. Each of the three kept
						// statuses gets its own label; red and yellow also get a fixed text
						// colour. Rows with any other status are skipped without a view.
						String status = obj.getString("status");
						//Only display Red, Yellow and Declined and ignore other statuses
						if((status.equalsIgnoreCase("R")) || (status.equalsIgnoreCase("Y")) || status.equalsIgnoreCase("N"))
						{							
							View v = View.inflate(this, R.layout.mpviresults_list, null);							
							String fullStatus = "";
							if (status.equalsIgnoreCase("R")) 
							{
								fullStatus = getString(R.string.DashColorRed);
								((TextView) v.findViewById(R.id.tvMPVIStatus)).setText(fullStatus);
								((TextView) v.findViewById(R.id.tvMPVIStatus)).setTextColor(Color.parseColor("#e31e26"));								
								((TextView) v.findViewById(R.id.tvMPVIDescription)).setText(obj.getString("description"));								
							} 
							else if (status.equalsIgnoreCase("Y")) 
							{
								fullStatus = getString(R.string.DashColorYellow);
								((TextView) v.findViewById(R.id.tvMPVIStatus)).setText(fullStatus);
								((TextView) v.findViewById(R.id.tvMPVIStatus)).setTextColor(Color.parseColor("#f99f1e"));								
								((TextView) v.findViewById(R.id.tvMPVIDescription)).setText(obj.getString("description"));
							} 
							else if (status.equalsIgnoreCase("N"))
							{
								fullStatus = getString(R.string.DashReasonDeclined);
								((TextView) v.findViewById(R.id.tvMPVIStatus)).setText(fullStatus);								
								((TextView) v.findViewById(R.id.tvMPVIDescription)).setText(obj.getString("description"));
							}
							llLastVisits.addView(v);
						}
					}					
				}
				
				if (recentMenuList != null && recentMenuList.length() != 0) 
				{					
						// The menu-results heading is added once, and only if at least one entry
						// has customerResponse "false". The loop stops at the first such entry.
						boolean menuDeclined = false;						
						for(int i = 0; i < recentMenuList.length(); i++)
							if(recentMenuList.getJSONObject(i).getString("customerResponse").equalsIgnoreCase("false")) // if any menu is declined
							{
								menuDeclined = true;
								break;
							}
						
						if(menuDeclined)// display heading if at least one menu is declined
						{						
							View v = View.inflate(this, R.layout.menuresults_static, null);
							TextView menustatus = (TextView) v.findViewById(R.id.menulabel); 
							menustatus.setText(setTextStyleItalic(getString(R.string.dashboardLblMenuResults)));
							llLastVisits.addView(v);
						}
															
						// Each entry is inflated, but only declined entries are added to the
						// container, so the rows under the heading are exactly the declined menus.
						for (int i = 0; i < recentMenuList.length(); i++) 
						{
						obj = recentMenuList.getJSONObject(i);							
						View v = View.inflate(this, R.layout.menuresults_list, null);
						
						if(obj.getString("customerResponse").equalsIgnoreCase("false"))
						{
							String fullmenuresp = getString(R.string.DashReasonDeclined);
							((TextView) v.findViewById(R.id.tvMenDescription)).setText(obj.getString("description"));
							((TextView) v.findViewById(R.id.tvMenuCustomerResponse)).setText(fullmenuresp);
							((TextView) v.findViewById(R.id.tvMenuType)).setText(obj.getString("menuType"));
							llLastVisits.addView(v);						
						}						
					}					
				}			
		}
		else
		{				
			((RelativeLayout) findViewById(R.id.llLastVisit)).setClickable(false);
			((RelativeLayout) findViewById(R.id.llLastVisit)).setAlpha((float) 0.5);			
		}			
	}
	
	/**
	 * Applies one italic span across the whole text and returns a new SpannableString. For empty
	 * text the span covers the range 0 to 0.
	 */
	public static CharSequence setTextStyleItalic(CharSequence text) {

		final StyleSpan style = new StyleSpan(Typeface.ITALIC);
		final SpannableString spannable = new SpannableString(text);
		spannable.setSpan(style, 0, text.length(), 0);

		return spannable;
	}

	/**
	 * Values containing a slash are treated as MM/dd/yyyy dates and reformatted. Any other value,
	 * such as a job count of "3", is returned unchanged.
	 */
	private String formatDate(String oldDate) {
		if (oldDate.contains("/"))
			return getconvertdate(oldDate);
		else
			return oldDate;
	}

	/**
	 * Removes every occurrence of the unit from the mileage text. For example "45000 mi" with the
	 * unit " mi" becomes "45000".
	 */
	@SuppressWarnings("unused")
	private String formatMileage(String oldMileage, String mileageUnit) {
		if (oldMileage.contains(mileageUnit))
			return oldMileage.replace(mileageUnit, "");
		else
			return oldMileage;
	}

	/**
	 * Parses the input with the MM/dd/yyyy pattern and formats it with the pattern held in the
	 * sharedLangDateFmt resource. The output order therefore follows that resource.
	 */
	public String getconvertdate(final String date) {
		final SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat outputFormat = new SimpleDateFormat(getApplicationContext().getString(
				R.string.sharedLangDateFmt));
		// parsed starts as the current time, so when parsing fails the exception is printed and
		// the current date is formatted in place of the input.
		Date parsed = new Date();

		try {
			parsed = inputFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String outputText = outputFormat.format(parsed);

		return outputText;
	}

}
