/*
 * Provides the fluid-levels inspection screen, binding six GYRNoLabel views and five CheckBox
 * views from its layout. onCreateView finishes before onResume under the fragment lifecycle, and
 * this matters because resume calls loadFromPreference, which works on the views and on the spf
 * set there. Both loading and saving are delegated to MXInitialInspFragmentBase.
 */
package com.gm.mpvi.fragments.mexico_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.mexico_initialInspection.MXInitialInspFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class FluidLevelsFragment extends MXInitialInspFragmentBase {

	private GYRNoLabel windsheildWasher;

	private GYRNoLabel brakeFluid;

	private GYRNoLabel transmission;

	private GYRNoLabel engineOil;

	private GYRNoLabel coolantRecoverReservoir;

	private GYRNoLabel powerSteering;

	/**
	 * Fill checkboxes exist for five of the six level views; brakeFluid has none.
	 */
	private CheckBox windsheildWasherFilled;

	private CheckBox transmissionFilled;

	private CheckBox engineOilFilled;

	private CheckBox coolantRecoverReservoirFilled;

	private CheckBox powerSteeringFilled;

	public FluidLevelsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_fluids,
				container, false);
		// The preferences file is named by the sharedPrefKey string resource and opened in
		// MODE_PRIVATE, so only this app's uid can read it.
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		windsheildWasher = (GYRNoLabel) rootView.findViewById(R.id.windsheildWasher);
		brakeFluid = (GYRNoLabel) rootView.findViewById(R.id.brakeFluid);
		transmission = (GYRNoLabel) rootView.findViewById(R.id.transmission);
		engineOil = (GYRNoLabel) rootView.findViewById(R.id.engineOil);
		coolantRecoverReservoir = (GYRNoLabel) rootView
				.findViewById(R.id.coolantRecoverReservoir);
		powerSteering = (GYRNoLabel) rootView.findViewById(R.id.powerSteering);
		// The field name differs from its layout id, washerFluidFilled, so a rename on either side
		// must keep this lookup pointing at the same id.
		windsheildWasherFilled = (CheckBox) rootView
				.findViewById(R.id.washerFluidFilled);
		transmissionFilled = (CheckBox) rootView.findViewById(R.id.transmissionFilled);
		engineOilFilled = (CheckBox) rootView.findViewById(R.id.engineOilFilled);
		coolantRecoverReservoirFilled = (CheckBox) rootView
				.findViewById(R.id.coolantRecoverReservoirFilled);
		powerSteeringFilled = (CheckBox) rootView
				.findViewById(R.id.powerSteeringFilled);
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
