package com.gm.mpvi.fragments.fullInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

/**
 * Battery page of the full inspection. Saving and loading come from the base class, which matches
 * the rows by their id names batteryCondition and cablesConditions, the keys the initial
 * inspection's battery rows use too.
 */
public class BatteryFragment extends FullMPVIFragmentBase {
    private GYRNoLabel batteryCondition, cablesConditions;

    public BatteryFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_battery, container, false);
        batteryCondition = (GYRNoLabel) rootView.findViewById(R.id.batteryCondition);
        cablesConditions = (GYRNoLabel) rootView.findViewById(R.id.cablesConditions);
        return rootView;
    }
}
