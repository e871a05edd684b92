package com.gm.mpvi.fragments.fullInspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gm.mpvi.R;

/**
 * Notes page of the full inspection: one multi-line field whose id name, mpviNotes, is the
 * preference key of the inspection notes that the save sends and a retrieve writes back. Saving
 * and loading come from the base class.
 */
public class NotesFragment extends FullMPVIFragmentBase {
    private EditText mpviNotes;

    public NotesFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_notes, container, false);
        mpviNotes = (EditText) rootView.findViewById(R.id.mpviNotes);
        return rootView;
    }
}
