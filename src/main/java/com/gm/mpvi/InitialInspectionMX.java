/*
 * Runs the Mexico initial inspection screen. It places three section fragments (service, lights,
 * wiper blades) into fixed layout slots, wires the action buttons, and keeps inspection state in
 * the inherited spf preferences, which the fragments, the damage screen and the server responses
 * all read and write. A typical path is: a click saves every section to preferences, then either
 * starts another activity or calls saveMPVI. The server's JSON reply comes back through
 * onJsonServiceResponse, which stores the returned fields and moves to the next screen. The damage
 * list is held both as a JSON string in spf and as a parsed in-memory list, and the two must be
 * kept in step. The fragments are assigned in onCreate and must exist before any save, clear or
 * autoSave call uses them.
 */
package com.gm.mpvi;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

/**
 * The activity is its own click listener, so one onClick method dispatches by view id for the
 * buttons wired in onCreate. The last-MPVI button is the exception and has its own anonymous
 * listener.
 */
public class InitialInspectionMX extends BaseActivity implements View.OnClickListener {
    private Button clearSection;
    private Button btnSave;
    private Button turnGrn;
    private Button btnAddDamage;
    private Button btnEditDamage;
    private Button btnGoToDetail;
    private CheckBox noVisDamages;
    private Button btnCompleteInspection;
    private Button btnInspectionCompleted;

    /**
     * The sections are typed as the shared base class, so saveToPreference and setDefaultValue can
     * be called on all three the same way. They are assigned once in onCreate.
     */
    private FragmentManager fragMgr;
    private FragmentTransaction fragTrans;
    private MXInitialInspFragmentBase service;
    private MXInitialInspFragmentBase lights;
    private MXInitialInspFragmentBase wipers;

    /**
     * Holds the raw JSON text of the damage selection list and its parsed form. Only the size of
     * the parsed list is used here: it decides which damage button shows and whether clearing
     * damages must be confirmed.
     */
    private String damageSectionsObj;
    private ArrayList<JSONObject> damageSecArrayListObj;

