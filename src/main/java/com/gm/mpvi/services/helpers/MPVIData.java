/*
 * Copies one inspection response into the app's SharedPreferences so other screens can read it
 * back by key. saveToPreference first writes the top-level fields of the "mpvi" object in a single
 * editor batch. It then marks each damage section in the damage list, and finally walks the
 * inspection form. The form walk gets its section and item names from string-array resources
 * chosen by the form id, then hands each item to the mapping for that form group: dataMappingUS,
 * dataMappingCA, dataMappingMX, or a generic store. Every mapping finds its preference key through
 * mpviSharedprefMap, which the constructor builds. Some mappings also turn stored codes into
 * display text through the cached MPVIFormsByID.
 */
package com.gm.mpvi.services.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.R;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the MPVI response data to shared preferences and maps the values of the
 * various form types (US, CA, MX and others) to their preference keys.
 */

public class MPVIData {


    /**
     * Taken from the context in the constructor and used throughout to resolve resource names to
     * ids and to read the string arrays that drive the form walk and the key map.
     */
    private Resources res = null;
    /**
     * Read once from the cache under "forminfo" when the object is built. Its store-to-display
     * maps are the only source the mapping methods use to turn a sub-inspection code into the text
     * that is saved.
     */
    private MPVIFormsByID mpviFormsByID;
    /**
     * Of these, only formId is assigned in the shown code. setFormValuesData sets it before any
     * mapping method reads it, and it keeps the last form id after saveToPreference returns.
     */
    private String formMapping, lang, formId;

    private String displayName, mapId;

    //This variable is used for formatting Damage Sections
    private ArrayList<JSONObject> damageSelectionsArray;
    private ArrayList<JSONObject> formSelectionsArray;

    /**
     * Maps an inspection item name, such as a trimmed resource entry or a fixed lookup name like
     * "LFW", to the SharedPreferences key its value is written under. The constructor fills it
     * once.
     */
    private HashMap<String, String> mpviSharedprefMap;

    /**
     * Every write in this class goes to this one preference file. Each write uses apply, so the
     * value is visible in memory at once and reaches disk in the background.
     */
    SharedPreferences spf = null;
    Context ctx = null;

