/*
 * Provides the battery inspection screen. onCreateView inflates its layout, binds two GYRNoLabel
 * views and opens shared preferences into the inherited spf field, and every onResume reloads
 * stored values through the base class's loadFromPreference.
 */
package com.gm.mpvi.fragments.mexico_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.mexico_initialInspection.MXInitialInspFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class BatteryFragment extends MXInitialInspFragmentBase {

	private GYRNoLabel batteryCondition;

	private GYRNoLabel cablesConditions;

	public BatteryFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_battery,
				container, false);
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		// Each cast throws ClassCastException if the layout gives that id another view type, and
		// findViewById returns null if the id is absent from the layout.
		batteryCondition = (GYRNoLabel) rootView.findViewById(R.id.batteryCondition);
		cablesConditions = (GYRNoLabel) rootView.findViewById(R.id.cablesConditions);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFromPreference();
	}

	@Override
	public void loadFromPreference() {
		super.loadFromPreference();
	}

	@Override
	public void saveToPreference() {
		super.saveToPreference();
		spf.getString(getString(R.string.spfArsList), "[]");

	}

}
