/*
 * Builds the right front tire screen: a wheel locks check box and a drop-down of tread depths from
 * the cached form definition. onCreateView inflates the layout, finds both views and attaches a
 * listener that turns the shown selection white. It builds the depth options from the form, or
 * uses only two prompts when the cache read gives nothing. The colored adapter is then attached
 * and the initial label styled. saveToPreference runs the base class save and then reads the
 * stored list string.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class RightFrontTireFragment extends ExpressCheckinFragmentBase {
    private Spinner rightFrontTireWear;
    private CheckBox wheelLocks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_express_right_front_tire, container, false);

        // The check box is only found here; this method sets up nothing else on it.
        wheelLocks = (CheckBox) rootView.findViewById(R.id.wheelLocks);
        rightFrontTireWear = (Spinner) rootView.findViewById(R.id.frontRightTireVal);
        // Child 0 holds the spinner's current label, so it turns white after each pick.
        rightFrontTireWear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

        // Default list when the form is not cached: two prompt entries and no depths.
        String[] tireDepthArray = new String[]{getResources().getString(R.string.select),
                getResources().getString(R.string.select)};

        if (mpviFormsByID != null) {
            String formID = getResources().getString(R.string.expressCheckinFormID);
            // Values come from the RIGHT_FRONT_TIRE section, LF replaced by RF in the field key
            // RF_TREAD_DEPTH.
            ArrayList<String> tireDepthArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "RIGHT_FRONT_TIRE", "RF_TREAD_DEPTH");
            // With form values [A, B, C, D] the result is [select, select, A, B, C, D], six
            // entries.
            tireDepthArrayList.add(0, getResources().getString(R.string.select));
            tireDepthArrayList.add(1, getResources().getString(R.string.select));
            tireDepthArray = tireDepthArrayList.toArray(new String[tireDepthArrayList.size()]);
        }
        TypedArray colorArray = getResources().obtainTypedArray(R.array.tireDepthColorExpress);
        TypedArray colorSelectedArray = getResources().obtainTypedArray(R.array.tireDepthColorSelectedExpress);

        // The adapter gets the labels and the normal and selected depth color arrays, and the item
        // layout dropdownitem_colors.
        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(tireDepthArray), colorArray, colorSelectedArray);
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem_colors);
        rightFrontTireWear.setAdapter(dropdownAdapter);
        // Index 0 selects the first prompt so no depth is preselected.
        rightFrontTireWear.setSelection(0, true);
        TextView tv = (TextView) rightFrontTireWear.getSelectedView();

        // Screen-density scaled 20 dp, truncated, e.g. density 3.0 gives 60 px.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        tv.setPadding(leftPadding, 0, 0, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        return rootView;
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();

        // Reads the stored list string; "[]" is the result for a missing key.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
