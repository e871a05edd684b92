/*
 * Provides the brakes inspection screen. onCreateView binds four GYRNoLabel views from the layout
 * and opens shared preferences into the inherited spf field. Loading and saving are left to the
 * base class, and each onResume reloads so the views show stored state whenever the screen returns
 * to the foreground.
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

public class BrakesFragment extends MXInitialInspFragmentBase {

	private GYRNoLabel frontLeftBrakeLiningsVal;

	private GYRNoLabel rearLeftBrakeLiningsVal;

	private GYRNoLabel parkBrakeLiningsVal;

	private GYRNoLabel breakSystem;

	public BrakesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_brakes,
				container, false);
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		frontLeftBrakeLiningsVal = (GYRNoLabel) rootView
				.findViewById(R.id.frontLeftBrakeLiningsVal);
		rearLeftBrakeLiningsVal = (GYRNoLabel) rootView
				.findViewById(R.id.rearLeftBrakeLiningsVal);
		parkBrakeLiningsVal = (GYRNoLabel) rootView
				.findViewById(R.id.parkBrakeLiningsVal);
		breakSystem = (GYRNoLabel) rootView.findViewById(R.id.breakSystem);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume() and after onCreateView, so rootView, spf and the bound views
		// are already set when loading starts.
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
