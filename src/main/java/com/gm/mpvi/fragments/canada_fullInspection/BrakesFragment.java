package com.gm.mpvi.fragments.canada_fullInspection;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;

/**
 * Canadian full-inspection page for the brake linings (section BRAKE_INSPECTION of the full
 * inspection form): a reading per wheel from the form's values, each with a "not inspected" box
 * that clears and locks it. The lowest reading of each axle is kept for the form's LOWEST_FL and
 * LOWEST_RL points.
 */
public class BrakesFragment extends ExpressCheckinFragmentBase {

	private Spinner frontLeftBrakeLiningsVal, frontRightBrakeLiningsVal, rearLeftBrakeLiningsVal, rearRightBrakeLiningsVal;

	public BrakesFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) inflater.inflate(R.layout.frag_ca_brakes, container, false);
		spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		frontLeftBrakeLiningsVal = lining(R.id.CAfrontLeftBrakeLiningsVal, R.id.cbfrontLeftBrakeLiningsVal, R.array.brakePadColorFront);
		frontRightBrakeLiningsVal = lining(R.id.CAfrontRightBrakeLiningsVal, R.id.cbfrontRightBrakeLiningsVal, R.array.brakePadColorFront);
		rearLeftBrakeLiningsVal = lining(R.id.CArearLeftBrakeLiningsVal, R.id.cbrearLeftBrakeLiningsVal, R.array.brakePadColorRear);
		rearRightBrakeLiningsVal = lining(R.id.CArearRightBrakeLiningsVal, R.id.cbrearRightBrakeLiningsVal, R.array.brakePadColorRear);
		return rootView;
	}

	@Override
	public void loadFromPreference() {
		super.loadFromPreference();
		// A stored checked box locks its spinner again, as its click does.
		lockIfChecked(frontLeftBrakeLiningsVal, R.id.cbfrontLeftBrakeLiningsVal);
		lockIfChecked(frontRightBrakeLiningsVal, R.id.cbfrontRightBrakeLiningsVal);
		lockIfChecked(rearLeftBrakeLiningsVal, R.id.cbrearLeftBrakeLiningsVal);
		lockIfChecked(rearRightBrakeLiningsVal, R.id.cbrearRightBrakeLiningsVal);
	}

	private void lockIfChecked(Spinner spinner, int boxId) {
		if (((CheckBox) rootView.findViewById(boxId)).isChecked()) {
			spinner.setEnabled(false);
			spinner.setClickable(false);
		}
	}

	/**
	 * Fills a lining spinner with the form's brake readings behind two "select" entries, and lets its
	 * box lock it (checked) or unlock it, going back to the first entry either way.
	 */
	private Spinner lining(int spinnerId, int boxId, int colors) {
		final Spinner spinner = (Spinner) rootView.findViewById(spinnerId);
		final CheckBox box = (CheckBox) rootView.findViewById(boxId);
		MPVIFormsByID forms = (MPVIFormsByID) CacheObject.readObjectFromCache(getActivity().getApplicationContext(), "forminfo");
		ArrayList<String> readings = forms == null ? new ArrayList<String>()
				: forms.getDisplayValuesFromForm(getString(R.string.FULL_INSP_FORMID), "BRAKE_INSPECTION", "BRAKE_RF");
		readings.add(0, getString(R.string.select));
		readings.add(1, getString(R.string.select));
		TypedArray colorArray = getResources().obtainTypedArray(colors);
		DropDownSpinnerAdapter adapter = new DropDownSpinnerAdapter(context, android.R.layout.simple_spinner_item, readings, colorArray, colorArray);
		adapter.setDropDownViewResource(R.layout.dropdownitem_colors);
		spinner.setAdapter(adapter);
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setEnabled(!box.isChecked());
				spinner.setClickable(!box.isChecked());
				spinner.setSelection(0, true);
			}
		});
		return spinner;
	}

	/**
	 * Saves the page, then the lower stored reading of each axle (the one with the smaller number,
	 * "" when the axle has none) as the lowest front and rear lining.
	 */
	@Override
	public void saveToPreference() {
		super.saveToPreference();
		spf.edit().putString(getString(R.string.spfLowestFrontLining), lowest(frontLeftBrakeLiningsVal, frontRightBrakeLiningsVal))
				.putString(getString(R.string.spfLowestRearLining), lowest(rearLeftBrakeLiningsVal, rearRightBrakeLiningsVal)).apply();
	}

	private String lowest(Spinner left, Spinner right) {
		String leftValue = spf.getString(getViewIdName(left), "");
		String rightValue = spf.getString(getViewIdName(right), "");
		if (leftValue.isEmpty() || (!rightValue.isEmpty() && reading(rightValue) < reading(leftValue))) {
			return rightValue;
		}
		return leftValue;
	}

	/** The number a reading such as "3 mm" starts with. */
	private static int reading(String value) {
		return Integer.parseInt(value.split(" ")[0]);
	}
}
