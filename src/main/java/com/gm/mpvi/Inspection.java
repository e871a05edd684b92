/*
 * Drives the vehicle inspection screen, where one of five section fragments (initial inspection
 * and four vehicle corners) is shown in a shared container and the user switches between them by
 * button or by horizontal swipe. The current fragment is always written to preferences before it
 * is removed, so the shared preferences file carries all inspection state between sections, other
 * screens and server calls. Two mutually exclusive damage checkboxes and an add/edit damage button
 * reflect a JSON damage list kept in preferences. Save, undo and retrieve actions send service
 * requests whose results arrive in onJsonServiceResponse, which stores returned data in
 * preferences and picks the next screen or error dialog.
 */
package com.gm.mpvi;

import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.fragments.FragmentFactory;
import com.gm.mpvi.fragments.InitialInspection;
import com.gm.mpvi.fragments.LeftFront;
import com.gm.mpvi.fragments.LeftRear;
import com.gm.mpvi.fragments.MPVIBase;
import com.gm.mpvi.fragments.RightFront;
import com.gm.mpvi.fragments.RightRear;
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
 * Listens for its own button and checkbox clicks and for touches on the home button strip, which
 * it turns into section swipes.
 */
public class Inspection extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Request code for the damage screen; onActivityResult matches it to reload the damage list
	 * after that screen returns.
	 */
	protected static final int GOTODAMAGE = 103;
	/**
	 * onCreate reassigns the current transaction and fragment.
	 */
	private FragmentTransaction fragTrans;
	/**
	 * Fragment currently placed in R.id.llFrag; each navigation path calls its saveToPreference
	 * before removing it, then reassigns it to the new fragment.
	 */
	private MPVIBase fragCurrent;
	private FragmentManager fragMgr;
	private Button btnAddDamage, btnEditDamage, btnInitIns, btnLeftFrnt, btnLeftRear, btnRightFrnt, btnRightRear, btnSave;
	private CheckBox noVisDamages;
	private CheckBox userDeclDamages;
	/**
	 * Checkbox value ("Y" or "N") captured by loadFromPreference; checkforCheckedDamages compares
	 * the stored flag against it to decide whether the inspection changed.
	 */
	private String noVisDamagesOrig;
	private String userDeclDamagesOrig;
	/**
	 * Raw JSON text of the recorded damage list, read with a "[]" default so an absent entry
	 * parses as an empty array.
	 */
	private String damageSectionsObj;
	private JSONArray damageSectionsArray;
	/**
	 * Parsed form of the damage list; its size alone decides whether the add or the edit damage
	 * button is shown, and it is cleared in place when the user confirms deleting all damage.
	 */
	private ArrayList<JSONObject> damageSecArrayListObj;

	boolean dataChanged = false;
	/**
	 * X positions of the last ACTION_DOWN and ACTION_UP on the button strip, used to measure a
	 * horizontal swipe.
	 */
	private float downX, upX;
	/**
	 * Smallest horizontal travel, in the pixel units MotionEvent.getX reports, that counts as a
	 * swipe; a 60 pixel move is ignored while an 80 pixel move changes section.
	 */
	static final int MIN_DISTANCE = 75;
	/**
	 * Set by undo when a saved inspection exists, so the RETRIEVE_MPVI response moves on with
	 * showNext instead of opening CustomerInfo.
	 */
	private boolean showSummary = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle prevData) {
		super.onCreate(prevData);
		// The layout must be set before any findViewById call below, otherwise every lookup
		// returns null.
		setContentView(R.layout.inspection);
		loginUtil = new LoginUtil(this);
		this.reset = false;
		// * 
		// * the layout
		// * 

		Button turnGrn = (Button) this.findViewById(R.id.btnDefToGreen);
		turnGrn.setOnClickListener(this);
		Button btnClear = (Button) this.findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);
		LinearLayout llHBtns = (LinearLayout) this.findViewById(R.id.llHome);
		llHBtns.setOnTouchListener(this);
		Button btnAsr = (Button) this.findViewById(R.id.btnAsr);
		btnAsr.setOnClickListener(this);
		btnInitIns = (Button) this.findViewById(R.id.btnInitIns);
		btnInitIns.setOnClickListener(this);
		btnLeftFrnt = (Button) this.findViewById(R.id.btnLeftFrnt);
		btnLeftFrnt.setOnClickListener(this);
		btnLeftRear = (Button) this.findViewById(R.id.btnLeftRear);
		btnLeftRear.setOnClickListener(this);
		btnRightFrnt = (Button) this.findViewById(R.id.btnRightFrnt);
		btnRightFrnt.setOnClickListener(this);
		btnRightRear = (Button) this.findViewById(R.id.btnRightRear);
		btnRightRear.setOnClickListener(this);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnAddDamage = (Button) this.findViewById(R.id.btnAddDamage);
		btnEditDamage = (Button) this.findViewById(R.id.btnEditDamage);
		btnAddDamage.setOnClickListener(this);
		btnEditDamage.setOnClickListener(this);
		noVisDamages = (CheckBox) this.findViewById(R.id.chkVisiDamages);
		noVisDamages.setOnClickListener(this);
		userDeclDamages = (CheckBox) this.findViewById(R.id.custDeclDamages);
		userDeclDamages.setOnClickListener(this);
		// A stored status of "c" (any case) disables save, set-to-green and clear, while section
		// navigation stays active.
		if ("c".equalsIgnoreCase(this.spf.getString(this.getString(R.string.spfMpviStatus), ""))) {
			this.btnSave.setEnabled(false);
			((Button) this.findViewById(R.id.btnDefToGreen)).setEnabled(false);
			((Button) this.findViewById(R.id.btnClear)).setEnabled(false);
		}
		// *
		// * The initial inspection fragment
		// *
		this.fragMgr = this.getFragmentManager();
		fragTrans = this.fragMgr.beginTransaction();
		// The section to show is chosen from the int that saveFragment stored (the related button
		// id), with 0 used when nothing was saved.
		fragCurrent = FragmentFactory.getFragment(spf.getInt(this.getString(R.string.spfSaveFragName), 0));
		fragTrans.replace(R.id.llFrag, fragCurrent);
		// Only highlights the matching section button; the fragment itself appears when the
		// transaction commits.
		unselectOthers(fragCurrent.getRelatedBtnId());
		fragTrans.commit();
		// Loads the damage list before enableDamageIndicator runs, since that method reads the
		// list size.
		this.damageSectionsObj = this.spf.getString(this.getString(R.string.spfMpviDamageSelectionList), "[]");
		try {
			this.damageSectionsArray = new JSONArray(this.damageSectionsObj);
			this.damageSecArrayListObj = this.converToArrayList(this.damageSectionsArray);
		} catch (JSONException e) {
			Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
		}
		enableDamageIndicator();
		// Runs last so the checkboxes and their baseline values reflect what is currently in
		// preferences.
		loadFromPreference();
	}

	@Override
	protected void onResume() {
		// Android delivers onActivityResult before onResume, so after the damage screen returns
		// this refresh sees the reloaded list.
		enableDamageIndicator();
		super.onResume();

	}

	private void enableDamageIndicator() {
		// Exactly one of the two damage buttons is visible: a non-empty list shows edit, an empty
		// one shows add.
		if (this.damageSecArrayListObj.size() > 0) {
			btnAddDamage.setVisibility(View.INVISIBLE);
			btnEditDamage.setVisibility(View.VISIBLE);
		} else {
			btnAddDamage.setVisibility(View.VISIBLE);
			btnEditDamage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN and a long enough ACTION_UP are consumed; every other action returns
		// false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Returning true here is what makes the view deliver the matching ACTION_UP to this
			// listener.
			downX = event.getX();
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			// Positive when the finger moved left; for example down at 300 and up at 200 gives
			// 100, which exceeds 75 and takes the deltaX > 0 branch.
			float deltaX = downX - upX;
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				fragTrans = fragMgr.beginTransaction();
				// A leftward swipe removes the current section and shows the one from getPrevFrag,
				// sliding it in from the right.
				if (deltaX > 0) {
					// Saving before the remove keeps the leaving section's input in preferences.
					fragCurrent.saveToPreference();
					fragTrans.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left);
					fragTrans.remove(fragCurrent);
					// The assignment inside add updates fragCurrent first, so unselectOthers below
					// highlights the button of the new section.
					fragTrans.add(R.id.llFrag, fragCurrent = fragCurrent.getPrevFrag());
					Fragment frag = new Fragment();
					unselectOthers(fragCurrent.getRelatedBtnId());
					fragTrans.commit();
					return true;

				}
				// A rightward swipe shows the section from getNextFrag, sliding it in from the
				// left.
				if (deltaX < 0) {
					fragCurrent.saveToPreference();
					fragTrans.setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_to_right);
					fragTrans.remove(fragCurrent);
					fragTrans.add(R.id.llFrag, fragCurrent = fragCurrent.getNextFrag());
					unselectOthers(fragCurrent.getRelatedBtnId());
					fragTrans.commit();
					return true;
				}
			}
		}
		// An ACTION_UP shorter than MIN_DISTANCE falls through to here and returns false.
		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Runs before every click is handled, whichever view was tapped.
		checkValidLogin();
		switch (v.getId()) {
		case R.id.btnDefToGreen:
			// The broadcast action is sent without extras; receivers handle setting defaults to
			// green.
			Intent i = new Intent("com.gm.mpvi.OPTION_GREEN");
			sendBroadcast(i);
			break;
		case R.id.btnClear:
			// Clearing goes through the CLEAR_INSPECTION dialog rather than happening on the tap.
			showDialog(CLEAR_INSPECTION);
			break;
		case R.id.btnAsr:
			// Saves the current section first so the ASR screen and later reads of preferences see
			// the latest input.
			fragCurrent.saveToPreference();
			Intent asrIntent = new Intent(this, AddASR.class);
			asrIntent.putExtra("fromActivity", R.id.menu_inspection);
			startActivity(asrIntent);
			break;
		case R.id.btnSave:
			fragCurrent.saveToPreference();
			// Copies the current OnStar, DMN and OVD values into their *Orig keys before sending
			// the save, so the saved values become the new baseline.
			this.spf.edit().putString(this.getString(R.string.spfOnstarActiveOrig), this.spf.getString(this.getString(R.string.spfOnstarActive), ""))
					.apply();
			this.spf.edit().putString(this.getString(R.string.spfDMNActiveOrig), this.spf.getString(this.getString(R.string.spfDMNActive), ""))
					.apply();
			this.spf.edit().putString(this.getString(R.string.spfOVDActiveOrig), this.spf.getString(this.getString(R.string.spfOVDActive), ""))
					.apply();
			// saveMPVI(false) here and saveMPVI(true) from the confirm dialog start the save
			// request; its result is handled in onJsonServiceResponse.
			saveMPVI(false);
			break;
		// Add and edit open the same damage screen; starting it for a result with GOTODAMAGE makes
		// onActivityResult reload the list on return.
		case R.id.btnAddDamage:
		case R.id.btnEditDamage:
			fragCurrent.saveToPreference();
			Intent damageIntent = new Intent(this, ButterFlyCar.class);
			damageIntent.putExtra("fromActivity", R.id.menu_inspection);
			startActivityForResult(damageIntent, GOTODAMAGE);
			break;
		case R.id.btnSaveData:
			// btnSaveData belongs to the CONFIRM_SAVE dialog shown by autoSave, so the dialog is
			// dismissed before the save starts.
			dismissDialog(CONFIRM_SAVE);
			this.spf.edit().putString(this.getString(R.string.spfOnstarActiveOrig), this.spf.getString(this.getString(R.string.spfOnstarActive), ""))
					.apply();
			this.spf.edit().putString(this.getString(R.string.spfDMNActiveOrig), this.spf.getString(this.getString(R.string.spfDMNActive), ""))
					.apply();
			this.spf.edit().putString(this.getString(R.string.spfOVDActiveOrig), this.spf.getString(this.getString(R.string.spfOVDActive), ""))
					.apply();
			saveMPVI(true);
			break;
		case R.id.btnUndo:
			dismissDialog(CONFIRM_SAVE);
			// Undo drops the pending change flag before deciding how to restore data.
			this.spf.edit().putBoolean(this.getString(R.string.spfHasMPVIChanged), false).apply();
			// With no stored inspection id there is nothing on the server to restore, so the local
			// inspection data is cleared and the user moves on to the next screen.
			if (this.spf.getString(this.getString(R.string.spfMPVIId), null) == null) {
				clearInspectionData(spf);
				showNext(btnClicked);
			}

			else {
				// With a stored id the inspection is fetched again; showSummary makes the
				// RETRIEVE_MPVI response continue with showNext.
				mpviId = this.spf.getString(this.getString(R.string.spfMPVIId), null);
				menuId = this.spf.getString(this.getString(R.string.spfCustMenuID), null);
				showSummary = true;
				getMPVI(false);
			}

			break;
		case R.id.btnInitIns:
			// Tapping the section already selected does nothing, so the same fragment is never
			// removed and added again.
			if (!btnInitIns.isSelected()) {
				fragCurrent.saveToPreference();
				fragTrans = fragMgr.beginTransaction();
				fragTrans.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				fragTrans.remove(fragCurrent);
				// Each section button creates a new fragment instance; its content comes from what
				// was saved to preferences.
				InitialInspection initFrag = new InitialInspection();
				fragTrans.add(R.id.llFrag, fragCurrent = initFrag);
				fragTrans.commit();
				unselectOthers(R.id.btnInitIns);
			}
			break;
		case R.id.btnRightFrnt:
			if (!btnRightFrnt.isSelected()) {
				fragCurrent.saveToPreference();
				fragTrans = fragMgr.beginTransaction();
				fragTrans.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				fragTrans.remove(fragCurrent);
				RightFront initFrag = new RightFront();
				fragTrans.add(R.id.llFrag, fragCurrent = initFrag);
				fragTrans.commit();
				unselectOthers(R.id.btnRightFrnt);
			}
			break;
		case R.id.btnRightRear:
			if (!btnRightRear.isSelected()) {
				fragCurrent.saveToPreference();
				fragTrans = fragMgr.beginTransaction();
				fragTrans.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				fragTrans.remove(fragCurrent);
				RightRear initFrag = new RightRear();
				fragTrans.add(R.id.llFrag, fragCurrent = initFrag);
				fragTrans.commit();
				unselectOthers(R.id.btnRightRear);
			}
			break;
		case R.id.btnLeftFrnt:
			if (!btnLeftFrnt.isSelected()) {
				fragCurrent.saveToPreference();
				fragTrans = fragMgr.beginTransaction();
				fragTrans.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				fragTrans.remove(fragCurrent);
				LeftFront initFrag = new LeftFront();
				fragTrans.add(R.id.llFrag, fragCurrent = initFrag);
				fragTrans.commit();
				unselectOthers(R.id.btnLeftFrnt);
			}
			break;
		case R.id.btnLeftRear:
			if (!btnLeftRear.isSelected()) {
				fragCurrent.saveToPreference();
				fragTrans = fragMgr.beginTransaction();
				fragTrans.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				fragTrans.remove(fragCurrent);
				LeftRear initFrag = new LeftRear();
				fragTrans.add(R.id.llFrag, fragCurrent = initFrag);
				fragTrans.commit();
				unselectOthers(R.id.btnLeftRear);
			}
			break;
		// Both checkbox taps go through createAlertResetAllDamages, which asks before wiping
		// recorded damage.
		case R.id.chkVisiDamages:
			createAlertResetAllDamages(R.id.chkVisiDamages);
			break;
		case R.id.custDeclDamages:
			createAlertResetAllDamages(R.id.custDeclDamages);
			break;
		case R.id.btnShowSummary:
			// btnShowSummary belongs to the SAVE_CONFIRMATION dialog shown after a successful
			// plain save.
			dismissDialog(SAVE_CONFIRMATION);
			startActivity(new Intent(this, SummaryReport.class));
			break;
		}
	}

	/**
	 * Change the status of checkbox on what is being selected
	 * 
	 * @param selectedId
	 */
	private void checkforCheckedDamages(int selectedId) {
		// The two flags are mutually exclusive: checking one writes "Y" for it and also unchecks
		// the other and writes "N" for that one, while unchecking writes only its own "N".
		if (R.id.custDeclDamages == selectedId) {
			if (!this.userDeclDamages.isChecked()) {
				this.userDeclDamages.setChecked(false);
				this.spf.edit().putString(this.getString(R.string.spfCustDeclinedDamaged), "N").apply();
			} else {
				this.userDeclDamages.setChecked(true);
				this.spf.edit().putString(this.getString(R.string.spfCustDeclinedDamaged), "Y").apply();
				this.noVisDamages.setChecked(false);
				this.spf.edit().putString(this.getString(R.string.spfNoVisibleDamage), "N").apply();
			}
		}
		if (R.id.chkVisiDamages == selectedId) {
			if (!this.noVisDamages.isChecked()) {
				this.noVisDamages.setChecked(false);
				this.spf.edit().putString(this.getString(R.string.spfNoVisibleDamage), "N").apply();
			} else {
				this.noVisDamages.setChecked(true);
				this.spf.edit().putString(this.getString(R.string.spfNoVisibleDamage), "Y").apply();
				this.userDeclDamages.setChecked(false);
				this.spf.edit().putString(this.getString(R.string.spfCustDeclinedDamaged), "N").apply();
			}
		}
		// The changed flag is set only when a stored flag differs from its baseline and is never
		// reset here; for example baseline "N", check gives "Y" and sets it, then unchecking
		// writes "N" again but the flag stays true.
		if (!this.spf.getString(this.getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase(this.noVisDamagesOrig)
				|| !this.spf.getString(this.getString(R.string.spfCustDeclinedDamaged), "").equalsIgnoreCase(this.userDeclDamagesOrig)) {
			this.dataChanged = true;
			this.spf.edit().putBoolean(this.getString(R.string.spfHasMPVIChanged), dataChanged).apply();
		}
	}

	/**
	 * Create the delete all damage alert message
	 * 
	 * @param checkboxId
	 */
	private void createAlertResetAllDamages(final int checkboxId) {
		// The confirmation appears only when damage is recorded; with an empty list the checkbox
		// change is applied at once.
		if (this.damageSecArrayListObj.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			builder.setMessage("You have recorded damage. Selecting OK will " + "delete all recorded damage.").setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Confirming wipes the damage type and stored list and empties the
							// in-memory list, then refreshes the buttons before applying the
							// checkbox change.
							Inspection.this.spf.edit().putString(Inspection.this.getString(R.string.spfVehicleDamageType), "").apply();
							Inspection.this.spf.edit().putString(Inspection.this.getString(R.string.spfMpviDamageSelectionList), "[]").apply();
							Inspection.this.damageSecArrayListObj.clear();
							enableDamageIndicator();
							// Applied after the wipe so the flag written and the change check see
							// the new checkbox state.
							checkforCheckedDamages(checkboxId);
							dialog.cancel();
						}
					}).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancelling leaves the checkbox unchecked and writes nothing to
							// preferences.
							if (R.id.custDeclDamages == checkboxId) {
								userDeclDamages.setChecked(false);
							}
							if (R.id.chkVisiDamages == checkboxId) {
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
	 * Unselect the buttons on selection of given button
	 * 
	 * @param btnId
	 */
	private void unselectOthers(int btnId) {
		// Each block runs only when its button is not already selected; an id matching none of the
		// five buttons changes nothing.
		if (btnId == R.id.btnInitIns && !btnInitIns.isSelected()) {
			btnInitIns.setSelected(true);
			btnLeftFrnt.setSelected(false);
			btnLeftRear.setSelected(false);
			btnRightFrnt.setSelected(false);
			btnRightRear.setSelected(false);
		}
		if (btnId == R.id.btnLeftFrnt && !btnLeftFrnt.isSelected()) {
			btnLeftFrnt.setSelected(true);
			btnInitIns.setSelected(false);
			btnLeftRear.setSelected(false);
			btnRightFrnt.setSelected(false);
			btnRightRear.setSelected(false);
		}
		if (btnId == R.id.btnLeftRear && !btnLeftRear.isSelected()) {
			btnLeftRear.setSelected(true);
			btnInitIns.setSelected(false);
			btnLeftFrnt.setSelected(false);
			btnRightFrnt.setSelected(false);
			btnRightRear.setSelected(false);
		}
		if (btnId == R.id.btnRightFrnt && !btnRightFrnt.isSelected()) {
			btnRightFrnt.setSelected(true);
			btnInitIns.setSelected(false);
			btnLeftFrnt.setSelected(false);
			btnLeftRear.setSelected(false);
			btnRightRear.setSelected(false);
		}
		if (btnId == R.id.btnRightRear && !btnRightRear.isSelected()) {
			btnRightRear.setSelected(true);
			btnInitIns.setSelected(false);
			btnLeftFrnt.setSelected(false);
			btnRightFrnt.setSelected(false);
			btnLeftRear.setSelected(false);
		}
	}

	@Override
	protected void saveFragment() {
		// Stores the current section's button id, which onCreate reads back to choose the first
		// fragment.
		this.spf.edit().putInt(this.getString(R.string.spfSaveFragName), fragCurrent.getRelatedBtnId()).apply();
	}

	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		// Responses are processed only while the progress dialog flag is set; otherwise the
		// response is ignored entirely.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);
			// A null response object shows the generic internal error dialog.
			if (response.getReponseObj() != null) {
				try {
					// An "errorcode" key is checked before any request type, so it takes priority;
					// the message reads as the server message followed by the code in parentheses.
					if (response.getReponseObj().has("errorcode")) {
						errMessage = response.getReponseObj().getString("errormessage") + "(" + response.getReponseObj().getString("errorcode") + ")";
						showDialog(ERROR);
					} else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || (request.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)))
							&& response.getCode().equals("71010")) {
						errMessage = getString(R.string.code71010);
						showDialog(ERROR);
					} else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || (request.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)))
							&& response.getCode().equals("71005")) {
						errMessage = getString(R.string.code71005);
						showDialog(ERROR);
					}
					else if ((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || (request.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)))
							&& response.getCode().equals("500")) {

						errMessage = getString(R.string.saveFailed); // Save failed
						showDialog(ERROR);
					}
					// Service visits retrieved
					else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
						// A "statusCode" key means no visits were found; its message is passed to
						// the visits screen as the "errorcode" extra.
						if (response.getReponseObj().has("statusCode")) {
							errMessage = response.getReponseObj().getString("message");

							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", errMessage);
							startActivityForResult(aboutIntent, 0);

						} else if (response.getReponseObj().get("servicevisit") != null) {
							// Visits go into a separate preferences file and the visits screen is
							// told "Ready".
							SharedPreferences spfSMT = this.getSharedPreferences(this.getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
							spfSMT.edit().putString(this.getString(R.string.spfServiceVisits), response.getReponseObj().toString()).apply();

							Intent aboutIntent = new Intent(this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
					}
					// if saved successfully
					else if (((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE) || (request.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)))
							&& response.getCode().equals("71001"))) {
						Log.i("save", "MPVIID=" + response.getReponseObj().getString("mpviId"));
						this.spf.edit().putString(this.getString(R.string.spfSrvVisId), response.getReponseObj().getString("serviceVisitId")).apply();

						this.spf.edit().putString(this.getString(R.string.spfMPVIId), response.getReponseObj().getString("mpviId")).apply();
						this.spf.edit().putBoolean(this.getString(R.string.spfHasMPVIChanged), false).apply();
						errMessage = getString(R.string.msgSaveSuccess, this.spf.getString(this.getString(R.string.spfVin), "")) + getString(R.string.code71001); // saved successfully
						Log.d("VALUE OF MPVI:", this.spf.getString(this.getString(R.string.spfMPVIId), ""));
						// Refetches the saved inspection; that RETRIEVE_MPVI_AFTERSAVE response
						// updates the status text.
						getMPVIAfterSave(true);
						setMenuEmailPrint(true);
						// A plain save shows the confirmation dialog; save-and-summary sets the
						// "showNext" flag that the after-save response consumes.
						if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE))
							showDialog(SAVE_CONFIRMATION);
						else
							this.spf.edit().putBoolean("showNext", true).apply();
					} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code means success and the inspection is stored; "500" shows the
						// server-down error and returns before any navigation.
						if (response.getCode() == null)
							new MPVIData(this).saveToPreference(response.getReponseObj());
						else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						if (showSummary)
							showNext(btnClicked);
						else {
							Intent customerIntent = new Intent(this, CustomerInfo.class);
							customerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(customerIntent);
						}
					} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						// Stores the refetched inspection and shows its status description; the
						// "showNext" flag is reset before showNext so it acts only once.
						if (response.getCode() == null) {
							new MPVIData(this).saveToPreference(response.getReponseObj());
							TextView statusView = (TextView) findViewById(R.id.statusView);
							statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
							boolean showNext = spf.getBoolean("showNext", false);
							if (showNext) {
								spf.edit().putBoolean("showNext", false).apply();
								showNext(btnClicked);
							}
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
						}
					} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
						// Copies the visit fields of the maintenance menu into preferences in one
						// editor; the customer's last and first names are encrypted with
						// EncryptionUtil.encryptNew before being stored.
						JSONObject jsonObj = response.getReponseObj();
						JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
						this.spf.edit().putString(this.getString(R.string.spfPresentMenus), response.getReponseObj().toString())
								.putString(this.getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance"))
								.putString(this.getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService"))
								.putString(this.getString(R.string.spfExcIdList), getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
								.putString(this.getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
								.putString(this.getString(R.string.spfRepOrd), srvVisit.getString("roNumber"))
								.putString(this.getString(R.string.spfFuelType), srvVisit.getString("fuelType"))
								.putString(this.getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId"))
								.putString(this.getString(R.string.spfDate), srvVisit.getString("menuPresentedDate"))
								.putString(this.getString(R.string.spfVin), srvVisit.getString("vin"))
								.putString(this.getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
								.putString(this.getString(R.string.spfMiles), srvVisit.getString("currentMileage"))
								.putString(this.getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
								.putString(this.getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName"))).apply();
						Intent customerIntent = new Intent(this, CustomerInfo.class);
						customerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(customerIntent);
					}
				} catch (JSONException e) {
					// A missing JSON key or a type mismatch in any branch ends here with the
					// generic internal error dialog.
					Log.e("Login", "Error fetching servicevisit from response" + e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					// IOException thrown by a call in the try block also ends with the generic
					// internal error dialog.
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
	 * Load inspection related data from preference file and set the value in
	 * the layout
	 */
	private void loadFromPreference() {
		// Anything other than "Y", including a missing entry, is written back as "N", so both
		// flags always hold "Y" or "N" after this runs.
		if (this.spf.getString(this.getString(R.string.spfNoVisibleDamage), "").equalsIgnoreCase("Y")) {
			this.noVisDamages.setChecked(true);
			this.noVisDamagesOrig = "Y";
		} else {
			this.spf.edit().putString(this.getString(R.string.spfNoVisibleDamage), "N").apply();
			this.noVisDamages.setChecked(false);
			this.noVisDamagesOrig = "N";
		}
		if (this.spf.getString(this.getString(R.string.spfCustDeclinedDamaged), "").equalsIgnoreCase("Y")) {
			this.userDeclDamages.setChecked(true);
			this.userDeclDamagesOrig = "Y";
		} else {
			this.spf.edit().putString(this.getString(R.string.spfCustDeclinedDamaged), "N").apply();
			this.userDeclDamages.setChecked(false);
			this.userDeclDamagesOrig = "N";
		}
	}

	/**
	 * Hides the soft keyboard when a touch ends outside the focused view
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatch so the check applies only when a Button or EditText held
		// focus as the touch began.
		View v = getCurrentFocus();
		// The event is dispatched first so the touched view handles it before the keyboard check.
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof Button || v instanceof EditText) {

			// Focus is read again because dispatching the touch can move it.
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			if (w != null) {
				w.getLocationOnScreen(scrcoords);

				// Converts the raw screen point into the parent's coordinates; for a view at left
				// 40 drawn at screen x 100, a touch at raw x 90 gives 90 + 40 - 100 = 30, which is
				// left of 40 and so outside.
				float x = event.getRawX() + w.getLeft() - scrcoords[0];

				float y = event.getRawY() + w.getTop() - scrcoords[1];

				// The keyboard is hidden only when the finger lifts outside the focused view's
				// bounds.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

				}

			}
		}
		return ret;
	}

	@Override
	protected void autoSave() {
		// Saves the section and copies the OnStar, DMN and OVD baselines as the save button does;
		// pending changes then go through the CONFIRM_SAVE dialog, whose save and undo buttons
		// onClick handles.
		fragCurrent.saveToPreference();
		this.spf.edit().putString(this.getString(R.string.spfOnstarActiveOrig), this.spf.getString(this.getString(R.string.spfOnstarActive), ""))
				.apply();
		this.spf.edit().putString(this.getString(R.string.spfDMNActiveOrig), this.spf.getString(this.getString(R.string.spfDMNActive), "")).apply();
		this.spf.edit().putString(this.getString(R.string.spfOVDActiveOrig), this.spf.getString(this.getString(R.string.spfOVDActive), "")).apply();
		if (spf.getBoolean(this.getString(R.string.spfHasMPVIChanged), false))
			showDialog(CONFIRM_SAVE);
		else
			showNext(btnClicked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the damage screen, reload damage data from preference
		if (requestCode == GOTODAMAGE) {
			// Reads the list the damage screen left in preferences, defaulting to "[]" so an
			// absent entry gives an empty list.
			this.damageSectionsObj = this.spf.getString(this.getString(R.string.spfMpviDamageSelectionList), "[]");
			try {
				this.damageSectionsArray = new JSONArray(this.damageSectionsObj);
				this.damageSecArrayListObj = this.converToArrayList(this.damageSectionsArray);
			} catch (JSONException e) {
				Log.e("Error", "Butterfly.onCreate() " + e.getMessage());
			}
			// Also resets the checkbox baselines to the stored flags, so later change checks
			// compare against the values read here.
			loadFromPreference();
		}
	}
}
