/*
 * Inflates a checklist of five GYRNoLabel ratings and three checkboxes, and ties the "check not
 * performed" box to the oil, washer fluid and battery controls. Checking that box clears the oil,
 * washer and battery ratings, unchecks both "filled" boxes and disables all five; unchecking
 * re-enables them without restoring what was cleared. The windshield condition and wiper ratings
 * are never touched by it. onResume calls loadFromPreference before the base onResume, and that
 * load disables the same controls again when the box comes back checked, so a restored screen is
 * locked like one where the box was clicked.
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

public class WindshieldFragment extends ExpressCheckinFragmentBase {

    private GYRNoLabel windshieldCondition;
    private GYRNoLabel windshieldWipers;
    private GYRNoLabel engineOilLevel;
    private GYRNoLabel batteryCondition;
    private GYRNoLabel washerFluidLevel;
    private CheckBox engineOilFilled;
    private CheckBox washerFluidFilled;
    private CheckBox checkNotPerfomed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_windshield, container, false);
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        windshieldCondition = (GYRNoLabel) rootView.findViewById(R.id.windshieldCondition);
        // The wiper rating is bound to the view with id wiperLeft, and washer fluid below uses the
        // id windsheildWasher, spelled as in the layout.
        windshieldWipers = (GYRNoLabel) rootView.findViewById(R.id.wiperLeft);
        engineOilLevel = (GYRNoLabel) rootView.findViewById(R.id.engineOil);
        washerFluidLevel = (GYRNoLabel) rootView.findViewById(R.id.windsheildWasher);
        batteryCondition = (GYRNoLabel) rootView.findViewById(R.id.batteryCondition);
        engineOilFilled = (CheckBox) rootView.findViewById(R.id.engineOilFilled);
        washerFluidFilled = (CheckBox) rootView.findViewById(R.id.washerFluidFilled);
        checkNotPerfomed = (CheckBox) rootView.findViewById(R.id.levelCheckNotPerformed);

        checkNotPerfomed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its checked state before the click listener runs, so
                // isChecked here is the state the tap just chose.
                if (checkNotPerfomed.isChecked()) {
                    engineOilFilled.setChecked(false);
                    engineOilFilled.setEnabled(false);
                    washerFluidFilled.setChecked(false);
                    washerFluidFilled.setEnabled(false);
                    // clearSelection runs before setEnabled(false), so a locked rating shows no
                    // value rather than the one picked before.
                    engineOilLevel.clearSelection();
                    engineOilLevel.setEnabled(false);
                    engineOilLevel.setClickable(false);
                    washerFluidLevel.clearSelection();
                    washerFluidLevel.setEnabled(false);
                    washerFluidLevel.setClickable(false);
                    batteryCondition.clearSelection();
                    batteryCondition.setEnabled(false);
                    batteryCondition.setClickable(false);
                } else {
                    // Re-enabling restores only interactivity: values cleared when the box was
                    // checked stay cleared, and the user must set them again.
                    engineOilFilled.setEnabled(true);
                    washerFluidFilled.setEnabled(true);
                    engineOilLevel.setEnabled(true);
                    engineOilLevel.setClickable(true);
                    washerFluidLevel.setEnabled(true);
                    washerFluidLevel.setClickable(true);
                    batteryCondition.setEnabled(true);
                    batteryCondition.setClickable(true);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        loadFromPreference();
        super.onResume();
    }

    /**
     * Load the data from preference
     */
    @Override
    public void loadFromPreference() {
        // The base load runs first, so the check below sees the box as the base class left it.
        super.loadFromPreference();
        // A stored "not performed" locks the same controls again, as its click does.
        if (checkNotPerfomed.isChecked()) {
            // Unlike the click handler, this path clears nothing; any restored ratings or checks
            // stay visible but locked.
            engineOilFilled.setEnabled(false);
            washerFluidFilled.setEnabled(false);
            engineOilLevel.setEnabled(false);
            engineOilLevel.setClickable(false);
            washerFluidLevel.setEnabled(false);
            washerFluidLevel.setClickable(false);
            batteryCondition.setEnabled(false);
            batteryCondition.setClickable(false);
        }
    }


    /**
     * Save the data to preference
     */
    @Override
    public void saveToPreference() {
        super.saveToPreference();
        spf.getString(getString(R.string.spfArsList), "[]");
    }

}
