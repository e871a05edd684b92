/*
 * Runs the full vehicle inspection screen: nine section fragments hosted in one layout, two
 * mutually exclusive damage checkboxes, and buttons that save, complete, reset or navigate.
 * Inspection values live in the shared preferences field spf, which the fragments and this
 * activity both read and write. Every path that leaves the screen or sends a save first calls
 * saveToPreference, so the request or next screen sees the current entries. Server replies arrive
 * in onJsonServiceResponse. A successful save there triggers a fetch of the saved inspection, and
 * that fetch may then move on through showNext.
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
import com.gm.mpvi.fragments.fullInspection.AdditionalChecksFragment;
import com.gm.mpvi.fragments.fullInspection.BatteryFragment;
import com.gm.mpvi.fragments.fullInspection.BrakesFragment;
import com.gm.mpvi.fragments.fullInspection.EngineOilFragment;
import com.gm.mpvi.fragments.fullInspection.FullMPVIFragmentBase;
import com.gm.mpvi.fragments.fullInspection.NotesFragment;
import com.gm.mpvi.fragments.fullInspection.OilAndLightsFragment;
import com.gm.mpvi.fragments.fullInspection.OnStarFragment;
import com.gm.mpvi.fragments.fullInspection.TiresFragment;
import com.gm.mpvi.fragments.fullInspection.WiperBladesFragment;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullInspection extends BaseActivity implements View.OnClickListener { 
	
	static final int MIN_DISTANCE = 75;
	private FragmentManager fragMgr;
	private FragmentTransaction fragTrans;
	/**
	 * Request code for the damage screen; onActivityResult uses it to know when to re-read the
	 * damage list from preferences.
	 */
	protected final static int GOTODAMAGE = 103;
	private Button btnAddDamage, btnEditDamage, btnCompleteInspection, btnInspectionCompleted;
	private CheckBox userDeclDamages, noVisDamages;
	/**
	 * Parsed copy of the stored damage selection list; its size picks Add or Edit in
	 * enableDamageIndicator and decides whether ticking a damage checkbox must first warn about
	 * deleting damage.
	 */
	private ArrayList<JSONObject> damageSecArrayListObj;
	protected SharedPreferences spfLogin;
	/**
	 * showSummary is read only in the RETRIEVE_MPVI branch, where true means showNext and false
	 * means opening CustomerInfo. showConfirmDialog is set true by Save or Complete and false by
	 * autoSave and onResume.
	 */
	private boolean showSummary = false, showConfirmDialog = false;
	private Button btnSave;
	private String damageSectionsObj;
	private float downX,upX;
	/**
	 * Checkbox values as loaded by loadFromPreference; checkforCheckedDamages compares the stored
	 * values against these to decide whether the inspection has changed.
	 */
	private String noVisDamagesOrig, userDeclDamagesOrig;
	/**
	 * Once set true in checkforCheckedDamages nothing shown here resets it; the persisted
	 * spfHasMPVIChanged flag is what autoSave and a successful save actually consult.
	 */
	boolean dataChanged = false;
	/**
	 * Created once in onCreate; every bulk action (save, reload, default to green, clear) walks
	 * these references rather than looking fragments up again.
	 */
	private FullMPVIFragmentBase onstar, oilLights, battery, wiperBlades, tires, engineOil, brakes, additionalChecks, notes;

	@Override
	public void onCreate(Bundle prevData) {
		super.onCreate(prevData);
		setContentView(R.layout.full_inspection);
		loginUtil = new LoginUtil(this);
		reset = false;
		// Separate preference file from spf; checkButtonStatus reads the Complete-button switch
		// from here, so it must be assigned before checkButtonStatus runs below.
		spfLogin = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
		((Button)findViewById(R.id.btnInitialDefToGreen)).setOnClickListener(this);
		((Button)findViewById(R.id.btnDetailDefToGreen)).setOnClickListener(this);
		((Button)findViewById(R.id.btnClearInitialSection)).setOnClickListener(this);
		((Button)findViewById(R.id.btnClearDetailSection)).setOnClickListener(this);
		((Button)findViewById(R.id.btnAsr)).setOnClickListener(this);
		btnSave = ((Button)findViewById(R.id.btnSave));
		btnSave.setOnClickListener(this);
		btnAddDamage = (Button) findViewById(R.id.btnAddDamage);
		btnEditDamage = (Button) findViewById(R.id.btnEditDamage);		
		btnAddDamage.setOnClickListener(this);
		btnEditDamage.setOnClickListener(this);
		noVisDamages = (CheckBox) findViewById(R.id.noVisibleDamage);	
		noVisDamages.setOnClickListener(this);
		userDeclDamages = (CheckBox) findViewById(R.id.custDeclinedDamaged);
		userDeclDamages.setOnClickListener(this);
		btnCompleteInspection = (Button)findViewById(R.id.btnComplete);
		btnInspectionCompleted = (Button)findViewById(R.id.btnCompleted);
		// A status of "c", in any case, locks Save and both default-to-green buttons, while the
		// clear, damage and ASR buttons stay active.
		if("c".equalsIgnoreCase(spf.getString(getString(R.string.spfMpviStatus), ""))) {
			btnSave.setEnabled(false);
			((Button)findViewById(R.id.btnInitialDefToGreen)).setEnabled(false);
			((Button)findViewById(R.id.btnDetailDefToGreen)).setEnabled(false);
		}
		// Needs btnCompleteInspection and btnInspectionCompleted, which are looked up just above.
		checkButtonStatus();
		// Final so the anonymous listener can capture it; the Last MPVI button appears only when
		// an id is stored.
		final String currMPVIId = spf.getString(getString(R.string.spfCurrMPVIId), "");
		if(!currMPVIId.equalsIgnoreCase("")) {
			Button btnLastMPVI = (Button)findViewById(R.id.btnLastMPVI);
			btnLastMPVI.setVisibility(View.VISIBLE);
			btnLastMPVI.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sets the display flag before asking for the PDF, so whatever handles the
					// result sees it set.
					spf.edit().putBoolean(getString(R.string.spfDisplayMPVI), true).apply();
					getPDFFileToDisplay("mpvi", currMPVIId);
					
				}
			});
		}
		// All nine fragments go into their containers in a single transaction. Because commit only
		// schedules it, loadFromPreference below touches only the activity's own checkboxes, not
		// the fragments.
		fragMgr = getFragmentManager(); 
		fragTrans = fragMgr.beginTransaction();
		//instantiate all the fragments
		fragTrans.replace(R.id.onstarFrag, (onstar =new OnStarFragment()));
		fragTrans.replace(R.id.oilLightsFrag, (oilLights =new OilAndLightsFragment()));
		fragTrans.replace(R.id.batteryFrag, (battery =new BatteryFragment()));
		fragTrans.replace(R.id.wiperBladesFrag, (wiperBlades = new WiperBladesFragment()));
		fragTrans.replace(R.id.tiresFrag, (tires = new TiresFragment()));
		fragTrans.replace(R.id.engineOilFrag, (engineOil = new EngineOilFragment()));
		fragTrans.replace(R.id.brakesFrag, (brakes = new BrakesFragment()));
		fragTrans.replace(R.id.additionalChecksFrag, (additionalChecks = new AdditionalChecksFragment()));
		fragTrans.replace(R.id.notesFrag, (notes = new NotesFragment()));
		
		fragTrans.commit();
		
		// The "[]" default turns a missing entry into an empty list, so a first visit shows the
		// Add Damage button.
		damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList),  "[]");
		try {
			JSONArray damageSectionsArray   = new JSONArray(damageSectionsObj);
			damageSecArrayListObj = converToArrayList(damageSectionsArray);
		} catch (JSONException e) {
			Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
		}
		enableDamageIndicator();
		loadFromPreference();
	}
	/**
	 * Writes every fragment to preferences, then sends a save only when spfHasMPVIChanged says
	 * something differs; otherwise it goes straight to showNext with the inherited btnClicked.
	 */
	@Override
	protected void autoSave() {
		saveToPreference();
		showConfirmDialog = false;
		if (spf.getBoolean(getString( R.string.spfHasMPVIChanged), false))
			saveMPVI(true);
		else
			showNext(btnClicked);
	}
	/**
	 * Refreshes Add/Edit from the in-memory list, which onActivityResult has already replaced when
	 * returning from the damage screen.
	 */
	@Override
	protected void onResume(){
		showConfirmDialog = false;
		enableDamageIndicator();
		super.onResume();
	}
	/**
	 * Exactly one of the two damage buttons is visible; INVISIBLE keeps their layout space so the
	 * row does not shift when they swap.
	 */
	private void enableDamageIndicator(){
		if (damageSecArrayListObj.size()>0){
			btnAddDamage.setVisibility(View.INVISIBLE);
			btnEditDamage.setVisibility(View.VISIBLE);
		}else{
			btnAddDamage.setVisibility(View.VISIBLE);
			btnEditDamage.setVisibility(View.INVISIBLE);
		}
	
	}
	

	@Override
	public void onClick(View v) {
		// Runs for every click before any action is taken.
		checkValidLogin();
		Intent intent;
		switch(v.getId()) {
			case R.id.btnAddDamage:
			case R.id.btnEditDamage:	
				// Fragment values are saved before leaving, so the damage screen and the reload on
				// return work from current data.
				saveToPreference();
				intent = new Intent(this, ButterFlyCar.class);
				intent.putExtra("fromActivity", R.id.menu_fullInspection);
				startActivityForResult(intent, GOTODAMAGE);
				break;
			case R.id.btnComplete:
				// Falls through to btnSave, which records whether Complete was the one clicked. The
				// flag is read when a save succeeds in onJsonServiceResponse, which then calls
				// completeInspection, and that call clears the flag again.
			case R.id.btnSave:
				// True only when Complete was pressed; a plain Save writes false, so an earlier
				// Complete flag that never saw a successful save is cleared.
				spf.edit().putBoolean(getString(R.string.completeWasClicked), v.getId() == R.id.btnComplete).apply();
				saveToPreference();
				showConfirmDialog = true;
				// The result is handled asynchronously in onJsonServiceResponse.
				saveMPVI(false);			
				break;
			// By the time this listener runs the CheckBox has already toggled, so isChecked()
			// inside checkforCheckedDamages is the new state.
			case R.id.noVisibleDamage:
				createAlertResetAllDamages(R.id.noVisibleDamage);
				break;
			case R.id.custDeclinedDamaged:
				createAlertResetAllDamages(R.id.custDeclinedDamaged);
				break;
			case R.id.btnAsr:
				saveToPreference();
				intent = new Intent(this, AddASR.class);
				intent.putExtra("fromActivity", R.id.menu_fullInspection);
				startActivity(intent);
				break;				
			// Default-to-green for the initial section covers four fragments; the clear action in
			// onMenuButtonClick covers those four plus the first fragment.
			case R.id.btnInitialDefToGreen:
				oilLights.setDefaultValue(true);
				battery.setDefaultValue(true);
				wiperBlades.setDefaultValue(true);
				tires.setDefaultValue(true);
				break;
			case R.id.btnClearInitialSection:
				// The dialog's confirm and cancel buttons come back through onMenuButtonClick,
				// which dismisses this same dialog id.
				showDialog(CLEAR_INITIALINSPECTION);
				break;	
			// The detail section covers engine oil, brakes and additional checks; notes are never
			// defaulted.
			case R.id.btnDetailDefToGreen:
				engineOil.setDefaultValue(true);
				brakes.setDefaultValue(true);
				additionalChecks.setDefaultValue(true);
				break;
			case R.id.btnClearDetailSection:
				showDialog(CLEAR_DETAILINSPECTION);
				break;
			case R.id.btnUndoAll:
				showDialog(UNDO_ALL_INSPECTION);
				break;
			default:
				break;
		
		}	
	}
	
	/**
	 * Clearing completeWasClicked stops a later ordinary save from completing the inspection
	 * again; the Completed button is shown disabled, so it is only a marker.
	 */
	public void completeInspection(){
		spf.edit().putBoolean(getString(R.string.completeWasClicked), false).apply();		
		btnCompleteInspection.setVisibility(View.INVISIBLE);
		btnInspectionCompleted.setVisibility(View.VISIBLE);
		btnInspectionCompleted.setEnabled(false);

	}
	
	/**
	 * Delegates to the tires fragment, passing the pressed view through unchanged.
	 */
	public void setTo32psi(View btn) {
		tires.setTo32psi(btn);
	}
	
	/**
	 * Handles the buttons inside the clear and undo dialogs. Each case dismisses its dialog first;
	 * the clear cases pass false to setDefaultValue, the opposite of the green buttons in onClick.
	 */
	public void onMenuButtonClick(View button) {
		checkValidLogin();
		switch(button.getId()) {
			case R.id.btnClearDetailInspection:
				dismissDialog(CLEAR_DETAILINSPECTION);
				engineOil.setDefaultValue(false);
				brakes.setDefaultValue(false);
				additionalChecks.setDefaultValue(false);
				break;
			case R.id.btnCancelClearDetailInspection:
				dismissDialog(CLEAR_DETAILINSPECTION);
				break;
			case R.id.btnClearInitialInspection:
				dismissDialog(CLEAR_INITIALINSPECTION);
				onstar.setDefaultValue(false);
				oilLights.setDefaultValue(false);
				battery.setDefaultValue(false);
				wiperBlades.setDefaultValue(false);
				tires.setDefaultValue(false);
				break;
			case R.id.btnCancelClearInitialInspection:
				dismissDialog(CLEAR_INITIALINSPECTION);
				break;
			case R.id.btnUndoAllInspection:
				dismissDialog(UNDO_ALL_INSPECTION);
				backToLastSavedStats();
				break;
			case R.id.btnCancelUndoAll:
				dismissDialog(UNDO_ALL_INSPECTION);
				break;
			default:
				break;
		}
	}
	/**
	 * Rewrites preferences from the JSON snapshot under "dataString" and then reloads all nine
	 * fragments. If the snapshot is empty or fails to parse, the fragments still reload from
	 * whatever preferences already hold, so unsaved on-screen edits are dropped either way.
	 */
	public void backToLastSavedStats() {
		
		String dataString = spf.getString("dataString", "");
		if(!dataString.equals("")) {		
        try { 
        	JSONObject data = new JSONObject(dataString);
        	new MPVIData(this).saveToPreference(data);
        } catch (Exception e) {
        	Log.e("Error", "get JSONObject data from spf error: " + e);
        }
		}
		onstar.loadFromPreference();
		oilLights.loadFromPreference();
		battery.loadFromPreference();
		wiperBlades.loadFromPreference();
		tires.loadFromPreference();
		
		engineOil.loadFromPreference();
		brakes.loadFromPreference();
		additionalChecks.loadFromPreference();
		notes.loadFromPreference();
	}
	public void goJump(View v) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.svFullInspect);
		LinearLayout detailSection = (LinearLayout) findViewById(R.id.detailSection);
		switch(v.getId()) {
			
			case R.id.btnGoToDetail:
				// getY() is the section's offset within its parent, used directly as the scroll
				// target.
				scrollView.smoothScrollTo(0, (int) detailSection.getY());
				break;
			case R.id.btnGoToInitial:
				scrollView.smoothScrollTo(0, 0);
				break;
		}
	}
	
	/**
	 * Keeps the two checkboxes mutually exclusive: checking one forces the other off and stores
	 * "N" for it; unchecking stores "N" for that box alone. Afterwards the stored pair is compared
	 * with the loaded originals. Example: loaded noVisible "N", user ticks it, stored "Y" differs
	 * from "N", so spfHasMPVIChanged becomes true. Ticking it off again does not clear the flag.
	 */
	private void checkforCheckedDamages(int selectedId){
		if (R.id.custDeclinedDamaged == selectedId) {
			if (!userDeclDamages.isChecked()){
				userDeclDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();

			}else{
				userDeclDamages.setChecked(true);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "Y").apply();
				noVisDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
			}
		}
		if (R.id.noVisibleDamage == selectedId) {
			if (!noVisDamages.isChecked()){
				noVisDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
			}else{
				noVisDamages.setChecked(true);
				spf.edit().putString(getString(R.string.spfNoVisibleDamage), "Y").apply();
				userDeclDamages.setChecked(false);
				spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();
			}
		}
		if (!spf.getString(getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase(noVisDamagesOrig) || 
				!spf.getString(getString(R.string.spfCustDeclinedDamaged), "").equalsIgnoreCase(userDeclDamagesOrig)){
			dataChanged=true;
			spf.edit().putBoolean(getString(R.string.spfHasMPVIChanged), dataChanged).apply();
		}
	}

	/**
	 * Each fragment writes its own values; callers run this before any save request or navigation.
	 */
	private void saveToPreference() {	
		onstar.saveToPreference();	
		oilLights.saveToPreference();
		battery.saveToPreference();
		wiperBlades.saveToPreference();
		tires.saveToPreference();
		engineOil.saveToPreference();
		brakes.saveToPreference();
		additionalChecks.saveToPreference();
		notes.saveToPreference();
	}
	/**
	 * When damage is recorded, the box change only sticks if the user confirms, because confirming
	 * wipes all damage. The "OK" label sits on the negative button and "Cancel" on the positive
	 * one.
	 */
	private void createAlertResetAllDamages(final int selectedId){
		if (damageSecArrayListObj.size() > 0){			
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);		
			builder.setMessage("You have recorded damage. Selecting OK will delete all recorded damage.")
		    .setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Clears the stored damage type and list and the in-memory list, then
		        	   // refreshes the indicator before applying the checkbox rules.
		        	   spf.edit().putString(getString(R.string.spfVehicleDamageType), "").apply();
		        	   spf.edit().putString(getString(R.string.spfMpviDamageSelectionList),  "[]").apply();
		        	   damageSecArrayListObj.clear();	
		        	   enableDamageIndicator();
		        	   checkforCheckedDamages(selectedId);
		               dialog.cancel();
		           }
		        })	          
			.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Cancel only unchecks the box on screen; nothing is written to preferences, so
	        	   // stored values stay as they were.
	        	   if (R.id.custDeclinedDamaged == selectedId) {	        		   
	        		   userDeclDamages.setChecked(false);
	        	   }
	        	   if (R.id.noVisibleDamage == selectedId) {	        		   
	        		   noVisDamages.setChecked(false);
	        	   }	
	              
	               dialog.cancel();
	           }
	        });		
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			checkforCheckedDamages(selectedId);
		}
		
	}
	
