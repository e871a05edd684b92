/*
 * Runs the Canadian full-inspection screen. It places ten section fragments in the layout,
 * restores two mutually exclusive damage checkboxes and the recorded damage list from shared
 * preferences, and sends clicks to the clear dialogs, the ASR and damage screens, or a save.
 * Before leaving the screen or saving, each fragment writes its state to preferences, so the
 * inherited saveMPVI and the next screens read current values. Service replies arrive in
 * onJsonServiceResponse, which stores the returned ids and data in preferences, refreshes the
 * complete buttons and moves on to the next screen.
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
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.fragments.canada_fullInspection.AccessoriesFragment;
import com.gm.mpvi.fragments.canada_fullInspection.BatteryFragment;
import com.gm.mpvi.fragments.canada_fullInspection.BrakesFragment;
import com.gm.mpvi.fragments.canada_fullInspection.EngineFragment;
import com.gm.mpvi.fragments.canada_fullInspection.FluidLevelsFragment;
import com.gm.mpvi.fragments.canada_fullInspection.NotesFragment;
import com.gm.mpvi.fragments.canada_fullInspection.TiresFragment;
import com.gm.mpvi.fragments.canada_fullInspection.VisibleFunctionalFragment;
import com.gm.mpvi.fragments.canada_fullInspection.VisibleLeaksFragment;
import com.gm.mpvi.fragments.canada_fullInspection.WipersFragment;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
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

public class FullInspectionCanada extends BaseActivity implements View.OnClickListener {
	private CheckBox noVisDamages;
	private CheckBox userDeclDamages;
	/**
	 * Holds "Y" or "N" as loaded by loadFromPreference; checkforCheckedDamages compares the stored
	 * box values with this and userDeclDamagesOrig to decide whether the MPVI counts as changed.
	 */
	private String noVisDamagesOrig;
	private String userDeclDamagesOrig;
	private Button btnAddDamage;
	private Button btnEditDamage;
	private Button btnSave;
	/**
	 * Only read in the RETRIEVE_MPVI branch, where it chooses between showNext and opening
	 * CustomerInfo.
	 */
	private boolean showSummary=false;
	private boolean showConfirmDialog=false;
	private String damageSectionsObj;
	/**
	 * Request code for the damage screen; onActivityResult matches it to reload the damage list
	 * whatever the result code is.
	 */
	protected static final int GOTODAMAGE = 103;
	protected SharedPreferences spfLogin;
	/**
	 * Parsed from the stored damage JSON array. Its size decides whether Add or Edit is shown and
	 * whether checking a damage box must first ask to delete recorded damage.
	 */
	private ArrayList<JSONObject> damageSecArrayListObj;
	/**
	 * The fragment fields are reassigned on every onCreate, so they always point at the newest
	 * set.
	 */
	private FragmentTransaction fragTrans;
	private FragmentManager fragMgr;
	private ExpressCheckinFragmentBase engine;
	private ExpressCheckinFragmentBase wipers;
	private ExpressCheckinFragmentBase fluids;
	private ExpressCheckinFragmentBase battery;
	private ExpressCheckinFragmentBase visibleLeaks;
	private ExpressCheckinFragmentBase tires;
	private ExpressCheckinFragmentBase brakes;
	private ExpressCheckinFragmentBase notes;
	private ExpressCheckinFragmentBase visibleFunctional;
	private ExpressCheckinFragmentBase accessories;
	/**
	 * Only ever set to true, in checkforCheckedDamages, and then copied to the spfHasMPVIChanged
	 * preference that autoSave checks.
	 */
	boolean dataChanged=false;
	private Button btnCompleteInspection;
	private Button btnInspectionCompleted;
	static final int MIN_DISTANCE = 75;
	private float downX, upX;

    /**
     * The order of steps matters. Buttons are found before checkButtonStatus, which needs both
     * complete buttons and spfLogin. The damage list is parsed before enableDamageIndicator reads
     * its size. loadFromPreference runs last because it sets the checkboxes found earlier.
     */
    @Override
    public void onCreate(Bundle prevData) {
		super.onCreate(prevData);
		setContentView(R.layout.full_inspection);
		loginUtil = new LoginUtil(this);
		reset=false;
		// A separate preferences file: checkButtonStatus reads the display-complete flag from it,
		// while inspection values live in spf.
		spfLogin = getSharedPreferences(getString(R.string.sharedPrefKeyLog),  Context.MODE_PRIVATE);
		Button clearDetailSec = (Button) findViewById(R.id.btnClearDetailSection);
		clearDetailSec.setOnClickListener(this);
		Button clearInitialSec = (Button) findViewById(R.id.btnClearInitialSection);
		clearInitialSec.setOnClickListener(this);
		
		Button btnAsr = (Button) findViewById(R.id.btnAsr);
	 	btnAsr.setOnClickListener(this);
	 	btnAddDamage=(Button)findViewById(R.id.btnAddDamage);
		btnEditDamage=(Button)findViewById(R.id.btnEditDamage);
		btnAddDamage.setOnClickListener(this);
		btnEditDamage.setOnClickListener(this);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		noVisDamages=(CheckBox)findViewById(R.id.noVisibleDamage);
		noVisDamages.setOnClickListener(this);
		
		userDeclDamages=(CheckBox)findViewById(R.id.custDeclinedDamaged);
		userDeclDamages.setOnClickListener(this);
		
		btnCompleteInspection = (Button)findViewById(R.id.btnComplete);
		btnInspectionCompleted =(Button)findViewById(R.id.btnCompleted);

		checkButtonStatus();

		// The Last MPVI button is made visible only when a current MPVI id is stored. The id is
		// final so the listener can capture it, and the click sets the display flag before loading
		// that PDF.
		final String currMPVIId = spf.getString(getString(R.string.spfCurrMPVIId), "");
		if(!currMPVIId.equalsIgnoreCase("")){
			Button btnLastMPVI=(Button) findViewById(R.id.btnLastMPVI);
			btnLastMPVI.setVisibility(View.VISIBLE);
			btnLastMPVI.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					spf.edit().putBoolean(getString(R.string.spfDisplayMPVI), true).apply();
					getPDFFileToDisplay("mpvi", currMPVIId);
				}
			});
		}
		// One transaction fills every container with a new fragment. The inline assignments keep
		// references, so saveToPreference and the clear dialog can reach each section. commit is
		// asynchronous, so the fragments are attached after onCreate returns.
		fragMgr = getFragmentManager();
		fragTrans = fragMgr.beginTransaction();
		fragTrans.replace(R.id.engineFrag, (engine = new EngineFragment()));
		fragTrans.replace(R.id.windshieldFrag, (wipers = new WipersFragment()));
		fragTrans.replace(R.id.fluidLevelsFrag, (fluids = new FluidLevelsFragment()));
		fragTrans.replace(R.id.batteryFrag, (battery = new BatteryFragment()));
		fragTrans.replace(R.id.visibleLeaksFrag, (visibleLeaks = new VisibleLeaksFragment()));
		fragTrans.replace(R.id.tiresFrag, (tires = new TiresFragment()));
		fragTrans.replace(R.id.brakesFrag, (brakes = new BrakesFragment()));
		fragTrans.replace(R.id.visibleFunctionalFrag, (visibleFunctional = new VisibleFunctionalFragment()));
		fragTrans.replace(R.id.accessoriesFrag, (accessories = new AccessoriesFragment()));
		fragTrans.replace(R.id.notesFrag, (notes = new NotesFragment()));
		fragTrans.commit();
		
		// The "[]" default gives an empty list when nothing is stored, so Add is shown instead of
		// Edit.
		damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
		try {
			JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
			damageSecArrayListObj = converToArrayList(damageSectionsArray);
		} catch (JSONException e) {
			Log.e("Error","Butterfly.onCreate() "+e.getMessage());
		}
		
		enableDamageIndicator();
		loadFromPreference();
	}

	/**
	 * Flushes every fragment to preferences first. saveMPVI(true) is called only when
	 * spfHasMPVIChanged is set; otherwise it goes straight to the screen for btnClicked without a
	 * server call.
	 */
	@Override
	protected void autoSave() {
		saveToPreference();
		showConfirmDialog=false;
		if(spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)){
			saveMPVI(true);
		} else {
			showNext(btnClicked);
		}
	}

	@Override
	protected void onResume() {
		// Re-evaluates the Add/Edit buttons because the damage list may have been reloaded while
		// another screen was on top.
		showConfirmDialog=false;
		enableDamageIndicator();
		super.onResume();
	}

	/**
	 * Shows exactly one of Add and Edit; INVISIBLE keeps the layout space. For example, a list of
	 * two entries shows Edit, and an empty list shows Add.
	 */
	private void enableDamageIndicator() {
		if(damageSecArrayListObj.size()>0){
			btnAddDamage.setVisibility(View.INVISIBLE);
			btnEditDamage.setVisibility(View.VISIBLE);
		} else {
			btnAddDamage.setVisibility(View.VISIBLE);
			btnEditDamage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first runs the inherited login check.
		checkValidLogin();
		switch (v.getId()) {
		case R.id.btnClearDetailSection:
			showDialog(CLEAR_DETAILINSPECTION);
			break;
		case R.id.btnClearInitialSection:
			showDialog(CLEAR_INITIALINSPECTION);
			break;
		case R.id.btnAsr:
			// Fragment values are written out before leaving, so the ASR screen sees them and they
			// survive the trip. This screen's menu id goes along as fromActivity.
			saveToPreference();
			Intent asrintent = new Intent(FullInspectionCanada.this,
					AddASR.class);
			asrintent.putExtra("fromActivity", R.id.menu_fullInspection);
			startActivity(asrintent);
			break;
		// Checkbox clicks go through the confirmation path because checking either box may wipe
		// recorded damage.
		case R.id.custDeclinedDamaged:
			createAlertResetAllDamages(R.id.custDeclinedDamaged);
			break;
		case R.id.noVisibleDamage:
			createAlertResetAllDamages(R.id.noVisibleDamage);
			break;
		// Add and Edit open the same damage screen, for a result, so onActivityResult can reload
		// the list afterwards.
		case R.id.btnAddDamage:
		case R.id.btnEditDamage:
			saveToPreference();
			Intent intent = new Intent(FullInspectionCanada.this, ButterFlyCar.class);
			intent.putExtra("fromActivity", R.id.menu_fullInspection);
			startActivityForResult(intent, GOTODAMAGE);
			break;
		case R.id.btnComplete:
			// This flag outlives the asynchronous save. The success branch of
			// onJsonServiceResponse reads it to call completeInspection, so a failed save leaves
			// the inspection not completed. The save case, reached by the intended fall-through,
			// records whether Complete was the one clicked.
		case R.id.btnSave:
			spf.edit().putBoolean(getString(R.string.completeWasClicked), v.getId() == R.id.btnComplete).apply();
			saveToPreference();
			showConfirmDialog=true;
			// The reply to this save is handled in onJsonServiceResponse.
			saveMPVI(false);
			break;
		}
	}
	
	/**
	 * Clears completeWasClicked so a later plain Save does not complete again, and puts the
	 * disabled Completed button in place of Complete. It is called from the save-success branch of
	 * onJsonServiceResponse.
	 */
	public void completeInspection(){
		spf.edit().putBoolean(getString(R.string.completeWasClicked), false).apply();
		btnCompleteInspection.setVisibility(View.INVISIBLE);
		btnInspectionCompleted.setVisibility(View.VISIBLE);
		btnInspectionCompleted.setEnabled(false);
	}
	
	public void setTo32psi(View btn){
	}

	/**
	 * Handles the buttons inside the two clear dialogs. Clearing the detail section resets eight
	 * fragments with setDefaultValue(false); accessories and notes are not reset there. Either
	 * clear in the initial dialog only dismisses it.
	 */
	public void onMenuButtonClick(View button) {
		checkValidLogin();
		switch (button.getId()) {
		case R.id.btnCancelClearDetailInspection:
			dismissDialog(CLEAR_DETAILINSPECTION);
			break;
		case R.id.btnClearDetailInspection:
			dismissDialog(CLEAR_DETAILINSPECTION);
			engine.setDefaultValue(false);
			wipers.setDefaultValue(false);
			fluids.setDefaultValue(false);
			battery.setDefaultValue(false);
			visibleLeaks.setDefaultValue(false);
			tires.setDefaultValue(false);
			brakes.setDefaultValue(false);
			visibleFunctional.setDefaultValue(false);
			break;
		case R.id.btnCancelClearInitialInspection:
			dismissDialog(CLEAR_INITIALINSPECTION);
			break;
		case R.id.btnClearInitialInspection:
			dismissDialog(CLEAR_INITIALINSPECTION);
			break;
		}
	}

    /**
     * Keeps the two boxes mutually exclusive. Checking one stores "Y" for it, then unchecks the
     * other and stores "N" for it; unchecking stores "N" only. The stored values are then
     * compared, case-insensitively, with the baselines from loadFromPreference. Example: loaded
     * N/N, user checks No Visible Damage, stored becomes Y/N, which differs, so spfHasMPVIChanged
     * is set. Going back to N/N does not clear the flag, because only true is ever written.
     */
    private void checkforCheckedDamages(int selectedId) {
    	if(R.id.custDeclinedDamaged==selectedId){
			if(!userDeclDamages.isChecked()){
				userDeclDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged),"N").apply();
			}else{
				userDeclDamages.setChecked(true);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged),"Y").apply();
				noVisDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage),"N").apply();
			}
		}
		if(R.id.noVisibleDamage==selectedId){
			if(!noVisDamages.isChecked()){
				noVisDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage),"N").apply();
			}else{
				noVisDamages.setChecked(true);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage),"Y").apply();
				userDeclDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged),"N").apply();
			}
		}
		if(!spf.getString(getString(R.string.spfNoVisibleDamage),"").equalsIgnoreCase(noVisDamagesOrig) 
				|| !spf.getString(getString(R.string.spfCustDeclinedDamaged),"").equalsIgnoreCase(userDeclDamagesOrig)) {
			dataChanged=true;
			spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged),dataChanged).apply();
		}
    }

	/**
	 * Each of the ten fragments writes its own state. Callers run this before navigating or
	 * saving, so preferences hold the values on screen.
	 */
	private void saveToPreference() {
		engine.saveToPreference();
		wipers.saveToPreference();
		fluids.saveToPreference();
		battery.saveToPreference();
		visibleLeaks.saveToPreference();
		tires.saveToPreference();
		brakes.saveToPreference();
		visibleFunctional.saveToPreference();
		accessories.saveToPreference();
		notes.saveToPreference();
	}

	/**
	 * With recorded damage, a non-cancelable dialog forces a choice. OK is registered as the
	 * negative button and Cancel as the positive one, so their places follow those roles. OK
	 * erases the damage type and list in preferences and in memory, refreshes Add/Edit and then
	 * applies the checkbox rules. Cancel unchecks the clicked box. With no damage, the rules are
	 * applied at once.
	 */
	private void createAlertResetAllDamages(final int checkboxId) {
		if(damageSecArrayListObj.size()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			builder.setMessage("You have recorded damage. Selecting OK will delete all recorded damage.")
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					spf.edit().putString(getString(R.string.spfVehicleDamageType), "").apply();
					spf.edit().putString(getString(R.string.spfMpviDamageSelectionList), "[]").apply();
					damageSecArrayListObj.clear();
					enableDamageIndicator();
					checkforCheckedDamages(checkboxId);
					dialog.cancel();
				}
			})
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(R.id.custDeclinedDamaged==checkboxId){
						userDeclDamages.setChecked(false);
					}
					if(R.id.noVisibleDamage==checkboxId){
						noVisDamages.setChecked(false);
					}
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			checkforCheckedDamages(checkboxId);
		}
	}

	/**
	 * Acts only while dialogShowing, and lets the base handler run first. A missing reply object
	 * shows the generic error. An errorcode in the body wins over every other branch; after that,
	 * the save error codes are checked, then each request type.
	 */
	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		if(dialogShowing){
			super.onJsonServiceResponse(response, request, errors);
			if(response.getReponseObj() == null) {
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}else {
				try {
					if(response.getReponseObj().has("errorcode")){
						errMessage = response.getReponseObj().getString("errormessage") + "(" + response.getReponseObj().getString("errorcode") + ")";
						showDialog(ERROR);
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
							&& response.getCode().equals("71010")) {
						errMessage = getString(R.string.code71010);
						showDialog(ERROR);
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
							&& response.getCode().equals("71005")) {
						errMessage = getString(R.string.code71005);
						showDialog(ERROR);
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
							&& response.getCode().equals("500")) {
						errMessage = getString(R.string.saveFailed);
						showDialog(ERROR);
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_VISITS)){
						if(response.getReponseObj().has("statusCode")) {
							String statusCode = response.getReponseObj().getString("statusCode");
							int id = getResources()
									.getIdentifier("code" + statusCode, "string", getApplicationContext().getPackageName());
							if(id!=0){
								errMessage = getString(id);
							} else {
								errMessage = response.getReponseObj().getString("message");
							}
							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", errMessage);
							startActivityForResult(aboutIntent, 0);
						} else if (response.getReponseObj().get("servicevisit") != null){
							getSharedPreferences(getString(R.string.sharedPrefKeyLog),  Context.MODE_PRIVATE)
									.edit().putString(getString(R.string.spfServiceVisits), response.getReponseObj().toString())
									.apply();
							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
					} else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request.getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
							&& (response.getCode().equals("71001") || response.getCode().equals("11627"))) {
						Log.i("save", "MPVIID=" + response.getReponseObj().getString("mpviId"));
						spf.edit().putString(getString(R.string.spfSrvVisId), response.getReponseObj().getString("serviceVisitId"))
								.putString(getString(R.string.spfMPVIId), response.getReponseObj().getString("mpviId"))
								.putBoolean(getString(R.string.spfHasMPVIChanged), false).apply();

						if (spf.getBoolean(getString(R.string.completeWasClicked), false)) {
							completeInspection();
						}

						if (response.getCode().equalsIgnoreCase("71001")) {
							errMessage = getString(R.string.msgSaveSuccess, spf.getString(getString(R.string.spfVin), ""))
									+ getString(R.string.code71001);
						} else if (response.getCode().equalsIgnoreCase("11627")) {
							errMessage = getString(R.string.msgSaveSuccess, spf.getString(getString(R.string.spfVin), ""))
									+ getString(R.string.code11627);
						}
						this.setMenuEmailPrint(true);
						Log.d("VALUE OF MPVI:", spf.getString(getString(R.string.spfMPVIId), ""));

						// The MPVI is fetched again after saving. A plain SAVE shows the success
						// text through the ERROR dialog, while SAVE_AND_SUMMARY sets showNext so
						// the after-save reply moves to the next screen.
						getMPVIAfterSave(true);
						if (request.getType().equals(SERVICE_TYPES.SAVE)) {
								showDialog(ERROR);
						} else {
							spf.edit().putBoolean("showNext", true).apply();
						}
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code means the body is MPVI data and is stored. Code 500 stops
						// here. Any other code skips storing but still navigates.
						if (response.getCode() == null) {
							MPVIData mpviData = new MPVIData(this);
							mpviData.saveToPreference(response.getReponseObj());
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						if (showSummary) {
							showNext(btnClicked);
						} else {
							Intent intent2 = new Intent(FullInspectionCanada.this, CustomerInfo.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent2);
						}
					}  else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						// The fetched data may change the status text and the completed flag, so
						// both are refreshed. The showNext flag is consumed (reset to false)
						// before moving on, so it fires once.
						if (response.getCode() == null) {
							MPVIData mpviData = new MPVIData(this);
							mpviData.saveToPreference(response.getReponseObj());
							TextView statusView = (TextView) findViewById(R.id.statusView);
							statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
							checkButtonStatus();
							boolean showNext = spf.getBoolean("showNext", false);
							if (showNext) {
								spf.edit().putBoolean("showNext", false).apply();
								showNext(btnClicked);
							}
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
						}
					} else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MAINT_MENU)){
						// Copies the visit fields into preferences, encrypting the customer names
						// with EncryptionUtil.encryptNew. Every getString runs before apply, so a
						// single missing key throws and none of the chain is stored.
						JSONObject jsonObj = response.getReponseObj();
						JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
						spf.edit()
								.putString(getString(R.string.spfPresentMenus), response.getReponseObj().toString())
								.putString(getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance"))
								.putString(getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService"))
								.putString(getString(R.string.spfExcIdList), getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
								.putString(getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
								.putString(getString(R.string.spfRepOrd), srvVisit.getString("roNumber"))
								.putString(getString(R.string.spfFuelType), srvVisit.getString("fuelType"))
								.putString(getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId"))
								.putString(getString(R.string.spfDate), srvVisit.getString("menuPresentedDate"))
								.putString(getString(R.string.spfVin), srvVisit.getString("vin"))
								.putString(getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
								.putString(getString(R.string.spfMiles), srvVisit.getString("currentMileage"))
								.putString(getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
								.putString(getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName"))).apply();
						Intent intent1 = new Intent(FullInspectionCanada.this, CustomerInfo.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent1);
					}
				} catch (JSONException e) {
					// Parse and storage errors are logged and the generic error is shown.
					Log.e("Login","Error fetching servicevisit from response"+e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					Log.e("Error MPVIData","Error saving data to preference"+e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			}
		}
	}
	/**
	 * Both damage boxes are restored here. Any stored value other than "Y", including
	 * a missing one, is rewritten as "N", and that value becomes the baseline for change
	 * detection.
	 */
	private void loadFromPreference() {
		// onActivityResult also calls this, so returning from the damage screen resets the
		// baselines to whatever is stored at that moment.
		if(spf.getString(getString(R.string.spfNoVisibleDamage),"").equalsIgnoreCase("Y")){
			noVisDamages.setChecked(true);
			noVisDamagesOrig="Y";
		} else {
			spf.edit().putString(getString(R.string.spfNoVisibleDamage),"N").apply();
			noVisDamages.setChecked(false);
			noVisDamagesOrig="N";
		}
		if(spf.getString(getString(R.string.spfCustDeclinedDamaged),"").equalsIgnoreCase("Y")){
			userDeclDamages.setChecked(true);
			userDeclDamagesOrig="Y";
		} else {
			spf.edit().putString(getString(R.string.spfCustDeclinedDamaged),"N").apply();
			userDeclDamages.setChecked(false);
			userDeclDamagesOrig="N";
		}
	}
	/**
	 * Has three outcomes. With the display flag off, both complete buttons are hidden. With it on
	 * and completedFlag "Y", the disabled Completed button is shown. Otherwise Complete is shown.
	 */
	public void checkButtonStatus() {
		if(spfLogin.getBoolean(getString(R.string.spfDisplayCompleteButton),false)) {
			if ("Y".equalsIgnoreCase(spf.getString(getString(R.string.completedFlag), ""))) {
				btnCompleteInspection.setVisibility(View.INVISIBLE);
				btnInspectionCompleted.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setEnabled(false);
			} else {
				btnCompleteInspection.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setVisibility(View.INVISIBLE);
			}
		} else {
			btnCompleteInspection.setVisibility(View.INVISIBLE);
			btnInspectionCompleted.setVisibility(View.INVISIBLE);
		}
	}

	// Hides the soft keyboard when touching outside the focused view
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		View v = getCurrentFocus();
		// The focused view is captured before dispatch, but the bounds test uses the view focused
		// after it, so focus moved by this touch is taken into account.
		boolean ret = super.dispatchTouchEvent(ev);
		if(v instanceof Button || v instanceof EditText ) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			if (w != null) {
				w.getLocationOnScreen(scrcoords);
				// Turns the raw screen point into the view's parent coordinates. Example: left 10,
				// screen x 110, raw touch 300 gives x = 300 + 10 - 110 = 200; with right at 60,
				// the touch is outside and the keyboard is hidden on ACTION_UP.
				float x = ev.getRawX() + w.getLeft() - scrcoords[0];
				float y = ev.getRawY() + w.getTop() - scrcoords[1];
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				}
			}
		}
		return ret;
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded whatever resultCode is. The Add/Edit buttons are refreshed by
		// onResume, which runs right after this callback.
		if(requestCode == GOTODAMAGE){
			damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
			try {
				JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
				damageSecArrayListObj = converToArrayList(damageSectionsArray);
			} catch (JSONException e) {
				Log.e("Error","Butterfly.onCreate() "+e.getMessage());
			}
			loadFromPreference();
		}
	}
}
