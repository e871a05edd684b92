/*
 * Runs an express check-in inspection screen. It places nine section fragments into fixed layout
 * slots, keeps two mutually exclusive damage checkboxes and the recorded damage list in shared
 * preferences, and sends button presses to saving, damage entry or a separate service-request
 * screen. Saving first has every fragment write its own state to preferences and then calls the
 * inherited saveMPVI; the server's answers arrive in onJsonServiceResponse, which stores the
 * returned ids and refreshes the status. The completeWasClicked preference carries a Complete
 * press across that asynchronous round trip, and a "showNext" flag carries a save-and-summary
 * request on to the after-save reply.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.fragments.expresscheckin.LeftRearTireFragment;
import com.gm.mpvi.fragments.expresscheckin.OilLightsTireFragment;
import com.gm.mpvi.fragments.expresscheckin.RearWiperFragment;
import com.gm.mpvi.fragments.expresscheckin.RightFrontTireFragment;
import com.gm.mpvi.fragments.expresscheckin.RightRearTireFragment;
import com.gm.mpvi.fragments.expresscheckin.ServicesFragment;
import com.gm.mpvi.fragments.expresscheckin.TireTypeFragment;
import com.gm.mpvi.fragments.expresscheckin.VehicleTypeFragment;
import com.gm.mpvi.fragments.expresscheckin.WindshieldFragment;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick switch handles most buttons and both
 * checkboxes; btnLastMPVI is the one button that gets its own anonymous listener.
 */
public class ExpressCheckinCA extends BaseActivity implements View.OnClickListener {
    private boolean showSummary = false;
    private FragmentManager fragMgr;
    /**
     * Every onCreate overwrites these references, so they point at this instance's fragments.
     */
    private FragmentTransaction fragTrans;
    /**
     * The nine section fragments are assigned inside the replace calls in onCreate and are used
     * only through the base type, so save, clear and default-reset treat them all the same way.
     */
    private ExpressCheckinFragmentBase vehicleType, tireType, oilLightsTire, leftRearTire,
            rearWiper, rightRearTire, rightFrontTire, windshield, services;

    /**
     * btnCompleteInspection and btnInspectionCompleted share one role: checkButtonStatus and
     * completeInspection never leave both of them visible at once.
     */
    private Button clearSection, btnSave, btnAddDamage, btnEditDamage, btnCompleteInspection, btnInspectionCompleted;
    /**
     * Both boxes mirror "Y"/"N" preferences (spfNoVisibleDamage and spfCustDeclinedDamaged);
     * checking either one through checkforCheckedDamages clears the other.
     */
    private CheckBox noVisDamages, userDeclDamages;
    /**
     * Parsed copy of the stored damage selection list. Its size alone decides whether Add or Edit
     * damage is shown and whether checking a damage checkbox first asks for confirmation.
     */
    private ArrayList<JSONObject> damageSecArrayListObj;
    /**
     * Last raw JSON text read for the damage list; a missing preference reads as "[]", which
     * parses to an empty list.
     */
    private String damageSectionsObj;

    /**
     * Opened with the sharedPrefKeyLog name; this class reads it only for the
     * spfDisplayCompleteButton flag.
     */
    protected SharedPreferences spfLogin;

