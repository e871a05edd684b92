/*
 * Shows the visual under-hood checkup step: it only inflates its layout and opens private shared
 * preferences, binding no views of its own. State is reloaded through the base class on every
 * resume and saved through it as well.
 */
package com.gm.mpvi.fragments.canada_lof;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;

public class VisualUnderHoodCheckupFragment extends ExpressCheckinFragmentBase {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_visual_under_hood_checkup, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

		return rootView;
	}
	
	
	@Override
	public void onResume() {
		// Reload runs before super.onResume and relies on spf having been set in onCreateView.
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
