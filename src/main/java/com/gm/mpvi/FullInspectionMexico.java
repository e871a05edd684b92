/*
 * Runs the full inspection screen: it hosts ten section fragments, coordinates bulk default and
 * clear actions across them, handles damage recording and the "no visible damage" checkbox, and
 * drives the save and complete flow. Each fragment writes its own values into the shared
 * preferences `spf`, so every path that leaves the screen or saves first calls saveToPreference on
 * all of them. Save and Complete set flags in `spf` and call saveMPVI. onJsonServiceResponse then
 * reads those flags to store the returned ids, refresh status and buttons, and move to the next
 * screen. Damage selections live in `spf` as a JSON array string and are mirrored in a list that
 * decides which damage button is shown.
 */
package com.gm.mpvi;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.fragments.mexico_fullInspection.AdditionalChecksFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.BatteryFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.BrakesFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.FluidLevelsFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.NotesFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.OilFilterFragment;
import com.gm.mpvi.fragments.mexico_fullInspection.TiresFragment;
import com.gm.mpvi.fragments.mexico_initialInspection.LightsFragment;
import com.gm.mpvi.fragments.mexico_initialInspection.MXInitialInspFragmentBase;
import com.gm.mpvi.fragments.mexico_initialInspection.ServiceFragment;
import com.gm.mpvi.fragments.mexico_initialInspection.WiperBladesFragment;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.JsonServiceRequest.SERVICE_TYPES;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullInspectionMexico extends BaseActivity implements View.OnClickListener {

	private Button btnSave;
	private Button btnEditDamage;
	private Button btnAddDamage;
	private CheckBox userDeclDamages;
	private CheckBox noVisDamages;
	/**
	 * Becomes true once the checkbox value differs from noVisDamagesOrig, and is then copied into
	 * the spfHasMPVIChanged flag; this class never resets it to false.
	 */
	boolean dataChanged = false;
	protected SharedPreferences spfLogin;
	private FragmentTransaction fragTrans;
	private FragmentManager fragMgr;

	private boolean showSummary = false;
	private boolean showConfirmDialog = false;

	private String damageSectionsObj;
	/**
	 * Parsed copy of the damage selection JSON array from `spf`; its size alone chooses between
	 * the Add and Edit damage buttons.
	 */
	private ArrayList<JSONObject> damageSecArrayListObj;
	/**
	 * Request code for the damage screen; onActivityResult rereads the damage list only for this
	 * code.
	 */
	protected static final int GOTODAMAGE = 103;

	private MXInitialInspFragmentBase service;
	private MXInitialInspFragmentBase lights;
	private MXInitialInspFragmentBase wipers;
	private MXInitialInspFragmentBase oilfilter;
	private MXInitialInspFragmentBase fluidLevels;
	private MXInitialInspFragmentBase tires;
	private MXInitialInspFragmentBase battery;
	private MXInitialInspFragmentBase brakes;
	private MXInitialInspFragmentBase additionalChecks;
	private MXInitialInspFragmentBase notes;
	private Button btnCompleteInspection;
	private Button btnInspectionCompleted;
	/**
	 * "Y" or "N" as loaded by loadFromPreference, kept so checkforCheckedDamages can tell whether
	 * the checkbox value has moved from what was stored.
	 */
	private String noVisDamagesOrig;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.full_inspection);

		loginUtil = new LoginUtil(this);

		reset = false;
		// Login preferences are read separately from `spf`; checkButtonStatus takes the Complete
		// button switch from here.
		spfLogin = getSharedPreferences(getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE);

		((Button)findViewById(R.id.btnInitialDefToGreen)).setOnClickListener(this);
		((Button)findViewById(R.id.btnDetailDefToGreen)).setOnClickListener(this);
		((Button)findViewById(R.id.btnClearInitialSection)).setOnClickListener(this);
		((Button)findViewById(R.id.btnClearDetailSection)).setOnClickListener(this);

		((Button) findViewById(R.id.btnAsr)).setOnClickListener(this);
		btnSave = ((Button) findViewById(R.id.btnSave));
		btnSave.setOnClickListener(this);
		
		btnAddDamage = (Button) findViewById(R.id.btnAddDamage);
		btnEditDamage = (Button) findViewById(R.id.btnEditDamage);
		btnAddDamage.setOnClickListener(this);
		btnEditDamage.setOnClickListener(this);

		btnCompleteInspection = (Button)findViewById(R.id.btnComplete);
		btnInspectionCompleted = (Button)findViewById(R.id.btnCompleted);
		// Runs only after both Complete buttons are looked up, since it sets their visibility.
		checkButtonStatus();

		noVisDamages = ((CheckBox) findViewById(R.id.noVisibleDamage));
		noVisDamages.setOnClickListener(this);

		// A non-empty stored id means an earlier record exists, so the button that shows its PDF
		// is revealed; with "" the button stays in its layout state.
		final String currMPVIId = spf.getString(getString(R.string.spfCurrMPVIId), "");
		if (!currMPVIId.equalsIgnoreCase(""))
		{
			Button btnLastMPVI = ((Button)findViewById(R.id.btnLastMPVI));
			btnLastMPVI.setVisibility(View.VISIBLE);
			btnLastMPVI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the display flag before the PDF request so later code can tell this
					// view came from this button.
					spf.edit().putBoolean(getString(R.string.spfDisplayMPVI),true).apply();
					getPDFFileToDisplay("mpvi", currMPVIId);
				}
			});
		}

		// Add each fragment to the section that it belongs in.
		fragMgr = getFragmentManager();
		// The fragment fields are assigned inside the replace calls. Handlers can reach the same
		// instances later even though commit only schedules the transaction.
		fragTrans = fragMgr.beginTransaction();

		fragTrans.replace(R.id.firstSection, (service = new ServiceFragment()));
		fragTrans.replace(R.id.secondSection, (lights = new LightsFragment()));
		fragTrans.replace(R.id.thirdSection, (wipers = new WiperBladesFragment()));
		fragTrans.replace(R.id.oilFilterFrag, (oilfilter = new OilFilterFragment()));
		fragTrans.replace(R.id.fluidLevelsFrag,	(fluidLevels = new FluidLevelsFragment()));
		fragTrans.replace(R.id.tiresFrag, (tires = new TiresFragment()));
		fragTrans.replace(R.id.batteryFrag, (battery = new BatteryFragment()));
		fragTrans.replace(R.id.brakesFrag, (brakes = new BrakesFragment()));
		fragTrans.replace(R.id.additionalChecksFrag,(additionalChecks = new AdditionalChecksFragment()));
		fragTrans.replace(R.id.notesFrag, (notes = new NotesFragment()));

		fragTrans.commit();
		

		// Determine if the damage button/link will need to be displayed.
		damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
		// The default "[]" yields an empty list, which shows Add and hides Edit.
		try {
			JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
			damageSecArrayListObj = converToArrayList(damageSectionsArray);
		} catch (JSONException e) {
			Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
		}

		// Needs the list parsed just above.
		enableDamageIndicator();

		// Runs after the checkbox is looked up, and records the starting value used for change
		// detection.
		loadFromPreference();
	}

	/**
	 * Auto save to preference, if MPVI data change, call service.
	 */
	@Override
	protected void autoSave() {
		// Fragments are flushed first so the changed flag read below reflects their edits. If
		// nothing changed, the service call is skipped and the screen goes straight to the next
		// one.
		saveToPreference();
		showConfirmDialog = false;
		if (spf.getBoolean(getString(R.string.spfHasMPVIChanged), false))
			saveMPVI(true);
		else
			showNext(btnClicked);
	}

	@Override
	protected void onResume() {
		showConfirmDialog = false;
		
		// onActivityResult runs before onResume, so a damage list reread there is reflected in the
		// buttons here.
		enableDamageIndicator();
		
		super.onResume();
	}

	

	/**
	 * Determine if the edit button for damage selection will be displayed
	 */
	private void enableDamageIndicator()
	{
		// An empty list (for example "[]" from preferences) shows Add; one or more entries show
		// Edit instead.
		if (damageSecArrayListObj.size() > 0) {
			btnAddDamage.setVisibility(View.INVISIBLE);
			btnEditDamage.setVisibility(View.VISIBLE);
		} else {
			btnAddDamage.setVisibility(View.VISIBLE);
			btnEditDamage.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click passes the login check before any action is taken.
		checkValidLogin();
		switch (v.getId()) {

		// Sets the three initial-inspection sections to their default (true) values; the Clear
		// buttons instead open a confirmation dialog handled in onMenuButtonClick.
		case R.id.btnInitialDefToGreen:
			service.setDefaultValue(true);
			lights.setDefaultValue(true);
			wipers.setDefaultValue(true);
			break;
		case R.id.btnClearInitialSection:
			showDialog(CLEAR_INITIALINSPECTION);
			break;

		// Sets the seven detail sections to default; the split matches the two Clear buttons and
		// the two jump targets.
		case R.id.btnDetailDefToGreen:
			oilfilter.setDefaultValue(true);
			fluidLevels.setDefaultValue(true);
			tires.setDefaultValue(true);
			battery.setDefaultValue(true);
			brakes.setDefaultValue(true);
			additionalChecks.setDefaultValue(true);
			notes.setDefaultValue(true);
			break;
		case R.id.btnClearDetailSection:
			showDialog(CLEAR_DETAILINSPECTION);
			break;
		case R.id.btnAsr:
			// Save all the data and open additional svc page.
			saveToPreference();
			// Data is saved before leaving so the other screen reads current values; fromActivity
			// lets it return here.
			final Intent asrIntent = new Intent(this, AddASR.class);
			asrIntent.putExtra("fromActivity",R.id.menu_fullInspection); // Hold current screen for return purposes.
			startActivity(asrIntent);
			break;
		// Complete and Save share one save path; the flag records whether Complete was the one
		// clicked.
		case R.id.btnComplete:
		case R.id.btnSave:
			// true only for Complete. The save-success branch of onJsonServiceResponse reads this
			// flag to call completeInspection.
			spf.edit().putBoolean(getString(R.string.completeWasClicked), v.getId() == R.id.btnComplete).apply();
			// Save changes for all fragments in MPVI.
			saveToPreference();
			
			// Fragments are saved first so saveMPVI sends what is currently on screen.
			showConfirmDialog = true;
			saveMPVI(false);
			break;
		case R.id.btnAddDamage:
		case R.id.btnEditDamage:
			// Save all the data and open damage page.
			saveToPreference();
			// Started for a result so onActivityResult can reread the damage list when the damage
			// screen closes.
			final Intent damageIntent = new Intent(this, ButterFlyCar.class);
			damageIntent.putExtra("fromActivity",R.id.menu_fullInspection); // Hold current screen for return purposes.
			startActivityForResult(damageIntent, GOTODAMAGE);
			break;
		case R.id.noVisibleDamage:
			// Every checkbox click, checking or unchecking, goes through the damage-reset check.
			createAlertResetAllDamages(R.id.noVisibleDamage);
			break;
		}
	}

	public void completeInspection()
	{
		// Clears the flag so a later plain Save does not mark the inspection complete again; the
		// Completed button is shown but disabled.
		spf.edit().putBoolean(getString(R.string.completeWasClicked), false).apply();
		btnCompleteInspection.setVisibility(View.INVISIBLE);
		btnInspectionCompleted.setVisibility(View.VISIBLE);
		btnInspectionCompleted.setEnabled(false);
	}

	public void setTo32psi(View btn)
	{

	}

	public void onMenuButtonClick(View button)
	{
		// Handles buttons inside the two Clear dialogs; confirming sets the sections to false, the
		// opposite of the default-to-green buttons.
		checkValidLogin();
		switch (button.getId())
		{
			case R.id.btnClearDetailInspection:
				dismissDialog(CLEAR_DETAILINSPECTION);
				oilfilter.setDefaultValue(false);
				fluidLevels.setDefaultValue(false);
				tires.setDefaultValue(false);
				battery.setDefaultValue(false);
				brakes.setDefaultValue(false);
				additionalChecks.setDefaultValue(false);
				notes.setDefaultValue(false);
				break;
			case R.id.btnCancelClearDetailInspection:
				dismissDialog(CLEAR_DETAILINSPECTION);
				break;
			case R.id.btnClearInitialInspection:
				dismissDialog(CLEAR_INITIALINSPECTION);
				service.setDefaultValue(false);
				lights.setDefaultValue(false);
				wipers.setDefaultValue(false);
				break;
			case R.id.btnCancelClearInitialInspection:
				dismissDialog(CLEAR_INITIALINSPECTION);
				break;
		}
	}


	static final int MIN_DISTANCE = 75;
	private float downX, upX;

	public void goJump(View v) {
		ScrollView mainSV = (ScrollView) findViewById(R.id.svFullInspect);
		LinearLayout detailSection = (LinearLayout) findViewById(R.id.detailSection);

		switch (v.getId())
		{
			case R.id.btnGoToInitial:
				// Scrolls back to the top of the initial inspection section.
				mainSV.smoothScrollTo(0, 0);
				break;

			case R.id.btnGoToDetail:
				// getY is the detail section's top relative to its parent; for example a value of
				// 1200.0 scrolls to y 1200.
				mainSV.smoothScrollTo(0, (int)detailSection.getY());
				break;
		}
	}

	
	/***
	 * If the indicator checkbox is "checked", set spf to Y, else reset to N. 
	 * 
	 *  Indicator: 
	 *  	No Visible Damage 
	 */
	private void checkforCheckedDamages(int selectedId) { 
		// Mirrors the checkbox into `spf` as "Y" or "N"; the setChecked calls reassign the state
		// the click already set.
		if (R.id.noVisibleDamage == selectedId) { // noVisibleDamage is only option now.
			if (false == noVisDamages.isChecked()) {
				noVisDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage),"N").apply();
			} else {
				noVisDamages.setChecked(true);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage),"Y").apply();
			}
		}

		// Example: stored "N", box checked, new value "Y" differs, so the MPVI is flagged as
		// changed. Unchecking again restores "N" but leaves the flag set.
		if (! spf.getString(getString(R.string.spfNoVisibleDamage),"").equalsIgnoreCase(noVisDamagesOrig)) {
			dataChanged = true;
			spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged), dataChanged).apply();
		}
	}

	private void saveToPreference() {
		// Each fragment writes its own section into `spf`; the order has no effect on the result
		// here.
		service.saveToPreference();
		lights.saveToPreference();
		wipers.saveToPreference();
		oilfilter.saveToPreference();
		fluidLevels.saveToPreference();
		tires.saveToPreference();
		battery.saveToPreference();
		brakes.saveToPreference();
		additionalChecks.saveToPreference();
		notes.saveToPreference();
		// data saved into spf in each fragment, nothing special needs to be saved here.
	}

	/**
	 * Check to see if damage selections have been made. If so, display an
	 * alert confirming that all recorded damage will be deleted.
	 */
	private void createAlertResetAllDamages(final int checkboxId) {
		// With any recorded damage the dialog appears whether the box was just checked or
		// unchecked; with none, the value is stored at once.
		if (damageSecArrayListObj.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
			// The confirming "OK" sits on the negative button slot and "Cancel" on the positive
			// one.
			builder.setMessage(
					"You have recorded damage. Selecting OK will delete all recorded damage.")
					.setCancelable(false)
					.setNegativeButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									// Clears the damage type and resets the list to "[]" both in
									// `spf` and in memory, then swaps the buttons back to Add
									// before storing the checkbox value.
									spf.edit().putString(getString(R.string.spfVehicleDamageType), "").apply();
									spf.edit().putString(getString(R.string.spfMpviDamageSelectionList), "[]").apply();
									damageSecArrayListObj.clear();
									enableDamageIndicator();
									checkforCheckedDamages(checkboxId);
									dialog.cancel();
								}
							})
					.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									// Cancel unchecks the box, so it cannot stay checked while
									// damage is recorded.
									switch (checkboxId)
									{
										case R.id.noVisibleDamage:
											noVisDamages.setChecked(false);
											break;
									}
									dialog.cancel();
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			checkforCheckedDamages(checkboxId);
		}
	}

	@Override
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> errors) {
		// Responses are handled only while the base class reports a dialog showing; otherwise they
		// are ignored.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);
			if (response.getReponseObj() != null) {
				try {
					// A response body with an errorcode field takes precedence over every
					// code-based branch below.
					if(response.getReponseObj().has("errorcode"))
					{
							errMessage = response.getReponseObj().getString("errormessage") + "(" +  response.getReponseObj().getString("errorcode") + ")";
							showDialog(ERROR);
					}
					else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71010")) {
						// Known save failure codes 71010, 71005 and 500 each map to a fixed
						// message before any success check.
						errMessage = getString(R.string.code71010);
						showDialog(ERROR);
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71005")) {
						errMessage = getString(R.string.code71005);
						showDialog(ERROR);
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("500")) {
						errMessage = getString(R.string.saveFailed);
						showDialog(ERROR);
					}
					else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_VISITS)) {
						if (response.getReponseObj().has("statusCode")) {
							String statusCode = response.getReponseObj().getString("statusCode");
							// Looks for a string named "code" plus the status, for example
							// statusCode "71010" finds code71010; an id of 0 means no such
							// resource, so the server's message is used.
							int id = getResources().getIdentifier("code"+ statusCode, "string",getApplicationContext().getPackageName());
							if (id != 0)
								errMessage = getString(id); // Use the localized message for this status code when one exists.
							else
								errMessage = response.getReponseObj().getString("message");

							// The visits screen shows the message passed as errorcode.
							// FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing instance
							// of that screen.
							final Intent aboutIntent = new Intent(
									this,
									CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", errMessage);
							startActivityForResult(aboutIntent, 0);
							return;
						} else if (response.getReponseObj()
								.get("servicevisit") != null) {
							// Stores the raw visits response for the next screen to read; "Ready"
							// marks success instead of an error message.
							final SharedPreferences spf = getSharedPreferences(
									getString(R.string.sharedPrefKeyLog),
									Context.MODE_PRIVATE);
							// Object that the next screen can look in for data.
							spf.edit()
									.putString(
											getString(R.string.spfServiceVisits),
											response.getReponseObj().toString())
									.apply();

							final Intent aboutIntent = new Intent(
									this,
									CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
					}
					else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY)) && (response.getCode().equals("71001") || response.getCode().equals("11627"))) {
						// Codes 71001 and 11627 are both save successes and differ only in the
						// message suffix appended to the saved-VIN text.
						Log.i("save", "MPVIID="
								+ response.getReponseObj()
										.getString("mpviId"));
						// Stores the returned visit and MPVI ids and clears the changed flag, so
						// autoSave skips the service call until something is edited again.
						spf.edit()
								.putString(
										getString(R.string.spfSrvVisId),
										response.getReponseObj().getString(
												"serviceVisitId"))
								.putString(
										getString(R.string.spfMPVIId),
										response.getReponseObj().getString(
												"mpviId"))
								.putBoolean(
										getString(R.string.spfHasMPVIChanged),
										false).apply();
						// Set by the Complete button in onClick; a plain Save leaves it false.
						if (spf.getBoolean(getString(R.string.completeWasClicked),false))
							completeInspection();
						if (response.getCode().equalsIgnoreCase("71001"))
							errMessage = getString(R.string.msgSaveSuccess,spf.getString(getString(R.string.spfVin), ""))  + getString(R.string.code71001);
						else if (response.getCode().equalsIgnoreCase("11627"))
							errMessage = getString(R.string.msgSaveSuccess,spf.getString(getString(R.string.spfVin), ""))  + getString(R.string.code11627);
						setMenuEmailPrint(true);
						Log.d("VALUE OF MPVI:",	spf.getString(getString(R.string.spfMPVIId),""));
						// Requests the MPVI again so the RETRIEVE_MPVI_AFTERSAVE branch can
						// refresh status and buttons.
						getMPVIAfterSave(true);
						// A plain SAVE shows the success message. SAVE_AND_SUMMARY instead sets
						// showNext, which the after-save branch consumes to move on.
						if (request.getType().equals(SERVICE_TYPES.SAVE))
							showDialog(ERROR);
						else
							spf.edit().putBoolean("showNext",true).apply();
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code means success, so the MPVI is stored; code 500 stops here
						// with a server-down message.
						if (response.getCode() == null)  {
							MPVIData mpviData = new MPVIData(this);
							mpviData.saveToPreference(response.getReponseObj());
						}
						else if(response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}

						// showSummary is false unless set elsewhere, and in that case this returns
						// to the customer info screen.
						if (showSummary) {
							showNext(btnClicked);
						} else {
							startActivity(new Intent(this,
									CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						if (response.getCode() == null)  {
							MPVIData mpviData = new MPVIData(this);
							mpviData.saveToPreference(response.getReponseObj());
							TextView statusView = (TextView) findViewById(R.id.statusView);
							statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
							checkButtonStatus();
							// The flag is cleared before showNext so a later after-save retrieve
							// does not navigate twice.
							boolean showNext = spf.getBoolean("showNext", false);
							if (showNext) {
								spf.edit().putBoolean("showNext", false).apply();
								showNext(btnClicked);
							}
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
						}
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {

						// Keep an unconverted version of the response string.
						JSONObject jsonObj = response.getReponseObj();
						// Any missing key here throws JSONException, which the catch below turns
						// into the generic internal error.
						final JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");

						// All fields go in one editor and one apply. The customer's names are
						// stored encrypted with EncryptionUtil, and the exception list is stored
						// as the string getExceptionList returns.
						spf.edit()
								.putString(
										getString(R.string.spfPresentMenus),
										response.getReponseObj().toString())
								.putString(
										getString(R.string.spfMaintType),
										srvVisit.getString("lastMaintenance"))
								.putString(
										getString(R.string.spfMonthsSince),
										srvVisit.getString("monthsSinceLastService"))
								.putString(
										getString(R.string.spfExcIdList),
										getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
								.putString(
										getString(R.string.spfMpviStatus),
										srvVisit.getString("menuStatus"))
								.putString(
										getString(R.string.spfRepOrd),
										srvVisit.getString("roNumber"))
								.putString(
										getString(R.string.spfFuelType),
										srvVisit.getString("fuelType"))
								.putString(
										getString(R.string.spfSrvVisId),
										srvVisit.getString("serviceVisitId"))
								.putString(
										getString(R.string.spfDate),
										srvVisit.getString("menuPresentedDate"))
								.putString(
										getString(R.string.spfVin),
										srvVisit.getString("vin"))
								.putString(
										getString(R.string.spfCustMenuID),
										srvVisit.getString("customerMenuID"))
								.putString(
										getString(R.string.spfMiles),
										srvVisit.getString("currentMileage"))
								.putString(
										getString(R.string.spfLastName),
										EncryptionUtil.encryptNew(srvVisit
												.getString("custLastName")))
								.putString(
										getString(R.string.spfFName),
										EncryptionUtil.encryptNew(srvVisit
												.getString("custFirstName")))
								.apply();
						startActivity(new Intent(this,
								CustomerInfo.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				} catch (JSONException e) {
					Log.e("Login",
							"Error fetching servicevisit from response"
									+ e.getMessage());
					// Malformed or incomplete JSON in any branch ends in the same generic error
					// dialog.
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					Log.e("Error MPVIData", "Error saving data to preference"
							+ e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			}
			else
			{
				// A response with no body object gets the generic error rather than a
				// code-specific one.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}

	/**
	 * If the indicator has a preference value, display on page.
	 * 
	 *  Indicator: 
	 *  	No Visible Damage 
	 */
	private void loadFromPreference() 
	{
		// Only "Y" checks the box. Any other value, including a missing one, is normalized to "N"
		// and written back, so later comparisons see "Y" or "N".
		if (spf.getString(getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase("Y")) 
		{
			noVisDamages.setChecked(true);
			noVisDamagesOrig = "Y";
		} 
		else 
		{
			spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
			noVisDamages.setChecked(false);
			noVisDamagesOrig = "N";
		}
	}

	public void checkButtonStatus() {
		// Three outcomes: switch off hides both buttons; switch on with completedFlag "Y" shows a
		// disabled Completed; switch on otherwise shows Complete.
		if (spfLogin.getBoolean(getString(R.string.spfDisplayCompleteButton), false)) {				
			String completedFlag = spf.getString(getString(R.string.completedFlag), "");
			if ("Y".equalsIgnoreCase(completedFlag)) {	
					btnCompleteInspection.setVisibility(View.INVISIBLE);
					btnInspectionCompleted.setVisibility(View.VISIBLE);
					btnInspectionCompleted.setEnabled(false);
				} 
			else {
				btnCompleteInspection.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setVisibility(View.INVISIBLE);
			}
		} else {
			btnCompleteInspection.setVisibility(View.INVISIBLE);
			btnInspectionCompleted.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = this.getCurrentFocus();
		// Focus is read before and after dispatch; the keyboard logic runs only if a Button or
		// EditText had focus before the touch.
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof Button || v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			if (w != null) {
				w.getLocationOnScreen(scrcoords);

				// Turns the raw screen touch into the focused view's parent coordinates. Example:
				// screen x 100, left 40, raw x 90 gives 30, which is less than 40, so the touch is
				// outside.
				final float x = ev.getRawX() + w.getLeft() - scrcoords[0];
				final float y = ev.getRawY() + w.getTop() - scrcoords[1];

				// Hides the keyboard only when a finger lifts outside the focused view; the event
				// is still passed on normally.
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight()
								|| y < w.getTop() || y > w.getBottom())) {

					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}
			}

		}

		/*
		 * return true if you want to intercept touch events, false if you want
		 * to pass to child views
		 */
		return ret;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes still reach the superclass but do not touch the damage state.
		if (requestCode == this.GOTODAMAGE) {
			// The damage screen may have changed the list in `spf`, so it is reparsed here and
			// onResume then updates the buttons.
			damageSectionsObj = spf.getString(
					getString(R.string.spfMpviDamageSelectionList), "[]");
			try {
				JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
				damageSecArrayListObj = converToArrayList(damageSectionsArray);
			} catch (JSONException e) {
				Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
			}
			// Reloads the checkbox because the damage screen may have changed the stored
			// no-visible-damage value; this also resets noVisDamagesOrig to that value.
			loadFromPreference();
		}
	}
}
