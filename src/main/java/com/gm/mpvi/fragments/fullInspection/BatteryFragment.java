/*
 * Compile-only for now: this page has no content yet. Job J21 (full MPVI, US) completes it with
 * the battery page (a frag_battery layout with GYRNoLabel rows for the battery and cable condition).
 */
package com.gm.mpvi.fragments.fullInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Full-inspection page for the battery and its cables. Its view is an empty container for now, so
 * the base class's save, load and default walks find nothing to do on it.
 */
public class BatteryFragment extends FullMPVIFragmentBase {

    public BatteryFragment() {
        super();
    }

    /**
     * Creates the page's view. There is no layout yet: the empty container only gives the base
     * class the rootView it walks on resume, save and reset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout emptyPage = new LinearLayout(inflater.getContext());
        emptyPage.setOrientation(LinearLayout.VERTICAL);
        rootView = emptyPage;
        return rootView;
    }
}
