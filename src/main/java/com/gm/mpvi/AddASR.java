/*
 * Shows the inspection's recommended service items as a scrolling column of MPVIASRItemView rows,
 * and keeps that list as JSON in the shared preferences held in spf. On create it either rebuilds
 * the rows from the stored list when the spfHasMPVIChanged flag is set, or fetches the inspection
 * from the REST service and builds the rows when onJsonServiceResponse gets the reply. Before a
 * save, a back navigation or a menu jump, saveArsList compares the rows with the stored list
 * through hasDataChanged. That comparison raises the changed flag, and only then is the stored
 * list rewritten. The save, undo and unsaved-changes paths then decide whether to call the
 * service, reload the inspection or move on to the screen held in btnClicked.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.views.MPVIASRItemView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks come in through onClick and onBtnClk, chosen by view id, and service replies come in
 * through onJsonServiceResponse, chosen by request type.
 */
public class AddASR extends BaseActivity implements View.OnClickListener {
	/**
	 * Every child must be an MPVIASRItemView, because hasDataChanged and saveArsList cast each
	 * child without checking.
	 */
	private LinearLayout llAsr;
	/**
	 * Taken by casting the parent of llAsr, so the layout must nest llAsr directly inside a
	 * ScrollView or onCreate fails.
	 */
	private ScrollView scrollView;
	/**
	 * Set only by undo before it fetches the inspection again, so the RETRIEVE_MPVI reply calls
	 * showNext instead of rebuilding the rows.
	 */
	private boolean showSummary = false;
	/**
	 * Set by addCustomASR so that the next layout pass scrolls to the bottom and shows the new
	 * row; cleared after every pass so later layouts do not jump.
	 */
	private boolean addNew = false;
	/**
	 * Locale string such as "fr_CA"; only the part after the last underscore is used, to decide
	 * whether Good Better Best options are shown.
	 */
	private String appLanguage = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addasr);

		// The keyboard stays hidden on entry; addCustomASR opens it on purpose for a new row.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		llAsr = (LinearLayout) findViewById(R.id.llAsr);

		scrollView = (ScrollView) llAsr.getParent();

		// Scrolling has to wait for a layout pass, because a row just added has no size until it
		// has been laid out; this listener runs after every layout.
		ViewTreeObserver vto = llAsr.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (addNew) {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
				addNew = false;
			}
		});

		// Language comes from the log preferences file, which is separate from spf, and defaults
		// to "en_US".
		final SharedPreferences sp = this.getSharedPreferences(
				getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
		appLanguage = sp.getString(getString(R.string.sharedAppLang), "en_US");

		// Unsaved local edits exist, so the rows are rebuilt from the stored list; fetching would
		// overwrite them.
		if (spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)) {
			populateASRData();
		} else {
			checkValidLogin();
			// Without a connection only the error dialog is shown and the list stays empty.
			if (!loginUtil.hasConnection()) {
				errMessage = getString(R.string.errorNoNetwork);
				showDialog(ERROR);
			} else {
				// The progress dialog matters: onJsonServiceResponse acts only while dialogShowing
				// is true.
				showDialog(PROGRESS_BAR);
				service = new JsonRestService();
				service.executeServiceRequest(this,
						super.formRetrieveMPVIRequest(false), this, 0, 0);
			}
		}
	}

	/**
	 * This method removes ASR duplicates (items sharing a non-empty gmOpcode).
	 *
	 * @return the list without duplicates, or null if the stored list could
	 *         not be parsed
	 */
	private JSONArray removeDuplicates(){
		// An empty default is not valid JSON array text, so the parse throws, and the method
		// returns null when nothing is stored.
		String s = spf.getString(getString(R.string.spfArsList), "");
        JSONArray asrList = null;
		try {
			 JSONArray asrListNoSet = new JSONArray(s) ;
             asrList = new JSONArray();

			 int size = asrListNoSet.length();
             // An item is dropped if any later item has the same non-empty gmOpcode, so the last
             // copy wins and order is kept; for example opcodes [A, "", A, B] give ["", A, B] with
             // the second A kept.
             for (int i =0; i < size ; i++){
                 boolean isDuplicate = false;
                 Object obj = asrListNoSet.getJSONObject(i);
                 for(int j = i+1; j < size; j++){
                     JSONObject fObj = asrListNoSet.getJSONObject(i);
                     JSONObject sObj = asrListNoSet.getJSONObject(j);

                     // An empty gmOpcode marks a custom item, and custom items are never treated
                     // as duplicates. A missing gmOpcode key throws, and the caller gets the items
                     // collected so far.
                     if(!fObj.getString("gmOpcode").equals("") && fObj.getString("gmOpcode").equals(sObj.getString("gmOpcode"))){
                       isDuplicate = true;
                       break;
                     }
                 }
                 if(!isDuplicate){
                   asrList.put(asrListNoSet.getJSONObject(i));
                 }
             }

		} catch (JSONException e) {
			Log.e("JSONError", "Error removing duplicates from the asrlist");
		}
		return asrList;
	}

	/**
	 * This method populates all recommendations from spf
	 */
	private void populateASRData() {

		// Duplicates are removed every time the rows are rebuilt; the stored list itself is not
		// rewritten here.
		JSONArray asrList = removeDuplicates();
		llAsr = (LinearLayout) findViewById(R.id.llAsr);
		// Rows are cleared first because this runs after each fetch and would otherwise stack
		// copies.
		llAsr.removeAllViews();
		try {
			// Null means the stored list could not be parsed, and then no rows are shown.
			if (asrList != null && asrList.length() > 0) {
				for (int i = 0; i < asrList.length(); i++) {
					// Every field is read with getString, so a missing key throws. The loop then
					// stops and keeps the rows already added.
					JSONObject obj = asrList.getJSONObject(i);
					MPVIASRItemView mpviAsr = new MPVIASRItemView(this);
					// Header defaults to the description; later branches may replace it.
					mpviAsr.setHeader(obj.getString("itemDescription"));
					mpviAsr.setDescription(obj.getString("itemDescription"));
					mpviAsr.setGmOpCode(obj.getString("gmOpcode"));
					mpviAsr.setDlrOpCode(obj.getString("opCode"));
					mpviAsr.setLaborTime(obj.getString("laborTime"));
					mpviAsr.setPartsPrice(obj.getString("partsAmount"));
					mpviAsr.setLaborPrice(obj.getString("laborAmount"));
					mpviAsr.setPartsAndLaborPrice(obj.getString("laborPrice"));
					mpviAsr.setDeclinedReason(obj.getString("declinedReason"));
					mpviAsr.setIsAccepted(obj.getString("itemAccepted"));
					mpviAsr.setGmOpcodeFront(obj.getString("gmOpcodeFront"));
					mpviAsr.setGmOpcodeRear(obj.getString("gmOpcodeRear"));

					// An empty gmOpcode is a custom item: it gets the generic custom header and is
					// the only kind given a delete button here.
					if (obj.getString("gmOpcode").equals("")) {
						mpviAsr.setHeader(getString(R.string.asrCustomHeader));
						mpviAsr.setDescription(obj
								.getString("itemDescription"));
						mpviAsr.showDeleteButton();
					}

					// Good Better Best options for Canadian locales
					if (appLanguage.substring(appLanguage.lastIndexOf("_") + 1)
							.equalsIgnoreCase("CA")) {
						// Each opcode group picks a category. checkTranslation turns the stored
						// description into the current-language option text, which becomes the
						// header and is matched against the three option strings to preselect one.
						// If nothing matches, no option is selected.
						if (obj.getString("gmOpcode").equalsIgnoreCase("XBATR")) {
							mpviAsr.showGoodBetterBest("battery");
							String description = checkTranslation("battery",
									obj.getString("itemDescription"));
							mpviAsr.setHeader(description);
							if (description.equalsIgnoreCase(this
									.getString(R.string.batteryGood))) {
								mpviAsr.setGoodBetterBest("good");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.batteryBetter))) {
								mpviAsr.setGoodBetterBest("better");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.batteryBest))) {
								mpviAsr.setGoodBetterBest("best");
							}
						} else if (obj.getString("gmOpcode")
								.equalsIgnoreCase("FBK1")
								|| obj.getString("gmOpcode").equalsIgnoreCase(
										"FBK2")
								|| obj.getString("gmOpcode").equalsIgnoreCase(
										"FBK3")) {
							mpviAsr.showGoodBetterBest("frontBrakes");
							String description = checkTranslation("frontBrakes",
									obj.getString("itemDescription"));
							mpviAsr.setHeader(description);
							if (description.equalsIgnoreCase(this
									.getString(R.string.frontBrakesGood))) {
								mpviAsr.setGoodBetterBest("good");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.frontBrakesBetter))) {
								mpviAsr.setGoodBetterBest("better");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.frontBrakesBest))) {
								mpviAsr.setGoodBetterBest("best");
							}
						} else if (obj.getString("gmOpcode")
								.equalsIgnoreCase("RBK1")
								|| obj.getString("gmOpcode").equalsIgnoreCase(
										"RBK2")) {
							mpviAsr.showGoodBetterBest("rearBrakes");
							String description = checkTranslation("rearBrakes",
									obj.getString("itemDescription"));
							mpviAsr.setHeader(description);
							if (description.equalsIgnoreCase(this
									.getString(R.string.rearBrakesGood))) {
								mpviAsr.setGoodBetterBest("good");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.rearBrakesBetter))) {
								mpviAsr.setGoodBetterBest("better");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.rearBrakesBest))) {
								mpviAsr.setGoodBetterBest("best");
							}
						} else if (obj.getString("gmOpcode")
								.equalsIgnoreCase("TIRE3")) {
							mpviAsr.showGoodBetterBest("tires");
							String description = checkTranslation("tires",
									obj.getString("itemDescription"));
							mpviAsr.setHeader(description);
							if (description.equalsIgnoreCase(this
									.getString(R.string.tiresGood))) {
								mpviAsr.setGoodBetterBest("good");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.tiresBetter))) {
								mpviAsr.setGoodBetterBest("better");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.tiresBest))) {
								mpviAsr.setGoodBetterBest("best");
							}
						} else if (obj.getString("gmOpcode")
								.equalsIgnoreCase("XWIPR")) {
							// The view category is "wipers", but the string resources are looked
							// up under the "wiperBlades" prefix.
							mpviAsr.showGoodBetterBest("wipers");
							String description = checkTranslation("wiperBlades",
									obj.getString("itemDescription"));
							mpviAsr.setHeader(description);
							if (description.equalsIgnoreCase(this
									.getString(R.string.wiperBladesGood))) {
								mpviAsr.setGoodBetterBest("good");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.wiperBladesBetter))) {
								mpviAsr.setGoodBetterBest("better");
							} else if (description.equalsIgnoreCase(this
									.getString(R.string.wiperBladesBest))) {
								mpviAsr.setGoodBetterBest("best");
							}
						}
					} else if (!obj.getString("gmOpcode").equals("")) {
						mpviAsr.setHeader(obj.getString("itemDescription"));
					}

					llAsr.addView(mpviAsr);

				}
			}
		} catch (JSONException e) {
			Log.e("JSONError", "Error getting ASR list");
		}
	}

	/**
	 * Adds Custom Asr's to ARS list
	 */
	private void addCustomASR() {
		// Builds a blank row with labor time "0" and empty prices and opcode; it becomes part of
		// the stored list only when saveArsList runs.
		MPVIASRItemView mpviAsr = new MPVIASRItemView(this);
		mpviAsr.setLaborTime("0");
		mpviAsr.setPartsPrice("");
		mpviAsr.setLaborPrice("");
		mpviAsr.setDlrOpCode("");
		mpviAsr.setHeader(getString(R.string.asrCustomHeader));
		mpviAsr.showDeleteButton();
		mpviAsr.setNotes("");
		mpviAsr.setPartsTimeAvailable("");
		mpviAsr.setPartsTimeAvailable("");
		// Set before addView, so the layout that addView triggers is the one that scrolls down.
		addNew = true;
		llAsr.addView(mpviAsr);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is opened here because onCreate keeps it hidden by default.
		mpviAsr.focusOnDescription(imm);
	}

	@Override
	public void onClick(final View v) {
		// Every click first checks the login through the base class.
		checkValidLogin();
		switch (v.getId()) {
		case R.id.btnSave:
			/**
			 * Saves the list into spf. Calls for the REST service to update the
			 * MPVI.
			 */
			hideSoftKeyBoard();
			// The stored list is brought up to date before saveMPVI runs.
			saveArsList();
			saveMPVI(false);
			break;
		case R.id.btnGoBack:
			/**
			 * Saves the ASR list locally into spf and navigates back to the
			 * activity from which addasr page was opened.
			 */
			hideSoftKeyBoard();
			saveArsList();
			onBackPressed();
			break;
		case R.id.btnAddNew:
			/**
			 * Creates a Custom ASR to the list.
			 */
			addCustomASR();
			break;
		case R.id.btnSaveData:
			/**
			 * Save option of the unsaved changes dialog: closes the dialog
			 * and saves the MPVI.
			 */
			dismissDialog(CONFIRM_SAVE);
			// Saves from the unsaved-changes dialog opened by autoSave; saveMPVI gets true here,
			// while the plain save button passes false.
			saveArsList();
			saveMPVI(true);
			break;
		case R.id.btnUndo:
			/**
			 * this method is to undo the changes done if mpvi has changed in
			 * order to load mpvi ,calls getMPVI method with same mpvi id again.
			 */
			dismissDialog(CONFIRM_SAVE);
			// Clearing the flag throws away the local edits, so the next build uses fetched or
			// stored data.
			spf.edit()
					.putBoolean(getString(R.string.spfHasMPVIChanged), false)
					.apply();
			// With no stored MPVI id the inspection was never saved, so its data is cleared and
			// the user moves straight to the pending screen.
			if (spf.getString(getString(R.string.spfMPVIId), null) == null) {
				clearInspectionData(spf);

				showNext(this.btnClicked);
			} else {
				mpviId = spf.getString(getString(R.string.spfMPVIId), null);
				menuId = spf.getString(getString(R.string.spfCustMenuID), null);
				// The reply to this fetch goes to showNext instead of rebuilding the rows.
				showSummary = true;
				super.getMPVI(false);
			}
			break;
		default:break;
		}
	}

	/**
	 * This method checks whether the data has changed or not.
	 *
	 * @return Returns true if data is changed, false if not
	 */
	private boolean hasDataChanged() {
		boolean hasChanged = false;
		// Once the flag is set it stays true, and the rows are not compared.
		if (spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)) {
			hasChanged = true;
		} else {
			try {
				// A missing list defaults to "[]", so it compares as empty instead of failing.
				JSONArray storedAsrList = new JSONArray(spf.getString(
						getString(R.string.spfArsList), "[]"));
				
				// Rows with a blank description are left out of the count, since saveArsList skips
				// them as well.
				int emptyItems = 0;
				
				for (int i = 0; i < llAsr.getChildCount(); i++) {
					MPVIASRItemView mpviAsr = (MPVIASRItemView) llAsr
							.getChildAt(i);
					
					boolean isAdded = false;
					
					// A row with a description field and a blank description is skipped. A
					// non-blank one starts out as a possible addition.
					if(mpviAsr.isDescriptionAvailable()){
						if(mpviAsr.getDescription().trim().length() == 0){						
							emptyItems++;
							continue;
						}else{
							isAdded = true;
						}
					}
					
					JSONObject asrJson = mpviAsr.getASRJson();

					for (int j = 0; j < storedAsrList.length(); j++) {
						JSONObject storedAsrJson = storedAsrList.getJSONObject(j);

						// Custom rows have no gmOpcode, so they are matched on six fields,
						// ignoring case. A full match with any stored item clears isAdded.
						if (asrJson.getString("gmOpcode").equals("")) {
							if (storedAsrJson.getString("itemDescription")
									.equalsIgnoreCase(
											asrJson.getString("itemDescription"))
									&& storedAsrJson
											.getString("laborTime")
											.equalsIgnoreCase(
													asrJson.getString("laborTime"))
									&& storedAsrJson
											.getString("partsAmount")
											.equalsIgnoreCase(
													asrJson.getString("partsAmount"))
									&& storedAsrJson
											.getString("laborAmount")
											.equalsIgnoreCase(
													asrJson.getString("laborAmount"))
									&& storedAsrJson
											.getString("laborPrice")
											.equalsIgnoreCase(
													asrJson.getString("laborPrice"))
									&& storedAsrJson.getString("opCode")
											.equalsIgnoreCase(
													asrJson.getString("opCode"))) {
								isAdded = false;
							}
						} else {
							// Standard rows are matched by gmOpcode; any differing field marks a
							// change and ends the search.
							if (storedAsrJson.getString("gmOpcode")
									.equalsIgnoreCase(
											asrJson.getString("gmOpcode"))) {
								if (!storedAsrJson
										.getString("laborTime")
										.equalsIgnoreCase(
												asrJson.getString("laborTime"))
										|| !storedAsrJson
												.getString("partsAmount")
												.equalsIgnoreCase(
														asrJson.getString("partsAmount"))
										|| !storedAsrJson
												.getString("laborAmount")
												.equalsIgnoreCase(
														asrJson.getString("laborAmount"))
										|| !storedAsrJson
												.getString("laborPrice")
												.equalsIgnoreCase(
														asrJson.getString("laborPrice"))
										|| !storedAsrJson.getString("opCode")
												.equalsIgnoreCase(
														asrJson.getString("opCode"))
										|| !storedAsrJson.getString(
												"itemDescription")
												.equalsIgnoreCase(
														asrJson.getString("itemDescription"))) {
									hasChanged = true;
									break;
								}
							}
						}
					}
					if (isAdded) {
						hasChanged = true;
					}
				}
				// The count check catches deletions: 3 rows with 1 blank against 3 stored items
				// gives 2 != 3, so it counts as changed.
				if((llAsr.getChildCount() - emptyItems)  != storedAsrList.length()){
					hasChanged = true;
				}
			} catch (JSONException e) {
				Log.e("Error", "AddASR.hasDataChanged() " + e.getMessage());
				// A parse failure counts as a change, so saveArsList rewrites the stored list.
				hasChanged = true;
			}
		}
		if (hasChanged) {
			// Stored so the flag lasts after this screen; this method only ever sets it to true.
			spf.edit()
					.putBoolean(getString(R.string.spfHasMPVIChanged),
							hasChanged).apply();
		}

		return hasChanged;
	}

	/**
	 * Saves the ARS list into spf.
	 */
	private void saveArsList() {
		JSONArray arsList = new JSONArray();
		boolean isDataChanged = hasDataChanged();
		// With no rows but a change, the loop is skipped and an empty array is written, so
		// deleting every row clears the stored list.
		if (llAsr.getChildCount() > 0 && isDataChanged) {
			for (int i = 0; i < llAsr.getChildCount(); i++) {
				MPVIASRItemView mpviAsr = (MPVIASRItemView) llAsr.getChildAt(i);
				
				if(mpviAsr.isDescriptionAvailable()){
					// Rows with a blank description are not stored, which matches the counting in
					// hasDataChanged.
					if(mpviAsr.getDescription().trim().length() == 0){	
						continue;
					}
				}
				
				JSONObject arsItem;
				try {
					// The row's totals are refreshed before its JSON is taken.
					mpviAsr.updateTotalPrice();
					arsItem = mpviAsr.getASRJson();
					// A blank dealer opCode takes the gmOpcode value; for custom rows both stay
					// empty.
					if (arsItem.getString("opCode").trim().length() == 0) {
						arsItem.put("opCode", arsItem.getString("gmOpcode"));
					}
					arsList.put(arsItem);
				} catch (JSONException e) {
					// A row that fails is logged and left out, and the other rows are still saved.
					Log.e("Err AddASR.saveArsList", e.getMessage());
				}
			}
		}
		if (isDataChanged) {
			spf.edit().putString(getString(R.string.spfArsList), arsList.toString())
					.apply();
		}
	}

	// Maps a stored description to the Good Better Best string of the current language
	private String checkTranslation(String key, String eng) {
		// Returns eng unchanged if it already equals the base string named key or one of its
		// Good/Better/Best strings in the current language. If it equals key + "_trans", the base
		// string is returned. If it equals an option's "_trans" string, that option's
		// current-language string is returned. Anything else gives "". For example, with key
		// "tires" and eng equal to the tiresBetter_trans text, the result is the tiresBetter text,
		// and the caller then selects "better".
		String valueId = eng;
		// Resource ids are built from the key prefix, so every category needs the base, Good,
		// Better and Best strings, each with a _trans variant.
		int keyId = this.getResources().getIdentifier(key, "string",
				this.getApplicationContext().getPackageName());
		if (!eng.equalsIgnoreCase(this.getString(keyId))) {

			int valueId_trans = this.getResources().getIdentifier(key + "_trans",
					"string", this.getApplicationContext().getPackageName());
			// If string is same as _trans then update the string to proper
			// string based on the language
			if (eng.equalsIgnoreCase(this.getString(valueId_trans))) {
				valueId = this.getString(keyId);
			} else {
				// If string is same as one of the good, better, best default
				// string then update the string to proper string based on the
				// language
				int goodKeyId = this.getResources().getIdentifier(key + "Good",
						"string", this.getApplicationContext().getPackageName());
				int betterKeyId = this.getResources().getIdentifier(key
						+ "Better", "string",
						this.getApplicationContext().getPackageName());
				int bestKeyId = this.getResources().getIdentifier(key + "Best",
						"string", this.getApplicationContext().getPackageName());
				if (!eng.equalsIgnoreCase(this.getString(goodKeyId))
						&& !eng.equalsIgnoreCase(this.getString(betterKeyId))
						&& !eng.equalsIgnoreCase(this.getString(bestKeyId))) {
					int goodTransKeyId = this.getResources().getIdentifier(key + "Good_trans",
							"string", this.getApplicationContext()
									.getPackageName());
					int betterTransKeyId = this.getResources().getIdentifier(
							key + "Better_trans", "string",
							this.getApplicationContext().getPackageName());
					int bestTransKeyId = this.getResources().getIdentifier(
							key + "Best_trans", "string",
							this.getApplicationContext().getPackageName());
					if (eng.equalsIgnoreCase(this.getString(goodTransKeyId))) {
						valueId = this.getString(goodKeyId);
					} else if (eng.equalsIgnoreCase(this.getString(betterTransKeyId))) {
						valueId = this.getString(betterKeyId);
					} else if (eng.equalsIgnoreCase(this.getString(bestTransKeyId))) {
						valueId = this.getString(bestKeyId);
					} else {
						valueId = "";
					}
				}
			}
		}
		return valueId;
	}

	/**
	 * Handles the buttons of the finish and email dialogs, which do not go through onClick.
	 */
	public void onBtnClk(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			dismissDialog(EMAILFORM);
			break;
		case R.id.btnDone:
			// CLEAR_TOP goes back to an Inspection already on the stack instead of stacking a new
			// one.
			startActivity(new Intent(AddASR.this, Inspection.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.btnShare:
			// The share target is recorded before the email form dialog opens.
			shareFor = "mpvi";
			showDialog(EMAILFORM);
			break;
		default:break;
		}
	}

	// Response Handling
	@Override
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> exceptions) {
		// Replies that arrive after the progress dialog has gone are ignored completely.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, exceptions);
			if (response.getReponseObj() != null) {
				try {
					// A server error body is shown as "message(code)", and its request type is not
					// handled further.
					if (response.getReponseObj().has("errorcode")) {
						errMessage = response.getReponseObj().getString(
								"errormessage")
								+ "("
								+ response.getReponseObj().getString(
										"errorcode") + ")";
						showDialog(ERROR);
					} else if (request.getType().equals(
							JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code means success, and the inspection is stored into the
						// preferences. A "500" stops here; any other code skips the save but still
						// navigates.
						if (response.getCode() == null) {
							try {
								MPVIData mpvi = new MPVIData(this);
								mpvi.saveToPreference(response.getReponseObj());
							} catch (IOException e) {
								Log.e("Error MPVIData",
										"Error saving data to preference"
												+ e.getMessage());
							}
						} else {
							if (response.getCode().equals("500")) {
								errMessage = getString(R.string.errorServerDown);
								showDialog(ERROR);
								return;
							}
						}
						// A request tied to a service visit always goes to CustomerInfo, whatever
						// showSummary is.
						if (request.isSrvVist()) {
							startActivity(new Intent(AddASR.this,
									CustomerInfo.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						} else {
							if (this.showSummary) {
								showNext(btnClicked);
							} else {
								populateASRData();
							}
						}
					} else if (request
							.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						// This is the refetch that getMPVIAfterSave starts after a successful
						// save. It refreshes the status text, and the "showNext" flag set for
						// SAVE_AND_SUMMARY decides whether to move on or rebuild the rows.
						if (response.getCode() == null) {
							try {
								MPVIData mpvi = new MPVIData(this);
								mpvi.saveToPreference(response.getReponseObj());
							} catch (IOException e) {
								Log.e("Error MPVIData",
										"Error saving data to preference"
												+ e.getMessage());
							}

							TextView v = (TextView) findViewById(R.id.statusView);
							v.setText(spf.getString(
									getString(R.string.spfMpviStatusDesc), ""));
							boolean showNxt = spf
									.getBoolean("showNext", false);
							if (showNxt) {
								// The flag is reset before moving on, so later refetches do not
								// navigate.
								spf.edit().putBoolean("showNext", false)
										.apply();
								showNext(btnClicked);
							} else {
								populateASRData();
							}

						} else {
							if (response.getCode().equals("500")) {
								errMessage = getString(R.string.errorServerDown);
								showDialog(ERROR);
							}
						}
					} else if (request
							.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
						String strStatusCode;
						// When a statusCode is present, its message is passed to
						// CurrentVisitsActivity as the "errorcode" extra. Otherwise the visits are
						// stored and "Ready" is passed.
						if (response.getReponseObj().has("statusCode")) {
							strStatusCode = response.getReponseObj().getString(
									"message");
							errMessage = strStatusCode;
							Intent intent = new Intent(AddASR.this,
									CurrentVisitsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("errorcode", errMessage);
							startActivity(intent);
						} else {
							if (!(response.getReponseObj().get("servicevisit") == null)) {
								SharedPreferences sp = this
										.getSharedPreferences(getString(R.string.sharedPrefKeyLog),
												Context.MODE_PRIVATE);
								sp.edit()
										.putString(
												getString(R.string.spfServiceVisits),
												response.getReponseObj()
														.toString()).apply();

								Intent intent = new Intent(AddASR.this,
										CurrentVisitsActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("errorcode", "Ready");
								startActivity(intent);
							}
						}

					} else if (request
							.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
						SharedPreferences sp = getSharedPreferences(
								getString(R.string.sharedPrefKey),
								Context.MODE_PRIVATE);
						String formId = sp.getString(
								getString(R.string.spfFormId),
								getString(R.string.FULL_INSP_FORMID));
						JSONObject obj = response.getReponseObj();
						// Copies the customer-visit fields into spf, encrypting the customer's
						// names with EncryptionUtil first, then opens CustomerInfo.
						JSONObject custVisit = obj.getJSONObject("customerVisit");
						spf.edit()
								.putString(getString(R.string.spfPresentMenus),
										response.getReponseObj().toString())
								.putString(getString(R.string.spfMaintType),
										custVisit.getString("lastMaintenance"))
								.putString(
										getString(R.string.spfMonthsSince),
										custVisit
												.getString("monthsSinceLastService"))
								.putString(getString(R.string.spfExcIdList),
										getExceptionList(obj.getJSONArray("vehExceptionList")))
								.putString(getString(R.string.spfMpviStatus),
										custVisit.getString("menuStatus"))
								.putString(getString(R.string.spfRepOrd),
										custVisit.getString("roNumber"))
								.putString(getString(R.string.spfFuelType),
										custVisit.getString("fuelType"))
								.putString(getString(R.string.spfSrvVisId),
										custVisit.getString("serviceVisitId"))
								.putString(
										getString(R.string.spfDate),
										custVisit.getString("menuPresentedDate"))
								.putString(getString(R.string.spfVin),
										custVisit.getString("vin"))
								.putString(getString(R.string.spfCustMenuID),
										custVisit.getString("customerMenuID"))
								.putString(getString(R.string.spfMiles),
										custVisit.getString("currentMileage"))
								.putString(
										getString(R.string.spfLastName),
										EncryptionUtil.encryptNew(custVisit
												.getString("custLastName")))
								.putString(
										getString(R.string.spfFName),
										EncryptionUtil.encryptNew(custVisit
												.getString("custFirstName")))
								.apply();
						startActivity(new Intent(this, CustomerInfo.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else if (request
							.getType()
							.equals(JsonServiceRequest.SERVICE_TYPES.SAVE)
							|| request
									.getType()
									.equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) {
						// Save codes: 71010, 71005 and 500 show an error; 71001 is success. Any
						// other code is ignored.
						if (response.getCode().equals("71010")) {
							errMessage = getString(R.string.code71010);
							showDialog(ERROR);
						} else if (response.getCode().equals("71005")) {
							errMessage = getString(R.string.code71005);
							showDialog(ERROR);
						} else if (response.getCode().equals("500")) {
							errMessage = getString(R.string.saveFailed);
							showDialog(ERROR);
						} else if (response.getCode().equals("71001")) {
							// After success the server ids are stored and the changed flag is
							// cleared, because the server now holds the edits.
							spf.edit()
									.putString(
											getString(R.string.spfSrvVisId),
											response.getReponseObj()
													.getString("serviceVisitId"))
									.putString(
											getString(R.string.spfMPVIId),
											response.getReponseObj().getString(
													"mpviId"))
									.putBoolean(
											getString(R.string.spfHasMPVIChanged),
											false).apply();

							errMessage = getString(R.string.msgSaveSuccess,
									spf.getString(getString(R.string.spfVin), ""))
									+ getString(R.string.code71001);

							Log.d("VALUE OF MPVI:",
									spf.getString(
											getString(R.string.spfMPVIId), ""));

							// Fetches the saved inspection again; its reply comes to the
							// RETRIEVE_MPVI_AFTERSAVE branch.
							getMPVIAfterSave(true);

							TextView v = (TextView) findViewById(R.id.statusView);
							v.setText(spf.getString(
									getString(R.string.spfMpviStatusDesc), ""));
							setMenuEmailPrint(true);

							// A plain save shows the success message through the ERROR dialog.
							// Save-and-summary instead sets "showNext" so the refetch reply moves
							// on.
							if (request
									.getType()
									.equals(JsonServiceRequest.SERVICE_TYPES.SAVE)) {
								showDialog(ERROR);
							} else {
								spf.edit().putBoolean("showNext", true).apply();
							}

						}
					}
				} catch (JSONException e) {
					Log.e("MPVI SAVE",
							"Error fetching SAVE from response"
									+ e.getMessage());
				} catch (IOException e) {
					Log.e("Error MPVIData",
							"Error saving data to preference" + e.getMessage());
				}
			} else {
				// A reply with no body shows a generic internal error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}

	@Override
	public void menuClicked(final View view) {
		Intent intent = getIntent();
		// The menu item whose id matches the "fromActivity" extra of the opening activity acts
		// like Go Back and saves the list first. A missing extra gives 0.
		int id = intent.getIntExtra("fromActivity", 0);
		if(view.getId() == id){
            saveArsList();
	        onBackPressed();
		}else{
            super.menuClicked(view);
        }

	}

	@Override
	protected void autoSave() {
		// saveArsList raises the changed flag when the rows differ. A raised flag opens the
		// confirm dialog, whose btnSaveData and btnUndo come back through onClick. Without it, the
		// pending screen opens at once.
		saveArsList();
		if (spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)) {
			showDialog(CONFIRM_SAVE);
		} else {
			showNext(btnClicked);
		}
	}
}
