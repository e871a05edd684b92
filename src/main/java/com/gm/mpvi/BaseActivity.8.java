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
 * Shared base activity that builds inspection-point JSON from saved preferences. Both maps must be
 * filled before the mapping methods run.
 */
public class BaseActivity extends SlidingFragmentActivity implements JsonOnServiceResponseListener, View.OnClickListener {
	private MPVIFormsByID mpviFormsByID;

	protected SharedPreferences spf;
	/**
	 * The maps are chained. mpviSharedprefMap takes an item name to a preference key, and
	 * mpviSaveSharedprefMap takes that preference key to the JSON field name. For example,
	 * "ENGINE_OIL" maps to preference key K, and K maps to the saved field name.
	 */
	private HashMap<String, String> mpviSharedprefMap, mpviSaveSharedprefMap;

	// Fluid level items join the stored level value with the "filled" preference, comma separated;
	// every other item goes through dataMapping.
	private void dataMappingMX(String inspectionObjNames, String inspItemsArray, JSONObject inspectionPointsObject, String formId) {
		try {

			// Group and item names match case-insensitively, but the map lookups below always use
			// the upper-case literal. So "engine_oil" still reads the "ENGINE_OIL" entry.
			if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("ENGINE_OIL")) {
				JSONObject inspectionPointObject = new JSONObject();
				// Every fluid branch needs its item in mpviSharedprefMap. A missing entry makes
				// toString() throw NullPointerException, which the JSONException catch below does
				// not handle.
				if (!checkNullorEmpty(spf.getString(getString(R.string.spfEngineOilFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString()) + "," + spf.getString(getString(R.string.spfEngineOilFilled), ""));
				else if (!checkNullorEmpty(spf.getString(getString(R.string.spfEngineOilFilled), "")).equalsIgnoreCase("") && checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfEngineOilFilled), ""));
				else if (checkNullorEmpty(spf.getString(getString(R.string.spfEngineOilFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString()));
				else
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString()));

				// The code is looked up from the level value alone, never from the combined
				// string. With level "L" and filled "F", inspectionValue is "L,F" but the code is
				// found for "L".
				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get("ENGINE_OIL").toString())));
				inspectionPointObject.put("subInspectionValue", "");
				// Resolves the field name through both maps. If either lookup finds nothing, the
				// name passed to put is null.
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get("ENGINE_OIL")), inspectionPointObject);

			} else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("WINDSHIELD_WASHER")) {
				JSONObject inspectionPointObject = new JSONObject();
				// Same four cases as engine oil. Both set gives "level,filled", only one set gives
				// that one, and neither set still writes the level value as read.
				if (!checkNullorEmpty(spf.getString(getString(R.string.spfWasherFluidFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString()) + "," + spf.getString(getString(R.string.spfWasherFluidFilled), ""));
				else if (!checkNullorEmpty(spf.getString(getString(R.string.spfWasherFluidFilled), "")).equalsIgnoreCase("") && checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfWasherFluidFilled), ""));
				else if (checkNullorEmpty(spf.getString(getString(R.string.spfWasherFluidFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString()));
				else
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString()));

				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get("WINDSHIELD_WASHER")), inspectionPointObject);

			} else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("TRANSMISSION_FLUID")) {
				JSONObject inspectionPointObject = new JSONObject();
				// Same four cases as engine oil, using the transmission filled preference.
				if (!checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString()) + "," + spf.getString(getString(R.string.spftransmissionFilled), ""));
				else if (!checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("") && checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spftransmissionFilled), ""));
				else if (checkNullorEmpty(spf.getString(getString(R.string.spftransmissionFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString()));
				else
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString()));

				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get("TRANSMISSION_FLUID")), inspectionPointObject);


			} else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("COOLANT_RECOV_RES")) {
				JSONObject inspectionPointObject = new JSONObject();
				// Same four cases as engine oil, using the coolant reservoir filled preference.
				if (!checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString()) + "," + spf.getString(getString(R.string.spfCoolRecReservoirFilled), ""));
				else if (!checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("") && checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfCoolRecReservoirFilled), ""));
				else if (checkNullorEmpty(spf.getString(getString(R.string.spfCoolRecReservoirFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString()));
				else
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString()));

				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get("COOLANT_RECOV_RES")), inspectionPointObject);

			} else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("POWER_STEERING")) {
				JSONObject inspectionPointObject = new JSONObject();
				// Same four cases as engine oil, using the power steering filled preference.
				if (!checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()) + "," + spf.getString(getString(R.string.spfPowerSteeringFilled), ""));
				else if (!checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("") && checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", spf.getString(getString(R.string.spfPowerSteeringFilled), ""));
				else if (checkNullorEmpty(spf.getString(getString(R.string.spfPowerSteeringFilled), "")).equalsIgnoreCase("") && !checkNullorEmpty(getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())).equalsIgnoreCase(""))
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()));
				else
					inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString()));

				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get("POWER_STEERING").toString())));
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get("POWER_STEERING")), inspectionPointObject);

			} else {
				// Any item that is not one of these five fluid levels, including other items in
				// FLUID_LEVELS, falls through to the generic mapping.
				dataMapping(inspectionObjNames, inspItemsArray, inspectionPointsObject, formId);
			}

		} catch (JSONException e) {
			// A JSON failure is only logged. An item already put into inspectionPointsObject stays
			// there, and the caller gets no signal.
			Log.e("Error", "MPVIDATA MX.setFormValuesData() " + e.getMessage());
		}

	}

	/**
	 * Adds one inspection point per item that has a non-empty preference key. An unmapped or
	 * empty-mapped item adds nothing.
	 */
	private void dataMapping(String inspectionObjNames, String inspItemsArray, JSONObject inspectionPointsObject, String formId) {
		try 
		{
			// The map lookup uses removeTabCharecter(inspItemsArray). The code lookup below gets
			// inspItemsArray unchanged, so an item name containing tabs is matched in two
			// different forms.
			if (mpviSharedprefMap.get(removeTabCharecter(inspItemsArray)) != null && mpviSharedprefMap.get(removeTabCharecter(inspItemsArray)).length() > 0) {
				JSONObject inspectionPointObject = new JSONObject();
				inspectionPointObject.put("inspectionValue", getSharedPreferenceValue(mpviSharedprefMap.get(removeTabCharecter(inspItemsArray))));
				// The code is derived from the same stored value that becomes inspectionValue,
				// unlike the fluid branches, which may append the filled flag.
				inspectionPointObject.put("inspectionCode", this.mpviFormsByID.getInspectionCodeForValue(formId, inspectionObjNames, inspItemsArray, getSharedPreferenceValue(mpviSharedprefMap.get(removeTabCharecter(inspItemsArray)))));
				// subInspectionValue is always sent as an empty string by both mapping methods.
				inspectionPointObject.put("subInspectionValue", "");
				inspectionPointsObject.put(mpviSaveSharedprefMap.get(mpviSharedprefMap.get(removeTabCharecter(inspItemsArray))), inspectionPointObject);
			}

		} catch (JSONException e) {
			Log.e("Error", "MPVIDATA ALL.setFormValuesData() " + e.getMessage());
		}
	}

}
