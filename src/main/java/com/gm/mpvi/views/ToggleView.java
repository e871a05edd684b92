/*
 * Compile-only for now: the view keeps its selection but shows nothing. Job J20 (initial / express
 * MPVI, US) completes it: a labelled Yes/No toggle like GRView. That job also decides the values
 * it stores (Y/N as ToggleYesNoView, or G/R as GRView), since CustomSummaryView treats "Y" and
 * "R" under the same keys as items needing attention.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Labelled Yes/No toggle of the US initial inspection (OnStar active, OVD and DMN enrolment).
 */
public class ToggleView extends LinearLayout {

	private String selected = "";

	public ToggleView(Context context) {
		super(context);
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the selected value, or "" when nothing is selected
	 */
	public String getSelection() {
		return selected;
	}

	/**
	 * Selects a value; null or "" clears the selection.
	 * 
	 * @param sel
	 *            the value to select
	 */
	public void setSelection(String sel) {
		selected = (sel == null) ? "" : sel;
	}
}
