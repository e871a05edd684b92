/*
 * Shows appointments read from a cached JSON string in shared preferences, sorted by start date
 * and time and narrowed by a free-text filter on customer name and vehicle. The list and date
 * controls appear only when the stored deployment mode is Standalone or DMS; otherwise they are
 * hidden and a not-enabled notice is shown. The day arrows, the start/end date range and the reset
 * button each call getAppointments with a mode string. The public updateUIFor methods then refresh
 * the list from the cache and show newDate or startDateString, which the requesting method set
 * just before. Filtering keeps the full list in unFilteredAppointments and switches visits between
 * it and filteredAppointments.
 */
package com.gm.mpvi;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gm.mpvi.utils.SlidingMenuMain;
import com.gm.mpvi.views.AppointmentsAdapter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointments extends BaseActivity {
	ImageView dateLeft, dateRight;
	EditText filterEditor;
	Button btnSearch, btnReset;
	Drawable searchDrawable;

	/**
	 * visits is what the adapter shows. unFilteredAppointments keeps the last cached list, so each
	 * keystroke filters from the full set again. filteredAppointments holds the current matches.
	 */
	JSONArray visits = null, unFilteredAppointments = null, filteredAppointments = null;
	RelativeLayout rlFilter_date, rlHeader, rlLlCurrVisits;
	private AppointmentsAdapter listAdapter;
	/**
	 * newDate is set by dateChange, and startDateString by searchDateRange and resetResults. The
	 * updateUIFor methods write these into the display date, so each must be set before its
	 * matching update runs.
	 */
	String newDate, startDateString, endDateString;
	/**
	 * Both date pickers and their listeners share this calendar. Each picker therefore sets it
	 * from the field text before opening, and setEndDate leaves it moved to the range maximum.
	 */
	Calendar myCalendar;
	TextView startDate, endDate, displayDate, header, headerAptCount, noMatches, notEnabled;
	TableLayout tlListHeader;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spf = getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE);
		spfLog = getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE);
		View v = View.inflate(this, R.layout.appointments, null);
		setContentView(v);
		slidingMenuMain = new SlidingMenuMain(this, getString(R.string.apptHeader));
		lv = (ListView) v.findViewById(R.id.lvAppointments);
		startDate = (TextView) findViewById(R.id.etStartDate);
		endDate = (TextView) findViewById(R.id.etEndDate);
		displayDate = (TextView) findViewById(R.id.tvDateValue);
		dateLeft = (ImageView) findViewById(R.id.ivDateLeft);
		dateRight = (ImageView) findViewById(R.id.ivDateRight);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		filterEditor = (EditText) findViewById(R.id.etFilter);
		noMatches = (TextView) findViewById(R.id.noAppointments);
		notEnabled = (TextView) findViewById(R.id.tvNotEnabled);
		header = (TextView) findViewById(R.id.tvHeader);
		headerAptCount = (TextView) findViewById(R.id.tvAptCount);
		btnReset = (Button) findViewById(R.id.btnReset);

		rlFilter_date = (RelativeLayout) findViewById(R.id.filter_date);
		rlHeader = (RelativeLayout) findViewById(R.id.header);
		tlListHeader = (TableLayout) findViewById(R.id.listheader);
		rlLlCurrVisits = (RelativeLayout) findViewById(R.id.llCurrVisits);
		setMenuActivity(false);
		menu.findViewById(R.id.menu_print).setEnabled(false);
		menu.findViewById(R.id.menu_email).setEnabled(false);
		myCalendar = Calendar.getInstance();

		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		// The end date stays disabled until a start date is picked; the start listener in
		// setStartDate turns it on.
		endDate.setClickable(false);
		dateLeft.setOnClickListener(this);
		dateRight.setOnClickListener(this);
		// Search is dimmed to half opacity and unclickable until a start date exists.
		btnSearch.setAlpha(.50f);
		btnSearch.setClickable(false);
		btnSearch.setOnClickListener(this);
		btnReset.setOnClickListener(this);

		// Bounds are set by hand because setCompoundDrawables draws a drawable only at the bounds
		// it already has.
		final Drawable clearDrawable = getResources().getDrawable(R.drawable.ic_action_remove);
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		searchDrawable = getResources().getDrawable(R.drawable.ic_action_search);
		searchDrawable.setBounds(0, 0, searchDrawable.getIntrinsicWidth(), searchDrawable.getIntrinsicHeight());
		filterEditor.setCompoundDrawables(searchDrawable, null, null, null);
		filterEditor.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable, the clear icon, which is present only while
				// the field holds text. With no icon the touch passes through unhandled.
				if (filterEditor.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release counts as tapping the clear icon when x falls within one icon
					// width left of the right padding. For example, width 400, padding 10 and icon
					// 48 means x > 342 clears. Returning false lets the EditText still handle the
					// touch.
					if (event.getX() > filterEditor.getWidth() - filterEditor.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
						// setText fires the TextWatcher, so clearing also reloads the full cached
						// list.
						filterEditor.setText("");
						filterEditor.setCompoundDrawables(searchDrawable, null, null, null);
					}
				}
				return false;
			}

		});
		filterEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isBlank = filterEditor.getText().toString().equals("");
				// Empty text shows the search icon on the left; any text shows the clear icon on
				// the right instead.
				filterEditor.setCompoundDrawables(isBlank ? searchDrawable : null, null, isBlank ? null : clearDrawable, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the filter on the whole current text.
				filterAppointments(s.toString());
			}
		});

		// A missing preference yields an empty string, which fails the mode check, so the disabled
		// layout is shown.
		String deploymentMode = spfLog.getString(getString(R.string.spfDeploymentMode), "");

		if (checkDeploymentMode(deploymentMode)) {
			updateDisplayDate();
			updateListOfAppointments(false);
		} else {
			rlFilter_date.setVisibility(View.GONE);
			rlHeader.setVisibility(View.GONE);
			tlListHeader.setVisibility(View.GONE);
			rlLlCurrVisits.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			notEnabled.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("DefaultLocale")
	private void filterAppointments(String searchStr) {
		Boolean filterStringsFound;
		if (unFilteredAppointments != null && unFilteredAppointments.length() != 0) {
			if (searchStr.trim().isEmpty()) {
				updateListOfAppointments(false);
			} else {
				filteredAppointments = new JSONArray();
				// Splits on whitespace runs. Leading spaces produce an empty first word, and
				// contains("") is always true, so that word matches every entry.
				String[] searchStrArray = searchStr.split("\\s+");
				try {
					ArrayList<JSONObject> appointmentsList = converToArrayList(unFilteredAppointments);
					for (int i = 0; i < appointmentsList.size(); i++) {
						JSONObject object = appointmentsList.get(i);
						String name = object.getString("name");
						String yearMakeModel = Integer.toString(object.getJSONObject("vehicle").getInt("year")) + " "
								+ object.getJSONObject("vehicle").getString("make") + " "
								+ object.getJSONObject("vehicle").getString("model");
						filterStringsFound = true;
						// every search word must match the name or the vehicle
						for (int k = 0; k < searchStrArray.length; k++) {
							if (name.toLowerCase(Locale.US).contains(searchStrArray[k].toLowerCase().trim())
									|| yearMakeModel.toLowerCase(Locale.US).contains(searchStrArray[k].toLowerCase()))
								continue;
							else {
								filterStringsFound = false;
								break;
							}
						}
						if (filterStringsFound) {
							filteredAppointments.put(appointmentsList.get(i));
						}
					}

					// Shows the matches without touching unFilteredAppointments, so later edits
					// still filter the full list.
					updateListOfAppointments(true);
				} catch (JSONException e) {
					Log.e("JSONException", e.getMessage());
				}
			}
		}
	}

	private void addDateStart() {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
		startDate.setText(formatter.format(myCalendar.getTime()));
	}

	private void addDateEnd() {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
		endDate.setText(formatter.format(myCalendar.getTime()));
	}

	/**
	 * Puts today's date in yyyy-MM-dd form into the day navigator, which dateChange later parses
	 * with the same pattern.
	 */
	private void updateDisplayDate() {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		String startDate = formatter.format(cal.getTime());
		displayDate.setText(startDate);
	}

	/**
	 * With filtering true, the current matches are shown. With false, the cache is reread and
	 * sorted, and becomes the new base for filtering. The count label shows 0 when visits is null.
	 */
	private void updateListOfAppointments(boolean filtering) {
		if (filtering) {
			visits = filteredAppointments;
		} else {
			getCachedAppointments();
			unFilteredAppointments = visits;
		}
		if (visits != null) {
			listAdapter = new AppointmentsAdapter(this, visits);
			lv.setAdapter(listAdapter);
		}
		if (visits == null || visits.length() == 0) {
			lv.setVisibility(View.GONE);
			noMatches.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			noMatches.setVisibility(View.GONE);
		}
		headerAptCount.setText(getString(R.string.apptHeaderCount, visits != null ? visits.length() : 0));
	}

	/**
	 * Reads the object stored under spfAppointments and takes its visits array. An empty stored
	 * string, or a parse failure before sorting, leaves visits holding its earlier value. If
	 * sorting fails, visits becomes null.
	 */
	private void getCachedAppointments() {
		String response = spf.getString(getString(R.string.spfAppointments), "");
		if (!response.equals("")) {
			try {
				visits = new JSONObject(response).getJSONArray("visits");
				if (visits != null) {
					visits = sortAppointmentsbyDate(visits);
				}
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			}
		}
	}

	/**
	 * Runs only when both fields hold dates. It sends the start date and the whole-day count as a
	 * string under mode "dateRange"; for example, an end date ten days after the start sends "10".
	 */
	private void searchDateRange() {
		startDateString = startDate.getText().toString();
		endDateString = endDate.getText().toString();

		if (!startDateString.isEmpty() && !endDateString.isEmpty()) {
			long days = checkDateRange(startDateString, endDateString);
			try {
				getAppointments(startDateString, String.valueOf(days), "dateRange", this);
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
		}
	}

	/**
	 * Requests today with a zero-day span under mode "resetList" and stores today in
	 * startDateString for updateUIForReset.
	 */
	private void resetResults() {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 0);
		startDateString = formatter.format(cal.getTime());

		try {
			getAppointments(startDateString, "0", "resetList", this);
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.etStartDate:
			setStartDate();
			break;
		case R.id.etEndDate:
			setEndDate();
			break;
		case R.id.btnSearch:
			searchDateRange();
			break;
		case R.id.ivDateLeft:
			dateChange(-1);
			break;
		case R.id.ivDateRight:
			dateChange(1);
			break;
		case R.id.btnReset:
			resetResults();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a picker preset to the chosen start date, or to myCalendar when none is chosen. A
	 * selection writes the start field and enables the end field and search. If an end date exists
	 * and now falls before the start or more than 14 days after it, the end date is cleared.
	 */
	private void setStartDate() {

		final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		DatePickerDialog.OnDateSetListener datePickerDialogStart;
		datePickerDialogStart = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				endDate.setClickable(true);
				btnSearch.setAlpha(1.0f);
				btnSearch.setClickable(true);
				addDateStart();
				if (!endDate.getText().toString().isEmpty()) {
					long numDays = checkDateRange(startDate.getText().toString(), endDate.getText().toString());
					Date startDateObject;
					Date endDateObject;

					try {
						// clears endDate field in the case that the
						// selected
						// date
						// for startDate exceeds the selected endDate
						// or the range
						// is
						// greater than 14 days
						startDateObject = formatter.parse(startDate.getText().toString());
						endDateObject = formatter.parse(endDate.getText().toString());

						// For example, moving the start to 20 days before the existing end gives
						// numDays 20, which exceeds 14 and clears the end field.
						if (startDateObject.after(endDateObject) || numDays > 14) {
							endDate.setText("");
						}

					} catch (ParseException e) {
						Log.e("ParseException", e.getMessage());
					}
				}
			}
		};
		try {
			// sets the pre-selected date as the current date unless
			// the
			// user has Selected a start date
			if (!startDate.getText().toString().isEmpty()) {
				myCalendar.setTime(formatter.parse(startDate.getText().toString()));
			}

			DatePickerDialog dialog = new DatePickerDialog(this, datePickerDialogStart, myCalendar.get(Calendar.YEAR),
					myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
			// Hides the calendar view so only the spinner picker is shown.
			dialog.getDatePicker().setCalendarViewShown(false);
			dialog.show();
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage());
		}

	}

	/**
	 * Opens a picker preset to the chosen end date, or to myCalendar's current value when none is
	 * chosen. Selection is limited to the start day through 14 days after it.
	 */
	private void setEndDate() {
		DatePickerDialog.OnDateSetListener datePickerDialogEnd;
		datePickerDialogEnd = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				addDateEnd();

			}
		};

		Date startDateObject = null;
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			startDateObject = formatter.parse(startDate.getText().toString());
			// sets the pre-selected date as the current date unless the
			// user
			// has Selected a end date
			if (!endDate.getText().toString().isEmpty()) {
				myCalendar.setTime(formatter.parse(endDate.getText().toString()));
			}
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage());
		}
		// Moves the preset to the last millisecond of its day before the dialog reads year, month
		// and day.
		myCalendar.set(Calendar.HOUR_OF_DAY, myCalendar.getMaximum(Calendar.HOUR_OF_DAY));
		myCalendar.set(Calendar.MINUTE, myCalendar.getMaximum(Calendar.MINUTE));
		myCalendar.set(Calendar.SECOND, myCalendar.getMaximum(Calendar.SECOND));
		myCalendar.set(Calendar.MILLISECOND, myCalendar.getMaximum(Calendar.MILLISECOND));
		// The dialog takes its date now, so reusing myCalendar below for the limits does not move
		// the preset.
		DatePickerDialog dialog = new DatePickerDialog(this, datePickerDialogEnd, myCalendar.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
		Log.d("Calendar Time: ", Long.toString(myCalendar.getTimeInMillis()));

		// sets minimum selectable date to the selected start date
		myCalendar.setTime(startDateObject);
		myCalendar.set(Calendar.HOUR_OF_DAY, myCalendar.getMinimum(Calendar.HOUR_OF_DAY));
		myCalendar.set(Calendar.MINUTE, myCalendar.getMinimum(Calendar.MINUTE));
		myCalendar.set(Calendar.SECOND, myCalendar.getMinimum(Calendar.SECOND));
		myCalendar.set(Calendar.MILLISECOND, myCalendar.getMinimum(Calendar.MILLISECOND));
		dialog.getDatePicker().setMinDate(myCalendar.getTimeInMillis());
		Log.d("Min Time: ", Long.toString(myCalendar.getTimeInMillis()));

		// sets maximum selectable date to 14 days from the selected
		// start
		// date
		myCalendar.add(Calendar.DAY_OF_MONTH, 14);
		myCalendar.set(Calendar.HOUR_OF_DAY, myCalendar.getMaximum(Calendar.HOUR_OF_DAY));
		myCalendar.set(Calendar.MINUTE, myCalendar.getMaximum(Calendar.MINUTE));
		myCalendar.set(Calendar.SECOND, myCalendar.getMaximum(Calendar.SECOND));
		myCalendar.set(Calendar.MILLISECOND, myCalendar.getMaximum(Calendar.MILLISECOND));
		Log.d("Max Time: ", Long.toString(myCalendar.getTimeInMillis()));
		dialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
		dialog.getDatePicker().setCalendarViewShown(false);
		dialog.show();

	}

	/**
	 * Parses the shown date, shifts it by direction days (-1 back, +1 forward) and stores the
	 * result in newDate, which updateUIForDateChange displays. add rolls over into month and year,
	 * so moving back from the first of a month gives the last day of the previous month.
	 */
	private void dateChange(int direction) {
		String currentDate = displayDate.getText().toString();
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date dateObject = null;
		try {
			dateObject = formatter.parse(currentDate);
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObject);
		calendar.add(Calendar.DAY_OF_YEAR, direction);
		Date newDateObject = calendar.getTime();
		newDate = formatter.format(newDateObject);
		try {
			getAppointments(newDate, "0", "dateChange", this);
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}

	/**
	 * Orders entries by appointmentDate joined with appointmentTime.start, parsed as "yyyy-MM-dd
	 * HH:mm:ss.SSS". Collections.sort is stable, so equal times keep their cached order. Returns
	 * null if converting the list fails.
	 */
	private JSONArray sortAppointmentsbyDate(JSONArray visits) {
		final String TAG_DATE = "appointmentDate";
		final String TAG_TIME = "appointmentTime";
		final String TAG_START_TIME = "start";

		try {
			ArrayList<JSONObject> appointmentsList = converToArrayList(visits);
			Collections.sort(appointmentsList, new Comparator<JSONObject>() {
				public int compare(JSONObject date1, JSONObject date2) {
					Date date1Object = null;
					Date date2Object = null;

					SimpleDateFormat format_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
					try {
						JSONObject appointmentTimeObject1 = date1.getJSONObject(TAG_TIME);
						String date1String = date1.getString(TAG_DATE);
						String time1String = appointmentTimeObject1.getString(TAG_START_TIME);
						date1Object = format_date.parse(date1String + " " + time1String);
					} catch (JSONException e) {
						Log.e("JSONException", e.getMessage());
					} catch (ParseException e) {
						Log.e("ParseException", e.getMessage());
					}
					try {
						JSONObject appointmentTimeObject2 = date2.getJSONObject(TAG_TIME);
						String date2String = date2.getString(TAG_DATE);
						String time2String = appointmentTimeObject2.getString(TAG_START_TIME);
						date2Object = format_date.parse(date2String + " " + time2String);
					} catch (JSONException e) {
						Log.e("JSONException", e.getMessage());
					} catch (ParseException e) {
						Log.e("ParseException", e.getMessage());
					}

					// Entries that cannot be parsed sort after parsable ones and compare equal to
					// each other.
					if (date1Object == null || date2Object == null)
						return date1Object == null ? (date2Object == null ? 0 : 1) : -1;
					else
						return date1Object.compareTo(date2Object);
				}
			});
			return converToJSONArray(appointmentsList);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		return null;
	}

	/**
	 * Returns a signed whole-day count that is negative when the end precedes the start. For
	 * example, a start and end 14 days apart give 14.
	 */
	private long checkDateRange(String startDateStringTemp, String endDateStringTemp) {
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
		Date startDateObject = null;
		Date endDateObject = null;
		try {
			startDateObject = formatter.parse(startDateStringTemp);
			endDateObject = formatter.parse(endDateStringTemp);
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage());
		}

		Calendar sDate = Calendar.getInstance();
		Calendar eDate = Calendar.getInstance();
		sDate.setTime(startDateObject);
		eDate.setTime(endDateObject);

		long millisecondsStart = sDate.getTimeInMillis();
		long millisecondsEnd = eDate.getTimeInMillis();
		// 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int. The result is rounded, so a
		// range crossing a 23-hour or 25-hour day still counts whole days.
		long diffDays = Math.round((millisecondsEnd - millisecondsStart) / (double) (24 * 60 * 60 * 1000));
		return diffDays;
	}

	private boolean checkDeploymentMode(String mode) {
		// Matching ignores case, so "dms" and "STANDALONE" both enable the screen.
		return (mode.equalsIgnoreCase("Standalone") || mode.equalsIgnoreCase("DMS"));
	}

	/**
	 * Clears the range fields and the filter, disables search, reloads the cache and shows newDate
	 * as set by dateChange.
	 */
	public void updateUIForDateChange() {
		endDate.setText("");
		endDate.setHint(getString(R.string.apptEmpty));
		endDate.setClickable(false);
		startDate.setText("");
		startDate.setHint(getString(R.string.apptEmpty));
		btnSearch.setAlpha(.50f);
		btnSearch.setClickable(false);
		filterEditor.setText("");
		filterEditor.setCompoundDrawables(searchDrawable, null, null, null);
		updateListOfAppointments(false);
		displayDate.setText(newDate);

	}

	/**
	 * Keeps the chosen range in its fields and shows the range's start date in the day navigator.
	 */
	public void updateUIForDateRange() {
		updateListOfAppointments(false);
		displayDate.setText(startDateString);
	}

	public void updateUIForReset() {

		// Resets the shared calendar to now, so the next start picker opens on today.
		myCalendar.setTime(new Date());

		endDate.setText("");
		endDate.setHint(getString(R.string.apptEmpty));
		endDate.setClickable(false);
		startDate.setText("");
		startDate.setHint(getString(R.string.apptEmpty));

		filterEditor.setText("");
		filterEditor.setCompoundDrawables(searchDrawable, null, null, null);
		btnSearch.setAlpha(.50f);
		btnSearch.setClickable(false);

		updateListOfAppointments(false);
		displayDate.setText(startDateString);
	}
}
