/*
 * Inflates the lights page of the initial inspection and keeps references to its five GYRNoLabel
 * rating controls. The base class does all saving and loading: it walks the inflated tree and
 * stores each control's selection in shared preferences under the control's resource id name.
 * rootView is set here, which must happen before onResume, because the base load starts from it.
 */
package com.gm.mpvi.fragments.mexico_initialInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class LightsFragment extends MXInitialInspFragmentBase {
    private GYRNoLabel lightsHighLowFog; 
    private GYRNoLabel lightsFrontRearSide; 
    private GYRNoLabel lightsDirectional; 
    private GYRNoLabel lightsBrakesReverse; 
    private GYRNoLabel lightsInterior; 
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Calls the base onCreate, not onCreateView, which only reassigns spf; spf is fetched
        // again two lines below.
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_initial_lights,container, false);
        spf = getActivity().getSharedPreferences( getString(R.string.sharedPrefKey), Context.MODE_PRIVATE );
 
        this.lightsHighLowFog = (GYRNoLabel) rootView.findViewById(R.id.lightsHighLowFog); 
        this.lightsFrontRearSide = (GYRNoLabel) rootView.findViewById(R.id.lightsFrontRearSide); 
        this.lightsDirectional = (GYRNoLabel) rootView.findViewById(R.id.lightsDirectional); 
        this.lightsBrakesReverse = (GYRNoLabel) rootView.findViewById(R.id.lightsBrakesReverse); 
        this.lightsInterior = (GYRNoLabel) rootView.findViewById(R.id.lightsInterior); 
 
         
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onResume has already loaded the views, so this fills them a second time from
        // the same keys.
        loadFromPreference();
    }
    
    @Override
    public void loadFromPreference() {
        super.loadFromPreference();         
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();
        String asrs = spf.getString(getString(R.string.spfArsList), "[]");
    }
}
