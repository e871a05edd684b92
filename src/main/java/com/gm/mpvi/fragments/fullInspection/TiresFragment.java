/*
 * Shows the tire page of the full inspection: a tread-depth spinner, an initial and a final
 * pressure field, and a damage checkbox for each of the four wheels. onCreateView builds each
 * spinner's list from form definitions read from the cache, with two "select" rows in front, and
 * binds adapters that share two color arrays. saveToPreference runs the base implementation first.
 * It then reads the JSON list stored under spfArsList, adds a tread entry when any wheel's
 * selected text starts with "3", and writes the list back. setTo32psi fills a pressure field and
 * its "final" partner, picking them from the name of the pressed button's id.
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
import android.widget.CheckBox;
import android.widget.EditText;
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

public class TiresFragment extends FullMPVIFragmentBase {

    /**
     * Each wheel has a pair of pressure fields whose ids differ only by a trailing "final".
     * setTo32psi depends on that naming to fill both fields from one button.
     */
    private EditText frontDriverPSI;
    private EditText frontDriverPSIfinal;
    private EditText frontPassengerPSI;
    private EditText frontPassengerPSIfinal;
    private EditText rearDriverPSI;
    private EditText rearDriverPSIfinal;
    private EditText rearPassengerPSI;
    private EditText rearPassengerPSIfinal;

    /**
     * Tread-depth selectors. saveToPreference reads the text of their selected items.
     */
    private Spinner frontLeftTire;
    private Spinner frontRightTire;
    private Spinner rearLeftTire;
    private Spinner rearRightTire;

    private CheckBox frontLeftDamage;
    private CheckBox frontRightDamage;
    private CheckBox rearLeftDamage;
    private CheckBox rearRightDamage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_tires, container, false);

        frontLeftTire = (Spinner) rootView.findViewById(R.id.frontLeftTireVal);
        frontRightTire = (Spinner) rootView.findViewById(R.id.frontRightTireVal);
        rearLeftTire = (Spinner) rootView.findViewById(R.id.rearLeftTireVal);
        rearRightTire = (Spinner) rootView.findViewById(R.id.rearRightTireVal);
        // Each time an item is picked, the spinner's displayed row, child 0, is turned white. This
        // cast assumes the row view is a TextView, as android.R.layout.simple_spinner_item
        // provides.
        frontLeftTire.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                ((TextView) adapter.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        frontRightTire.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                ((TextView) adapter.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        rearLeftTire.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                ((TextView) adapter.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        rearRightTire.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                ((TextView) adapter.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Form definitions come from the cache entry "forminfo". The four display lists below hold
        // only the two "select" rows unless that entry is present.
        MPVIFormsByID mpviForms = (MPVIFormsByID) CacheObject.readObjectFromCache(getActivity().getApplicationContext(), "forminfo");

        // The default list is two "select" rows. A clone gives each wheel its own array, so the
        // four lists never share storage.
        String[] frontLeftTires = {getResources().getString(R.string.select), getResources().getString(R.string.select)};
        String[] frontRightTires = frontLeftTires.clone();
        String[] rearLeftTires = frontLeftTires.clone();
        String[] rearRightTires = frontLeftTires.clone();
        if (mpviForms != null) {

            // All four lookups use the same form id from resources and the same field key. Only
            // the wheel code ("LF", "RF", "LR", "RR") changes.
            String formID = getResources().getString(R.string.USMPVIFormID);

            // The returned list is changed in place and is assumed to be non-null. If the form
            // gives ["A","B"], the rows become [select, select, A, B], so form values start at
            // position 2, just as in the default list.
            ArrayList<String> list = mpviForms.getDisplayValuesFromForm(formID, "CHECK_TIRES_TREAD_DEPTH", "LF");
            list.add(0, getResources().getString(R.string.select));
            list.add(1, getResources().getString(R.string.select));
            frontLeftTires = list.toArray(new String[list.size()]);

            list = mpviForms.getDisplayValuesFromForm(formID, "CHECK_TIRES_TREAD_DEPTH", "RF");
            list.add(0, getResources().getString(R.string.select));
            list.add(1, getResources().getString(R.string.select));

            frontRightTires = list.toArray(new String[list.size()]);

            list = mpviForms.getDisplayValuesFromForm(formID, "CHECK_TIRES_TREAD_DEPTH", "LR");
            list.add(0, getResources().getString(R.string.select));
            list.add(1, getResources().getString(R.string.select));

            rearLeftTires = list.toArray(new String[list.size()]);

            list = mpviForms.getDisplayValuesFromForm(formID, "CHECK_TIRES_TREAD_DEPTH", "RR");
            list.add(0, getResources().getString(R.string.select));
            list.add(1, getResources().getString(R.string.select));

            rearRightTires = list.toArray(new String[list.size()]);
        }

        // The same two color arrays are handed to all four adapters.
        TypedArray valuesColor = getResources().obtainTypedArray(R.array.tireDepthColor);
        TypedArray valuesColor2 = getResources().obtainTypedArray(R.array.tireDepthColorSelected);
        // Adapter names don't match the wheels they serve. fRAdapter carries the LF list and goes
        // to frontLeftTire, rRAdapter carries RF to frontRightTire, fLAdapter carries LR to
        // rearLeftTire, and rLAdapter carries RR to rearRightTire.
        DropDownSpinnerAdapter fRAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(frontLeftTires), valuesColor, valuesColor2);
        fRAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        DropDownSpinnerAdapter rRAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(frontRightTires), valuesColor, valuesColor2);
        rRAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        DropDownSpinnerAdapter fLAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(rearLeftTires), valuesColor, valuesColor2);
        fLAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        DropDownSpinnerAdapter rLAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(rearRightTires), valuesColor, valuesColor2);
        rLAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Each adapter has at least the two "select" rows, so every spinner has a selection from
        // here on. saveToPreference relies on this when it calls getSelectedItem().
        frontLeftTire.setAdapter(fRAdapter);
        frontRightTire.setAdapter(rRAdapter);
        rearLeftTire.setAdapter(fLAdapter);
        rearRightTire.setAdapter(rLAdapter);

        frontDriverPSI = (EditText) rootView.findViewById(R.id.frontDriverPSI);
        frontDriverPSIfinal = (EditText) rootView.findViewById(R.id.frontDriverPSIfinal);
        frontPassengerPSI = (EditText) rootView.findViewById(R.id.frontPassengerPSI);
        frontPassengerPSIfinal = (EditText) rootView.findViewById(R.id.frontPassengerPSIfinal);
        rearDriverPSI = (EditText) rootView.findViewById(R.id.rearDriverPSI);
        rearDriverPSIfinal = (EditText) rootView.findViewById(R.id.rearDriverPSIfinal);
        rearPassengerPSI = (EditText) rootView.findViewById(R.id.rearPassengerPSI);
        rearPassengerPSIfinal = (EditText) rootView.findViewById(R.id.rearPassengerPSIfinal);


        frontLeftDamage = (CheckBox) rootView.findViewById(R.id.frontLeftDamage);
        frontRightDamage = (CheckBox) rootView.findViewById(R.id.frontRightDamage);
        rearLeftDamage = (CheckBox) rootView.findViewById(R.id.rearLeftDamage);
        rearRightDamage = (CheckBox) rootView.findViewById(R.id.rearRightDamage);

        return rootView;
    }


    @Override
    public void saveToPreference() {
        super.saveToPreference();
        // With no stored list, "[]" parses to an empty array, so the checks below start from an
        // empty list.
        String serviceRequest = spf.getString(getString(R.string.spfArsList), "[]");

        try {
            JSONArray jsAsr = new JSONArray(serviceRequest);
            ArrayList<JSONObject> asrArrayList = JsonUtil.converToArrayList(jsAsr);
            // One wheel whose selected text begins with "3" is enough to add the tread entry. The
            // "select" rows match only if that string resource itself begins with "3".
            if (frontLeftTire.getSelectedItem().toString().startsWith("3")
                    || frontRightTire.getSelectedItem().toString().startsWith("3")
                    || rearLeftTire.getSelectedItem().toString().startsWith("3")
                    || rearRightTire.getSelectedItem().toString().startsWith("3")) {
                // An entry whose code is already in the list is not added again.
                if (JsonUtil.containsObject(asrArrayList, getString(R.string.asrTreadRed)) < 0) {
                    // The new entry is built from the tread code string and its message string.
                    asrArrayList.add(JsonUtil.buildBaseASRJSON(
                            getString(R.string.asrTreadRed), getString(R.string.asrTreadMsg)));
                }
            }
            // The list is written back on every save, even when nothing was added. Nothing here
            // removes the tread entry, so once added it stays after the selections change.
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(getString(R.string.spfArsList), JsonUtil.converToJSONArray(asrArrayList).toString());
            editor.apply();
        } catch (JSONException e) {
            // If a JSONException is thrown, the write above is skipped and the stored list stays
            // as it was.
            Log.e("Error", "InitialException.saveToPreference() add tire asr"
                    + e.getMessage());
        }
    }

    /**
     * The button's id name has every "btn" stripped to give the target field name. For example,
     * "btnfrontDriverPSI" becomes "frontDriverPSI", and "frontDriverPSIfinal" is then tried as
     * well.
     */
    @Override
    public void setTo32psi(View btn) {
        String combinedTag = getViewIdName(btn);
        combinedTag = combinedTag.replace("btn", "");
        // An id name made only of "btn" leaves an empty string, and then nothing is filled.
        if (!combinedTag.equals("")) {
            EditText et;

            int id = getResourceIdByName(combinedTag);
            // A field is filled only when its lookup gives a positive id and a view with that id
            // exists in this page. Either field can be filled without the other.
            if (id > 0) {
                et = (EditText) rootView.findViewById(id);
                if (et != null) {
                    et.setText("32");
                }
            }
            id = getResourceIdByName(combinedTag + "final");
            if (id > 0) {
                et = (EditText) rootView.findViewById(id);
                if (et != null) {
                    et.setText("32");
                }
            }
        }
    }
}
