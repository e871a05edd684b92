/*
 * Compile-only for now: the view keeps its values but shows nothing. Job J20 (initial / express
 * MPVI, US; LeftFront and RightFront) completes it: a green/yellow/red selector like GYRView plus
 * the chips and cracks check boxes, as in TiresView.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Windshield condition ("G", "Y", "R" or "") with the chips and cracks flags ("Y" or "").
 */
public class Windshield extends LinearLayout {

	private String selected = "";
	private boolean chips = false;
	private boolean cracks = false;

	public Windshield(Context context) {
		super(context);
	}

	public Windshield(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return "G", "Y", "R" or "" when nothing is selected
	 */
	public String getSelection() {
		return selected;
	}

	/**
	 * Selects a condition; null or "" clears it.
	 * 
	 * @param sel
	 *            "G", "Y", "R" or ""
	 */
	public void setSelection(String sel) {
		selected = (sel == null) ? "" : sel;
	}

	/**
	 * Returns "Y" or "", not a boolean, for the form data.
	 * 
	 * @return "Y" when chips are present, otherwise ""
	 */
	public String hasChips() {
		return chips ? "Y" : "";
	}

	/**
	 * Marks chips as present on "Y" (any case). Like TiresView, any other flag leaves the earlier
	 * state.
	 * 
	 * @param flag
	 *            "Y" to mark chips
	 */
	public void setChips(String flag) {
		if ("Y".equalsIgnoreCase(flag)) {
			chips = true;
		}
	}

	/**
	 * Returns "Y" or "", not a boolean, for the form data.
	 * 
	 * @return "Y" when cracks are present, otherwise ""
	 */
	public String hasCracks() {
		return cracks ? "Y" : "";
	}

	/**
	 * Marks cracks as present on "Y" (any case). Like TiresView, any other flag leaves the earlier
	 * state.
	 * 
	 * @param flag
	 *            "Y" to mark cracks
	 */
	public void setCracks(String flag) {
		if ("Y".equalsIgnoreCase(flag)) {
			cracks = true;
		}
	}
}
