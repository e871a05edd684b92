/*
 * Provides the oil-filter screen with two CheckBox views, where ticking notAppRemOilLife locks
 * changeEngineOilFilter. The rule in applyNotApplicable runs both on click and after each load, so
 * a stored checked state restores the lock whenever the screen resumes.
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

public class OilFilterFragment extends MXInitialInspFragmentBase {

	private CheckBox changeEngineOilFilter;

	private CheckBox notAppRemOilLife;

	public OilFilterFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_oil_filter,
				container, false);
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		changeEngineOilFilter = (CheckBox) rootView.findViewById(R.id.changeEngineOilFilter);
		notAppRemOilLife = (CheckBox) rootView.findViewById(R.id.notAppRemOilLife);
		// When not applicable, lock and clear the oil filter change option
		notAppRemOilLife.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyNotApplicable();
			}
		});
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
		// Must follow super.loadFromPreference() so the rule sees the loaded state of
		// notAppRemOilLife rather than its state from before the reload.
		applyNotApplicable();
	}

	/** N/A locks and clears the oil filter box; otherwise the box is unlocked. */
	private void applyNotApplicable() {
		if(notAppRemOilLife.isChecked()){
			changeEngineOilFilter.setEnabled(false);
			changeEngineOilFilter.setClickable(false);
			changeEngineOilFilter.setChecked(false);
		}else{
			// Unticking N/A re-enables the box but does not re-check it: tick the oil filter box,
			// tick N/A (the box is cleared), untick N/A, and the oil filter box stays empty until
			// it is ticked again.
			changeEngineOilFilter.setEnabled(true);
			changeEngineOilFilter.setClickable(true);
		}
	}

	@Override
	public void saveToPreference() {
		super.saveToPreference();
		spf.getString(getString(R.string.spfArsList), "[]");

	}

}