    /**
     * Read only when a RETRIEVE_MPVI response arrives, to choose between calling showNext and
     * opening CustomerInfo.
     */
    private boolean showSummary = false;
    /**
     * A second preferences file, named by sharedPrefKeyLog, separate from spf. It holds the flag
     * that shows the complete button, and it receives the service-visits response.
     */
    protected SharedPreferences spfLogin;
    /**
     * Request codes passed to startActivityForResult. Only GOTODAMAGE gets its own handling in
     * onActivityResult.
     */
    protected static final int GOTODAMAGE = 103;
    protected static final int GOTOFULLINSPECTION = 104;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection);
        loginUtil = new LoginUtil(this);
        reset = false;
        spfLogin = getSharedPreferences(
                getString(R.string.sharedPrefKeyLog), MODE_PRIVATE);
        clearSection = (Button) findViewById(R.id.btnClearSection);
        clearSection.setOnClickListener(this);
        turnGrn = (Button) findViewById(R.id.btnInitialDefToGreen);
        turnGrn.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        Button btnAsr = (Button) findViewById(R.id.btnAsr);
        btnAsr.setOnClickListener(this);

        btnAddDamage = (Button) findViewById(R.id.btnAddDamage);
        btnEditDamage = (Button) findViewById(R.id.btnEditDamage);
        btnAddDamage.setOnClickListener(this);
        btnEditDamage.setOnClickListener(this);

        btnGoToDetail = (Button) findViewById(R.id.btnGoToDetail);
        btnGoToDetail.setOnClickListener(this);

        noVisDamages = (CheckBox) findViewById(R.id.noVisibleDamage);
        noVisDamages.setOnClickListener(this);

        btnCompleteInspection = (Button) findViewById(R.id.btnComplete);
        btnInspectionCompleted = (Button) findViewById(R.id.btnCompleted);
        // This call must come after spfLogin and both complete buttons are assigned, because it
        // reads the former and changes the visibility of the latter.
        checkButtonStatus();

        // If the stored status equals "c" (case ignored), Save, set-to-green and Clear are
        // disabled. The damage, ASR and detail buttons stay active.
        if ("c".equalsIgnoreCase(spf.getString(
                getString(R.string.spfMpviStatus), ""))) {
            btnSave.setEnabled(false);
            turnGrn.setEnabled(false);
            clearSection.setEnabled(false);
        }

        // The id is final because the anonymous listener captures it. An empty id leaves the
        // last-MPVI button in its layout visibility, with no listener attached.
        final String currMPVIId = spf.getString(getString(R.string.spfCurrMPVIId), "");

        if(!currMPVIId.equalsIgnoreCase("")){
            Button btnLastMPVI = (Button) findViewById(R.id.btnLastMPVI);

            btnLastMPVI.setVisibility(View.VISIBLE);
            btnLastMPVI.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // The display flag is put into spf before getPDFFileToDisplay runs, so
                    // anything that reads it during that call already sees true.
                    spf.edit().putBoolean(getString(R.string.spfDisplayMPVI),true).apply();
                    getPDFFileToDisplay("mpvi",currMPVIId);
                }
            });
        }

        fragMgr = getFragmentManager();
        // A single transaction replaces all three section containers. commit only schedules the
        // work, so the fragment views may not exist yet when onCreate continues, although the
        // field references can be used at once.
        fragTrans = fragMgr.beginTransaction();
        // Add each of the 3 fragments
        service = new ServiceFragment();
        fragTrans.replace(R.id.firstSection, service);

        lights = new LightsFragment();
        fragTrans.replace(R.id.secondSection, lights);

        wipers = new WiperBladesFragment();
        fragTrans.replace(R.id.thirdSection, wipers);

        fragTrans.commit();

        // A missing key falls back to "[]". That parses to an empty list, so on a first visit the
        // add-damage button shows and the edit button stays hidden.
        damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");

        try {
            JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
            damageSecArrayListObj = converToArrayList(damageSectionsArray);
        } catch (JSONException e) {
            Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
        }
        // Both the damage buttons and the no-visible-damage checkbox are synced from stored state
        // only after the list has been parsed.
        enableDamageIndicator();
        loadFromPreference();

    }

    /**
     * Section state is written to preferences first, then showNext runs with the inherited
     * btnClicked value, so the next step sees current values.
     */
    protected void autoSave() {
        saveToPreference();
        showNext(btnClicked);
    }

    /**
     * The damage buttons are refreshed on every return to the screen, using the in-memory list.
     * That list is rebuilt from spf only in onActivityResult, which Android calls before onResume.
     */
    protected void onResume() {
        enableDamageIndicator();
        super.onResume();
    }

    /**
     * Exactly one of add or edit is visible at a time. INVISIBLE keeps the hidden button's layout
     * space, so the other controls don't shift when they swap.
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
     * Called before each navigation and save in onClick, so edits made in the sections are in
     * preferences before another screen or saveMPVI reads them.
     */
    private void saveToPreference() {
        service.saveToPreference();
        lights.saveToPreference();
        wipers.saveToPreference();
    }


    /**
     * Branches that leave the screen save all sections first. The clear, green and checkbox
     * branches don't save.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClearSection:
                showDialog(CLEAR_INITIALINSPECTION);
                break;
            case R.id.btnInitialDefToGreen:
                // Sends an app-wide broadcast with the OPTION_GREEN action rather than calling the
                // fragments directly. Nothing is saved on this path.
                Intent i = new Intent(
                        "com.gm.mpvi.OPTION_GREEN");
                sendBroadcast(i);
                break;
            // No break here, so Complete runs the same save as the Save button, which records
            // whether Complete was the one clicked.
            case R.id.btnComplete:
            case R.id.btnSave:
                // The flag is true only for Complete. A later plain Save therefore writes false
                // and overwrites what an earlier Complete left.
                spf.edit().putBoolean(getString(R.string.completeWasClicked), v.getId() == R.id.btnComplete).apply();
                saveToPreference();
                saveMPVI(false);
                break;
            case R.id.btnAsr:
                saveToPreference();
                // AddASR is started without a result request, so coming back from it triggers no
                // reload here. The fromActivity extra carries the inspection menu id.
                Intent asrIntent = new Intent(this, AddASR.class);
                asrIntent.putExtra("fromActivity", R.id.menu_inspection);
                startActivity(asrIntent);
                break;
            // Add and edit open the same damage screen under GOTODAMAGE, so returning from either
            // one reloads the damage list and the checkbox.
            case R.id.btnAddDamage:
            case R.id.btnEditDamage:
                saveToPreference();
                Intent demage = new Intent(this, ButterFlyCar.class);
                demage.putExtra("fromActivity", R.id.menu_inspection);
                startActivityForResult(demage, GOTODAMAGE);
                break;
            case R.id.noVisibleDamage:
                // By the time this click arrives, the checkbox has already toggled. The alert
                // routine decides whether that new state is kept.
                createAlertResetAllDamages(R.id.noVisibleDamage);
                break;
            case R.id.btnGoToDetail:
                saveToPreference();
                // FullInspectionMexico is started for a result, but GOTOFULLINSPECTION only
                // reaches super.onActivityResult.
                Intent fullInsp = new Intent(this, FullInspectionMexico.class);
                fullInsp.putExtra("fromActivity", R.id.menu_inspection);
                startActivityForResult(fullInsp, GOTOFULLINSPECTION);

                break;
        }
    }

    /**
     * If any damage is recorded, a confirmation is shown whichever way the box was toggled. OK
     * erases the damage type and the damage list, then records the box state. Cancel unchecks the
     * box. With an empty list, the state is recorded at once. Example: two damages are stored and
     * the user ticks the box. Pressing OK empties the list, shows the add button and writes "Y" to
     * spfNoVisibleDamage.
     */
    private void createAlertResetAllDamages(final int checkboxId) {
        if (damageSecArrayListObj.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
            builder.setMessage(
                    "You have recorded damage. Selecting OK will delete all recorded damage.")
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Both keys are reset in spf. "[]" matches the default used
                                    // when the list is read back, so later parses give an empty
                                    // list.
                                    spf.edit().putString(
                                            getString(R.string.spfVehicleDamageType),
                                            "").apply();
                                    spf.edit().putString(
                                            getString(R.string.spfMpviDamageSelectionList),
                                            "[]").apply();
                                    // The in-memory list is cleared as well, because
                                    // enableDamageIndicator reads the list and not spf.
                                    damageSecArrayListObj.clear();
                                    enableDamageIndicator();
                                    checkforCheckedDamages(checkboxId);
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Only the no-visible-damage id has its tick undone. Any other
                                    // id just closes the dialog.
                                    if (R.id.noVisibleDamage == checkboxId) {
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
     * The complete-button display flag is false: both buttons are hidden. The flag is true and
     * completedFlag is "Y": only the disabled "completed" button shows. Otherwise only the
     * Complete button shows. This runs in onCreate and again after a successful
     * RETRIEVE_MPVI_AFTERSAVE.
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

    /**
     * The login check runs first. Clear then resets the three sections with setDefaultValue(false);
     * Cancel only closes the dialog.
     */
    public void onMenuButtonClick(View button) {
        // Resets the initial inspection sections to their defaults
        checkValidLogin();
        switch (button.getId()) {
            // These ids belong to the buttons of the CLEAR_INITIALINSPECTION dialog opened from
            // btnClearSection, so both branches dismiss that dialog.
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

    /**
     * Nothing happens unless dialogShowing is set. super handles the response first, then the
     * branches run in order. An errorcode key wins for every request type, then come the save
     * result codes, visit retrieval, save success, and the three retrieval types. A null response
     * object gives the generic internal error.
     */
    public void onJsonServiceResponse(JsonResponse response,
                                      JsonServiceRequest request, ArrayList<Exception> errors) {
        if (dialogShowing) {
            super.onJsonServiceResponse(response, request, errors);
            if (response.getReponseObj() != null) {
                try {
                    // Example: errormessage "Bad data" with errorcode "E7" shows "Bad data(E7)".
                    if (response.getReponseObj().has("errorcode")) {
                        // The server returned an error; show its message and code.
                        errMessage = response.getReponseObj().getString(
                                "errormessage")
                                + "("
                                + response.getReponseObj().getString("errorcode")
                                + ")";
                        showDialog(ERROR);
                    } else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request
                            .getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
                            && response.getCode().equals("71010")) {

                        // For SAVE or SAVE_AND_SUMMARY, the codes 71010, 71005 and 500 each show a
                        // fixed string resource and store nothing.
                        errMessage = getString(R.string.code71010);
                        showDialog(ERROR);
                    } else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request
                            .getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
                            && response.getCode().equals("71005")) {

                        errMessage = getString(R.string.code71005);
                        showDialog(ERROR);
                    } else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request
                            .getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
                            && response.getCode().equals("500")) {

                        errMessage = getString(R.string.saveFailed);
                        showDialog(ERROR);
                    } else if (request.getType().equals(
                            SERVICE_TYPES.RETRIEVE_VISITS)) {
                        // A statusCode key means the visit lookup failed, and its message travels
                        // as the errorcode extra. Otherwise the whole response is stored in the
                        // login preferences and "Ready" is passed. A body with neither key makes
                        // get throw JSONException, which ends in the generic internal error.
                        if (response.getReponseObj().has("statusCode")) {
                            // Request for the visits failed
                            errMessage = response.getReponseObj().getString(
                                    "message");
                            Intent aboutIntent = new Intent(this,
                                    CurrentVisitsActivity.class);
                            // With CLEAR_TOP, an existing CurrentVisitsActivity in the task is
                            // brought forward, and the activities above it, including this one,
                            // are closed.
                            aboutIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            aboutIntent.putExtra("errorcode", errMessage);
                            startActivityForResult(aboutIntent, 0);
                        } else if (response.getReponseObj().get("servicevisit") != null) {
                            getSharedPreferences(
                                    getString(R.string.sharedPrefKeyLog),
                                    MODE_PRIVATE).edit()
                                    .putString(getString(R.string.spfServiceVisits), response.getReponseObj().toString()).apply();
                            Intent aboutIntent = new Intent(this,
                                    CurrentVisitsActivity.class);
                            aboutIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            aboutIntent.putExtra("errorcode", "Ready");
                            startActivityForResult(aboutIntent, 0);
                        }
                    } else if ((request.getType().equals(SERVICE_TYPES.SAVE) || request
                            .getType().equals(SERVICE_TYPES.SAVE_AND_SUMMARY))
                            && response.getCode().equals("71001")) {
                        // On a successful save, the visit and MPVI ids are stored and the changed
                        // flag is reset. The message is msgSaveSuccess formatted with the stored
                        // VIN, followed by the code71001 text. Then the post-save retrieval is
                        // requested. SAVE shows the message now. SAVE_AND_SUMMARY instead sets the
                        // showNext flag, which the RETRIEVE_MPVI_AFTERSAVE branch reads.
                        Log.i("save", "MPVIID=" + response.getReponseObj().getString("mpviId"));
                        spf.edit().putString(
                                getString(R.string.spfSrvVisId),
                                response.getReponseObj().getString("serviceVisitId")
                        ).putString(getString(R.string.spfMPVIId),
                                response.getReponseObj().getString("mpviId")
                        ).putBoolean(getString(R.string.spfHasMPVIChanged), false).apply();

                        errMessage = getString(R.string.msgSaveSuccess,
                                spf.getString(getString(R.string.spfVin), ""))
                                + getString(R.string.code71001);
                        Log.d("VALUE OF MPVI:", spf.getString(getString(R.string.spfMPVIId), ""));
                        getMPVIAfterSave(true);

                        setMenuEmailPrint(true);

                        if (request.getType().equals(SERVICE_TYPES.SAVE)) {
                            showDialog(ERROR);

                        } else {
                            spf.edit().putBoolean("showNext", true).apply();
                        }
                    } else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI)) {
                        // A null code means success, and the body is stored through MPVIData. A
                        // 500 shows an error and returns. Any other code skips storing but still
                        // navigates below.
                        if (response.getCode() == null) {
                            new MPVIData(this)
                                    .saveToPreference(response.getReponseObj());
                        } else if (response.getCode().equals("500")) {
                            errMessage = getString(R.string.errorServerDown);
                            showDialog(ERROR);
                            return;
                        }
                        if (showSummary) {
                            showNext(btnClicked);
                        } else {
                            Intent personalInfoIntent = new Intent(this,
                                    CustomerInfo.class);
                            startActivity(personalInfoIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    } else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
                        // On success, the stored MPVI data is refreshed and the status text and
                        // complete buttons are redrawn. Other non-null codes apart from 500 do
                        // nothing.
                        if (response.getCode() == null) {
                            new MPVIData(this)
                                    .saveToPreference(response.getReponseObj());
                            TextView statusView = (TextView) findViewById(R.id.statusView);
                            statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
                            checkButtonStatus();
                            // The flag is reset before showNext is called, so the summary step
                            // fires once for each SAVE_AND_SUMMARY even if this response is
                            // handled again.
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
                        // Every getString below runs before apply. If a customerVisit field is
                        // missing, the JSONException leaves all of these keys unchanged and shows
                        // the generic error.
                        JSONObject jsonObj = response.getReponseObj();
                        JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
                        spf.edit()
                                .putString(
                                        getString(R.string.spfPresentMenus),
                                        response.getReponseObj().toString()
                                )
                                .putString(
                                        getString(R.string.spfMaintType),
                                        srvVisit.getString("lastMaintenance")
                                )
                                .putString(
                                        getString(R.string.spfMonthsSince),
                                        srvVisit.getString("monthsSinceLastService")
                                )
                                .putString(
                                        getString(R.string.spfExcIdList),
                                        getExceptionList(jsonObj.getJSONArray("vehExceptionList"))
                                )
                                .putString(
                                        getString(R.string.spfMpviStatus),
                                        srvVisit.getString("menuStatus")
                                )
                                .putString(
                                        getString(R.string.spfRepOrd),
                                        srvVisit.getString("roNumber")
                                )
                                .putString(
                                        getString(R.string.spfFuelType),
                                        srvVisit.getString("fuelType")
                                )
                                .putString(
                                        getString(R.string.spfSrvVisId),
                                        srvVisit.getString("serviceVisitId")
                                )
                                .putString(
                                        getString(R.string.spfDate),
                                        srvVisit.getString("menuPresentedDate")
                                )
                                .putString(
                                        getString(R.string.spfVin),
                                        srvVisit.getString("vin")
                                )
                                .putString(
                                        getString(R.string.spfCustMenuID),
                                        srvVisit.getString("customerMenuID")
                                )
                                .putString(
                                        getString(R.string.spfMiles),
                                        srvVisit.getString("currentMileage")
                                )
                                .putString(
                                        getString(R.string.spfLastName),
                                        EncryptionUtil.encryptNew(srvVisit.getString("custLastName"))
                                )
                                .putString(
                                        getString(R.string.spfFName),
                                        EncryptionUtil.encryptNew(srvVisit.getString("custFirstName"))
                                )
                                .apply();

                            Intent goToCustInfo = new Intent(
                                    this,
                                    CustomerInfo.class
                            );
                            startActivity(goToCustInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                } catch (JSONException e) {
                    Log.e("Login",
                            "Error fetching servicevisit from response"
                                    + e.getMessage());
                    errMessage = getString(R.string.errorInternalUnknown);
                    showDialog(ERROR);
                } catch (IOException e) {
                    Log.e("Error MPVIData",
                            "Error saving data to preference" + e.getMessage());
                    errMessage = getString(R.string.errorInternalUnknown);
                    showDialog(ERROR);
                }
            } else {
                // Display a generic message that an error occurred.
                errMessage = getString(R.string.errorInternalUnknown);
                showDialog(ERROR);
            }
        }
    }

    /**
     * Mirrors the checkbox into spfNoVisibleDamage as "Y" or "N". The setChecked calls restate the
     * state the box already has. Ids other than the checkbox's are ignored.
     */
    private void checkforCheckedDamages(final int selectedId) {
        if (R.id.noVisibleDamage == selectedId) {
            if (!noVisDamages.isChecked()) {
                noVisDamages.setChecked(false);
                spf.edit().putString(
                        getString(R.string.spfNoVisibleDamage), "N").apply();
            } else {
                noVisDamages.setChecked(true);
                spf.edit().putString(
                        getString(R.string.spfNoVisibleDamage), "Y").apply();
            }

        }
    }

    /**
     * Only GOTODAMAGE is handled here. Because this runs before onResume, the list rebuilt here is
     * the one onResume uses to pick the add or edit button.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the damage selections after returning from the damage screen.
        if (requestCode == GOTODAMAGE) {
            damageSectionsObj = spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]");
            try {
                JSONArray damageSectionsArray = new JSONArray(damageSectionsObj);
                damageSecArrayListObj = converToArrayList(damageSectionsArray);
            } catch (JSONException e) {
                Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
            }
            // Re-reads spfNoVisibleDamage so the checkbox matches whatever value is stored after
            // the damage screen.
            loadFromPreference();
        }
    }

    /**
     * "Y" (case ignored) ticks the box. Any other value, including a missing key, is rewritten as
     * "N" and leaves the box unticked, so afterwards the key holds only "Y" or "N".
     */
    private void loadFromPreference() {
        if (spf.getString(getString(R.string.spfNoVisibleDamage), "").
                equalsIgnoreCase("Y")) {
            noVisDamages.setChecked(true);
        } else {
            spf.edit().putString(
                    getString(R.string.spfNoVisibleDamage), "N").apply();
            noVisDamages.setChecked(false);
        }
    }
}
