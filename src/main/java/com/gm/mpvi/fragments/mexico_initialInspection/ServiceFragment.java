/*
 * Inflates the service page of the initial inspection and holds references to its two check boxes.
 * Saving and loading come from the base class: each box with a resource id is stored as "Y" when
 * checked and "" when not, keyed by its id name, and restored in onResume.
 */
package com.gm.mpvi.fragments.mexico_initialInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;

public class ServiceFragment extends MXInitialInspFragmentBase {
    private CheckBox serviceHistoryCheck;
    private CheckBox onstarEquipped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reassigns spf through the base onCreate before the layout is inflated.
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_initial_service, container, false);
        serviceHistoryCheck = (CheckBox) rootView.findViewById(R.id.serviceHistCheck);
        onstarEquipped = (CheckBox) rootView.findViewById(R.id.onStarActive);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onResume has already loaded the page, so the boxes are restored a second time
        // from the same keys.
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
