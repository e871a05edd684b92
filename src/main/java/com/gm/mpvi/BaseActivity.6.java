package com.gm.mpvi;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.PrintPDFTask;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import google.com.android.cloudprint.PrintDialogActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends SlidingFragmentActivity implements
		JsonOnServiceResponseListener, View.OnClickListener {

	// used to Manage the Shared Prefs..Which helps to store data in Shared
	// Preferences
	private HashMap<String, String> mpviSaveSharedprefMap;
	private HashMap<String, String> mpviSharedprefMap;
	/**
	 * True while dialog 5 is up. It guards both against showing the dialog twice and against
	 * printing after it has been dismissed.
	 */
	protected boolean dialogShowing = false;
	protected boolean printingBack = false;

	protected String menuId = null;
	/**
	 * Holds fetched file paths keyed by "menu" and "mpvi" while waiting for both. It is null
	 * between print batches.
	 */
	protected Map<String, String> printFiles;
	protected String mpviId;
	protected String shareFor;

	protected String errMessage;
	protected AlertDialog.Builder builder;
	
	/**
	 * Holds the id of the clicked view. onActivityResult compares it with R.id.menu_print.
	 */
	public int btnClicked;
	protected String progressBarType = "";
	private MPVIFormsByID mpviFormsByID ;

	// fetches the PDF file for printing purpose
	protected void getPDFFile(String src) {
		progressBarType = "send";
		// The flag keeps dialog 5 from being shown twice when a second fetch starts before the
		// first has finished.
		if (!dialogShowing) {
			showDialog(5);
			dialogShowing = true;
		}
		// Setting the print source and fetching BAC value from shared pref
		final PrintPDFTask printPDFTask = new PrintPDFTask();
		printPDFTask.setActivity(this);

		// When no BAC has been saved, the task receives an empty string.
		printPDFTask.setBac(getSharedPreferences(
				getString(R.string.sharedPrefKeyLog), MODE_PRIVATE).getString(
						getString(R.string.spfBAC), ""));

		printPDFTask.setMenuId(menuId);

		// Uses the activity's mpviId. getPDFFileToDisplay differs only in taking the id as a
		// parameter.
		printPDFTask.setMpviId(mpviId);

		printPDFTask.setPrintSource(src);

		printPDFTask.execute(src);
	}

	// fetches the PDF file of the given MPVI for displaying purpose
	protected void getPDFFileToDisplay(String src, String currMPVIId) {
		progressBarType = "send";
		if (!dialogShowing) {
			showDialog(5);
			dialogShowing = true;
		}

		final PrintPDFTask printPDFTask = new PrintPDFTask();
		printPDFTask.setActivity(this);

		printPDFTask.setBac(getSharedPreferences(
				getString(R.string.sharedPrefKeyLog), MODE_PRIVATE).getString(
						getString(R.string.spfBAC), ""));

		printPDFTask.setMenuId(menuId);

		// The caller's id is used instead of the mpviId field, so any MPVI can be shown without
		// changing the activity state.
		printPDFTask.setMpviId(currMPVIId);

		printPDFTask.setPrintSource(src);

		printPDFTask.execute(src);
	}

	// prints the fetched PDF file, or waits until both the menu and mpvi files are there
	public void readyForPrint(String fileName, String src) {
		// When the requested source matches shareFor, this file is all that was asked for, so it
		// prints at once. Any other source is held until a second file arrives.
		if (shareFor.equalsIgnoreCase(src)) {
			printPDF(fileName, src);
		} else {
			if (printFiles == null)
				printFiles = new HashMap<String, String>();
			// Files are keyed by source. A repeated source overwrites its entry and does not raise
			// the count, so printing waits for two distinct sources.
			printFiles.put(src, fileName);
			if (printFiles.size() == 2) {
				// The menu file always prints first. The mpvi file is printed from
				// onActivityResult once the menu print returns.
				printPDF(printFiles.get("menu"), "menu");
			}
		}
	}

	// display the given PDF file
	public void displayPDF(File file) {
		// The progress dialog is closed before the viewer starts so it is not left behind when
		// this activity resumes.
		if (dialogShowing) {
			dismissDialog(5);
			dialogShowing = false;
		}
		Uri targetUri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(targetUri, "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ane) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(
					BaseActivity.this);
			alertBox.setTitle(getString(R.string.dashboardNoPDFViewer));
			alertBox.setMessage(getString(R.string.dashboardDownloadPrompt));
			alertBox.setPositiveButton(getString(R.string.dashboardYes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setData(Uri
									.parse("market://details?id=com.adobe.reader"));
							startActivity(pdfIntent);

						}
					});
			alertBox.setNegativeButton(getString(R.string.dashboardNo), null);
			alertBox.create().show();
		}
	}

	public void printPDF(String fileName, String src) {
		// Only prints while dialog 5 is marked as showing. A second call for the same fetch does
		// nothing because the flag is already cleared.
		if (dialogShowing) {
			dismissDialog(5);
			dialogShowing = false;
			File file = new File(fileName);

			if (file.exists()) {
				Intent intent = new Intent(BaseActivity.this,
						PrintDialogActivity.class);
				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				intent.putExtra("title", "Print " + src + " PDF file");

				// The request code records which file was printed so onActivityResult can pick the
				// next step. A source other than these three dismisses the dialog but starts no
				// print.
				if (src.equalsIgnoreCase("menu")) {
					startActivityForResult(intent, 101);
				} else if (src.equalsIgnoreCase("mpvi")) {
					startActivityForResult(intent, 100);
				} else if (src.equalsIgnoreCase("Dashboard")) {
					startActivityForResult(intent, 102);
				}
			} else {
				// A missing file reports the error through dialog 6 instead of opening the print
				// screen.
				errMessage = "Print Error";
				showDialog(6);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only 100 and 101 take part in the menu-then-mpvi chain. 102 is a single Dashboard print.
		if (requestCode == 101 || requestCode == 100) {
			// Marks that the activity is coming back from a print screen.
			printingBack = true;
			dismissDialog(5);
			// For "all", the menu result starts the mpvi print. dialogShowing must be set first
			// because printPDF does nothing while it is false.
			if (requestCode == 101 && shareFor.equalsIgnoreCase("all")) {
				dialogShowing = true;
				printPDF(printFiles.get("mpvi"), "mpvi");
				// Clearing the map makes the next readyForPrint batch start counting from zero.
				printFiles = null;
			} else {
				errMessage = (getString(R.string.printSent));
				// Only a print started from the menu_print button gets the custom confirmation.
				// All other completions show dialog 6.
				if (btnClicked == R.id.menu_print)
				{
					showCustomDialog("confirmprint");
				} else
					showDialog(6);
			}

		} else if (requestCode == 102) {
			printingBack = true;
			dismissDialog(5);
			errMessage = (getString(R.string.printSent));
			showDialog(6);
		}
	}

	protected void hideSoftKeyBoard() {
		// Setting the window mode keeps the keyboard from reopening later. The hide call below
		// closes one that is already open.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can be null when no view has focus, and then there is no window token to
		// hide from.
		if (imm != null && imm.isAcceptingText()
				&& getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Builds one inspection point for the given object and item names and stores it in
	 * inspectionPointsObject. Names are compared ignoring case but including any literal tab
	 * characters, so a name must match a branch exactly, tabs and all. Pairs that match no branch
	 * are passed to dataMapping.
	 */
	private void dataMappingUS(String inspectionObjNames, String inspItemsArray,
			JSONObject inspectionPointsObject, String formId) {
		try {
			if (inspectionObjNames.equalsIgnoreCase("\tWIPER_BLADES")
					&& inspItemsArray.equalsIgnoreCase("\tLF")) {
				JSONObject inspectionPointObject = new JSONObject();
				// The short code is resolved through mpviSharedprefMap to a preference key. Each
				// branch needs that entry, because toString on a missing one throws before
				// anything is stored.
				inspectionPointObject.put("inspectionValue",
						getSharedPreferenceValue(
								mpviSharedprefMap.get("LFW").toString()));
				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("LFW")
												.toString())));
				inspectionPointObject.put("subInspectionValue", "");
				// mpviSaveSharedprefMap turns the preference key into the JSON field name. The
				// point is added only after all its fields are set.
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("LFW")), inspectionPointObject);
			} else if (inspectionObjNames.equalsIgnoreCase("\tWIPER_BLADES")
					&& inspItemsArray.equalsIgnoreCase("\tRF")) {
				JSONObject inspectionPointObject = new JSONObject();
				inspectionPointObject.put("inspectionValue",
						getSharedPreferenceValue(
								mpviSharedprefMap.get("RFW").toString()));
				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("RFW")
												.toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("RFW")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH")
					&& inspItemsArray.equalsIgnoreCase("\tLF")) {
				JSONObject inspectionPointObject = new JSONObject();
				// A non-empty stored value is converted through the form's display-to-store map,
				// and it must be a key there. An empty value is stored as is.
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("LFT").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													"CHECK_TIRES_TREAD_DEPTH",
													"LF")
											.get(getSharedPreferenceValue(
													mpviSharedprefMap.get("LFT")
															.toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("LFT").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("LFT")
												.toString())));
				
				// Tire points take their inspectionValue from setTireInspectionValue rather than
				// the raw stored value.
				inspectionPointObject.put("inspectionValue",
						setTireInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("LFT").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("LFT")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH")
					&& inspItemsArray.equalsIgnoreCase("\tRF")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("RFT").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													"CHECK_TIRES_TREAD_DEPTH",
													"RF")
											.get(getSharedPreferenceValue(
													mpviSharedprefMap.get("RFT")
															.toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("RFT").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("RFT")
												.toString())));

				inspectionPointObject.put("inspectionValue",
						setTireInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("RFT").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("RFT")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH")
					&& inspItemsArray.equalsIgnoreCase("\tLR")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("LRT").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													"CHECK_TIRES_TREAD_DEPTH",
													"LR")
											.get(getSharedPreferenceValue(
													mpviSharedprefMap.get("LRT")
															.toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("LRT").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("LRT")
												.toString())));
				inspectionPointObject.put("inspectionValue",
						setTireInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("LRT").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("LRT")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH")
					&& inspItemsArray.equalsIgnoreCase("RR")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("RRT").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													"CHECK_TIRES_TREAD_DEPTH",
													"RR")
											.get(getSharedPreferenceValue(
													mpviSharedprefMap.get("RRT")
															.toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("RRT").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("RRT")
												.toString())));
				inspectionPointObject.put("inspectionValue",
						setTireInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("RRT").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("RRT")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("CHK_BREAKS_LININGS")
					&& inspItemsArray.equalsIgnoreCase("LF")) {
				JSONObject inspectionPointObject = new JSONObject();
				// For brake linings the display-to-store map is looked up with the incoming names,
				// whereas the tire branches pass fixed names.
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("LFBL").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													inspectionObjNames,
													inspItemsArray)
											.get(getSharedPreferenceValue(mpviSharedprefMap
													.get("LFBL").toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("LFBL").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("LFBL")
												.toString())));
				// Front brake linings use setBrakeInspectionValue. The rear ones use
				// setRearBrakeInspectionValue.
				inspectionPointObject.put("inspectionValue",
						setBrakeInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("LFBL").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("LFBL")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("CHK_BREAKS_LININGS")
					&& inspItemsArray.equalsIgnoreCase("RF")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("RFBL").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													inspectionObjNames,
													inspItemsArray)
											.get(getSharedPreferenceValue(mpviSharedprefMap
													.get("RFBL").toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("RFBL").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("RFBL")
												.toString())));
				inspectionPointObject.put("inspectionValue",
						setBrakeInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("RFBL").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("RFBL")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("CHK_BREAKS_LININGS")
					&& inspItemsArray.equalsIgnoreCase("LR")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("LRBL").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													inspectionObjNames,
													inspItemsArray)
											.get(getSharedPreferenceValue(mpviSharedprefMap
													.get("LRBL").toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("LRBL").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("LRBL")
												.toString())));
				inspectionPointObject.put("inspectionValue",
						setRearBrakeInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("LRBL").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("LRBL")), inspectionPointObject);
			} else if (inspectionObjNames
					.equalsIgnoreCase("CHK_BREAKS_LININGS")
					&& inspItemsArray.equalsIgnoreCase("RR")) {
				JSONObject inspectionPointObject = new JSONObject();
				if (getSharedPreferenceValue(
						mpviSharedprefMap.get("RRBL").toString()).length() > 0)
					inspectionPointObject
							.put("subInspectionValue",
									((String) mpviFormsByID
											.getDisplaytoStoreHashMapFromForm(
													formId,
													inspectionObjNames,
													inspItemsArray)
											.get(getSharedPreferenceValue(mpviSharedprefMap
													.get("RRBL").toString()))
											.toString()));
				else
					inspectionPointObject
							.put("subInspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("RRBL").toString()));

				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("RRBL")
												.toString())));
				inspectionPointObject.put("inspectionValue",
						setRearBrakeInspectionValue(getSharedPreferenceValue(
								mpviSharedprefMap.get("RRBL").toString())));
				inspectionPointsObject
						.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
								.get("RRBL")), inspectionPointObject);
			} else if (inspectionObjNames.equalsIgnoreCase("\tCHECK_FLUID_LEVELS")
					&& inspItemsArray.equalsIgnoreCase("\tENGINE_OIL\t")) {
				JSONObject inspectionPointObject = new JSONObject();
				inspectionPointObject.put("inspectionValue",
						getSharedPreferenceValue(
								mpviSharedprefMap.get("ENGINE_OIL").toString()));
				inspectionPointObject.put(
						"inspectionCode",
						mpviFormsByID.getInspectionCodeForValue(
								formId,
								inspectionObjNames,
								inspItemsArray,
								getSharedPreferenceValue(
										mpviSharedprefMap.get("ENGINE_OIL")
												.toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap
						.get(mpviSharedprefMap.get("ENGINE_OIL")),
						inspectionPointObject);
			} else {
				dataMapping(inspectionObjNames, inspItemsArray,
						inspectionPointsObject, formId);
			}

		} catch (JSONException e) {
			// A JSONException is logged and swallowed, so the caller continues. Because the final
			// put comes last, a failure before it leaves this point out of inspectionPointsObject.
			Log.e("Error", "MPVIDATA US.setFormValuesData() " + e.getMessage());
		}
	}
}
