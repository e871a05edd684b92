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
 * Canadian full-inspection page for the inspection notes: one text saved under its id mpviNotes,
 * which the save request sends as the MPVI's notes. Clearing the detail section leaves it as it is.
 */
public class NotesFragment extends ExpressCheckinFragmentBase {

	private EditText mpviNotes;

	public NotesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_notes, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		mpviNotes = (EditText) rootView.findViewById(R.id.mpviNotes);
		return rootView;
	}
}
