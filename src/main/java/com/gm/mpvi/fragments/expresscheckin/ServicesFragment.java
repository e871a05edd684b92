/*
 * Builds the services screen of yes/no toggles, a light function text field and a burnt lamps
 * rating. onCreateView inflates the layout, opens the app's private shared preferences into spf
 * and finds each view. onResume reloads stored values before the base resume, and saveToPreference
 * runs the base save, reads the stored list string and then sets asrArrayList to null.
 */
package com.gm.mpvi.fragments.expresscheckin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.ToggleYesNoView;

public class ServicesFragment extends ExpressCheckinFragmentBase {

    private GYRNoLabel burntLamps;
    private ToggleYesNoView onstarAct;
    private ToggleYesNoView serviceHistory;
    private ToggleYesNoView onstarOVD;
    private ToggleYesNoView dmnAct;
    private ToggleYesNoView gmppReg;
    private ToggleYesNoView gmtppReg;
    private EditText lightFunction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_services, container, false);
        // spf is set in onCreateView, so it exists before onResume loads or a later save writes.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        serviceHistory = (ToggleYesNoView) rootView.findViewById(R.id.serviceHistCheck);
        gmppReg = (ToggleYesNoView) rootView.findViewById(R.id.gmppRegistered);
        gmtppReg = (ToggleYesNoView) rootView.findViewById(R.id.gmtppRegistered);
        onstarAct = (ToggleYesNoView) rootView.findViewById(R.id.onStarActive);
        onstarOVD = (ToggleYesNoView) rootView.findViewById(R.id.enrolledOVD);
        dmnAct = (ToggleYesNoView) rootView.findViewById(R.id.enrolledDMN);
        lightFunction = (EditText) rootView.findViewById(R.id.lightFunction);
        burntLamps = (GYRNoLabel) rootView.findViewById(R.id.burnOutLamps);

        return rootView;
    }

    @Override
    public void onResume() {
        // The load comes before super.onResume, so stored values are in place each time the screen
        // returns.
        loadFromPreference();
        super.onResume();
    }


    @Override
    public void loadFromPreference() {
        super.loadFromPreference();
    }


    @Override
    public void saveToPreference() {
        super.saveToPreference();
        // Reads the stored list string, with "[]" when the key is missing.
        String existingArsListAsString = spf.getString(
                getString(R.string.spfArsList), "[]");
        // Runs after the base save, so the base save still sees the list before it is set to null.
        asrArrayList = null;
    }
}
