package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.widget.WheelView;
import com.gm.mpvi.views.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * This class wraps a WheelView used to display a finite list of options.
 * TireTread selects the enclosed WheelView and Checkbox, hooks up the data,
 * sets attributes for the wheel and makes life easy for the user. Be careful
 * of the string literals declared.
 * 
 * 
 */
public class TireTread extends RelativeLayout {

	private String label;
	private WheelView wvPicker;
	private CheckBox cbTireWear;

	ArrayList<String> tireDepthArrayList;

	/**
	 * Indexes refer to the list built in the constructor. 0 is "NA" and 1 is the first form value.
	 * CLEAR_OPTIONS also unchecks the wear box.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
				wvPicker.setCurrentItem(1);
			} else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
				wvPicker.setCurrentItem(0);
				cbTireWear.setChecked(false);
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		cbTireWear.setEnabled(enabled);
		wvPicker.setEnabled(enabled);

	}

	/**
	 * Returns "Y" or "", not a boolean, for the form data.
	 */
	public String hasWearPattern() {

		return cbTireWear.isChecked() ? "Y" : "";
	}

	public void setWearPattern(String flag) {

		// Only checks the box and never unchecks it. Any flag other than Y leaves the earlier
		// state, which is cleared by CLEAR_OPTIONS.
		if ("Y".equalsIgnoreCase(flag)) {
			cbTireWear.setChecked(true);
		}
	}

	public TireTread(Context context) {

		super(context);
	}

	public String getSelection() {

		return this.getValue(wvPicker.getCurrentItem());
	}

	public void setSelection(String value) {

		// value must be non-null. Empty selects "NA" at index 0. An unknown value gives indexOf
		// -1.
		if (value.length() == 0) {
			wvPicker.setCurrentItem(0);
		} else {
			wvPicker.setCurrentItem(this.getPosition(value));
		}
	}

	private int getPosition(String value) {

		// tireDepthArrayList is null when no cached form info was found at construction.
		return tireDepthArrayList.indexOf(value);
	}

	/**
	 * Index 0 is returned as "", the inverse of setSelection.
	 */
	private String getValue(int index) {
		// index 0 is the "NA" entry
		return ((index == 0) ? "" : tireDepthArrayList.get(index));
	}

	public TireTread(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate the layout into this view
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.tiretread, this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomView, 0, 0);

		// since we will be passing the label as the first field in the XML
		// the index will be 0
		label = a.getString(0);
		((TextView) view.findViewById(R.id.tvLabel)).setText(label);

		cbTireWear = (CheckBox) this.findViewById(R.id.cbTireWear);

		// The below code will take care of populating the array from the
		// cached mpvi form info
		MPVIFormsByID mpviFormsByID = (MPVIFormsByID) CacheObject
				.readObjectFromCache(context, "forminfo");

		// Both stay null when the "forminfo" cache entry is missing. The wheel adapter then
		// receives a null array.
		tireDepthArrayList = null;
		String[] tireDepthArray = null;

		if (mpviFormsByID != null) {

			String formID = getResources().getString(R.string.USMPVIFormID);

			// Uses the display values of the LF entry under CHECK_TIRES_TREAD_DEPTH. The returned
			// list must be non-null and modifiable, because an entry is inserted into it next.
			tireDepthArrayList = mpviFormsByID.getDisplayValuesFromForm(formID,
					"CHECK_TIRES_TREAD_DEPTH", "LF");

			// add "NA" as first value

			tireDepthArrayList.add(0, getResources().getString(R.string.hdrNA));

			tireDepthArray = tireDepthArrayList
					.toArray(new String[tireDepthArrayList.size()]);
		}

		if ((tireDepthArray != null) && (tireDepthArray.length > 0)) {

			for (int i = 0; i < tireDepthArray.length; i++) {
				// Debug log of each wheel entry.
				Log.d("tire depth array", tireDepthArray[i]);

			}
		}

		wvPicker = (WheelView) this.findViewById(R.id.wvPicker);
		wvPicker.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(),
				tireDepthArray));

		wvPicker.setVisibleItems(5);

		// The default is index 2, the second form value. The list needs at least three entries for
		// this to be in range.
		wvPicker.setCurrentItem(2);

		a.recycle();
	}
	
	// listen for the clear and green broadcasts while attached to the window
			@Override
			protected void onAttachedToWindow() {
				
				super.onAttachedToWindow();
				    
			    IntentFilter filter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
			    // One receiver handles both the clear action and the green action.
			    filter.addAction("com.gm.mpvi.OPTION_GREEN");
			    getContext().registerReceiver(br, filter);
				
			}
			
			@Override
			protected void onDetachedFromWindow() {
				
				super.onDetachedFromWindow();
				
			    getContext().unregisterReceiver(br);
				
			}

}
