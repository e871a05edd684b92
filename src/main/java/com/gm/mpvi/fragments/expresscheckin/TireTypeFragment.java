/*
 * Builds the tire type screen with one drop-down whose options come from the cached form
 * definition. onCreateView inflates the layout, attaches a listener that turns the displayed
 * choice white, and reads the form from the cache. The options are two prompts followed by the
 * form's tire types, or a single prompt when the read gives nothing. A plain adapter with no color
 * arrays is attached and the first entry is shown bold and padded. saveToPreference runs the base
 * class save and then reads the stored list string.
 */
package com.gm.mpvi.fragments.expresscheckin;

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

public class TireTypeFragment extends ExpressCheckinFragmentBase {
    private Spinner tireType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_express_tire_type, container, false);

        tireType = (Spinner) rootView.findViewById(R.id.vehicleTireType);
        // Child 0 is the spinner's visible selection, set to white on each pick.
        tireType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

        // Unlike the success case, this fallback holds a single prompt entry, so a missing cache
        // gives a one-item spinner.
        String[] tireTypeArray = new String[]{getResources().getString(R.string.select)};

        if (mpviFormsByID != null) {
            String formID = getResources().getString(R.string.expressCheckinFormID);
            // Tire types are read from the TYPES section, field VEHICLE_TIRE_TYPE.
            ArrayList<String> tireTypeArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
                    "TYPES", "VEHICLE_TIRE_TYPE");
            // Two prompts lead the list, e.g. form values [A, B] become [select, select, A, B].
            tireTypeArrayList.add(0, getResources().getString(R.string.select));
            tireTypeArrayList.add(1, getResources().getString(R.string.select));
            tireTypeArray = tireTypeArrayList.toArray(new String[tireTypeArrayList.size()]);
        }
        // This spinner uses the adapter form without color arrays and the plain dropdownitem
        // layout.
        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, Arrays.asList(tireTypeArray));
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem);
        tireType.setAdapter(dropdownAdapter);
        // Index 0 holds a prompt in both cases, so the spinner opens on it.
        tireType.setSelection(0, true);
        TextView tv = (TextView) tireType.getSelectedView();

        // 20 dp converted for the display and truncated, e.g. density 1.0 gives 20 px.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        tv.setPadding(leftPadding, 0, 0, 0);
        tv.setTypeface(Typeface.DEFAULT_BOLD);

        return rootView;
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();

        // Reads the stored list string, with "[]" when no entry exists.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
