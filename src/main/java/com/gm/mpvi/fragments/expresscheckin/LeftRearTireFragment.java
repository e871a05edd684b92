/*
 * Builds the left rear tire screen, whose one drop-down offers tread depth choices read from the
 * cached form definition. onCreateView inflates the layout, attaches a listener that turns the
 * shown label white, and builds the options from the form, or from prompt entries alone when
 * nothing is cached. It then hands the labels and two color arrays to the adapter and styles the
 * initially selected view. saveToPreference runs the base class save and then reads the stored
 * list string through the base class preferences.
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

public class LeftRearTireFragment extends ExpressCheckinFragmentBase {
    private Spinner leftRearTireWear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_express_left_rear_tire, container, false);

        leftRearTireWear = (Spinner) rootView.findViewById(R.id.rearLeftTireVal);
        // A Spinner's child 0 is the view that shows the current choice, so every new selection
        // repaints that label white.
        leftRearTireWear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The form definition is read from the "forminfo" cache. The form's values are added to the
        // options only when this read returns an object.
        MPVIFormsByID mpviFormsByID = ((MPVIFormsByID) CacheObject
                .readObjectFromCache(getActivity().getApplicationContext(),
                        "forminfo"));

        // Used when the cache read fails: two prompt entries only, so the spinner still has items
        // to show.
        String[] tireDepthArray = new String[]{getResources().getString(R.string.select),
                getResources().getString(R.string.select)};

        if (mpviFormsByID != null) {
            String formID = getResources().getString(R.string.expressCheckinFormID);
            ArrayList<String> tireDepthArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "LEFT_BACK_TIRE", "LR_TREAD_DEPTH");
            // Two prompts go in front of the form values, so form values [A, B, C] become [select,
            // select, A, B, C] and the first real depth sits at index 2.
            tireDepthArrayList.add(0, getResources().getString(R.string.select));
            tireDepthArrayList.add(1, getResources().getString(R.string.select));
            tireDepthArray = tireDepthArrayList.toArray(new String[tireDepthArrayList.size()]);
        }
        TypedArray colorArray = getResources().obtainTypedArray(R.array.tireDepthColorExpress);
        TypedArray colorSelectedArray = getResources().obtainTypedArray(R.array.tireDepthColorSelectedExpress);

        // The labels go in with the normal and selected color arrays for depths; Arrays.asList
        // gives a fixed-size list backed by the array.
        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(tireDepthArray), colorArray, colorSelectedArray);
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem_colors);
        leftRearTireWear.setAdapter(dropdownAdapter);
        // Index 0 is the first prompt entry, so the spinner opens on the prompt rather than on a
        // depth value.
        leftRearTireWear.setSelection(0, true);
        // The selected view is fetched right after the adapter and selection are set, so it is the
        // prompt entry's label.
        TextView tv = (TextView) leftRearTireWear.getSelectedView();

        // 20 dp converted to pixels for this screen and cut to an int, e.g. density 1.5 gives 20 ×
        // 1.5 = 30 px.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        tv.setPadding(leftPadding, 0, 0, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        return rootView;
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();

        // Reads the stored list string; "[]" comes back when the key has never been written.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
