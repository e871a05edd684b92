package com.gm.mpvi;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity with a sliding menu; it receives JSON service responses and view clicks.
 */
public class BaseActivity extends SlidingFragmentActivity implements
		JsonOnServiceResponseListener, View.OnClickListener {

	/**
	 * Supplies the display-to-store tables and the inspection codes for each form, object and
	 * item.
	 */
	private MPVIFormsByID mpviFormsByID;
	/**
	 * Holds the entered values, including the brake linings and the fluid "filled" flags that are
	 * read directly here.
	 */
	protected SharedPreferences spf;
	/**
	 * Maps an item name such as "BRAKE_LF" to the key passed to getSharedPreferenceValue(). Every
	 * item handled here must have an entry, because the result is dereferenced with toString().
	 */
	private HashMap<String, String> mpviSharedprefMap;
	/**
	 * Maps those same preference keys to the name under which each entry is put into
	 * inspectionPointsObject.
	 */
	private HashMap<String, String> mpviSaveSharedprefMap;

	// Builds the inspection point entries of the CA forms; items without a
	// special case here are handed to dataMapping().
	private void dataMappingCA(String inspectionObjNames,
			String inspItemsArray, JSONObject inspectionPointsObject,
			String formId) {
		// Each matched branch builds a fresh object, so no field carries over from one item to
		// another.
		JSONObject inspectionPointObject;
		try {
			// Branches are tried in order and only the first match runs; every string test ignores
			// case. UNDER_VEHICLE_CHECKUP and CHECK_TIRES_TREAD_DEPTH appear in several branches
			// and are told apart only by the item name.
			if (inspectionObjNames.equalsIgnoreCase("LEFT_FRONT_TIRE")
					&& inspItemsArray.equalsIgnoreCase("DETAILING_OPP")) {
				// Only these form ids write an entry. For any other form this item is dropped and
				// dataMapping() is not called, because the outer branch has already matched.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))) {
					// DETAILING_OPP is only handled on LEFT_FRONT_TIRE, and only for the full and
					// initial forms.
					inspectionPointObject = new JSONObject();
					// A non-empty display value is turned into its stored form through the form's
					// display-to-store table. It must have an entry there, because a missing entry
					// yields null and the toString() call then throws NullPointerException. The
					// JSONException handler at the end does not catch that. The stored preference
					// value itself must never be null, since length() is called on it.
					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("DETAILING_OPP").toString())
							.length() > 0) {
						// The sub-value and the inspection value get the same translated value.
						inspectionPointObject
								.put("subInspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														inspItemsArray)
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("DETAILING_OPP")
														.toString()))).toString());

						inspectionPointObject
								.put("inspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														inspItemsArray)
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("DETAILING_OPP")
														.toString()))).toString());
					} else {
						// With no value entered, both fields get the empty value unchanged and no
						// table lookup is made.
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("DETAILING_OPP")
												.toString()));

						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("DETAILING_OPP")
												.toString()));
					}

					// The code is looked up with the raw display value, not with the translated
					// one written above.
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("DETAILING_OPP")
													.toString())));
					// The output name comes in two steps. The item name maps to a preference key
					// through mpviSharedprefMap, and that key maps to the output name through
					// mpviSaveSharedprefMap. An existing entry with the same name is replaced.
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("DETAILING_OPP")),
									inspectionPointObject);
				}

			}
			else if ((inspectionObjNames.equalsIgnoreCase("TYPES")
					|| inspectionObjNames
							.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames
						.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("VEHICLE_TIRE_TYPE")) {

				// Tire type is also written for the LOF form.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("VEHICLE_TIRE_TYPE")
									.toString()).length() > 0) {
						inspectionPointObject.put(
								"subInspectionValue",
								((String) mpviFormsByID
										.getDisplaytoStoreHashMapFromForm(
												formId, inspectionObjNames,
												inspItemsArray)
										.get(getSharedPreferenceValue(mpviSharedprefMap
												.get("VEHICLE_TIRE_TYPE")
												.toString()))).toString());

						inspectionPointObject.put(
								"inspectionValue",
								((String) mpviFormsByID
										.getDisplaytoStoreHashMapFromForm(
												formId, inspectionObjNames,
												inspItemsArray)
										.get(getSharedPreferenceValue(mpviSharedprefMap
												.get("VEHICLE_TIRE_TYPE")
												.toString()))).toString());
					} else {
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("VEHICLE_TIRE_TYPE")
												.toString()));

						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("VEHICLE_TIRE_TYPE")
												.toString()));
					}

					// Tire type carries no inspection code, so the field is sent as an empty
					// string.
					inspectionPointObject.put("inspectionCode", "");
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("VEHICLE_TIRE_TYPE")),
									inspectionPointObject);

				}
			}
			else if ((inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames
					.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("BRAKE_LF")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					// A linings value of "NI", in any case, replaces the whole measured entry.
					// This test and the one below read the same preference and are exact
					// negations, so exactly one of the two blocks fills the object.
					if (!spf.getString(
							getString(R.string.spfCBFLBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						if (getSharedPreferenceValue(
								mpviSharedprefMap.get("BRAKE_LF").toString())
								.length() > 0) {
							// All four brake corners translate their display value through the
							// "BRAKE_RF" table of the form, not a table of their own. That table
							// therefore has to hold every display value any corner can store.
							inspectionPointObject
									.put("subInspectionValue",
											((String) mpviFormsByID
													.getDisplaytoStoreHashMapFromForm(
															formId,
															inspectionObjNames,
															"BRAKE_RF")
													.get(getSharedPreferenceValue(mpviSharedprefMap
															.get("BRAKE_LF")
															.toString()))).toString());
						} else {
							inspectionPointObject
									.put("subInspectionValue",
											getSharedPreferenceValue(mpviSharedprefMap
													.get("BRAKE_LF")
													.toString()));
						}

						// The code lookup passes the real item name, not "BRAKE_RF" as the
						// sub-value lookup does, and it uses the raw display value.
						inspectionPointObject
								.put("inspectionCode",
										mpviFormsByID.getInspectionCodeForValue(
												formId,
												inspectionObjNames,
												inspItemsArray,
												getSharedPreferenceValue(mpviSharedprefMap
														.get("BRAKE_LF")
														.toString())));
						// The inspection value for a front corner is derived from the raw display
						// value by setFrontBrakeInspectionValue. The rear corners use
						// setRearBrakeInspectionValue instead.
						inspectionPointObject
								.put("inspectionValue",
										setFrontBrakeInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
												.get("BRAKE_LF").toString())));
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_LF")), inspectionPointObject);
					}

					// The "NI" entry carries the linings preference text as stored, with an empty
					// code and an empty sub-value. It goes under the same output name the measured
					// entry would use, so only one of the two ever reaches inspectionPointsObject.
					if (spf.getString(
							getString(R.string.spfCBFLBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						inspectionPointObject.put(
								"inspectionValue",
								spf.getString(
										getString(R.string.spfCBFLBrakeLiningsVal),
										"").toString());
						inspectionPointObject.put("inspectionCode", "");
						inspectionPointObject.put("subInspectionValue", "");
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_LF")), inspectionPointObject);
					}
				}

			} else if ((inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames
					.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("BRAKE_RF")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					// The right front corner follows the same "NI" rule, using its own linings
					// preference.
					if (!spf.getString(
							getString(R.string.spfCBFRBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						if (getSharedPreferenceValue(
								mpviSharedprefMap.get("BRAKE_RF").toString())
								.length() > 0) {
							inspectionPointObject
									.put("subInspectionValue",
											((String) mpviFormsByID
													.getDisplaytoStoreHashMapFromForm(
															formId,
															inspectionObjNames,
															"BRAKE_RF")
													.get(getSharedPreferenceValue(mpviSharedprefMap
															.get("BRAKE_RF")
															.toString()))).toString());
						} else {
							inspectionPointObject
									.put("subInspectionValue",
											getSharedPreferenceValue(mpviSharedprefMap
													.get("BRAKE_RF")
													.toString()));
						}
						inspectionPointObject
								.put("inspectionCode",
										mpviFormsByID.getInspectionCodeForValue(
												formId,
												inspectionObjNames,
												inspItemsArray,
												getSharedPreferenceValue(mpviSharedprefMap
														.get("BRAKE_RF")
														.toString())));
						inspectionPointObject
								.put("inspectionValue",
										setFrontBrakeInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
												.get("BRAKE_RF").toString())));
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_RF")), inspectionPointObject);
					}
					if (spf.getString(
							getString(R.string.spfCBFRBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						inspectionPointObject.put(
								"inspectionValue",
								spf.getString(
										getString(R.string.spfCBFRBrakeLiningsVal),
										"").toString());
						inspectionPointObject.put("inspectionCode", "");
						inspectionPointObject.put("subInspectionValue", "");
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_RF")), inspectionPointObject);
					}
				}
			} else if ((inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames
					.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("BRAKE_LR")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					// The rear left corner follows the same "NI" rule, using its own linings
					// preference.
					if (!spf.getString(
							getString(R.string.spfCBRLBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						if (getSharedPreferenceValue(
								mpviSharedprefMap.get("BRAKE_LR").toString())
								.length() > 0) {
							// The rear left corner translates through the "BRAKE_RF" table as
							// well, like the other corners.
							inspectionPointObject
									.put("subInspectionValue",
											((String) mpviFormsByID
													.getDisplaytoStoreHashMapFromForm(
															formId,
															inspectionObjNames,
															"BRAKE_RF")
													.get(getSharedPreferenceValue(mpviSharedprefMap
															.get("BRAKE_LR")
															.toString()))).toString());
						} else {
							inspectionPointObject
									.put("subInspectionValue",
											getSharedPreferenceValue(mpviSharedprefMap
													.get("BRAKE_LR")
													.toString()));
						}

						inspectionPointObject
								.put("inspectionCode",
										mpviFormsByID.getInspectionCodeForValue(
												formId,
												inspectionObjNames,
												inspItemsArray,
												getSharedPreferenceValue(mpviSharedprefMap
														.get("BRAKE_LR")
														.toString())));
						// Rear corners derive the inspection value with
						// setRearBrakeInspectionValue, again from the raw display value.
						inspectionPointObject
								.put("inspectionValue",
										setRearBrakeInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
												.get("BRAKE_LR").toString())));
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_LR")), inspectionPointObject);
					}
					if (spf.getString(
							getString(R.string.spfCBRLBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						inspectionPointObject.put(
								"inspectionValue",
								spf.getString(
										getString(R.string.spfCBRLBrakeLiningsVal),
										"").toString());
						inspectionPointObject.put("inspectionCode", "");
						inspectionPointObject.put("subInspectionValue", "");
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_LR")), inspectionPointObject);
					}
				}

			} else if ((inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames
					.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("BRAKE_RR")) {

				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					// The rear right corner follows the same "NI" rule, using its own linings
					// preference.
					if (!spf.getString(
							getString(R.string.spfCBRRBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						if (getSharedPreferenceValue(
								mpviSharedprefMap.get("BRAKE_RR").toString())
								.length() > 0) {
							// The rear right corner also translates through the "BRAKE_RF" table.
							inspectionPointObject
									.put("subInspectionValue",
											((String) mpviFormsByID
													.getDisplaytoStoreHashMapFromForm(
															formId,
															inspectionObjNames,
															"BRAKE_RF")
													.get(getSharedPreferenceValue(mpviSharedprefMap
															.get("BRAKE_RR")
															.toString()))).toString());
						} else {
							inspectionPointObject
									.put("subInspectionValue",
											getSharedPreferenceValue(mpviSharedprefMap
													.get("BRAKE_RR")
													.toString()));
						}

						inspectionPointObject
								.put("inspectionCode",
										mpviFormsByID.getInspectionCodeForValue(
												formId,
												inspectionObjNames,
												inspItemsArray,
												getSharedPreferenceValue(mpviSharedprefMap
														.get("BRAKE_RR")
														.toString())));
						inspectionPointObject
								.put("inspectionValue",
										setRearBrakeInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
												.get("BRAKE_RR").toString())));
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_RR")), inspectionPointObject);
					}
					if (spf.getString(
							getString(R.string.spfCBRRBrakeLiningsVal), "")
							.toString().equalsIgnoreCase("NI")) {
						inspectionPointObject.put(
								"inspectionValue",
								spf.getString(
										getString(R.string.spfCBRRBrakeLiningsVal),
										"").toString());
						inspectionPointObject.put("inspectionCode", "");
						inspectionPointObject.put("subInspectionValue", "");
						inspectionPointsObject
								.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
										.get("BRAKE_RR")), inspectionPointObject);
					}
				}
			} else if ((inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames
					.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("LOWEST_FL")) {

				// This branch also accepts UNDER_VEHICLE_CHECKUP, unlike the LOWEST_RL branch
				// below. LOWEST_RL under UNDER_VEHICLE_CHECKUP therefore falls through to
				// dataMapping(). Both lowest readings are written only for the full and initial
				// forms.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("LOWEST_FL").toString())
							.length() > 0) {
						// For the lowest readings the translated value goes into inspectionValue
						// itself. The sub-value and the code stay empty.
						inspectionPointObject
								.put("inspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"LOWEST_FL")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("LOWEST_FL")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("LOWEST_FL").toString()));
					}

					inspectionPointObject.put("inspectionCode", "");

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("LOWEST_FL")), inspectionPointObject);
				}
			}  else if (inspectionObjNames
					.equalsIgnoreCase("BRAKE_INSPECTION")
					&& inspItemsArray.equalsIgnoreCase("LOWEST_RL")) {

				// Only BRAKE_INSPECTION matches here.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("LOWEST_RL").toString())
							.length() > 0) {
						inspectionPointObject
								.put("inspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"LOWEST_RL")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("LOWEST_RL")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("LOWEST_RL").toString()));
					}

					inspectionPointObject.put("inspectionCode", "");

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("LOWEST_RL")), inspectionPointObject);
				}
			} 
			 else if ((inspectionObjNames.equalsIgnoreCase("LEFT_BACK_TIRE")
					|| inspectionObjNames
							.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames
						.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("LR_TREAD_DEPTH")) {
				// Tread depth entries are written for the LOF form too.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("LR_TREAD_DEPTH").toString())
							.length() > 0) {
						inspectionPointObject
								.put("subInspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"LR_TREAD_DEPTH")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("LR_TREAD_DEPTH")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("LR_TREAD_DEPTH")
												.toString()));
					}
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("LR_TREAD_DEPTH")
													.toString())));
					// Tread depth keeps the translated value as the sub-value. The inspection
					// value is derived from the raw display value by setTireInspectionValue.
					inspectionPointObject
							.put("inspectionValue",
									setTireInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
											.get("LR_TREAD_DEPTH").toString())));
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("LR_TREAD_DEPTH")),
									inspectionPointObject);

				}
			} else if ((inspectionObjNames.equalsIgnoreCase("LEFT_FRONT_TIRE")
					|| inspectionObjNames
							.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames
						.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("LF_TREAD_DEPTH")) {

				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("LF_TREAD_DEPTH").toString())
							.length() > 0) {
						inspectionPointObject
								.put("subInspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"LF_TREAD_DEPTH")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("LF_TREAD_DEPTH")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("LF_TREAD_DEPTH")
												.toString()));
					}
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("LF_TREAD_DEPTH")
													.toString())));
					inspectionPointObject
							.put("inspectionValue",
									setTireInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
											.get("LF_TREAD_DEPTH").toString())));
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("LF_TREAD_DEPTH")),
									inspectionPointObject);

				}
			} else if ((inspectionObjNames.equalsIgnoreCase("RIGHT_BACK_TIRE")
					|| inspectionObjNames
							.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames
						.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("RR_TREAD_DEPTH")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("RR_TREAD_DEPTH").toString())
							.length() > 0) {
						inspectionPointObject
								.put("subInspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"RR_TREAD_DEPTH")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("RR_TREAD_DEPTH")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("RR_TREAD_DEPTH")
												.toString()));
					}
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("RR_TREAD_DEPTH")
													.toString())));
					inspectionPointObject
							.put("inspectionValue",
									setTireInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
											.get("RR_TREAD_DEPTH").toString())));
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("RR_TREAD_DEPTH")),
									inspectionPointObject);

				}
			} else if ((inspectionObjNames.equalsIgnoreCase("RIGHT_FRONT_TIRE")
					|| inspectionObjNames
							.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames
						.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP"))
					&& inspItemsArray.equalsIgnoreCase("RF_TREAD_DEPTH")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.LOF_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					if (getSharedPreferenceValue(
							mpviSharedprefMap.get("RF_TREAD_DEPTH").toString())
							.length() > 0) {
						inspectionPointObject
								.put("subInspectionValue",
										((String) mpviFormsByID
												.getDisplaytoStoreHashMapFromForm(
														formId,
														inspectionObjNames,
														"RF_TREAD_DEPTH")
												.get(getSharedPreferenceValue(mpviSharedprefMap
														.get("RF_TREAD_DEPTH")
														.toString()))).toString());
					} else {
						inspectionPointObject
								.put("subInspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("RF_TREAD_DEPTH")
												.toString()));
					}
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("RF_TREAD_DEPTH")
													.toString())));
					inspectionPointObject
							.put("inspectionValue",
									setTireInspectionValue(getSharedPreferenceValue(mpviSharedprefMap
											.get("RF_TREAD_DEPTH").toString())));
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("RF_TREAD_DEPTH")),
									inspectionPointObject);

				}
			} else if ((inspectionObjNames.equalsIgnoreCase("HOOD") || inspectionObjNames
					.equalsIgnoreCase("CHECK_FLUID_LEVELS"))
					&& inspItemsArray.equalsIgnoreCase("ENGINE_OIL")) {
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();

					// The level is combined with the matching "filled" preference, after both pass
					// through checkNullorEmpty. When both are non-empty the result is
					// "level,filled", for example "A" and "B" give "A,B". When only the filled
					// value is present it is written alone; otherwise the level is written alone.
					if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfEngineOilFilled), ""))
							.equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("ENGINE_OIL").toString()))
									.equalsIgnoreCase("")) {
						inspectionPointObject.put(
								"inspectionValue",
								getSharedPreferenceValue(mpviSharedprefMap.get(
										"ENGINE_OIL").toString())
										+ ","
										+ spf.getString(
												getString(R.string.spfEngineOilFilled),
												""));
					} else if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfEngineOilFilled), ""))
							.equalsIgnoreCase("")
							&& checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("ENGINE_OIL").toString()))
									.equalsIgnoreCase("")) {

						inspectionPointObject.put("inspectionValue", spf
								.getString(
										getString(R.string.spfEngineOilFilled),
										""));
					}

					else if (checkNullorEmpty(
							spf.getString(
									getString(R.string.spfEngineOilFilled), ""))
							.equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("ENGINE_OIL").toString()))
									.equalsIgnoreCase("")) {

						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("ENGINE_OIL").toString()));

					}

					else {
						// With neither value present the level is written as it is, the same as
						// the branch above, so the result may be empty.
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("ENGINE_OIL").toString()));
					}

					// The code depends on the level alone, never on the filled value or on the
					// combined string.
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("ENGINE_OIL")
													.toString())));

					// Fluid entries carry no sub-value.
					inspectionPointObject.put("subInspectionValue", "");

					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("ENGINE_OIL")),
									inspectionPointObject);
				}

			} else if ((inspectionObjNames.equalsIgnoreCase("HOOD") || inspectionObjNames
					.equalsIgnoreCase("CHECK_FLUID_LEVELS"))
					&& inspItemsArray.equalsIgnoreCase("WINDSHIELD_WASHER")) {

				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(
								R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					// The washer fluid follows the same four cases as engine oil, using its own
					// filled preference.
					if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfWasherFluidFilled),
									"")).equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("WINDSHIELD_WASHER")
											.toString())).equalsIgnoreCase("")) {
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("WINDSHIELD_WASHER")
												.toString())
												+ ","
												+ spf.getString(
														getString(R.string.spfWasherFluidFilled),
														""));
					} else if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfWasherFluidFilled),
									"")).equalsIgnoreCase("")
							&& checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("WINDSHIELD_WASHER")
											.toString())).equalsIgnoreCase("")) {

						inspectionPointObject
								.put("inspectionValue",
										spf.getString(
												getString(R.string.spfWasherFluidFilled),
												""));
					}

					else if (checkNullorEmpty(
							spf.getString(
									getString(R.string.spfWasherFluidFilled),
									"")).equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("WINDSHIELD_WASHER")
											.toString())).equalsIgnoreCase("")) {
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("WINDSHIELD_WASHER")
												.toString()));

					}

					else {
						inspectionPointObject
								.put("inspectionValue",
										getSharedPreferenceValue(mpviSharedprefMap
												.get("WINDSHIELD_WASHER")
												.toString()));
					}

					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("WINDSHIELD_WASHER")
													.toString())));

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("WINDSHIELD_WASHER")),
									inspectionPointObject);
				}
			} else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") &&
					inspItemsArray.equalsIgnoreCase("POWER_STEERING"))) {
				if (formId.equalsIgnoreCase(getResources().getString(R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(R.string.INITIAL_INSP_FORMID)) ) {
					inspectionPointObject = new JSONObject();
					// Power steering follows the same four cases, using its own filled preference.
					if (!checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()) + ","+ spf.getString(getString(R.string.spfPowerSteeringFilled), ""));
					}
					else if (!checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("")  
							&& checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase("")){

						inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfPowerSteeringFilled), ""));
					}

					else if (checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()));

					}

					else{
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()));	
					}

					inspectionPointObject.put("inspectionCode",
							mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray,
									getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())));

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject.put(mpviSaveSharedprefMap.get(
							mpviSharedprefMap.get("POWER_STEERING")), inspectionPointObject);
				}
			} else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") &&
					inspItemsArray.equalsIgnoreCase("COOLANT_RECOV_RESERVOIR"))){
				if (formId.equalsIgnoreCase(getResources().getString(R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					// The coolant reservoir follows the same four cases, using its own filled
					// preference.
					if (!checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString()) + ","+ spf.getString(getString(R.string.spfCoolRecReservoirFilled), ""));
					}
					else if (!checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("")  
							&& checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString())).equalsIgnoreCase("")){

						inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfCoolRecReservoirFilled), ""));
					}

					else if (checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString()));

					}

					else{
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString()));	
					}

					inspectionPointObject.put("inspectionCode",
							mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray,
									getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString())));

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject.put(mpviSaveSharedprefMap.get(
							mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR")), inspectionPointObject);
				}
			} else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") &&
					inspItemsArray.equalsIgnoreCase("TRANSMISSION_EQUIPPED"))) {
				if (formId.equalsIgnoreCase(getResources().getString(R.string.FULL_INSP_FORMID))
						|| formId.equalsIgnoreCase(getResources().getString(R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					// Transmission follows the same four cases, using its own filled preference.
					if (!checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString()) + ","+ spf.getString(getString(R.string.spftransmissionFilled), ""));
					}
					else if (!checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("")  
							&& checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString())).equalsIgnoreCase("")){

						inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spftransmissionFilled), ""));
					}

					else if (checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("")  
							&& !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString())).equalsIgnoreCase("")){
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString()));

					}

					else{
						inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString()));	
					}

					inspectionPointObject.put("inspectionCode",
							mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray,
									getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString())));

					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject.put(mpviSaveSharedprefMap.get(
							mpviSharedprefMap.get("TRANSMISSION_EQUIPPED")), inspectionPointObject);
				}
			} else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") || inspectionObjNames
					.equalsIgnoreCase("LEFT_FRONT_TIRE"))
					&& inspItemsArray.equalsIgnoreCase("DIESEL_EXHAUST_FLUID")) {
				// On the full form this item follows the fluid rules above. The initial form has
				// its own block below, and any other form writes nothing for it.
				if (formId.equalsIgnoreCase(getResources().getString(
						R.string.FULL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfDieselExhaustFluidFilled),
									"")).equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("DIESEL_EXHAUST_FLUID")
											.toString())).equalsIgnoreCase("")) {
						inspectionPointObject.put("inspectionValue",
								getSharedPreferenceValue(mpviSharedprefMap.get(
										"DIESEL_EXHAUST_FLUID").toString())
										+ ","
										+ spf.getString(getString(R.string.spfDieselExhaustFluidFilled),
												""));
					} else if (!checkNullorEmpty(
							spf.getString(
									getString(R.string.spfDieselExhaustFluidFilled),
									"")).equalsIgnoreCase("")
							&& checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("DIESEL_EXHAUST_FLUID")
											.toString())).equalsIgnoreCase("")) {

						inspectionPointObject.put("inspectionValue",
								spf.getString(getString(R.string.spfDieselExhaustFluidFilled),""));
					}

					else if (checkNullorEmpty(
							spf.getString(
									getString(R.string.spfDieselExhaustFluidFilled),
									"")).equalsIgnoreCase("")
							&& !checkNullorEmpty(
									getSharedPreferenceValue(mpviSharedprefMap
											.get("DIESEL_EXHAUST_FLUID")
											.toString())).equalsIgnoreCase("")) {
						inspectionPointObject.put("inspectionValue",
								getSharedPreferenceValue(mpviSharedprefMap
										.get("DIESEL_EXHAUST_FLUID")
										.toString()));

					}

					else {
						inspectionPointObject.put("inspectionValue",
								getSharedPreferenceValue(mpviSharedprefMap
										.get("DIESEL_EXHAUST_FLUID")
										.toString()));
					}

					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("DIESEL_EXHAUST_FLUID")
													.toString())));
					inspectionPointObject.put("subInspectionValue", "");
					inspectionPointsObject
							.put(mpviSaveSharedprefMap.get(mpviSharedprefMap
									.get("DIESEL_EXHAUST_FLUID")),
									inspectionPointObject);
				}
				 else if (formId.equalsIgnoreCase(getResources().getString(
							R.string.INITIAL_INSP_FORMID))) {
					inspectionPointObject = new JSONObject();
					// The initial form reads the separate DIESEL_EXHAUST_FLUID_INITIAL item and
					// ignores the filled flag.
					inspectionPointObject
							.put("inspectionValue",
									getSharedPreferenceValue(mpviSharedprefMap
											.get("DIESEL_EXHAUST_FLUID_INITIAL")
											.toString()));

					// The value comes from the DIESEL_EXHAUST_FLUID_INITIAL item, but the code is
					// still looked up under the item name DIESEL_EXHAUST_FLUID.
					inspectionPointObject
							.put("inspectionCode",
									mpviFormsByID.getInspectionCodeForValue(
											formId,
											inspectionObjNames,
											inspItemsArray,
											getSharedPreferenceValue(mpviSharedprefMap
													.get("DIESEL_EXHAUST_FLUID_INITIAL")
													.toString())));
					inspectionPointObject.put("subInspectionValue", "");
					// This entry is stored under the output name of DIESEL_EXHAUST_FLUID_INITIAL,
					// not DIESEL_EXHAUST_FLUID.
					inspectionPointsObject
							.put(mpviSaveSharedprefMap
									.get(mpviSharedprefMap
											.get("DIESEL_EXHAUST_FLUID_INITIAL")),
									inspectionPointObject);
				}

			} else {
				// This is reached only when no object and item pair above matched.
				dataMapping(inspectionObjNames, inspItemsArray,
						inspectionPointsObject, formId);
			}

		} catch (JSONException e) {
			// A JSONException stops the remaining puts for this item and is only logged. Entries
			// already put into inspectionPointsObject stay there.
			Log.e("Error", "MPVIDATA CA.setFormValuesData() " + e.getMessage());
		}

	}

}
