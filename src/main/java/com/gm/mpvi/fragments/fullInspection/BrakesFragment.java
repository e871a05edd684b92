/*
 * Shows one spinner per wheel for brake lining readings and turns the lowest front and lowest rear
 * readings into ASR entries in a JSON list held in shared preferences. onCreateView fills each
 * spinner from display values in the cached "forminfo" form object, with two "select" entries
 * placed first, and gives the front and rear adapters different color arrays. saveToPreference
 * runs the base save, takes the first character of each selected item, and keeps the smaller
 * reading per axle. It passes that reading to saveASR, which looks up a message resource for it
 * and adds or removes the matching entry before writing the list back. valueOfString supplies the
 * numeric comparison.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.utils.JsonUtil;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrakesFragment extends FullMPVIFragmentBase {
    /**
     * Spinners for LF, RF, LR and RR; saveToPreference reads their selected items, so it needs
     * onCreateView to have run first.
     */
    private Spinner frontLeftBrakeLiningsVal;
    private Spinner frontRightBrakeLiningsVal;
    private Spinner rearLeftBrakeLiningsVal;
    private Spinner rearRightBrakeLiningsVal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_brakes, container, false);

        /**
         * Displays the Spinners
         */
        //Spinner Items
        frontLeftBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.frontLeftBrakeLiningsVal);
        frontRightBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.frontRightBrakeLiningsVal);
        rearLeftBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.rearLeftBrakeLiningsVal);
        rearRightBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.rearRightBrakeLiningsVal);
        // On each selection the spinner's first child, the view showing the chosen item, gets
        // white text; the other three listeners do the same.
        frontLeftBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE); // Make Text Color White
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        frontRightBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE); // Make Text Color White
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        rearLeftBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE); // Make Text Color White
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        rearRightBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.WHITE); // Make Text Color White
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

