/*
 * Builds the visual and functional check screen of the inspection. onCreateView inflates
 * frag_detailed_visible_functional, opens the private shared preferences file named by
 * sharedPrefKey into the inherited spf, and binds twenty-one status views by id. onResume restores
 * stored values through loadFromPreference before the base resume runs. saveToPreference hands off
 * to the base class, then reads the spfArsList entry. The class adds no listeners or state of its
 * own beyond the bound views.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class VisibleFunctionalFragment extends ExpressCheckinFragmentBase {
	/**
	 * Twenty-one status views, one for each inspected item, each found in the inflated layout by
	 * an id of the same name.
	 */
	private GYRNoLabel beltsCheck, hosesCheck, engineAirFilterCheck, gasStrutsHatch,
			suspensionComponents, steeringComponentsCheck, cvDriveAxleCheck,
			evaporativecontrolsystemCheck, exhaustcomponentsCheck, sunroofSeal,
			passengercompairfilterCheck, startSwitch, ignitionControl, autoTransParkMech, autoTransShtLock,
			accelPedalDamage, safetyBeltLight, safetyBeltComponents, horn, driverFloorMat, lubrication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_detailed_visible_functional, container, false);
        // spf is set here, before any save, because saveToPreference reads through it.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Activity.MODE_PRIVATE);
        beltsCheck = (GYRNoLabel) rootView.findViewById(R.id.beltsCheck);
        hosesCheck = (GYRNoLabel) rootView.findViewById(R.id.hosesCheck);
        engineAirFilterCheck = (GYRNoLabel) rootView.findViewById(R.id.engineAirFilterCheck);
        gasStrutsHatch = (GYRNoLabel) rootView.findViewById(R.id.gasStrutsHatch);
        suspensionComponents = (GYRNoLabel) rootView.findViewById(R.id.suspensionComponents);
        steeringComponentsCheck = (GYRNoLabel) rootView.findViewById(R.id.steeringComponentsCheck);
        cvDriveAxleCheck = (GYRNoLabel) rootView.findViewById(R.id.cvDriveAxleCheck);
        evaporativecontrolsystemCheck = (GYRNoLabel) rootView.findViewById(R.id.evaporativecontrolsystemCheck);
        exhaustcomponentsCheck = (GYRNoLabel) rootView.findViewById(R.id.exhaustcomponentsCheck);
        sunroofSeal = (GYRNoLabel) rootView.findViewById(R.id.sunroofSeal);
        passengercompairfilterCheck = (GYRNoLabel) rootView.findViewById(R.id.passengercompairfilterCheck);
        startSwitch = (GYRNoLabel) rootView.findViewById(R.id.startSwitch);
        ignitionControl = (GYRNoLabel) rootView.findViewById(R.id.ignitionControl);
        autoTransParkMech = (GYRNoLabel) rootView.findViewById(R.id.autoTransParkMech);
        autoTransShtLock = (GYRNoLabel) rootView.findViewById(R.id.autoTransShtLock);
        accelPedalDamage = (GYRNoLabel) rootView.findViewById(R.id.accelPedalDamage);
        safetyBeltLight = (GYRNoLabel) rootView.findViewById(R.id.safetyBeltLight);
        safetyBeltComponents = (GYRNoLabel) rootView.findViewById(R.id.safetyBeltComponents);
        horn = (GYRNoLabel) rootView.findViewById(R.id.horn);
        driverFloorMat = (GYRNoLabel) rootView.findViewById(R.id.driverFloorMat);
        lubrication = (GYRNoLabel) rootView.findViewById(R.id.lubrication);
		return rootView;
	}

	/**
	 * Resume fragment and restore data from storage
	 */
	@Override
	public void onResume() {
		// Restore preferences from the fragment
		loadFromPreference();
		// Loading comes first; onCreateView has already bound the views by this point in the
		// fragment lifecycle.
		super.onResume();
	}

	/**
	 * Loads data back to the UI from the SharedPreference
	 */
	@Override
	public void loadFromPreference() {
		// Restoring the values is left entirely to the base class; this screen has no dependent
		// field states to reapply afterwards.
		super.loadFromPreference();
	}

	/**
	 * Saves data to the SharedPreference from the UI
	 */
	@Override
	public void saveToPreference() {
		// The base class saves first; the read below does not change what it stored.
		super.saveToPreference();
		String storageKey = getString(R.string.spfArsList);
		// Reads the string stored under spfArsList, falling back to the literal "[]" when that key
		// was never written; the result stays local.
		String initVal = spf.getString(storageKey, "[]");

	}

}
