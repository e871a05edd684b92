package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.gm.mpvi.R;

/**
 * Labelled Yes/No toggle of the US initial inspection (OnStar active, OVD and DMN enrolment). It
 * is a GRView whose buttons read Yes and No, so it stores "G" for yes and "R" for no (or "" when
 * nothing is chosen): the values the full inspection's OnStar rows (GYRNoLabel) keep under the same
 * preference keys, and that CustomSummaryView and the save form read. Default-to-green answers
 * Yes and clear empties it, as for GRView.
 */
public class ToggleView extends GRView {

	public ToggleView(Context context) {
		super(context);
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Button) findViewById(R.id.btnG)).setText(R.string.btnTxtYes);
		((Button) findViewById(R.id.btnR)).setText(R.string.no);
	}
}