//       Spinner items code start

        MPVIFormsByID mpviFormsByID = (MPVIFormsByID) CacheObject.readObjectFromCache(
                getActivity().getApplicationContext(), "forminfo");
        String select = getResources().getString(R.string.select);
        String[] frontLeftBrakeLiningsArray = {select, select}, frontRightBrakeLiningsArray = {select, select}, rearLeftBrakeLiningsArray = {select, select}, rearRightBrakeLiningsArray = {select, select};
        // Options come from the cached "forminfo" object; without it each list holds only the two
        // "select" entries. Each wheel is queried with the
        // CHK_BREAKS_LININGS field and its own position code (LF, RF, LR, RR).
        if (null != mpviFormsByID) {
            String formID = getResources().getString(R.string.USMPVIFormID);

            // The two select entries are inserted at positions 0 and 1, so form values start at
            // index 2: a returned list [A, B] becomes [select, select, A, B].
            ArrayList<String> frontLeftBrakeLiningsValArrayList = mpviFormsByID.getDisplayValuesFromForm(formID, "CHK_BREAKS_LININGS", "LF");
            frontLeftBrakeLiningsValArrayList.add(0, getResources().getString(R.string.select));
            frontLeftBrakeLiningsValArrayList.add(1, getResources().getString(R.string.select));
            frontLeftBrakeLiningsArray = frontLeftBrakeLiningsValArrayList.toArray(new String[frontLeftBrakeLiningsValArrayList.size()]);

            ArrayList<String> frontRightBrakeLiningsValArrayList = mpviFormsByID.getDisplayValuesFromForm(formID, "CHK_BREAKS_LININGS", "RF");
            frontRightBrakeLiningsValArrayList.add(0, getResources().getString(R.string.select));
            frontRightBrakeLiningsValArrayList.add(1, getResources().getString(R.string.select));
            frontRightBrakeLiningsArray = frontRightBrakeLiningsValArrayList.toArray(new String[frontRightBrakeLiningsValArrayList.size()]);

            ArrayList<String> rearLeftBrakeLiningsValArrayList = mpviFormsByID.getDisplayValuesFromForm(formID, "CHK_BREAKS_LININGS", "LR");
            rearLeftBrakeLiningsValArrayList.add(0, getResources().getString(R.string.select));
            rearLeftBrakeLiningsValArrayList.add(1, getResources().getString(R.string.select));
            rearLeftBrakeLiningsArray = rearLeftBrakeLiningsValArrayList.toArray(new String[rearLeftBrakeLiningsValArrayList.size()]);

            ArrayList<String> rearRightBrakeLiningsValArrayList = mpviFormsByID.getDisplayValuesFromForm(formID, "CHK_BREAKS_LININGS", "RR");
            rearRightBrakeLiningsValArrayList.add(0, getResources().getString(R.string.select));
            rearRightBrakeLiningsValArrayList.add(1, getResources().getString(R.string.select));
            rearRightBrakeLiningsArray = rearRightBrakeLiningsValArrayList.toArray(new String[rearRightBrakeLiningsValArrayList.size()]);
        }

        TypedArray colorArray = getResources().obtainTypedArray(R.array.brakePadColor);
        TypedArray colorSelectedArray = getResources().obtainTypedArray(R.array.brakePadColorSelected);

        // context is an inherited field; each adapter gets its own option list, so the four
        // spinners can show different values.
        DropDownSpinnerAdapter FLBrakeLiningsDropdownAdapter = new DropDownSpinnerAdapter(context,
                android.R.layout.simple_spinner_item, Arrays.asList(frontLeftBrakeLiningsArray), colorArray, colorSelectedArray);
        FLBrakeLiningsDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        DropDownSpinnerAdapter FRtBrakeLiningsDropdownAdapter = new DropDownSpinnerAdapter(context,
                android.R.layout.simple_spinner_item, Arrays.asList(frontRightBrakeLiningsArray), colorArray, colorSelectedArray);
        FRtBrakeLiningsDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The variables are reassigned for the rear pair, which pass brakePadColorRear in both
        // color arguments; the front adapters created above keep the arrays they were given.
        colorArray = getResources().obtainTypedArray(R.array.brakePadColorRear);
        colorSelectedArray = getResources().obtainTypedArray(R.array.brakePadColorRear);
        DropDownSpinnerAdapter RLBrakeLiningsDropdownAdapter = new DropDownSpinnerAdapter(context,
                android.R.layout.simple_spinner_item, Arrays.asList(rearLeftBrakeLiningsArray), colorArray, colorSelectedArray);
        RLBrakeLiningsDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        DropDownSpinnerAdapter RRBrakeLiningsDropdownAdapter = new DropDownSpinnerAdapter(context,
                android.R.layout.simple_spinner_item, Arrays.asList(rearRightBrakeLiningsArray), colorArray, colorSelectedArray);
        RRBrakeLiningsDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        frontLeftBrakeLiningsVal.setAdapter(FLBrakeLiningsDropdownAdapter);
        frontRightBrakeLiningsVal.setAdapter(FRtBrakeLiningsDropdownAdapter);
        rearLeftBrakeLiningsVal.setAdapter(RLBrakeLiningsDropdownAdapter);
        rearRightBrakeLiningsVal.setAdapter(RRBrakeLiningsDropdownAdapter);

        //       Spinner items code end

        return rootView;
    }

    //update the asr list in shared preferences
    private void saveASR(String asrCode, String value, String opcodeFront, String opcodeRear) {
        // Starts from the stored list, or "[]" when none is stored. A parse failure is only logged
        // and leaves asrArrayList null, and the null checks below then skip changing and writing
        // it.
        String asrs = spf.getString(getString(R.string.spfArsList), "[]");
        ArrayList<JSONObject> asrArrayList = null;
        try {
            JSONArray jsonArray = new JSONArray(asrs);
            asrArrayList = JsonUtil.converToArrayList(jsonArray);
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveToPreference() " + e.getMessage());
        }

        try {
            // Resource names are built from the arguments. asrCode "lowestFrontLining" with value
            // "3" looks up "lowestFrontLiningASRCode" for the entry key and
            // "lowestFrontLining3ASRMsg" for the message; an empty value gives
            // "lowestFrontLiningASRMsg".
            int foundIndex = JsonUtil.containsObject(asrArrayList, getStringResourceByName(asrCode + "ASRCode"));
            String asrMsg = getStringResourceByName(asrCode + value + "ASRMsg");
            if (asrArrayList != null) {
                // A message containing "|" supplies the first two parts of a split on "|" and is
                // appended as a new entry unless foundIndex finds one. A message without "|"
                // removes the entry found by foundIndex, if there is one.
                if (asrMsg.contains("|")) {
                    if (foundIndex < 0) {
                        // Example: a message "A|B" is split into "A" and "B", which
                        // buildBaseASRJSON receives along with both opcodes.
                        asrArrayList.add(JsonUtil.buildBaseASRJSON(asrMsg.split("\\|")[0], asrMsg.split("\\|")[1], opcodeFront, opcodeRear));
                    }
                } else {
                    if (foundIndex >= 0) {
                        asrArrayList.remove(foundIndex);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveDataToPreference() remove asr:" + e.getMessage());
        }
        try {
            // apply writes asynchronously. With a null list it commits an editor with no changes,
            // so the stored string keeps its old value.
            SharedPreferences.Editor editor = spf.edit();
            if (asrArrayList != null) {
                editor.putString(getString(R.string.spfArsList), JsonUtil.converToJSONArray(asrArrayList).toString());
            }
            editor.apply();
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveDataToPreference() save asr:" + e.getMessage());
        }
    }


    /**
     * Parses the text as an int and returns -1 on any failure: "3" gives 3, a letter gives -1.
     */
    private int valueOfString(String value) {
        int retValue = -1;
        try {
            retValue = Integer.parseInt(value);
        } catch (Exception e) {
        }

        return retValue;
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();

        int len = 0;
        String lowestLininngFront = "";
        String lowestLininngRear = "";

        // Only the first character of the selected item's text is used as the reading. The length
        // check keeps substring(0, 1) from failing on empty text, which leaves the reading empty.
        len = frontLeftBrakeLiningsVal.getSelectedItem().toString().length();
        if (len > 0) {
            lowestLininngFront = frontLeftBrakeLiningsVal.getSelectedItem().toString().substring(0, 1);
        }

        len = frontRightBrakeLiningsVal.getSelectedItem().toString().length();
        if (len > 0) {
            String tmp = frontRightBrakeLiningsVal.getSelectedItem().toString().substring(0, 1);
            // The right reading replaces the left when the left is empty or when it parses
            // smaller. Example: left "4", right "2" gives "2". A non-numeric character parses to
            // -1, so it wins against a digit, and once held it is never replaced by one.
            if (lowestLininngFront.equals("")) {
                lowestLininngFront = tmp;
            } else {
                if (valueOfString(tmp) < valueOfString(lowestLininngFront)) {
                    lowestLininngFront = tmp;
                }
            }
        }
        // Front readings go out with opcodeFront "Y" and opcodeRear empty; an empty reading still
        // calls saveASR.
        saveASR("lowestFrontLining", lowestLininngFront, "Y", "");

        len = rearLeftBrakeLiningsVal.getSelectedItem().toString().length();
        if (len > 0) {
            lowestLininngRear = rearLeftBrakeLiningsVal.getSelectedItem().toString().substring(0, 1);
        }

        len = rearRightBrakeLiningsVal.getSelectedItem().toString().length();
        if (len > 0) {
            String tmp = rearRightBrakeLiningsVal.getSelectedItem().toString().substring(0, 1);
            if (lowestLininngRear.equals("")) {
                lowestLininngRear = tmp;
            } else {
                if (valueOfString(tmp) < valueOfString(lowestLininngRear)) {
                    lowestLininngRear = tmp;
                }
            }
        }
        // Rear readings mirror this with the opcodes swapped: opcodeFront empty, opcodeRear "Y".
        saveASR("lowestRearLining", lowestLininngRear, "", "Y");
    }

}