    /**
     * The order of the steps matters: res must be set before createMPVISharedPrefMap runs, because
     * that method reads its resource array through res. Each new instance reads the cache again
     * and rebuilds the key map.
     */
    public MPVIData(Context ctx) {
        this.spf = ctx.getSharedPreferences(
                ctx.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
        this.ctx = ctx;
        this.res = ctx.getResources();
        // The cached entry is cast directly, so anything stored under "forminfo" must be an
        // MPVIFormsByID.
        mpviFormsByID = (MPVIFormsByID) CacheObject.readObjectFromCache(ctx, "forminfo");
        // Runs last because it depends on res, assigned two lines above.
        createMPVISharedPrefMap();
    }

    /**
     * This method saves the JSONObjets to share preference
     *
     * @param data takes JSON Object
     * @throws IOException
     */
    public void saveToPreference(JSONObject data) throws IOException {

        // Runs three stages in a fixed order: the top-level batch, then the damage list, then the
        // form. A JSONException in the first stage skips the other two. The damage and form stages
        // catch their own JSON errors, so a bad form does not undo damage keys that were already
        // written.
        try {

            // Every getString argument is evaluated before apply at the end of the chain. So if
            // any listed field is missing from "mpvi", a JSONException is thrown mid-chain and
            // none of this batch is stored. Several preference keys differ from their JSON names:
            // visibleDamage goes to noVisibleDamage, custDeclinedDamage to custDeclinedDamaged,
            // asrList to arsList, bac to com.gm.login.bac, damageList to mpviDamageSections, and
            // licenseNo is encrypted into licenceNo. mpviStatusDesc and mpviDate are derived
            // values, not raw copies. The nested form and damage list are saved as their JSON
            // text.
            spf.edit()
                    .putString("dataString", data.toString())
                    .putString("prevMpviVisitId", data.getJSONObject("mpvi").getString("prevMpviVisitId"))
                    .putString("formsUsed", data.getJSONObject("mpvi").getString("formsUsed"))
                    .putString("com.gm.login.bac", data.getJSONObject("mpvi").getString("bac"))
                    .putString("mpviStatus", data.getJSONObject("mpvi").getString("mpviStatus"))
                    .putString("mpviStatusDesc", this.getMPVIStatus(data.getJSONObject("mpvi").getString("mpviStatus")))
                    .putString("mpviNotes", data.getJSONObject("mpvi").getString("mpviNotes"))
                    .putString("mpviDate", formatDate(data.getJSONObject("mpvi").getString("mpviDate")))
                    .putString("tagNo", data.getJSONObject("mpvi").getString("tagNo"))
                    .putString("licenceNo", EncryptionUtil.encryptNew(data.getJSONObject("mpvi").getString("licenseNo")))
                    .putString("completedFlag", data.getJSONObject("mpvi").getString("completedFlag"))
                    .putString("vehicleType", data.getJSONObject("mpvi").getString("vehicleType"))
                    .putString("noVisibleDamage", data.getJSONObject("mpvi").getString("visibleDamage"))
                    .putString("custDeclinedDamaged", data.getJSONObject("mpvi").getString("custDeclinedDamage"))
                    .putString("setDamageHistoryFlag", data.getJSONObject("mpvi").getString("setDamageHistoryFlag"))
                    .putString("acceptAll", data.getJSONObject("mpvi").getString("acceptAll"))
                    .putString("declineAllReason", data.getJSONObject("mpvi").getString("declineAllReason"))
                    .putString("totalNonGMItems", data.getJSONObject("mpvi").getString("totalNonGMItems"))
                    .putString("totalTime", data.getJSONObject("mpvi").getString("totalTime"))
                    .putString("totalPrice", data.getJSONObject("mpvi").getString("totalPrice"))
                    .putString("arsList", data.getJSONObject("mpvi").getString("asrList"))
                    .putString("form", data.getJSONObject("mpvi").getString("form"))
                    .putString("mpviDamageSections", data.getJSONObject("mpvi").getString("damageList"))
                    .apply();
            // Marks in the debug log where the chunk report below begins.
            Log.d("MPVIData here", "=========================================");
            // Logcat cuts off long single messages, so for a response over 4000 characters the
            // bounds of each 4000-character chunk are logged. For a length of 9500, chunkCount is
            // 2 and the chunks cover 0-4000, 4000-8000 and 8000-9500; the last chunk takes the
            // rest of the string.
            if (data.toString().length()>4000) {
                Log.v("!!!!!!!!!!!!!!!!!!!!!!", "jsonResponse.length = "+data.toString().length());
                // Integer division, so a length that is an exact multiple of 4000 also runs one
                // extra pass. For 8000, chunkCount is 2, the loop runs three times, and the last
                // line reports the range 8000-8000.
                int chunkCount = data.toString().length() / 4000;
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    // Once the end of a chunk would reach or pass the string length, the range is
                    // clipped to the length so it never reports past the end.
                    if (max >= data.toString().length()) {
                        Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + (4000 * i) + "-" + data.toString().length());
                    } else {
                        Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + (4000 * i) + "-" + max);
                    }
                }
            } else {
                // Responses of 4000 characters or fewer are not split; only their length is
                // logged.
                Log.d("MPVI DATA", "Fetching value from JSON Obj, length " + data.toString().length());
            }
            
