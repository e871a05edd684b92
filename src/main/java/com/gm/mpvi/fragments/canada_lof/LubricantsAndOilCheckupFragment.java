/*
 * Shows the lubricants and oil checkup step: onCreateView inflates its layout, opens private
 * shared preferences and binds two CheckBoxes plus one GoodBetterBestNoLabel view. Persistence is
 * handled by the base class, with a reload on every resume.
 */
package com.gm.mpvi.fragments.canada_lof;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GoodBetterBestNoLabel;

public class LubricantsAndOilCheckupFragment extends ExpressCheckinFragmentBase {

	private CheckBox carWash;
	private CheckBox rotationNeeded;

	private GoodBetterBestNoLabel chgEngOilFilterQlty;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_lubricants_checkup, container, false);
		// spf is inherited and has to be set here, before onResume calls loadFromPreference.
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		
		carWash = (CheckBox)rootView.findViewById(R.id.carWash);
		rotationNeeded = (CheckBox)rootView.findViewById(R.id.rotationNeeded);
		chgEngOilFilterQlty = (GoodBetterBestNoLabel)rootView.findViewById(R.id.chgEngOilFilterQlty);

		return rootView;
	}

	
	@Override
	public void onResume() {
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
		// Looks up the spfArsList entry, falling back to "[]" if the key is missing.
		spf.getString(getString(R.string.spfArsList), "[]");
	}

}
