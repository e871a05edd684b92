/*
 * Compile-only for now: this page has no content yet. Job J23 (full inspection, CA) completes it with
 * the engine page.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;

/**
 * Canadian full-inspection page for the engine (under-hood) checks. Its view is an empty container for now, so
 * the base class's save, load and default walks find nothing to do on it.
 */
public class EngineFragment extends ExpressCheckinFragmentBase {

	public EngineFragment() {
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
