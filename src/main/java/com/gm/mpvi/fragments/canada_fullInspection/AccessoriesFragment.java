package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;

/**
 * Canadian full-inspection page for the recommended accessories, a text saved under its id
 * (section ACCESSORIES of the full inspection form). Clearing the detail section leaves it as it is.
 */
public class AccessoriesFragment extends ExpressCheckinFragmentBase {

	private EditText accessoriesRecommended;

	public AccessoriesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_ca_accessories, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		accessoriesRecommended = (EditText) rootView.findViewById(R.id.accessoriesRecommended);
		return rootView;
	}
}
