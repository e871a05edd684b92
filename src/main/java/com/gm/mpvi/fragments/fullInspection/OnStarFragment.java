/*
 * Inflates the OnStar layout into rootView and leaves saving and loading of its three rating
 * widgets to the base fragment's tree walk, which stores each selection under its id name.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class OnStarFragment extends FullMPVIFragmentBase
{
    private  GYRNoLabel onStarActive, enrolledOVD, enrolledDMN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base onCreate assigns spf; calling it here makes it ready before the view is built.
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_onstar, container, false);
        onStarActive = (GYRNoLabel) rootView.findViewById(R.id.onStarActive);
        enrolledOVD = (GYRNoLabel) rootView.findViewById(R.id.enrolledOVD);
        enrolledDMN = (GYRNoLabel) rootView.findViewById(R.id.enrolledDMN);

        return rootView;
    }
}
