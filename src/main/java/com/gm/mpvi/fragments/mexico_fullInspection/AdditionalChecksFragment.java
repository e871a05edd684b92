/*
 * Sets up one inspection screen of eight GYRNoLabel views inside a fragment built on
 * MXInitialInspFragmentBase. onCreateView inflates the layout, opens the shared preferences into
 * the inherited spf field and binds each view, so it must run before anything touches spf or the
 * views. The framework calls onResume after onCreateView, and each resume reloads stored state
 * through the base class's loadFromPreference. Saving goes through the base class's
 * saveToPreference.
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

public class AdditionalChecksFragment extends MXInitialInspFragmentBase {

	private GYRNoLabel engineTransmissioncheck;

	private GYRNoLabel shocksandstrutsCheck;

	private GYRNoLabel beltsCheck;

	private GYRNoLabel engineAirFilterCheck;

	private GYRNoLabel passengercompairfilterCheck;

	private GYRNoLabel steeringComponentsCheck;

	private GYRNoLabel exhaustcomponentsCheck;

	private GYRNoLabel driveaxleCheck;

	public AdditionalChecksFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing false for attachToRoot lets container supply the layout parameters while the
		// fragment manager attaches the returned view itself.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.frag_detailed_additional_checks, container, false);
		// getActivity() is non-null only while the fragment is attached, which holds during
		// onCreateView.
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		engineTransmissioncheck = (GYRNoLabel) rootView
				.findViewById(R.id.engineTransmissioncheck);
		shocksandstrutsCheck = (GYRNoLabel) rootView
				.findViewById(R.id.shocksandstrutsCheck);
		beltsCheck = (GYRNoLabel) rootView.findViewById(R.id.beltsCheck);
		engineAirFilterCheck = (GYRNoLabel) rootView
				.findViewById(R.id.engineAirFilterCheck);
		passengercompairfilterCheck = (GYRNoLabel) rootView
				.findViewById(R.id.passengercompairfilterCheck);
		steeringComponentsCheck = (GYRNoLabel) rootView
				.findViewById(R.id.steeringComponentsCheck);
		exhaustcomponentsCheck = (GYRNoLabel) rootView
				.findViewById(R.id.exhaustcomponentsCheck);
		driveaxleCheck = (GYRNoLabel) rootView.findViewById(R.id.driveaxleCheck);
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
