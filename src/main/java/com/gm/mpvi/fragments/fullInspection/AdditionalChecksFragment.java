/*
 * Inflates the additional-checks layout and binds sixteen GYRNoLabel rating controls, one per
 * inspection item, to fields. Nothing here attaches listeners, reads or writes preferences, or
 * overrides load or save, so any saving or restoring of these ratings is left to the base class.
 * onAttach only passes the activity on to the base class.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class AdditionalChecksFragment extends FullMPVIFragmentBase {
    /**
     * Each field is null until onCreateView assigns it.
     */
    private GYRNoLabel fuelSystemCheck;
    private GYRNoLabel engineCoolingCheck;
    private GYRNoLabel engineTransmissioncheck;
    private GYRNoLabel shocksandstrutsCheck;
    private GYRNoLabel beltsCheck;
    private GYRNoLabel hosesCheck;
    private GYRNoLabel engineAirFilterCheck;
    private GYRNoLabel steeringComponentsCheck;
    private GYRNoLabel cvDriveAxleCheck;
    private GYRNoLabel exhaustcomponentsCheck;
    private GYRNoLabel bodyComponentsLubrication;
    private GYRNoLabel restraintSystemComponentCheck;
    private GYRNoLabel chassiscomponentsCheck;
    private GYRNoLabel evaporativecontrolsystemCheck;
    private GYRNoLabel passengercompairfilterCheck;
    private GYRNoLabel driveaxleCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_additional_checks, container, false);

        /**
         *Display GYR no label
         */
        fuelSystemCheck = (GYRNoLabel) rootView.findViewById(R.id.fuelSystemCheck);
        // Each cast assumes the layout's view with that id is a GYRNoLabel. A view of another type
        // throws ClassCastException here, while a missing id leaves the field null.
        engineCoolingCheck = (GYRNoLabel) rootView.findViewById(R.id.engineCoolingCheck);
        engineTransmissioncheck = (GYRNoLabel) rootView.findViewById(R.id.engineTransmissioncheck);
        shocksandstrutsCheck = (GYRNoLabel) rootView.findViewById(R.id.shocksandstrutsCheck);
        beltsCheck = (GYRNoLabel) rootView.findViewById(R.id.beltsCheck);
        hosesCheck = (GYRNoLabel) rootView.findViewById(R.id.hosesCheck);
        engineAirFilterCheck = (GYRNoLabel) rootView.findViewById(R.id.engineAirFilterCheck);
        steeringComponentsCheck = (GYRNoLabel) rootView.findViewById(R.id.steeringComponentsCheck);
        cvDriveAxleCheck = (GYRNoLabel) rootView.findViewById(R.id.cvDriveAxleCheck);
        exhaustcomponentsCheck = (GYRNoLabel) rootView.findViewById(R.id.exhaustcomponentsCheck);
        bodyComponentsLubrication = (GYRNoLabel) rootView.findViewById(R.id.bodyComponentsLubrication);
        restraintSystemComponentCheck = (GYRNoLabel) rootView.findViewById(R.id.restraintSystemComponentCheck);
        chassiscomponentsCheck = (GYRNoLabel) rootView.findViewById(R.id.chassiscomponentsCheck);
        evaporativecontrolsystemCheck = (GYRNoLabel) rootView.findViewById(R.id.evaporativecontrolsystemCheck);
        passengercompairfilterCheck = (GYRNoLabel) rootView.findViewById(R.id.passengercompairfilterCheck);
        driveaxleCheck = (GYRNoLabel) rootView.findViewById(R.id.driveaxleCheck);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
