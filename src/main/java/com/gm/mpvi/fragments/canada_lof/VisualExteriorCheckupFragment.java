/*
 * Shows the visual exterior checkup step: onCreateView inflates its layout, opens private shared
 * preferences and binds the exterior-lights checkbox, a CBNINewView, several GYRNIViewNoLabel
 * items, an OilLifeViewNew and a notes field. Reading and writing state are delegated to the base
 * class; onResume here only calls the superclass and does not call loadFromPreference itself.
 */
package com.gm.mpvi.fragments.canada_lof;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.views.CBNINewView;
import com.gm.mpvi.views.GYRNIViewNoLabel;
import com.gm.mpvi.views.OilLifeViewNew;

public class VisualExteriorCheckupFragment extends ExpressCheckinFragmentBase {
	private CheckBox exteriorLights;
	private CBNINewView resetRemOilLife;
	private GYRNIViewNoLabel horn;
	private GYRNIViewNoLabel rearWiper;
	private GYRNIViewNoLabel wiperLeft;
	private GYRNIViewNoLabel wiperRight;
	private OilLifeViewNew oliLifeGYR;
	private GYRNIViewNoLabel frontExtLamps;
	private GYRNIViewNoLabel driverFloorMat;
	private GYRNIViewNoLabel spareCheck;
	private GYRNIViewNoLabel spareNA;
	
	private EditText notesExtLS;
	
	 private CheckBox cbOilLifeNotInspect;
	 private CheckBox cbRearWiperBladesNotInspect;
	 private CheckBox cbCamerasSensorsNotInspect;
	 private CheckBox cbResetTirePressureMonitoringNotInspect;
	 private CheckBox cbResetOilLifeMonitor;
	 private CheckBox cbSpareTireChekcedNotInspect;
	 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_visual_exterior_checkup, container, false);
		// Preferences are opened in MODE_PRIVATE under the name held in the sharedPrefKey string
		// resource, so every fragment using that resource works on the same preferences file.
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		
		// Each lookup is cast to its concrete type; if the layout's view with that id is of
		// another class, the cast throws ClassCastException here.
		exteriorLights = (CheckBox)rootView.findViewById(R.id.exteriorLights);

		resetRemOilLife = (CBNINewView)rootView.findViewById(R.id.resetRemOilLife);
		horn = (GYRNIViewNoLabel)rootView.findViewById(R.id.horn);
		rearWiper = (GYRNIViewNoLabel)rootView.findViewById(R.id.rearWiper);
		wiperLeft = (GYRNIViewNoLabel)rootView.findViewById(R.id.wiperLeft);
		wiperRight = (GYRNIViewNoLabel)rootView.findViewById(R.id.wiperRight);
		driverFloorMat = (GYRNIViewNoLabel)rootView.findViewById(R.id.driverFloorMat);
		oliLifeGYR = (OilLifeViewNew)rootView.findViewById(R.id.oliLifeGYR);
		
		
		spareCheck = (GYRNIViewNoLabel)rootView.findViewById(R.id.spareCheck);
		spareNA = (GYRNIViewNoLabel)rootView.findViewById(R.id.spareCheck);
		notesExtLS = (EditText)rootView.findViewById(R.id.notesExtLS);

		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void loadFromPreference() {
		super.loadFromPreference();
	}
	
	@Override
	public void saveToPreference() {
		super.saveToPreference();
		// Reads the spfArsList entry from the same preferences, defaulting to "[]" when absent.
		spf.getString(getString(R.string.spfArsList), "[]");
	}
}
