/*
 * Shows the visible-leaks checklist: onCreateView inflates its layout, opens the app's private
 * shared preferences into the inherited spf field and binds seven GYRNoLabel views by id. Loading
 * and saving are left to the base class, and loading runs on every resume, so onCreateView must
 * already have set spf and rootView.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class VisibleLeaksFragment extends ExpressCheckinFragmentBase {

	/**
	 * Set in onCreateView from the inflated layout; null until the view has been created.
	 */
	private GYRNoLabel fuelSystemCheck;
	private GYRNoLabel engine;
	private GYRNoLabel engineTransmissioncheck;
	private GYRNoLabel driveaxleCheck;
	private GYRNoLabel transferCase;
	private GYRNoLabel engineCoolingCheck;
	private GYRNoLabel shocksandstrutsCheck;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_visible_leaks, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

		fuelSystemCheck = (GYRNoLabel)rootView.findViewById(R.id.fuelSystemCheck);		
		engine = (GYRNoLabel)rootView.findViewById(R.id.engine);		
		engineTransmissioncheck = (GYRNoLabel)rootView.findViewById(R.id.engineTransmissioncheck);
		driveaxleCheck = (GYRNoLabel)rootView.findViewById(R.id.driveaxleCheck);
		transferCase = (GYRNoLabel)rootView.findViewById(R.id.transferCase);
		engineCoolingCheck = (GYRNoLabel)rootView.findViewById(R.id.engineCoolingCheck);
		shocksandstrutsCheck = (GYRNoLabel)rootView.findViewById(R.id.shocksandstrutsCheck);

		return rootView;
	}

	
	@Override
	public void onResume() {
		// Reload stored state before the superclass resume runs, so the screen shows saved values
		// each time it comes back to the foreground.
		loadFromPreference();
		super.onResume();
	}

	
	@Override
	public void loadFromPreference() {
		super.loadFromPreference();
	}

	
	@Override
	public void saveToPreference() {
		super.saveToPreference();
		// Reads the entry stored under the spfArsList key, with "[]" as the default when nothing
		// is stored there.
		spf.getString(getString(R.string.spfArsList), "[]");		
	}

	
}
