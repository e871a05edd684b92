/*
 * Builds the right rear tire screen with a single drop-down of tread depths. onCreateView inflates
 * the layout, adds a listener that turns the shown label white, and reads the express check-in
 * form from the cache. The depth options come from that form behind two prompt entries, or are
 * just the prompts when nothing is cached. The colored adapter is attached and the first prompt is
 * shown bold and padded. saveToPreference runs the base class save and then reads the stored list
 * string.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class RightRearTireFragment extends ExpressCheckinFragmentBase {
    private Spinner rightRearTireWear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_express_right_rear_tire, container, false);

        rightRearTireWear = (Spinner) rootView.findViewById(R.id.rearRightTireVal);
        // Child 0 of the spinner is its displayed selection, repainted white after each choice.
        rightRearTireWear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

        // The two-prompt list stays in use if the cache read returns null.
        String[] tireDepthArray = {getResources().getString(R.string.select),
                getResources().getString(R.string.select)};

        if (mpviFormsByID != null) {
            String formID = getResources().getString(R.string.expressCheckinFormID);
            // Depths are read from the RIGHT_BACK_TIRE section, field RR_TREAD_DEPTH.
            ArrayList<String> tireDepthArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "RIGHT_BACK_TIRE", "RR_TREAD_DEPTH");
            // The two prompts go at the front, shifting form values to start at index 2; an empty
            // form result still leaves two entries.
            tireDepthArrayList.add(0, getResources().getString(R.string.select));
            tireDepthArrayList.add(1, getResources().getString(R.string.select));
            tireDepthArray = tireDepthArrayList.toArray(new String[tireDepthArrayList.size()]);
        }
        TypedArray colorArray = getResources().obtainTypedArray(R.array.tireDepthColorExpress);
        TypedArray colorSelectedArray = getResources().obtainTypedArray(R.array.tireDepthColorSelectedExpress);

        // The labels go in with both depth color arrays, and items use the dropdownitem_colors
        // layout.
        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(tireDepthArray), colorArray, colorSelectedArray);
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem_colors);
        rightRearTireWear.setAdapter(dropdownAdapter);
        // The spinner starts on the first prompt entry.
        rightRearTireWear.setSelection(0, true);
        TextView tv = (TextView) rightRearTireWear.getSelectedView();

        // 20 dp in pixels for this display, truncated, e.g. density 2.625 gives 52.5, stored as
        // 52.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        tv.setPadding(leftPadding, 0, 0, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        return rootView;
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();

        // Reads the stored list string, with "[]" when nothing is stored.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
