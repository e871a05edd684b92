/*
 * Provides the tires screen, binding eight EditText fields and eight CheckBox views from its
 * layout in onCreateView, along with the inherited spf preferences. Each onResume reloads stored
 * state through the base class, and saving also goes through the base class.
 */
package com.gm.mpvi.fragments.mexico_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.mexico_initialInspection.MXInitialInspFragmentBase;

public class TiresFragment extends MXInitialInspFragmentBase {

	/**
	 * Four PSIfinal fields and four PSI fields follow, one of each per wheel position. Each field
	 * name matches its layout id, and each lookup in onCreateView depends on that id keeping the
	 * EditText type.
	 */
	private EditText frontDriverPSIfinal;

	private EditText frontPassengerPSIfinal;

	private EditText rearDriverPSIfinal;

	private EditText rearPassengerPSIfinal;

	private EditText frontDriverPSI;

	private EditText frontPassengerPSI;

	private EditText rearDriverPSI;

	private EditText rearPassengerPSI;

	/**
	 * Per-tire checkboxes for the four wheel positions come first, followed by the rotation,
	 * balance and alignment checkboxes.
	 */
	private CheckBox frontLeftTireVal;

	private CheckBox frontRightTireVal;

	private CheckBox rearLeftTireVal;

	private CheckBox rearRightTireVal;

	private CheckBox rotationNeeded;

	private CheckBox balanceNeeded;

	private CheckBox alignmentNeeded;

	/**
	 * RESET is an ordinary instance field despite the all-caps name; it is not a constant and is
	 * assigned in onCreateView like the others.
	 */
	private CheckBox RESET;
	
	public TiresFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_detailed_tires,
				container, false);
		// Reassigned on every onCreateView, so after the view is recreated spf again refers to the
		// preferences named by sharedPrefKey.
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		frontDriverPSIfinal = (EditText) rootView
				.findViewById(R.id.frontDriverPSIfinal);
		frontPassengerPSIfinal = (EditText) rootView
				.findViewById(R.id.frontPassengerPSIfinal);
		rearDriverPSIfinal = (EditText) rootView
				.findViewById(R.id.rearDriverPSIfinal);
		rearPassengerPSIfinal = (EditText) rootView
				.findViewById(R.id.rearPassengerPSIfinal);
		frontDriverPSI = (EditText) rootView
				.findViewById(R.id.frontDriverPSI);
		frontPassengerPSI = (EditText) rootView
				.findViewById(R.id.frontPassengerPSI);
		rearDriverPSI = (EditText) rootView
				.findViewById(R.id.rearDriverPSI);
		rearPassengerPSI = (EditText) rootView
				.findViewById(R.id.rearPassengerPSI);
		frontLeftTireVal = (CheckBox) rootView
				.findViewById(R.id.frontLeftTireVal);
		frontRightTireVal = (CheckBox) rootView.findViewById(R.id.frontRightTireVal);
		rearLeftTireVal = (CheckBox) rootView.findViewById(R.id.rearLeftTireVal);
		rearRightTireVal = (CheckBox) rootView.findViewById(R.id.rearRightTireVal);
		rotationNeeded = (CheckBox) rootView.findViewById(R.id.rotationNeeded);
		balanceNeeded = (CheckBox) rootView.findViewById(R.id.balanceNeeded);
		alignmentNeeded = (CheckBox) rootView.findViewById(R.id.alignmentNeeded);
		RESET = (CheckBox) rootView.findViewById(R.id.RESET);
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
