/*
 * Inflates the wiper blade and windshield page of the initial inspection and keeps references to
 * three GYRNoLabel rating controls and two check boxes. The base class saves and restores all of
 * them by resource id name. On save, a rating whose string resources define an ASR code can add or
 * remove an entry in the stored ASR list.
 */
package com.gm.mpvi.fragments.mexico_initialInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class WiperBladesFragment extends MXInitialInspFragmentBase {
 
    private GYRNoLabel frontWipers;
    private GYRNoLabel rearWipers;
    private GYRNoLabel windshieldCondition;
    private CheckBox cracks;
    private CheckBox chips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reassigns spf through the base onCreate before the layout is inflated.
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_initial_wiper_blades,container, false);

        // The id names fetched here, frontWipers and rearWiper, differ from the wiperLeft and
        // wiperRight names that the base save handles specially.
        frontWipers = (GYRNoLabel)rootView.findViewById(R.id.frontWipers);
        rearWipers = (GYRNoLabel)rootView.findViewById(R.id.rearWiper);
        windshieldCondition = (GYRNoLabel)rootView.findViewById(R.id.windshieldCondition);

        // Plain check boxes, so the base stores them as "Y" when checked and "" when not.
        cracks = (CheckBox) rootView.findViewById(R.id.cracksPresent);
        chips = (CheckBox) rootView.findViewById(R.id.chipsPresent);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the views a second time, after the base onResume has already loaded them.
        loadFromPreference();
    }

    @Override
    public void loadFromPreference() {
        super.loadFromPreference();

    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();
        String asrs = spf.getString(getString(R.string.spfArsList),"[]");
    }
}
