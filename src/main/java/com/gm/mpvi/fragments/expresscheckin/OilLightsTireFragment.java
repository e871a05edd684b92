/*
 * Builds the screen for oil life, exhaust fluid, dash warning lights, detailing and left front
 * tire depth. onCreateView finds the views in the inflated layout and gives each of the two
 * spinners a listener that turns its shown label white. It reads the cached form definition once
 * and builds two option lists from it, each led by two prompt entries. The detailing spinner uses
 * the plain adapter and the depth spinner the colored one, and both selected labels then get the
 * same padding and bold face. saveToPreference runs the base class save and then reads the stored
 * list string.
 */
package com.gm.mpvi.fragments.expresscheckin;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class OilLightsTireFragment extends ExpressCheckinFragmentBase {
    private EditText oilLifeRemaining;
    private EditText dieselExhaustFluid;
    private CheckBox activeDashWarningLights;
    private Spinner detailingOpps;
    private Spinner leftFrontTireWear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_express_oil_lights_tire, container, false);

        // The text fields and check box are found here so later code can reach them through
        // fields; only the two spinners are set up further in this method.
        oilLifeRemaining = (EditText) rootView.findViewById(R.id.remOilLifePercent);
        dieselExhaustFluid = (EditText) rootView.findViewById(R.id.dieselExhaustFluidInitial);
        activeDashWarningLights = (CheckBox) rootView.findViewById(R.id.exteriorLights);
        detailingOpps = (Spinner) rootView.findViewById(R.id.detailing);
        leftFrontTireWear = (Spinner) rootView.findViewById(R.id.frontLeftTireVal);

        // Child 0 is the spinner's displayed selection, so picking a detailing option repaints
        // that label white.
        detailingOpps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same repaint rule for the depth spinner, with its own listener instance.
        leftFrontTireWear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        MPVIFormsByID mpviFormsByID = ((MPVIFormsByID) CacheObject
                .readObjectFromCache(getActivity().getApplicationContext(),
                        "forminfo"));

        // The prompt text is read once and used for both default lists.
        String select = getResources().getString(R.string.select);
        String[] tireDepthArray = {select, select};
        String[] detailingArray = {select, select};
        // Both option lists come from the same cached form. When the cache read returns null,
        // both arrays hold only the two prompt entries.
        if (mpviFormsByID != null) {
            String formID = getResources().getString(R.string.expressCheckinFormID);
            // Depth values come from the LEFT_FRONT_TIRE section under the LF_TREAD_DEPTH field of
            // the express check-in form.
            ArrayList<String> tireDepthArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "LEFT_FRONT_TIRE", "LF_TREAD_DEPTH");
            // Index 0 and 1 become prompts, so form values [A, B] turn into [select, select, A,
            // B].
            tireDepthArrayList.add(0, getResources().getString(R.string.select));
            tireDepthArrayList.add(1, getResources().getString(R.string.select));
            tireDepthArray = tireDepthArrayList.toArray(new String[tireDepthArrayList.size()]);

            // Detailing values come from the same LEFT_FRONT_TIRE section but from the
            // DETAILING_OPP field, and get the same two leading prompts.
            ArrayList<String> detailingArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "LEFT_FRONT_TIRE", "DETAILING_OPP");
            detailingArrayList.add(0, getResources().getString(R.string.select));
            detailingArrayList.add(1, getResources().getString(R.string.select));
            detailingArray = detailingArrayList.toArray(new String[detailingArrayList.size()]);
        }
        // Detailing uses the adapter with no color arrays and the plain dropdownitem layout,
        // unlike the depth spinner below.
        DropDownSpinnerAdapter detailingDropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(detailingArray));
        detailingDropdownAdapter.setDropDownViewResource(R.layout.dropdownitem);
        detailingOpps.setAdapter(detailingDropdownAdapter);
        // Starting at index 0 shows the first prompt, not a detailing value.
        detailingOpps.setSelection(0, true);
        TextView tv = (TextView) detailingOpps.getSelectedView();

        // Computed once and used for both spinners: 20 dp scaled by screen density and truncated,
        // e.g. density 2.0 gives 40 px.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        tv.setPadding(leftPadding, 0, 0, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        // The normal and selected depth color arrays are passed only to the tire depth adapter.
        TypedArray colorArray = getResources().obtainTypedArray(R.array.tireDepthColorExpress);
        TypedArray colorSelectedArray = getResources().obtainTypedArray(R.array.tireDepthColorSelectedExpress);

        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(tireDepthArray), colorArray, colorSelectedArray);
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem_colors);
        leftFrontTireWear.setAdapter(dropdownAdapter);
        leftFrontTireWear.setSelection(0, true);
        // The depth label gets the same left padding and bold face as the detailing label.
        TextView tv1 = (TextView) leftFrontTireWear.getSelectedView();
        tv1.setPadding(leftPadding, 0, 0, 0);
        tv1.setTypeface(Typeface.DEFAULT_BOLD);

        return rootView;
    }


    @Override
    public void saveToPreference() {
        super.saveToPreference();
        // Reads the stored list string, with "[]" when the key is absent.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