    /**
     * Request code for the damage screen; onActivityResult reloads the damage list only when this
     * code comes back.
     */
    protected static final int GOTODAMAGE = 103;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expresscheckin);

        loginUtil = new LoginUtil(this);
        reset = false;

        // Must be assigned before checkButtonStatus below, because that method reads it.
        spfLogin = getSharedPreferences(getString(R.string.sharedPrefKeyLog),
                Context.MODE_PRIVATE);
        clearSection = (Button) findViewById(R.id.btnClearSection);
        clearSection.setOnClickListener(this);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        // Kept as a local because onClick identifies it by id alone.
        Button btnAsr = (Button) findViewById(R.id.btnAsr);
        btnAsr.setOnClickListener(this);

        btnAddDamage = (Button) findViewById(R.id.btnAddDamage);
        btnEditDamage = (Button) findViewById(R.id.btnEditDamage);
        btnAddDamage.setOnClickListener(this);
        btnEditDamage.setOnClickListener(this);
        noVisDamages = (CheckBox) findViewById(R.id.noVisibleDamage);
        noVisDamages.setOnClickListener(this);
        userDeclDamages = (CheckBox) findViewById(R.id.custDeclinedDamaged);
        userDeclDamages.setOnClickListener(this);

        // Both completion buttons must be looked up before checkButtonStatus, which sets their
        // visibility.
        btnCompleteInspection = (Button) findViewById(R.id.btnComplete);
        btnInspectionCompleted = (Button) findViewById(R.id.btnCompleted);
        checkButtonStatus();
        // A missing id reads as "", which leaves the last-MPVI button in its layout state; any
        // stored id shows it and wires it up.
        final String currMPVIId = spf.getString(getString(R.string.spfCurrMPVIId), "");
        if (!currMPVIId.equalsIgnoreCase("")) {
            Button btnLastMPVI = (Button) findViewById(R.id.btnLastMPVI);
            btnLastMPVI.setVisibility(View.VISIBLE);
            // currMPVIId is final so the anonymous listener can capture it; the click sets
            // spfDisplayMPVI before it asks for the PDF.
            btnLastMPVI.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    spf.edit().putBoolean(getString(R.string.spfDisplayMPVI), true).apply();
                    getPDFFileToDisplay("mpvi", currMPVIId);
                }
            });
        }

        // All nine fragments go into one transaction so they are attached together; commit only
        // schedules the work, so the fragments are not yet attached when onCreate returns.
        fragMgr = getFragmentManager();
        fragTrans = fragMgr.beginTransaction();

        fragTrans.replace(R.id.vehicleType, vehicleType = new VehicleTypeFragment());
        fragTrans.replace(R.id.vehicleTireType, tireType = new TireTypeFragment());
        fragTrans.replace(R.id.firstSection, oilLightsTire = new OilLightsTireFragment());
        fragTrans.replace(R.id.secondSection, leftRearTire = new LeftRearTireFragment());
        fragTrans.replace(R.id.thirdSection, rearWiper = new RearWiperFragment());
        fragTrans.replace(R.id.fourthSection, rightRearTire = new RightRearTireFragment());
        fragTrans.replace(R.id.fifthSection, rightFrontTire = new RightFrontTireFragment());
        fragTrans.replace(R.id.sixthSection, windshield = new WindshieldFragment());
        fragTrans.replace(R.id.seventhSection, services = new ServicesFragment());
        fragTrans.commit();

        // The "[]" default means a missing preference gives an empty list instead of a parse
        // error.
        damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
        JSONArray damageSectionsArray;
        try {
            damageSectionsArray = new JSONArray(damageSectionsObj);
            damageSecArrayListObj = converToArrayList(damageSectionsArray);
        } catch (JSONException e) {
            Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
        }
        // Must run after the list is parsed, because it reads the list's size.
        enableDamageIndicator();

        // Runs last so the checkboxes show the stored values; it also writes "N" for any flag not
        // stored as "Y".
        loadFromPreference();
    }

    /**
     * Every fragment saves its fields before the inherited showNext moves on, using the btnClicked
     * value held by the base class.
     */
    @Override
    protected void autoSave() {
        saveToPreference();
        super.showNext(btnClicked);

    }

    @Override
    protected void onResume() {
        // Runs before the base resume so the damage buttons match a list that onActivityResult may
        // just have reloaded, since a returning activity gets its result before onResume.
        enableDamageIndicator();
        super.onResume();
    }

    /**
     * Shows exactly one of Add and Edit damage: Edit when at least one damage entry is recorded,
     * Add for an empty list. INVISIBLE keeps the hidden button's layout space.
     */
    private void enableDamageIndicator() {
        if (damageSecArrayListObj.size() > 0) {
            btnAddDamage.setVisibility(View.INVISIBLE);
            btnEditDamage.setVisibility(View.VISIBLE);
        } else {
            btnAddDamage.setVisibility(View.VISIBLE);
            btnEditDamage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each of the nine fragments writes its own state to preferences, from the last section back
     * to the first; the activity does not handle their values itself.
     */
    private void saveToPreference() {
        services.saveToPreference();
        windshield.saveToPreference();
        rightFrontTire.saveToPreference();
        rightRearTire.saveToPreference();
        rearWiper.saveToPreference();
        leftRearTire.saveToPreference();
        oilLightsTire.saveToPreference();
        tireType.saveToPreference();
        vehicleType.saveToPreference();
    }

    /**
     * Any stored value other than "Y" (case-insensitive), including a missing one, counts as
     * unchecked and is written back as "N", so later readers always find an explicit value.
     */
    private void loadFromPreference() {
        if (spf.getString(getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase("Y")) {
            noVisDamages.setChecked(true);
        } else {
            spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
            noVisDamages.setChecked(false);
        }
        if (spf.getString(getString(R.string.spfCustDeclinedDamaged), "").equalsIgnoreCase("Y")) {
            userDeclDamages.setChecked(true);
        } else {
            spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();
            userDeclDamages.setChecked(false);
        }
    }

    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Each branch that leaves this screen or submits calls saveToPreference first, so
            // fragment input is in preferences before another activity or the save request reads
            // it.
            case R.id.btnAsr:
                saveToPreference();
                intent = new Intent(this, AddASR.class);
                intent.putExtra("fromActivity", R.id.menu_inspection);
                startActivity(intent);
                break;
            case R.id.btnAddDamage:
            case R.id.btnEditDamage:
                saveToPreference();
                intent = new Intent(this, ButterFlyCar.class);
                intent.putExtra("fromActivity", R.id.menu_inspection);
                // Started for a result with GOTODAMAGE so that onActivityResult re-reads the
                // damage list the damage screen may have changed.
                startActivityForResult(intent, GOTODAMAGE);
                break;
            case R.id.btnClearSection:
                // Only opens the confirmation dialog; the sections are reset later in
                // onMenuButtonClick, when that dialog's confirm button is pressed.
                showDialog(CLEAR_INITIALINSPECTION);
                break;
            case R.id.btnComplete: {
                // Complete sets completeWasClicked and then falls into the Save path; the flag is
                // only acted on when a successful save reply arrives.
                spf.edit().putBoolean(getString(R.string.completeWasClicked), true).apply();
            }
            // falls through to save
            case R.id.btnSave: {
                // A plain Save clears the flag, so it never marks the inspection complete, even
                // when an earlier Complete whose save did not succeed left the flag set.
                if (v.getId() == R.id.btnSave) {
                    spf.edit().putBoolean(getString(R.string.completeWasClicked), false).apply();
                }
                saveToPreference();
                // The replies for SAVE and SAVE_AND_SUMMARY requests are handled in
                // onJsonServiceResponse, which is where completeWasClicked is checked.
                saveMPVI(false);
                break;
            }
            // A CheckBox has already toggled when its click listener runs, so the code below sees
            // the box's new state.
            case R.id.noVisibleDamage:
                createAlertResetAllDamages(R.id.noVisibleDamage);
                break;
            case R.id.custDeclinedDamaged:
                createAlertResetAllDamages(R.id.custDeclinedDamaged);
                break;

        }
    }

    private void createAlertResetAllDamages(final int checkboxId) {

        // With recorded damage, the checkbox change needs confirmation; with an empty list it is
        // applied at once.
        if (damageSecArrayListObj.size() > 0) {
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(this,
                    AlertDialog.THEME_TRADITIONAL);
            // Not cancelable, so the user must choose one of the two buttons and the toggled
            // checkbox is never left without a decision.
            builder.setMessage(
                    "You have recorded damage. Selecting OK will delete all recorded damage.")
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Under the button labelled OK, the stored damage type and list are
                            // erased and the in-memory list is emptied, so enableDamageIndicator
                            // shows Add damage again before the checkbox rule is applied.
                            spf.edit().putString(getString(R.string.spfVehicleDamageType), "")
                                    .apply();
                            spf.edit().putString(getString(R.string.spfMpviDamageSelectionList), "[]")
                                    .apply();
                            damageSecArrayListObj.clear();
                            enableDamageIndicator();
                            // Runs only after the damage is wiped, so this dialog never leaves a
                            // damage flag checked next to recorded damage entries.
                            checkforCheckedDamages(checkboxId);
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Only unchecks the clicked box on screen; its preference is not
                            // written here, so it keeps its earlier value.
                            if (R.id.custDeclinedDamaged == checkboxId) {
                                userDeclDamages.setChecked(false);
                            }
                            if (R.id.noVisibleDamage == checkboxId) {
                                noVisDamages.setChecked(false);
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

    /**
     * Copies the clicked box's new state into its "Y"/"N" preference. Checking either box also
     * unchecks the other and writes "N" for it. For example, checking custDeclinedDamaged while
     * noVisibleDamage is checked ends with "Y" and "N" respectively. setChecked does not fire the
     * click listener, so unchecking the other box does not re-enter onClick.
     */
    private void checkforCheckedDamages(final int id) {

        if (R.id.custDeclinedDamaged == id) {
            if (!userDeclDamages.isChecked()) {
                userDeclDamages.setChecked(false);
                spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();

            } else {
                userDeclDamages.setChecked(true);
                spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "Y").apply();
                noVisDamages.setChecked(false);
                spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
            }
        }
        if (R.id.noVisibleDamage == id) {
            if (!noVisDamages.isChecked()) {
                noVisDamages.setChecked(false);
                spf.edit().putString(getString(R.string.spfNoVisibleDamage), "N").apply();
            } else {
                noVisDamages.setChecked(true);
                spf.edit().putString(getString(R.string.spfNoVisibleDamage), "Y").apply();
                userDeclDamages.setChecked(false);
                spf.edit().putString(getString(R.string.spfCustDeclinedDamaged), "N").apply();
            }
        }

    }

    public void onMenuButtonClick(final View v) {
        // checkValidLogin runs first for either button of the CLEAR_INITIALINSPECTION dialog.
        checkValidLogin();
        switch (v.getId()) {
            case R.id.btnClearInitialInspection:
                dismissDialog(CLEAR_INITIALINSPECTION);

                // Confirming resets all nine fragments through setDefaultValue(false); the damage
                // list and the two damage checkboxes are left as they are.
                vehicleType.setDefaultValue(false);
                tireType.setDefaultValue(false);
                oilLightsTire.setDefaultValue(false);
                leftRearTire.setDefaultValue(false);
                rearWiper.setDefaultValue(false);
                rightRearTire.setDefaultValue(false);
                rightFrontTire.setDefaultValue(false);
                windshield.setDefaultValue(false);
                services.setDefaultValue(false);
                break;
            case R.id.btnCancelClearInitialInspection:
                dismissDialog(CLEAR_INITIALINSPECTION);
                break;
        }
    }

    /**
     * Three outcomes: with spfDisplayCompleteButton off, both buttons are hidden; with it on and
     * completedFlag "Y", only the disabled completed button shows; with it on and any other
     * completedFlag, only Complete shows.
     */
    public void checkButtonStatus() {
        if (spfLogin.getBoolean(getString(R.string.spfDisplayCompleteButton), false)) {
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

    @Override
    public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request,
            ArrayList<Exception> errors) {
        // Replies are ignored unless dialogShowing is true. The base handler runs first, then the
        // request type and response code choose one branch, in order. An "errorcode" key is
        // checked before anything else, so it wins over every success code.
        if (dialogShowing) {
            super.onJsonServiceResponse(response, request, errors);
            if (response.getReponseObj() != null) {
                try {
                    if (response.getReponseObj().has("errorcode")) {
                        // The text is errormessage followed by the code in parentheses, e.g. "Bad
                        // input(42)".
                        errMessage = response.getReponseObj().getString("errormessage") + "("
                                + response.getReponseObj().getString("errorcode") + ")";
                        showDialog(ERROR);
                    } else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || 
                                    request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) &&
                                    response.getCode().equals("71010")) {
                        // Each listed failure code of a save reply maps to its own message
                        // resource and shows the error dialog.
                        errMessage = getString(R.string.code71010);
                        showDialog(ERROR);
                    } else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || 
                                    request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) &&
                                    response.getCode().equals("71005")) {
                        errMessage = getString(R.string.code71005);
                        showDialog(ERROR);
                    } else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || 
                                    request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) &&
                                    response.getCode().equals("500")) {
                        errMessage = getString(R.string.saveFailed);
                        showDialog(ERROR);
                    } else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
                        Intent intent;
                        // A statusCode key marks a failed visit lookup: its message is passed as
                        // the errorcode extra. CurrentVisitsActivity opens in both cases, and the
                        // success path passes "Ready" instead.
                        if (response.getReponseObj().has("statusCode")) {
                            errMessage = response.getReponseObj().getString("message");

                            intent = new Intent(this, CurrentVisitsActivity.class);
                            // CLEAR_TOP brings an existing CurrentVisitsActivity to the front and
                            // finishes the activities above it in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("errorcode", errMessage);

                            startActivityForResult(intent, 0);

                        } else {
                            // JSONObject.get throws JSONException when the key is absent, so a
                            // missing "servicevisit" ends in the catch below, which shows the generic error.
                            if (response.getReponseObj().get("servicevisit") != null) {

                                // if response is successful write it in
                                // shared preferences file.
                                SharedPreferences spf = this
                                        .getSharedPreferences(
                                                getString(R.string.sharedPrefKeyLog),
                                                Context.MODE_PRIVATE);
                                // The local spf above hides the field of the same name in this
                                // block, so the visit list is written to the sharedPrefKeyLog
                                // file, the same file spfLogin reads.
                                spf.edit()
                                        .putString(
                                                getString(R.string.spfServiceVisits),
                                                response.getReponseObj()
                                                        .toString()).apply();

                                intent = new Intent(this, CurrentVisitsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("errorcode", "Ready");

                                startActivityForResult(intent, 0);
                            }
                        }
                    } else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || 
                                    request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) &&
                                    (response.getCode().equals("71001") || response.getCode().equals("11627"))) {
                        // 71001 and 11627 both count as a successful save. Both store the returned
                        // serviceVisitId and mpviId and clear spfHasMPVIChanged; they differ only
                        // in the message resource appended.
                        Log.i("save", "MPVIID="
                                + response.getReponseObj().getString("mpviId"));
                        spf.edit()
                                .putString(
                                        getString(R.string.spfSrvVisId),
                                        response.getReponseObj().getString(
                                                "serviceVisitId"))
                                .putString(getString(R.string.spfMPVIId),
                                        response.getReponseObj().getString("mpviId"))
                                .putBoolean(getString(R.string.spfHasMPVIChanged), false)
                                .apply();
                        // The Complete flag set in onClick is acted on only here, after a
                        // successful save reply; completeInspection also clears it.
                        if (spf.getBoolean(getString(R.string.completeWasClicked), false)) {
                            completeInspection();
                        }
                        if (response.getCode().equalsIgnoreCase("71001")) {
                            // msgSaveSuccess is formatted with the stored VIN as its argument, or
                            // "" when no VIN is stored.
                            errMessage = getString(R.string.msgSaveSuccess, spf.getString(
                                    getString(R.string.spfVin), ""))
                                    + getString(R.string.code71001);
                        } else if (response.getCode().equalsIgnoreCase("11627")) {
                            errMessage = getString(R.string.msgSaveSuccess, spf.getString(
                                    getString(R.string.spfVin), ""))
                                    + getString(R.string.code11627);
                        }
                        Log.d("VALUE OF MPVI:", spf.getString(getString(R.string.spfMPVIId), ""));
                        // The RETRIEVE_MPVI_AFTERSAVE branch below is where the refreshed status
                        // is shown and where the showNext flag is used up.
                        getMPVIAfterSave(true);
                        setMenuEmailPrint(true);
                        // A plain SAVE shows the success text through the ERROR dialog.
                        // SAVE_AND_SUMMARY shows nothing and instead sets showNext, so that the
                        // after-save reply moves the screen on.
                        if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)){
                            showDialog(ERROR);
                        } else {
                            spf.edit().putBoolean("showNext", true).apply();
                        }
                        
                    } else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
                        // A null code means success and the record is stored. 500 shows the
                        // server-down message and returns before any navigation. Any other code
                        // skips storing but still navigates.
                        if (response.getCode() == null) {
                            new MPVIData(this).saveToPreference(response.getReponseObj());


                        } else if (response.getCode().equals("500")) {
                            errMessage = getString(R.string.errorServerDown);
                            showDialog(ERROR);
                            return;
                        }
                        if (showSummary) {
                            super.showNext(btnClicked);
                        } else {
                            Intent intent = new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    } else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
                        // On success the record is stored and the status text and completion
                        // buttons are refreshed. A pending showNext is cleared before showNext is
                        // called, so it fires once per save-and-summary.
                        if (response.getCode() == null) {
                            new MPVIData(this).saveToPreference(response.getReponseObj());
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
					} else if (request.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
						      
								// Every key read here must be present, because getJSONObject and
								// getString throw on a missing key and the catch below then shows
								// the generic error without navigating. Customer names are
								// encrypted before they are stored.
								JSONObject jsonObj = response.getReponseObj();
								JSONObject srvVisit = jsonObj
										.getJSONObject("customerVisit");
								spf.edit()
										.putString(
												getString(R.string.spfPresentMenus),
												response.getReponseObj().toString())
										.putString(getString(R.string.spfMaintType),
												srvVisit.getString("lastMaintenance"))
										
										.putString(getString(R.string.spfMonthsSince),
												srvVisit.getString("monthsSinceLastService"))
										.putString(getString(R.string.spfExcIdList),
												getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
										.putString(getString(R.string.spfMpviStatus),
												srvVisit.getString("menuStatus"))
										.putString(getString(R.string.spfRepOrd),
												srvVisit.getString("roNumber"))
										.putString(getString(R.string.spfFuelType),
												srvVisit.getString("fuelType"))
										.putString(getString(R.string.spfSrvVisId),
												srvVisit.getString("serviceVisitId"))
										.putString(getString(R.string.spfDate),
												srvVisit.getString("menuPresentedDate"))
										.putString(getString(R.string.spfVin),
												srvVisit.getString("vin"))
										.putString(getString(R.string.spfCustMenuID),
												srvVisit.getString("customerMenuID"))
										.putString(getString(R.string.spfMiles),
												srvVisit.getString("currentMileage"))
										.putString(
												getString(R.string.spfLastName),
												EncryptionUtil
														.encryptNew(srvVisit
                                                                .getString("custLastName"))
										)
										.putString(
												getString(R.string.spfFName),
												EncryptionUtil
														.encryptNew(srvVisit
                                                                .getString("custFirstName"))
)
										.apply();		
								// Reached only after all the fields above have been stored.
								Intent intent = new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							
						

					}
				} catch (final JSONException e) {
                    // JSON errors from every branch land here. They are logged and the generic
                    // error is shown.
                    Log.e("Login",
                            "Error fetching servicevisit from response"
                                    + e.getMessage());
                    errMessage = getString(R.string.errorInternalUnknown);
                    showDialog(ERROR);
                } catch (final IOException e) {
                    // An IOException from the calls in the try block gets the same generic error
                    // as the JSON failures.
                    Log.e("Error MPVIData",
                            "Error saving data to preference" + e.getMessage());
                    errMessage = getString(R.string.errorInternalUnknown);
                    showDialog(ERROR);
                }
            } else {
                // Reached when the response carries no response object.
                errMessage = getString(R.string.errorInternalUnknown);
                showDialog(ERROR);
            }
        }
    }

    
    /**
     * Clears completeWasClicked so a later save does not complete again, and switches to the
     * disabled completed button without re-reading completedFlag; the after-save reply later runs
     * checkButtonStatus from stored data.
     */
    public void completeInspection() {
        spf.edit().putBoolean(getString(R.string.completeWasClicked), false).apply();
        btnCompleteInspection.setVisibility(View.INVISIBLE);
        btnInspectionCompleted.setVisibility(View.VISIBLE);
        btnInspectionCompleted.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the damage screen's result is handled. resultCode and data are not read, so the
        // list is re-read however that screen was left. loadFromPreference re-syncs the
        // checkboxes, and onResume, which runs afterwards, updates the Add and Edit buttons.
        if (requestCode == GOTODAMAGE) {
            damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
            JSONArray damageSectionsArray;
            try {
                damageSectionsArray = new JSONArray(damageSectionsObj);
                damageSecArrayListObj = converToArrayList(damageSectionsArray);
            } catch (JSONException e) {
                Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
            }
            loadFromPreference();

        }
    }

}
