package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.GYRNoLabel;

/**
 * Canadian full-inspection page for the engine: remaining oil life (rating and percent), the oil
 * life monitor reset and the air conditioning (section ENGINE of the full inspection form).
 */
public class EngineFragment extends ExpressCheckinFragmentBase {

	private GYRNoLabel remOilLife;
	private EditText remOilLifePercent;
	private CheckBox resetRemOilLife;
	private GYRNoLabel airConditioningPerf;

	public EngineFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_ca_engine, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		remOilLife = (GYRNoLabel) rootView.findViewById(R.id.remOilLife);
		remOilLifePercent = (EditText) rootView.findViewById(R.id.remOilLifePercent);
		resetRemOilLife = (CheckBox) rootView.findViewById(R.id.resetRemOilLife);
		airConditioningPerf = (GYRNoLabel) rootView.findViewById(R.id.airConditioningPerf);
		return rootView;
	}
}
