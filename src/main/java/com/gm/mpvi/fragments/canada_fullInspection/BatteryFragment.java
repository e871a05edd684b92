package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

/**
 * Canadian full-inspection page for the battery and its cables, each a GYRNoLabel saved under its
 * id (section BATTERY of the full inspection form).
 */
public class BatteryFragment extends ExpressCheckinFragmentBase {

	private GYRNoLabel batteryCondition;
	private GYRNoLabel cablesConditions;

	public BatteryFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_battery, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		batteryCondition = (GYRNoLabel) rootView.findViewById(R.id.batteryCondition);
		cablesConditions = (GYRNoLabel) rootView.findViewById(R.id.cablesConditions);
		return rootView;
	}
}
