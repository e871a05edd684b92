/*
 * Shows the wipers and windshield checklist: onCreateView inflates its layout, opens the app's
 * private shared preferences and binds two CheckBoxes and four GYRNoLabel views by id. State is
 * restored through the base class's loadFromPreference on each resume and written through its
 * saveToPreference.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

public class WipersFragment extends ExpressCheckinFragmentBase {

	/**
	 * Cracks and chips are plain checked/unchecked boxes, while the wiper and windshield items use
	 * GYRNoLabel views.
	 */
	private CheckBox cracksPresent;
	private CheckBox chipsPresent;
	private GYRNoLabel wiperLeft;
	private GYRNoLabel wiperRight;
	private GYRNoLabel rearWiper;
	private GYRNoLabel windshieldCondition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_wipers, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

		cracksPresent = (CheckBox)rootView.findViewById(R.id.cracksPresent);
		chipsPresent = (CheckBox)rootView.findViewById(R.id.chipsPresent);
		
		wiperLeft = (GYRNoLabel)rootView.findViewById(R.id.wiperLeft);
		wiperRight = (GYRNoLabel)rootView.findViewById(R.id.wiperRight);
		rearWiper = (GYRNoLabel)rootView.findViewById(R.id.rearWiper);
		windshieldCondition = (GYRNoLabel)rootView.findViewById(R.id.windshieldCondition);
		
		return rootView;
	}

	
	@Override
	public void onResume() {
		// Loading comes before super.onResume so saved values are applied as soon as the fragment
		// is shown again.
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
		spf.getString(getString(R.string.spfArsList), "[]");
	}

}
