package com.gm.mpvi.fragments.mexico_fullInspection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.mexico_initialInspection.MXInitialInspFragmentBase;

/**
 * Full-inspection page for the technician's notes: one multi-line text field whose id name,
 * mpviNotes, is the preference key the save request sends as the MPVI's notes.
 */
public class NotesFragment extends MXInitialInspFragmentBase {

	private EditText mpviNotes;

	public NotesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_notes,
				container, false);
		spf = getActivity().getSharedPreferences(
				getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		mpviNotes = (EditText) rootView.findViewById(R.id.mpviNotes);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFromPreference();
	}

}
