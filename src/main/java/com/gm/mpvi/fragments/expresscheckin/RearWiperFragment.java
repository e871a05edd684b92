/*
 * Builds the rear wiper screen: a rating control plus an N/A check box that locks it. onCreateView
 * inflates the layout, opens the app's private shared preferences into spf and wires the check
 * box. onResume reloads stored state before the base resume and then applies the lock again when
 * N/A is set.
 */
package com.gm.mpvi.fragments.expresscheckin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class RearWiperFragment extends ExpressCheckinFragmentBase {

    private GYRNoLabel rearWiper;
    private CheckBox rearWiperNA;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_rear_wiper, container, false);
        // spf is set here, before any load or save, so both reach the app's private preferences
        // file.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey),
                Context.MODE_PRIVATE);
        rearWiper = (GYRNoLabel) rootView.findViewById(R.id.rearWiper);
        rearWiperNA = (CheckBox) rootView.findViewById(R.id.rearWiperNA);

        // Checking N/A disables and clears the rating. Unchecking enables it again but leaves it
        // empty, because the cleared value is not put back.
        rearWiperNA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rearWiperNA.isChecked()) {
                    rearWiper.setEnabled(false);
                    rearWiper.setClickable(false);
                    rearWiper.clearSelection();
                } else {
                    rearWiper.setEnabled(true);
                    rearWiper.setClickable(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Stored values are loaded before super.onResume, each time the fragment comes back to the
        // front.
        loadFromPreference();
        super.onResume();
    }


    @Override
    public void loadFromPreference() {
        super.loadFromPreference();
        // A stored N/A locks the rating control again, as its click does.
        if (rearWiperNA.isChecked()) {
            rearWiper.setEnabled(false);
            rearWiper.setClickable(false);
        }
    }


    @Override
    public void saveToPreference() {
        super.saveToPreference();
        // Reads the stored list string, with "[]" when no entry exists.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
    }
}
