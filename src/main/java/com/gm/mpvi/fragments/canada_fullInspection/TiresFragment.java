/*
 * Builds the tire section of the inspection form. onCreateView binds the spinners, pressure and id
 * fields, damage and service check boxes, and the expiry date view. It wires a spare "N/A" toggle
 * that locks the spare's inputs, and it fills the spinners from form definitions read from a cache
 * entry. Tapping the expiry date opens a date picker seeded from the field's current text; the
 * picked date is written back in the format given by a string resource. onResume reloads stored
 * values and then reapplies the spare lock, so a stored N/A state locks the fields the same way a
 * click does.
 */
package com.gm.mpvi.fragments.canada_fullInspection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.DateTextView;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TiresFragment extends ExpressCheckinFragmentBase {
	/**
	 * Spinners for the tire type and the tread value of each wheel; all four wheel spinners share
	 * one adapter.
	 */
	private Spinner vehicleTireType, frontLeftTireVal,
			frontRightTireVal, rearLeftTireVal, rearRightTireVal;
	/**
	 * For each wheel and the spare, a pressure field, a "final" pressure field and a tire id
	 * field; the spare's three are cleared and locked while spareNA is checked.
	 */
	private EditText frontDriverPSIfinal, frontPassengerPSIfinal,
			rearDriverPSIfinal, rearPassengerPSIfinal, sparePSIFinal,
			frontDriverPSI, frontPassengerPSI, rearDriverPSI, rearPassengerPSI, sparePSI,
			leftFrontTireID, rightFrontTireID, leftRearTireID, rightRearTireID,
			spareTireID;
	/**
	 * Expiry date display; it is emptied in onCreateView and filled only by the date picker or by
	 * restored data.
	 */
	private DateTextView vehicleTireExpDate;

	private CheckBox frontLeftDamage, frontRightDamage, rearLeftDamage,
			rearRightDamage, spareDamage;
	/**
	 * spareNA drives the enabled and focus state of spareDamage and the three spare text fields.
	 */
	private CheckBox spareNA, rotationNeeded, balanceNeeded, wheelLugCheck,
			alignmentNeeded, resetTire;

	/**
	 * Holds the date the picker last opened on or set. It starts at the current time, and each
	 * pick overwrites only its year, month and day.
	 */
	private Calendar calendar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_detailed_tires, container, false);
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Activity.MODE_PRIVATE);

        vehicleTireType = (Spinner) rootView.findViewById(R.id.vehicleTireType);
        frontLeftTireVal = (Spinner) rootView.findViewById(R.id.frontLeftTireVal);
        frontRightTireVal = (Spinner) rootView.findViewById(R.id.frontRightTireVal);
        rearLeftTireVal = (Spinner) rootView.findViewById(R.id.rearLeftTireVal);
        rearRightTireVal = (Spinner) rootView.findViewById(R.id.rearRightTireVal);
        
        frontDriverPSIfinal = (EditText) rootView.findViewById(R.id.frontDriverPSIfinal);
        
        frontDriverPSI = (EditText) rootView.findViewById(R.id.frontDriverPSI);
        leftFrontTireID = (EditText) rootView.findViewById(R.id.leftFrontTireID);
        frontPassengerPSIfinal = (EditText) rootView.findViewById(R.id.frontPassengerPSIfinal);
        frontPassengerPSI = (EditText) rootView.findViewById(R.id.frontPassengerPSI);
        rightFrontTireID = (EditText) rootView.findViewById(R.id.rightFrontTireID);
        rearDriverPSIfinal = (EditText) rootView.findViewById(R.id.rearDriverPSIfinal);
        rearDriverPSI = (EditText) rootView.findViewById(R.id.rearDriverPSI);
        leftRearTireID = (EditText) rootView.findViewById(R.id.leftRearTireID);
        rearPassengerPSIfinal = (EditText) rootView.findViewById(R.id.rearPassengerPSIfinal);
        rearPassengerPSI = (EditText) rootView.findViewById(R.id.rearPassengerPSI);
        rightRearTireID = (EditText) rootView.findViewById(R.id.rightRearTireID);
        sparePSIFinal = (EditText) rootView.findViewById(R.id.sparePSIFinal);
        sparePSI = (EditText) rootView.findViewById(R.id.sparePSI);
        spareTireID = (EditText) rootView.findViewById(R.id.spareTireID);

        vehicleTireExpDate = (DateTextView) rootView
                .findViewById(R.id.vehicleTireExpDate);
        // Starting empty means the first tap opens the picker at today's date from calendar
        // instead of trying to parse text.
        vehicleTireExpDate.setText("");
        
        
        frontLeftDamage = (CheckBox) rootView.findViewById(R.id.frontLeftDamage);
        frontRightDamage = (CheckBox) rootView.findViewById(R.id.frontRightDamage);
        rearLeftDamage = (CheckBox) rootView.findViewById(R.id.rearLeftDamage);
        rearRightDamage = (CheckBox) rootView.findViewById(R.id.rearRightDamage);
        spareDamage = (CheckBox) rootView.findViewById(R.id.spareDamage);
        spareNA = (CheckBox) rootView.findViewById(R.id.spareNA);
        rotationNeeded = (CheckBox) rootView.findViewById(R.id.rotationNeeded);
        balanceNeeded = (CheckBox) rootView.findViewById(R.id.balanceNeeded);
        wheelLugCheck = (CheckBox) rootView.findViewById(R.id.wheelLugCheck);
        alignmentNeeded = (CheckBox) rootView.findViewById(R.id.alignmentNeeded);
        resetTire = (CheckBox) rootView.findViewById(R.id.resetTire);
        

		calendar = Calendar.getInstance();

		vehicleTireExpDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDateSelection();
			}
		});

		// Checking N/A unchecks and disables spareDamage, clears the spare's three fields and
		// makes them non-focusable. Unchecking re-enables them, and setFocusableInTouchMode(true)
		// also restores focusability, but the cleared text stays empty.
		spareNA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// disable spare editing if tire is N/A
				if (spareNA.isChecked()) {
					spareDamage.setEnabled(false);
					spareDamage.setClickable(false);
					spareDamage.setChecked(false);
					sparePSIFinal.setText("");
					sparePSI.setText("");
					spareTireID.setText("");
					sparePSIFinal.setFocusable(false);
					sparePSI.setFocusable(false);
					spareTireID.setFocusable(false);
				} else {
					spareDamage.setEnabled(true);
					spareDamage.setClickable(true);
					sparePSIFinal.setFocusableInTouchMode(true);
					sparePSI.setFocusableInTouchMode(true);
					spareTireID.setFocusableInTouchMode(true);
				}
			}
		});

		// Each spinner listener paints its displayed selection white; getChildAt(0) is the single
		// view a Spinner shows for its current item, and onNothingSelected leaves it as it is.
		vehicleTireType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						((TextView) parent.getChildAt(0))
								.setTextColor(Color.WHITE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		frontLeftTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		frontRightTireVal
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						((TextView) parent.getChildAt(0))
								.setTextColor(Color.WHITE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		rearLeftTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		rearRightTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Form definitions come from the cache entry "forminfo". When it is absent, both lists
		// hold only the two "select" entries.
		MPVIFormsByID ist = (MPVIFormsByID) CacheObject
				.readObjectFromCache(getActivity().getApplicationContext(),
						"forminfo");

		String select = getResources().getString(R.string.select);
		// The two "select" entries are the fallback contents; they keep positions 0 and 1 filled
		// even when there is no cache.
		String[] listOfAll = { select, select }, listOfTreads = { select, select };

		if (ist != null) {
			// Fetching the MPVI codelist and its key value pairs
			String formID = getResources().getString(
					R.string.expressCheckinFormID);
			// Get codelist from json parser
			ArrayList<String> listOfAllArrayList = ist
					.getDisplayValuesFromForm(formID, "TYPES",
							"VEHICLE_TIRE_TYPE");

			// The two "select" placeholders go in at indexes 0 and 1 ahead of the codelist values:
			// a codelist [A, B] becomes [select, select, A, B], so real values begin at position
			// 2.
			listOfAllArrayList.add(0, getResources()
					.getString(R.string.select));
			listOfAllArrayList.add(1, getResources()
					.getString(R.string.select));
			// Converting the List to Array of String
			listOfAll = listOfAllArrayList
					.toArray(new String[listOfAllArrayList.size()]);

			// Get codelist from json parser
			ArrayList<String> listOfTreadsArrayList = ist
					.getDisplayValuesFromForm(formID, "LEFT_BACK_TIRE",
							"LR_TREAD_DEPTH");

			// The tread codelist comes from the LR_TREAD_DEPTH field of the LEFT_BACK_TIRE group,
			// and that same list feeds all four wheel spinners.
			listOfTreadsArrayList
					.add(0, getResources().getString(R.string.select));
			listOfTreadsArrayList
					.add(1, getResources().getString(R.string.select));

			// Converting the List to Array of String
			listOfTreads = listOfTreadsArrayList
					.toArray(new String[listOfTreadsArrayList.size()]);

		}

		// The tire type spinner uses the plain dropdown adapter without colour arrays.
		DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(
				context, android.R.layout.simple_spinner_item,
				Arrays.asList(listOfAll));
		dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem);

		vehicleTireType.setAdapter(dropdownAdapter);
		// The two-argument setSelection lays the spinner out immediately, so getSelectedView below
		// returns a view that can be styled.
		vehicleTireType.setSelection(0, true);
		TextView tv = (TextView) vehicleTireType.getSelectedView();

		// Converts 20 dp to pixels for the current screen density and truncates to int: density
		// 1.5 gives 30 px and density 2.0 gives 40 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, getResources().getDisplayMetrics());
		tv.setPadding(px, 0, 0, 0);
		tv.setTypeface(Typeface.DEFAULT_BOLD);

		// Two resource arrays of colours for the tread adapter, one for dropdown rows and one for
		// the selected state.
		TypedArray colorArray = getResources().obtainTypedArray(
				R.array.tireDepthColorExpress);

		TypedArray colorSelectedArray = getResources().obtainTypedArray(
				R.array.tireDepthColorSelectedExpress);

		DropDownSpinnerAdapter dropdownAdapterTread = new DropDownSpinnerAdapter(
				context, android.R.layout.simple_spinner_item,
				Arrays.asList(listOfTreads), colorArray, colorSelectedArray);
		dropdownAdapterTread.setDropDownViewResource(R.layout.dropdownitem_colors);

		// A single adapter instance backs all four wheel spinners, so they always offer identical
		// tread choices.
		frontLeftTireVal.setAdapter(dropdownAdapterTread);
		frontRightTireVal.setAdapter(dropdownAdapterTread);
		rearLeftTireVal.setAdapter(dropdownAdapterTread);
		rearRightTireVal.setAdapter(dropdownAdapterTread);
		// Each wheel spinner is set to position 0 and its displayed view gets the same left
		// padding and bold face as the tire type spinner.
		frontLeftTireVal.setSelection(0, true);
		TextView tv1 = (TextView) frontLeftTireVal.getSelectedView();

		tv1.setPadding(px, 0, 0, 0);
		tv1.setTypeface(Typeface.DEFAULT_BOLD);
		frontRightTireVal.setSelection(0, true);
		TextView tv2 = (TextView) frontRightTireVal.getSelectedView();

		tv2.setPadding(px, 0, 0, 0);
		tv2.setTypeface(Typeface.DEFAULT_BOLD);

		rearLeftTireVal.setSelection(0, true);
		TextView tv3 = (TextView) rearLeftTireVal.getSelectedView();

		tv3.setPadding(px, 0, 0, 0);
		tv3.setTypeface(Typeface.DEFAULT_BOLD);

		rearRightTireVal.setSelection(0, true);
		TextView tv4 = (TextView) rearRightTireVal.getSelectedView();

		tv4.setPadding(px, 0, 0, 0);
		tv4.setTypeface(Typeface.DEFAULT_BOLD);

		return rootView;
	}

	/**
	 * Resume fragment and restore data from storage
	 */
	@Override
	public void onResume() {
		// Restore preferences from the fragment
		loadFromPreference();
		// Restoring runs before the base onResume, once onCreateView has already bound every view.
		super.onResume();
	}

	/**
	 * Loads data back to the UI from the SharedPreference
	 */
	@Override
	public void loadFromPreference() {
		super.loadFromPreference();
		// A stored spare N/A locks the spare's fields again, as its click does.
		if (spareNA.isChecked()) {
			spareDamage.setEnabled(false);
			spareDamage.setClickable(false);
			sparePSIFinal.setFocusable(false);
			sparePSI.setFocusable(false);
			spareTireID.setFocusable(false);
		}
	}

	/**
	 * Saves data to the SharedPreference from the UI
	 */
	@Override
	public void saveToPreference() {
		super.saveToPreference();
		String storageKey = getString(R.string.spfArsList);
		// Reads the string stored under spfArsList, defaulting to the literal "[]" when the key is
		// absent; the value is kept only in a local variable.
		String initVal = spf.getString(storageKey, "[]");

	}

	/**
	 * Trigger the date picker UI
	 */
	private void updateDateSelection() {
		// The date pattern comes from the sharedLangDateDefltFmt string resource, and the same
		// formatter both parses the shown text and formats the picked date, so round trips stay
		// consistent.
		final DateFormat formatter = new SimpleDateFormat(context
				.getApplicationContext().getString(R.string.sharedLangDateDefltFmt));
		DatePickerDialog.OnDateSetListener datePickerDialog = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear passes
				// straight through: picking March delivers 2. Time-of-day fields in calendar are
				// left unchanged.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String datetime = formatter.format(calendar.getTime());
				vehicleTireExpDate.setText(datetime);
			}

		};
		try {
			// When the field already shows a date, it is parsed into calendar so the dialog opens
			// on that date; when it is empty, calendar keeps the last picked date or the time from
			// onCreateView.
			if (!vehicleTireExpDate.getText().toString().isEmpty()) {
				String dateTime = vehicleTireExpDate.getText().toString();
				vehicleTireExpDate.setText(dateTime);

				calendar.setTime(formatter.parse(dateTime));
			}

			final DatePickerDialog dialog = new DatePickerDialog(context,
					datePickerDialog, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// Hides the calendar grid so the dialog shows only the date spinners.
			dialog.getDatePicker().setCalendarViewShown(false);
			dialog.show();

		} catch (ParseException e) {
			// If the shown text does not match the pattern, the exception skips the dialog
			// creation above, so the picker does not open and only a log entry remains.
			Log.e("ParseException", e.getMessage());
		}

	}

}
