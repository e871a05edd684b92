/*
 * Builds the fluid-levels screen of the inspection. onCreateView inflates frag_detailed_fluids,
 * opens the private shared preferences file named by sharedPrefKey into the inherited spf, and
 * binds seven status views, each paired with a "filled" check box. onResume restores stored values
 * through loadFromPreference. saveToPreference hands off to the base class and then reads the
 * spfArsList entry. Both methods use rootView and spf, so onCreateView has to run before either
 * one.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class FluidLevelsFragment extends ExpressCheckinFragmentBase {
	/**
	 * Seven status views, one for each fluid, found by id in the inflated layout.
	 */
	private GYRNoLabel windsheildWasher, brakeFluid, transmission, engineOil,
			coolantRecoverReservoir, powerSteering, dieselExhaustFluid;
	/**
	 * Check boxes that pair up in order with the status views above; the washer box is bound from
	 * the id washerFluidFilled, so its id does not follow the field's name.
	 */
	private CheckBox windsheildWasherFilled, brakeFluidFilled, transmissionFilled, engineOilFilled,
			coolantRecoverReservoirFilled, powerSteeringFilled, dieselExhaustFluidFilled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_detailed_fluids, container, false);
        // spf has to be assigned here because saveToPreference reads from it; a save made before
        // onCreateView would find spf unset.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Activity.MODE_PRIVATE);
        windsheildWasher = (GYRNoLabel) rootView.findViewById(R.id.windsheildWasher);
        brakeFluid = (GYRNoLabel) rootView.findViewById(R.id.brakeFluid);
        transmission = (GYRNoLabel) rootView.findViewById(R.id.transmission);
        engineOil = (GYRNoLabel) rootView.findViewById(R.id.engineOil);
        coolantRecoverReservoir = (GYRNoLabel) rootView.findViewById(R.id.coolantRecoverReservoir);
        powerSteering = (GYRNoLabel) rootView.findViewById(R.id.powerSteering);
        dieselExhaustFluid = (GYRNoLabel) rootView.findViewById(R.id.dieselExhaustFluid);
        
        windsheildWasherFilled = (CheckBox) rootView.findViewById(R.id.washerFluidFilled);
        brakeFluidFilled = (CheckBox) rootView.findViewById(R.id.brakeFluidFilled);
        transmissionFilled = (CheckBox) rootView.findViewById(R.id.transmissionFilled);
        engineOilFilled = (CheckBox) rootView.findViewById(R.id.engineOilFilled);
        coolantRecoverReservoirFilled = (CheckBox) rootView.findViewById(R.id.coolantRecoverReservoirFilled);
        powerSteeringFilled = (CheckBox) rootView.findViewById(R.id.powerSteeringFilled);
        dieselExhaustFluidFilled = (CheckBox) rootView.findViewById(R.id.dieselExhaustFluidFilled);
        
		return rootView;
	}

	/**
	 * Resume fragment and restore data from storage
	 */
	@Override
	public void onResume() {
		// Restore preferences from the fragment
		loadFromPreference();
		// Loading runs before the base onResume; by this point in the fragment lifecycle
		// onCreateView has already bound the views.
		super.onResume();
	}

	/**
	 * Loads data back to the UI from the SharedPreference
	 */
	@Override
	public void loadFromPreference() {
		// Restoring the values is left entirely to the base class.
		super.loadFromPreference();
	}

	/**
	 * Saves data to the SharedPreference from the UI
	 */
	@Override
	public void saveToPreference() {
		super.saveToPreference();
		String storageKey = getString(R.string.spfArsList);
		// Reads the string stored under spfArsList and falls back to the literal "[]" when that
		// key was never written; the result stays local to this method.
		String initVal = spf.getString(storageKey, "[]");
	}
}