/**
 * Processed only while the inherited dialogShowing is true; otherwise a generic error is shown.
 * Checks run in order: an "errorcode" key wins over everything, then the save failure codes, visit
 * retrieval, save success, MPVI retrieval, post-save retrieval and the maintenance menu.
 */
@Override
public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
	Intent intent;
	if (this.dialogShowing) {
		super.onJsonServiceResponse(response, request, errors);
		// A null response object skips every branch silently after the base class has handled it.
		if(response.getReponseObj() != null) {
			try {
				if (response.getReponseObj().has("errorcode")) {
					errMessage = response.getReponseObj().getString("errormessage") + "(" + response.getReponseObj().getString("errorcode") + ")";
					showDialog(ERROR);
				}else if (((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) ||	request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71010")) ) {
					errMessage = getString(R.string.code71010);	
					showDialog(ERROR);
				}else if (((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) ||	request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71005")) ) {
					errMessage = getString(R.string.code71005);
					showDialog(ERROR);
				}else if (((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) ||	request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("500")) ) {
					errMessage = getString(R.string.saveFailed);
					showDialog(ERROR);
				}else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {

					if (response.getReponseObj().has("statusCode")){
					String statusCode = response.getReponseObj().getString("statusCode");
					// Looks up a string resource named "code" plus the status code; for example
					// "71005" finds R.string.code71005. A result of 0 means no such resource, so
					// the server's own message is used instead.
					int id = getResources()
			                .getIdentifier("code" + statusCode, "string",
			                getApplicationContext().getPackageName());
			        if(id != 0){
			        	errMessage = getString(id);
			        }else {
			        	errMessage = response.getReponseObj().getString("message");
			        }
			        		intent = new Intent(this, CurrentVisitsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("errorcode", errMessage);
							startActivityForResult(intent, 0);
					} else if (response.getReponseObj().opt("servicevisit") != null) {
							// This local spf shadows the inherited field and points at the login
							// preference file, so the visit list is stored there.
							SharedPreferences spf = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);				
							spf.edit().putString(getString(R.string.spfServiceVisits), response.getReponseObj().toString()).apply();
							intent = new Intent(this, CurrentVisitsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("errorcode", "Ready");
							startActivityForResult(intent, 0);
					} else {
						errMessage = getString(R.string.errorInternalUnknown);
						showDialog(ERROR);
					}
					
				} else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) ||	request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY))
						&& (response.getCode().equals("71001") ||	response.getCode().equals("11627"))) {
					// Save success: stores the visit and MPVI ids and clears spfHasMPVIChanged. A
					// pending Complete is finished, then a success message is built with the VIN
					// and the code-specific suffix.
					Log.i("save", "MPVIID="+response.getReponseObj().getString("mpviId"));
					spf.edit().putString(getString(R.string.spfSrvVisId), response.getReponseObj().getString("serviceVisitId")).
					putString(getString(R.string.spfMPVIId), response.getReponseObj().getString("mpviId")).
					putBoolean(getString( R.string.spfHasMPVIChanged), false).apply();						 
					if (spf.getBoolean(getString(R.string.completeWasClicked), false)){
						completeInspection();
					}
					if (response.getCode().equalsIgnoreCase("71001")){
						errMessage = getString(R.string.msgSaveSuccess, spf.getString(getString(R.string.spfVin), ""))+ getString( R.string.code71001);							  
					}else if (response.getCode().equalsIgnoreCase("11627")){
						errMessage = getString(R.string.msgSaveSuccess, spf.getString(getString(R.string.spfVin), "")) + getString( R.string.code11627);  
					}
					setMenuEmailPrint(true);
					Log.d("VALUE OF MPVI:", spf.getString(getString(R.string.spfMPVIId), ""));
					// For SAVE the ERROR dialog is reused to show the success message. For
					// SAVE_AND_SUMMARY a "showNext" flag is stored instead, and the post-save
					// retrieval branch consumes it.
					getMPVIAfterSave(true);
					if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE))
						showDialog(ERROR);
					else
						spf.edit().putBoolean("showNext", true).apply();
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
					// A null code means success and the data is written to preferences. "500"
					// stops here; any other code skips the write but still navigates.
					if(response.getCode()==null){
						//successful call
						new MPVIData(this).saveToPreference(response.getReponseObj());
					}else if (response.getCode().equals("500")) {
						errMessage = getString(R.string.errorServerDown);
						showDialog(ERROR);
						return;
					}
					if (showSummary)
						showNext(btnClicked);
					else{
						intent = new Intent(this, CustomerInfo.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
					// After the data is stored, the status text and completion buttons are
					// refreshed. The "showNext" flag is reset before showNext runs, so it fires
					// once per save.
					if(response.getCode()==null){
						//successful call
						new MPVIData(this).saveToPreference(response.getReponseObj());
						TextView  statusView = (TextView)findViewById(R.id.statusView);
						statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
						checkButtonStatus();
						
						boolean showNext = spf.getBoolean("showNext", false);
						if (showNext){
							spf.edit().putBoolean("showNext", false).apply();
							showNext(btnClicked);
						}
					}else if (response.getCode().equals("500")) {
						errMessage = getString(R.string.errorServerDown);
						showDialog(ERROR);
					}
				}
				else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
					// Copies the customerVisit fields into preferences in one apply, storing the
					// customer names through EncryptionUtil.encryptNew. Any missing key throws
					// JSONException, and the catch below turns it into the unknown-error dialog.
					JSONObject jsonObj = response.getReponseObj();
					JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
					spf.edit().putString(getString(R.string.spfPresentMenus), response.getReponseObj().toString()).
					putString(getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance")).
					putString(getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService")).
					putString(getString(R.string.spfExcIdList), getExceptionList(jsonObj.getJSONArray("vehExceptionList"))).
					putString(getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus")).
					putString(getString(R.string.spfRepOrd), srvVisit.getString("roNumber")).
					putString(getString(R.string.spfFuelType), srvVisit.getString("fuelType")).
					putString(getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId")).
					putString(getString(R.string.spfDate), srvVisit.getString("menuPresentedDate")).
					putString(getString(R.string.spfVin), srvVisit.getString("vin")).
					putString(getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID")).
					putString(getString(R.string.spfMiles), srvVisit.getString("currentMileage")).
					putString(getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName"))).
					putString(getString(R.string.spfFName),  EncryptionUtil.encryptNew(srvVisit.getString("custFirstName"))).
					apply();
					intent = new Intent(this, CustomerInfo.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
				}
						
			} catch (JSONException e) {
				Log.e("Login", "Error fetching servicevisit from response" + e.getMessage());
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			} catch (IOException e) {
				Log.e("Error MPVIData", "Error saving data to preference" + e.getMessage());
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		} else {		
			errMessage = getString(R.string.errorInternalUnknown);
			showDialog(ERROR);
		}
		 
	}
}
	/**
	 * Any stored value other than "Y", including a missing one, is normalised to "N" in
	 * preferences. The resulting values become the originals that checkforCheckedDamages compares
	 * against.
	 */
	private void loadFromPreference() {
		if (spf.getString(getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase("Y")) {
			noVisDamages.setChecked(true);
			noVisDamagesOrig = "Y";
		} else {
			spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
			noVisDamages.setChecked(false);
			noVisDamagesOrig = "N";
		}
		if (spf.getString(getString(R.string.spfCustDeclinedDamaged), "").equalsIgnoreCase("Y")) {
			userDeclDamages.setChecked(true);
			userDeclDamagesOrig = "Y";
		} else {
			spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();
			userDeclDamages.setChecked(false);
			userDeclDamagesOrig = "N";
		}
			
	}
	
	/**
	 * With the login switch off, both completion buttons are hidden. With it on, completedFlag "Y"
	 * shows the disabled Completed marker; any other value shows the Complete button.
	 */
	public void checkButtonStatus(){
		if (spfLogin.getBoolean(getString(R.string.spfDisplayCompleteButton), false)) {
			if ("Y".equalsIgnoreCase(spf.getString(getString(R.string.completedFlag), ""))){
				btnCompleteInspection.setVisibility(View.INVISIBLE);
				btnInspectionCompleted.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setEnabled(false);
			}else{
				btnCompleteInspection.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setVisibility(View.INVISIBLE);
			}
		}else {
			btnCompleteInspection.setVisibility(View.INVISIBLE);
			btnInspectionCompleted.setVisibility(View.INVISIBLE);
		} 
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

	    // Focus is captured before dispatching, because the touch itself may move focus; the later
	    // getCurrentFocus() reads the state after dispatch.
	    View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(event);

	    // hide the soft keyboard when touching outside the focused field
	    if (v instanceof Button || v instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        if (null != w) {
	            w.getLocationOnScreen(scrcoords);
	            // Converts raw screen coordinates into the focused view's parent space. Example: a
	            // view at screen x 100 with left 20, touched at rawX 50, gives x = 50 + 20 - 100 =
	            // -30, which is below left, so the touch is outside.
	            float x = event.getRawX() + w.getLeft() - scrcoords[0];
	            float y = event.getRawY() + w.getTop() - scrcoords[1];

	            // The keyboard is hidden only on ACTION_UP outside the bounds, so drags and taps
	            // inside the field keep it open.
	            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
	                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	            }
	        }
	    }
	    return ret;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads regardless of resultCode, since the damage screen writes straight into
		// preferences. The Add/Edit buttons are refreshed in onResume, which follows this
		// callback.
		if (requestCode == GOTODAMAGE){			
			damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList),  "[]");
			try {
				JSONArray damageSectionsArray   = new JSONArray(damageSectionsObj);
				damageSecArrayListObj = converToArrayList(damageSectionsArray);
			} catch (JSONException e) {
				Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
			}
			// Re-syncs both checkboxes and resets their originals, so changes made on the damage
			// screen count as the new baseline.
			loadFromPreference();
		}
	}
}