            // Reads damageList again as a string and parses it into a JSONArray there. A parse
            // failure is handled inside that method, so the form stage below still runs.
            setDamageValuesforSummaryReport(data.getJSONObject("mpvi").getString("damageList"));
            // getJSONObject throws here if "form" is not an object. The catch below then takes it,
            // after the damage keys have already been written.
            setFormValuesData(data.getJSONObject("mpvi").getJSONObject("form"));


        } catch (JSONException je) {
            // This catch covers a missing "mpvi" object, any missing top-level field, and a "form"
            // that is not an object. The error is only logged, and the caller gets no signal.
            Log.e("MPVI DATA Error", "Fetching value from JSON Obj " + je.getMessage());
        }

    }

    /**
     * This method saves the form Values to the repository
     *
     * @param formJSONObject JSONObect contains formvalues
     */
    private void setFormValuesData(JSONObject formJSONObject) {
        try {
            // An empty form object stores nothing and leaves formId as it was from any earlier
            // call.
            if (formJSONObject.length() != 0) {
                // Assigned before anything else, because both the resource names below and the
                // lookups in the mapping methods depend on it.
                formId = formJSONObject.getString("id");
                JSONObject secJSONObject = formJSONObject.getJSONObject("sections");

                //This section handles all the mapping for form sections fetching
                int mpviSecNamesId = res.getIdentifier("MPVI_SECTION_NAMES_" + formId, "array", ctx.getPackageName());
                // getIdentifier returns 0 when there is no MPVI_SECTION_NAMES_ array for this form
                // id. getStringArray(0) then throws Resources.NotFoundException, which is not a
                // JSONException, so it escapes both this catch and the one in saveToPreference.
                String[] inspectionObjNames = res.getStringArray(mpviSecNamesId);
                // Sections are handled in the order of the resource array. A listed section
                // missing from the response throws a JSONException, which stops the rest of the
                // form, while the items already stored keep their values.
                for (int i = 0; i < inspectionObjNames.length; i++) {
                    // The raw resource entry, including any leading tab, is used as the JSON key.
                    // The tab is stripped only when building the resource name on the next line.
                    JSONObject inspectPointsObject = secJSONObject.getJSONObject(inspectionObjNames[i]).getJSONObject("inspectionPoints");
                    // For a section entry "\tWIPER_BLADES" on form 999999999, this looks up the
                    // array named WIPER_BLADES_999999999. Resource names cannot hold a tab, which
                    // is why it is removed here.
                    int resourceId = res.getIdentifier(removeTabCharecter(inspectionObjNames[i]) + "_" + formId, "array", ctx.getPackageName());
                    String[] inspItemsArray = res.getStringArray(resourceId);

                    // Each item of the section is mapped on its own. A missing item key throws a
                    // JSONException and ends the whole form walk, not just this section.
                    for (int j = 0; j < inspItemsArray.length; j++) {

                        JSONObject itemObject;
                        // On this form the DRIVE_AXLE inspection point is keyed with a trailing space
                        if (inspItemsArray[j].equalsIgnoreCase("DRIVE_AXLE") && "999999999".equalsIgnoreCase(formId)) {
                            itemObject = inspectPointsObject.getJSONObject("DRIVE_AXLE ");
                        } else {
                            // The untrimmed resource entry is the JSON key, so any leading tab
                            // must match the response.
                            itemObject = inspectPointsObject.getJSONObject(inspItemsArray[j]);
                        }


                        // The form id picks the mapping. 999999999 uses the US rules, 1000 to 1002
                        // share the CA rules, 2000 uses the MX rules, and any other id takes the
                        // generic branch. The section and item names are passed untrimmed, so the
                        // mapping methods compare against tab-prefixed literals where the resource
                        // entries carry a tab.
                        if ("999999999".equalsIgnoreCase(formId)) {
                            dataMappingUS(inspectionObjNames[i], inspItemsArray[j], itemObject);
                        } else if ("1000".equalsIgnoreCase(formId) ||
                                "1001".equalsIgnoreCase(formId) ||
                                "1002".equalsIgnoreCase(formId)) {
                            dataMappingCA(inspectionObjNames[i], inspItemsArray[j], itemObject);
                        } else if ("2000".equalsIgnoreCase(formId)) {
                            dataMappingMX(inspectionObjNames[i], inspItemsArray[j], itemObject);
                        } else {
                            // Generic store: the item name is trimmed, so "\tLF" is looked up as
                            // "LF", and its inspectionValue is saved under the mapped key.
                            // Sub-inspection values are ignored on this path.
                            spf.edit()
                                    .putString(mpviSharedprefMap.get(inspItemsArray[j].trim()),
                                            itemObject.getString("inspectionValue")).apply();
                        }
                    }
                }
            }
        } catch (JSONException jsonException) {
            // Logged only. Items written before the failure stay in preferences.
            Log.e("Error", "MPVIDATA.setFormValuesData() " + jsonException.getMessage());
        }

    }

    /**
     * This method builds the map of form items to sharepreference keys
     */
    private void createMPVISharedPrefMap() {
        // A new map is created on every call, so entries never carry over from an earlier build.
        mpviSharedprefMap = new HashMap<String, String>();
        // Each entry is expected as "itemName;preferenceKey".
        String[] stringArray = res.getStringArray(R.array.MPVI_RETRIEVE_DATA_MAP);
        if (stringArray != null && stringArray.length != 0) {
            for (String st : stringArray) {
                // Entries without a semicolon are skipped.
                if (st.contains(";")) {
                    // "KEY;prefName" gives key "KEY" and value "prefName". Parts after a second
                    // semicolon are ignored. If an item name appears twice, the later entry
                    // replaces the earlier one.
                    String[] splitString = st.split(";");
                    if (splitString.length > 0) {
                        String key = splitString[0];
                        String value = splitString[1];
                        mpviSharedprefMap.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * This method handles the formating the damge code selections
     *
     * @param string json string
     */
    private void setDamageValuesforSummaryReport(String string) {
        try {
            // The damage list arrives as JSON text. If it is not a valid array, the catch below
            // logs the error and no damage key is written.
            JSONArray jsonArray = new JSONArray(string);
            if (jsonArray.length() > 0) {
                // Strips the display-only fields from the objects in place, so the stored list
                // holds only the remaining fields.
                jsonArray = formatJsonArray(jsonArray);
            }
            // Kept in the field after the call, holding the stripped objects in response order.
            damageSelectionsArray = converToArrayList(jsonArray);
            if (damageSelectionsArray.size() > 0) {
                for (int index = 0; index < damageSelectionsArray.size(); index++) {
                    JSONObject obj = damageSelectionsArray.get(index);
                    // A damageSecCode of "A1" gives the key "spfhdrA1", which is set to "R". This
                    // method only sets these keys and does not remove spfhdr keys left by an
                    // earlier response. An object without damageSecCode throws, and the entries
                    // after it are skipped.
                    String spfValue = "spfhdr" + obj.getString("damageSecCode");
                    spf.edit().putString(spfValue, "R").apply();
                }
            }
        } catch (JSONException e) {
            // Logged only. Keys set for earlier entries in the list remain.
            Log.e("Error", "setDamageValuesforSummaryReport() " + e.getMessage());
        }
    }

    //Bunch of Util Methods
    private String removeTabCharecter(String string) {
        // Drops just the first character whenever a tab appears anywhere, on the assumption that
        // the tab leads: "\tLF" becomes "LF". A string of only whitespace, including a lone tab,
        // is returned unchanged because its trimmed length is 0.
        if (string.trim().length() > 0 && string.contains("\t")) {
            return string.substring(1);
        } else {
            return string;
        }
    }

    /**
     * Turns a yyyy-MM-dd date into MM/dd/yyyy text for mpviDate, using the device's default locale
     * and time zone.
     */
    private String formatDate(String string) {
        java.util.Date old = null;
        String retVal = "";
        // An empty input skips parsing and returns "", so mpviDate is stored empty.
        if (string.length() > 0) {
            try {
                // SimpleDateFormat.parse(String) reads only a leading match, so text after the
                // date part, such as a time, is ignored. Each call builds its own formatter.
                old = new SimpleDateFormat("yyyy-MM-dd").parse(string);
                retVal = new SimpleDateFormat("MM/dd/yyyy").format(old);

            } catch (ParseException e) {
                // On a parse failure the error is logged, and the method still returns "", so the
                // save goes ahead with an empty date.
                Log.e("Error parsing wut!!", "MPVI/Menu Presented data" + e.getMessage());
            }
        }
        return retVal;
    }

    private String formatTreadData(String tread) {
        if (tread.trim().length() > 0) {
            tread = tread.substring(0, 4);
        }
        return tread;
    }


    /**
     * This method converts js array to arraylist
     *
     * @param array DMG JSONObect Array
     * @return converted arrayLIST
     * @throws JSONException
     */
    protected ArrayList<JSONObject> converToArrayList(JSONArray array) throws JSONException {

        // Copies the elements in array order. An element that is not a JSON object makes
        // getJSONObject throw a JSONException.
        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

        for (int i = 0; i < array.length(); i++) {
            jsonList.add(array.getJSONObject(i));
        }
        return jsonList;
    }

    /**
     * This return jsonarray from a list
     *
     * @param array
     * @return jsonarray
     * @throws JSONException
     */
    protected JSONArray converToJSONArray(ArrayList<JSONObject> array) throws JSONException {

        // Does the reverse of converToArrayList, keeping the list order. An empty list gives an
        // empty array.
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < array.size(); i++) {
            jsonArray.put(array.get(i));
        }
        return jsonArray;
    }

    /**
     * Removes the order, display name and status fields from each damage section.
     *
     * @param jsonArr Takes Jsonarray inputs
     * @return the same array with those fields removed
     * @throws JSONException
     */
    protected JSONArray formatJsonArray(JSONArray jsonArr) throws JSONException {

        JSONObject obj;
        // This is the same reference as the argument, so the method changes its caller's array and
        // returns it rather than building a new one.
        JSONArray jsonArray = jsonArr;
        int len = jsonArr.length();
        // Removing a field that is not there does nothing, so objects may lack any of the three
        // fields. An element that is not an object throws a JSONException.
        for (int index = 0; index < len; index++) {
            obj = jsonArr.getJSONObject(index);
            obj.remove("damageSecOrder");
            obj.remove("damageSecDisplayName");
            obj.remove("damageSecStatus");
        }
        return jsonArray;
    }

    /**
     * Looks up a string resource named after the status, so a status of X reads mpvitStatusDesc_X.
     */
    private String getMPVIStatus(String statusType) {
        String status = "";
        String statusResourceID = "mpvitStatusDesc_" + statusType;
        int resID = res.getIdentifier(statusResourceID, "string", ctx.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and the description is then stored
        // as "".
        if (0 != resID) {
            status = res.getString(resID);
        }
        return status;
    }

    /**
     * The section and item names arrive untrimmed, which is why some literals below start with a
     * tab. The first matching branch wins. A branch whose preference-key lookup finds no entry
     * makes toString throw a NullPointerException, which this JSONException catch does not handle.
     */
    private void dataMappingUS(String inspectionObjNames, String inspItemsArray, JSONObject itemObject) {
        try {
            if (inspectionObjNames.equalsIgnoreCase("\tWIPER_BLADES") && inspItemsArray.equalsIgnoreCase("\tLF")) {
                // WIPER_BLADES items are looked up as "LFW" and "RFW" rather than by their item
                // names. The LF and RF entries appear in several sections, and the generic path
                // would send all of them to the same "LF" or "RF" key.
                spf.edit()
                        .putString(mpviSharedprefMap.get("LFW").toString(),
                                itemObject.getString("inspectionValue")).apply();
            } else if (inspectionObjNames.equalsIgnoreCase("\tWIPER_BLADES") && inspItemsArray.equalsIgnoreCase("\tRF")) {
                spf.edit()
                        .putString(mpviSharedprefMap.get("RFW").toString(),
                                itemObject.getString("inspectionValue")).apply();
            } else if (inspectionObjNames.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH") && inspItemsArray.equalsIgnoreCase("\tLF")) {
                // A non-empty sub-inspection code is translated through the form's
                // store-to-display map for section CHECK_TIRES_TREAD_DEPTH. The section is written
                // without the tab there. The translated text is stored, and if the code has no
                // entry in that map, toString on the null result throws.
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LFT").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, "CHECK_TIRES_TREAD_DEPTH", "LF").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    // An empty code is stored as "", which overwrites any earlier value under LFT.
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LFT").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH") && inspItemsArray.equalsIgnoreCase("\tRF")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RFT").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, "CHECK_TIRES_TREAD_DEPTH", "RF").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RFT").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH") && inspItemsArray.equalsIgnoreCase("\tLR")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LRT").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, "CHECK_TIRES_TREAD_DEPTH", "LR").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LRT").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("\tCHECK_TIRES_TREAD_DEPTH") && inspItemsArray.equalsIgnoreCase("RR")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RRT").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, "CHECK_TIRES_TREAD_DEPTH", "RR").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RRT").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("CHK_BREAKS_LININGS") && inspItemsArray.equalsIgnoreCase("LF")) {
                // Unlike the tread branches, the section name is passed to the display lookup as
                // it arrived.
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LFBL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, "LF").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LFBL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("CHK_BREAKS_LININGS") && inspItemsArray.equalsIgnoreCase("RF")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RFBL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, "RF").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RFBL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("CHK_BREAKS_LININGS") && inspItemsArray.equalsIgnoreCase("LR")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LRBL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, "LR").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LRBL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("CHK_BREAKS_LININGS") && inspItemsArray.equalsIgnoreCase("RR")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RRBL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, "RR").get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RRBL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else {
                // Anything not matched above takes the generic path: the trimmed item name gives
                // the key, and the raw inspectionValue is stored.
                spf.edit()
                        .putString(mpviSharedprefMap.get(inspItemsArray.trim()),
                                itemObject.getString("inspectionValue")).apply();
            }
        } catch (JSONException jsonException) {
            // Logged only. A failed item does not stop the form walk in setFormValuesData, which
            // moves on to the next item.
            Log.e("Error", "MPVIDATA US.setFormValuesData() " + jsonException.getMessage());
        }
    }

    /**
     * CA forms name the same item differently depending on the form layout. Most branches
     * therefore accept any of several section names and match on the item name. The value is
     * either translated through the form's display map, split into a level and a "Filled" flag, or
     * stored raw.
     */
    private void dataMappingCA(String inspectionObjNames, String inspItemsArray, JSONObject itemObject) {
        try {
            if (inspectionObjNames.equalsIgnoreCase("LEFT_FRONT_TIRE") && inspItemsArray.equalsIgnoreCase("DETAILING_OPP")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    // The display lookup uses the section and item exactly as received, so the
                    // form's store-to-display map must be keyed by those names.
                    spf.edit()
                            .putString(mpviSharedprefMap.get("DETAILING_OPP").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("DETAILING_OPP").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("TYPES") || inspectionObjNames.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("VEHICLE_TIRE_TYPE")) {
                // VEHICLE_TIRE_TYPE can come under TYPES, CHECK_TIRES_TREAD_DEPTH or
                // UNDER_VEHICLE_CHECKUP, and all three go to the same preference key.
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("VEHICLE_TIRE_TYPE").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("VEHICLE_TIRE_TYPE").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("BRAKE_LF")) {
                // The sub-inspection code is used only when inspectionValue is non-empty and not
                // "NI" in any letter case. For "NI" or "", the raw inspectionValue goes to a fixed
                // key instead, and the BRAKE_LF key is left untouched.
                if (itemObject.getString("inspectionValue").length() > 0 && !itemObject.getString("inspectionValue").equalsIgnoreCase("NI")) {
                    if (itemObject.getString("subInspectionValue").length() > 0) {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_LF").toString(),
                                        mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                    } else {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_LF").toString(),
                                        itemObject.getString("subInspectionValue")).apply();
                    }
                } else {
                    // This key is fixed in code and does not come from mpviSharedprefMap.
                    spf.edit()
                            .putString("cbfrontLeftBrakeLiningsVal",
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("BRAKE_LR")) {
                if (itemObject.getString("inspectionValue").length() > 0 && !itemObject.getString("inspectionValue").equalsIgnoreCase("NI")) {
                    if (itemObject.getString("subInspectionValue").length() > 0) {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_LR").toString(),
                                        mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                    } else {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_LR").toString(),
                                        itemObject.getString("subInspectionValue")).apply();
                    }
                } else {
                    spf.edit()
                            .putString("cbrearLeftBrakeLiningsVal",
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("BRAKE_RF")) {
                if (itemObject.getString("inspectionValue").length() > 0 && !itemObject.getString("inspectionValue").equalsIgnoreCase("NI")) {
                    if (itemObject.getString("subInspectionValue").length() > 0) {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_RF").toString(),
                                        mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                    } else {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_RF").toString(),
                                        itemObject.getString("subInspectionValue")).apply();
                    }
                } else {
                    spf.edit()
                            .putString("cbfrontRightBrakeLiningsVal",
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("BRAKE_RR")) {
                if (itemObject.getString("inspectionValue").length() > 0 && !itemObject.getString("inspectionValue").equalsIgnoreCase("NI")) {
                    if (itemObject.getString("subInspectionValue").length() > 0) {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_RR").toString(),
                                        mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                    } else {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("BRAKE_RR").toString(),
                                        itemObject.getString("subInspectionValue")).apply();
                    }
                } else {
                    spf.edit()
                            .putString("cbrearRightBrakeLiningsVal",
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("LOWEST_FL")) {
                // The lowest-reading items have no inspectionValue check, unlike the four brake
                // corners above: only the sub-inspection code is used.
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LOWEST_FL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LOWEST_FL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("BRAKE_INSPECTION") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("LOWEST_RL")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LOWEST_RL").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LOWEST_RL").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("LEFT_BACK_TIRE") || inspectionObjNames.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("LR_TREAD_DEPTH")) {
                // Each tread-depth item accepts its own tire section, CHECK_TIRES_TREAD_DEPTH or
                // UNDER_VEHICLE_CHECKUP.
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LR_TREAD_DEPTH").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LR_TREAD_DEPTH").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("LEFT_FRONT_TIRE") || inspectionObjNames.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("LF_TREAD_DEPTH")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LF_TREAD_DEPTH").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("LF_TREAD_DEPTH").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("RIGHT_BACK_TIRE") || inspectionObjNames.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("RR_TREAD_DEPTH")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RR_TREAD_DEPTH").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RR_TREAD_DEPTH").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("RIGHT_FRONT_TIRE") || inspectionObjNames.equalsIgnoreCase("CHECK_TIRES_TREAD_DEPTH") || inspectionObjNames.equalsIgnoreCase("UNDER_VEHICLE_CHECKUP")) && inspItemsArray.equalsIgnoreCase("RF_TREAD_DEPTH")) {
                if (itemObject.getString("subInspectionValue").length() > 0) {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RF_TREAD_DEPTH").toString(),
                                    mpviFormsByID.getStoretoDisplayHashMapFromForm(formId, inspectionObjNames, inspItemsArray).get(itemObject.getString("subInspectionValue")).toString()).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("RF_TREAD_DEPTH").toString(),
                                    itemObject.getString("subInspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("POWER_STEERING"))) {
                // A combined value such as "X,Filled" is split into a level and a flag: "X" goes
                // to the POWER_STEERING key and "Filled" to powerSteeringFilled. Only the first
                // two parts are used.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("POWER_STEERING").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("powerSteeringFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    // A bare "Filled" updates only the flag key, and the level key keeps whatever
                    // it held before.
                    spf.edit()
                            .putString("powerSteeringFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    // Any other value, with no comma and not "Filled", is stored as the level, and
                    // the flag key is left unchanged.
                    spf.edit()
                            .putString(mpviSharedprefMap.get("POWER_STEERING").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }

            } else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("TRANSMISSION_EQUIPPED"))) {
                // Follows the same rule as POWER_STEERING: "X,Filled" stores X under the mapped
                // key and the flag under transmissionFilled.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("transmissionFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("transmissionFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("TRANSMISSION_EQUIPPED").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("COOLANT_RECOV_RESERVOIR"))) {
                // Follows the same split rule, with the flag kept under
                // coolantRecoverReservoirFilled.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("coolantRecoverReservoirFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("coolantRecoverReservoirFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("COOLANT_RECOV_RESERVOIR").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if ((inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS") || inspectionObjNames.equalsIgnoreCase("LEFT_FRONT_TIRE")) && inspItemsArray.equalsIgnoreCase("DIESEL_EXHAUST_FLUID")) {
                // Diesel exhaust fluid is stored differently for the full and the initial inspection forms
                if (formId.equalsIgnoreCase(ctx.getResources().getString(R.string.FULL_INSP_FORMID))) {
                    // On the full form, diesel exhaust fluid follows the same level and flag split
                    // as the other fluids.
                    if (itemObject.getString("inspectionValue").contains(",")) {
                        String[] splitString = itemObject.getString("inspectionValue").split(",");
                        spf.edit()
                                .putString(mpviSharedprefMap.get("DIESEL_EXHAUST_FLUID").toString(),
                                        splitString[0]).apply();
                        spf.edit()
                                .putString("dieselExhaustFluidFilled",
                                        splitString[1]).apply();
                    } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                        spf.edit()
                                .putString("dieselExhaustFluidFilled",
                                        itemObject.getString("inspectionValue")).apply();
                    } else {
                        spf.edit()
                                .putString(mpviSharedprefMap.get("DIESEL_EXHAUST_FLUID").toString(),
                                        itemObject.getString("inspectionValue")).apply();
                    }
                } else if (formId.equalsIgnoreCase(ctx.getResources().getString(R.string.INITIAL_INSP_FORMID))) {
                    // On the initial form, the whole value goes under a separate lookup name with
                    // no split. If the form id matches neither resource string, nothing is stored
                    // for this item.
                    spf.edit()
                            .putString(mpviSharedprefMap.get("DIESEL_EXHAUST_FLUID_INITIAL").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if (((inspectionObjNames.equalsIgnoreCase("HOOD") || inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS"))
                    && inspItemsArray.equalsIgnoreCase("ENGINE_OIL"))) {
                // ENGINE_OIL can sit under HOOD or CHECK_FLUID_LEVELS and is handled the same way
                // in both cases.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("ENGINE_OIL").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("engineOilFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("engineOilFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("ENGINE_OIL").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if (((inspectionObjNames.equalsIgnoreCase("HOOD") || inspectionObjNames.equalsIgnoreCase("CHECK_FLUID_LEVELS"))
                    && inspItemsArray.equalsIgnoreCase("WINDSHIELD_WASHER"))) {
                // The washer fluid flag uses washerFluidFilled, the same key the MX mapping
                // writes.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("washerFluidFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("washerFluidFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else {
                // This is the generic path for every other CA item: the trimmed item name gives
                // the key, and the raw inspectionValue is stored.
                spf.edit()
                        .putString(mpviSharedprefMap.get(inspItemsArray.trim()),
                                itemObject.getString("inspectionValue")).apply();
            }
        } catch (JSONException jsonException) {
            // Logged only. The form walk carries on with the next item.
            Log.e("Error", "MPVIDATA CA.setFormValuesData() " + jsonException.getMessage());
        }
    }

    /**
     * MX section names are compared without a tab, and every special case sits in FLUID_LEVELS.
     * Most fluids use the level and flag split; BRAKE_FLUID is stored whole.
     */
    private void dataMappingMX(String inspectionObjNames, String inspItemsArray, JSONObject itemObject) {
        try {
            if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("WINDSHIELD_WASHER")) {
                // "X,Filled" stores X under the WINDSHIELD_WASHER key and Filled under
                // washerFluidFilled. A bare "Filled" sets only the flag.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("washerFluidFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("washerFluidFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("WINDSHIELD_WASHER").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }

            } else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("BRAKE_FLUID")) {
                // Brake fluid has no "Filled" flag, so its value is stored as received, with no
                // split.
                spf.edit()
                        .putString(mpviSharedprefMap.get("BRAKE_FLUID").toString(),
                                itemObject.getString("inspectionValue")).apply();

            } else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("TRANSMISSION_FLUID")) {
                // Writes the same transmissionFilled flag key as the CA TRANSMISSION_EQUIPPED
                // item, although the level goes under the TRANSMISSION_FLUID lookup name.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("transmissionFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("transmissionFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("TRANSMISSION_FLUID").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }

            } else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("ENGINE_OIL")) {
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("ENGINE_OIL").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("engineOilFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("engineOilFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("ENGINE_OIL").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }

            } else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("POWER_STEERING")) {
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("POWER_STEERING").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("powerSteeringFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("powerSteeringFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("POWER_STEERING").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }
            } else if (inspectionObjNames.equalsIgnoreCase("FLUID_LEVELS") && inspItemsArray.equalsIgnoreCase("COOLANT_RECOV_RES")) {
                // The MX item name is COOLANT_RECOV_RES, so it has its own map lookup, but it
                // writes the same coolantRecoverReservoirFilled flag as the CA reservoir item.
                if (itemObject.getString("inspectionValue").contains(",")) {
                    String[] splitString = itemObject.getString("inspectionValue").split(",");
                    spf.edit()
                            .putString(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString(),
                                    splitString[0]).apply();
                    spf.edit()
                            .putString("coolantRecoverReservoirFilled",
                                    splitString[1]).apply();
                } else if (itemObject.getString("inspectionValue").equalsIgnoreCase("Filled")) {
                    spf.edit()
                            .putString("coolantRecoverReservoirFilled",
                                    itemObject.getString("inspectionValue")).apply();
                } else {
                    spf.edit()
                            .putString(mpviSharedprefMap.get("COOLANT_RECOV_RES").toString(),
                                    itemObject.getString("inspectionValue")).apply();
                }

            } else {
                // This is the generic path for other MX items: the raw inspectionValue is stored
                // under the key mapped from the trimmed item name.
                spf.edit()
                        .putString(mpviSharedprefMap.get(inspItemsArray.trim()),
                                itemObject.getString("inspectionValue")).apply();
            }
        } catch (JSONException jsonException) {
            // Logged only. A failed item does not stop the remaining items of the form.
            Log.e("Error", "MPVIDATA MX.setFormValuesData() " + jsonException.getMessage());
        }
    }

}
