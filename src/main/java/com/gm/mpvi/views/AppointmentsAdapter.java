/*
 * Binds a JSON array of appointment objects to list rows, one row per array element. getView
 * inflates or reuses a row, caches its child views in an ItemView tag, clears the text fields and
 * refills them from the element's customer, time, advisor, vehicle, transportation, line items and
 * notes. formatDateTime and getLineItems build the time and service strings. The write-up button
 * appears only when the status is SCHEDULED, and its click passes the element to the hosting
 * activity through startWriteUp. The listOfItems field is shared scratch state that getLineItems
 * resets and rebuilds on every call.
 */
package com.gm.mpvi.views;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gm.mpvi.BaseActivity;
import com.gm.mpvi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsAdapter extends BaseAdapter {

	/**
	 * The context must also be a BaseActivity, because startWriteUp casts it to call
	 * startWriteUpBase.
	 */
	private final Activity ctx;
	private JSONArray appointments;
	String listOfItems;

	public AppointmentsAdapter(Activity context, JSONArray services) {
		ctx = context;
		appointments = services;
	}

	/**
	 * A null array gives zero rows instead of throwing.
	 */
	public int getCount() {
		return ((appointments != null) ? appointments.length() : 0);
	}

	/**
	 * Returns null for an index with no element, because the JSONException is swallowed.
	 */
	public Object getItem(int position) {
		Object value = null;
		try {
			value = appointments.get(position);
		} catch (JSONException jsonException) {
		}
		return value;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;

		if (convertView == null) {
			LayoutInflater inflater = ctx.getLayoutInflater();
			// Inflated with a null parent, so the inflater does not apply layout parameters from
			// the XML root.
			convertView = inflater.inflate(R.layout.appointmentitem, null);
			convertView.setPadding(0, 0, 0, 0);

			item = new ItemView();

			item.dateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
			item.consultant = (TextView) convertView.findViewById(R.id.tvConsultant);
			item.custName = (TextView) convertView.findViewById(R.id.tvCustName);
			item.phone = (TextView) convertView.findViewById(R.id.tvPhone);
			item.ymm = (TextView) convertView.findViewById(R.id.tvYMM);
			item.transportation = (TextView) convertView.findViewById(R.id.tvTransportation);
			item.lineItems = (TextView) convertView.findViewById(R.id.tvServices);
			item.startWriteUp = (Button) convertView.findViewById(R.id.btnServiceWriteUp);
			item.notes = (TextView) convertView.findViewById(R.id.tvNotes);

			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}

		try {
			String apptStatus = null;
			JSONObject jappt = appointments.getJSONObject(position);
			Log.d("APPOINTMENT INFO", "length " + jappt.toString().length());
			// A recycled row still shows the previous appointment's text, so these four fields are
			// blanked first; consultant, transportation and notes are reset in their own else
			// branches below.
			item.custName.setText("");
			item.phone.setText("");
			item.dateTime.setText("");
			item.ymm.setText("");

			if (jappt.has("customer")) {
				JSONObject custObj = jappt.getJSONObject("customer");
				item.custName.setText(custObj.getString("firstName") + " " + custObj.getString("lastName"));

				if(custObj.has("communications") && custObj.getJSONArray("communications") != null) {
					JSONArray comm = custObj.getJSONArray("communications");
					String custNumber = "";
					// Takes the first PHONE entry that has a value. If there is none, custNumber
					// stays empty and an empty formatted number is shown.
					for (int i = 0; i < comm.length(); i++) {
						if (comm.getJSONObject(i).getString("type").equalsIgnoreCase("PHONE")) {
							if (comm.getJSONObject(i).has("value")) {
								custNumber = comm.getJSONObject(i).getString("value");
								break;
							}
						}
					}
					String formattedNumber = PhoneNumberUtils.formatNumber(custNumber);
					item.phone.setText(formattedNumber);
				}
			}

			// The status is read only inside this branch, so an appointment without
			// appointmentTime never shows the write-up button.
			if (jappt.has("appointmentTime")) {
				JSONObject jappTime = jappt.getJSONObject("appointmentTime");
				// The date comes from the outer object and the start time from the nested
				// appointmentTime object.
				String appDateTime = formatDateTime(jappt.getString("appointmentDate"), jappTime.getString("start"));
				item.dateTime.setText(appDateTime);

				apptStatus = jappt.getString("appointmentStatus");
			}

			if (jappt.has("advisor")) {
				JSONObject jconsultant = jappt.getJSONObject("advisor");
				item.consultant.setText(jconsultant.getString("firstName") + " " + jconsultant.getString("lastName"));
			} else {
				item.consultant.setText("");
			}

			// Year, make and model are two levels deep at vehicle.vehicle, and make and model are
			// objects that each hold a string of the same name. Year is not checked with has, so a
			// missing year throws and goes to the catch.
			if (jappt.has("vehicle")) {
				JSONObject java = jappt.getJSONObject("vehicle");
				if (java.has("vehicle")) {
					JSONObject jvehicle = java.getJSONObject("vehicle");
					if (jvehicle.has("make") && jvehicle.has("model")) {
						JSONObject jmake = jvehicle.getJSONObject("make");
						JSONObject jmodel = jvehicle.getJSONObject("model");
						String ymmToDisplay = jvehicle.getString("year") + " " + jmake.getString("make") + " " + jmodel.getString("model");
						item.ymm.setText(ymmToDisplay);
					}
				}
			}

			if (jappt.has("transportationOption")) {
				item.transportation.setText(jappt.getString("transportationOption"));
			} else {
				item.transportation.setText("");
			}

			// A missing lineItems key throws here, skips the remaining steps and goes to the
			// catch.
			if(jappt.getJSONArray("lineItems") != null) {
				JSONArray lineItems = jappt.getJSONArray("lineItems");
				listOfItems = getLineItems(lineItems);

				item.lineItems.setText(listOfItems);
			}

			// The comparison ignores case, so "scheduled" also shows the button.
			if(apptStatus != null && apptStatus.equalsIgnoreCase("SCHEDULED")) {
				item.startWriteUp.setVisibility(View.VISIBLE);
				// The row index goes in the button's tag so the click handler can look up the
				// appointment for the row the button belongs to now.
				item.startWriteUp.setTag(position);
				item.startWriteUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startWriteUp(v.getTag().toString());
					}
				});
			} else {
				item.startWriteUp.setVisibility(View.GONE);
			}

			if(jappt.has("serviceNotes")) {
				item.notes.setText(jappt.getString("serviceNotes"));
			} else {
				item.notes.setText("");
			}
		} catch (JSONException jsonException) {
			// Fields filled before the failing key keep their new values, and the button is
			// hidden, so a partly bad appointment cannot start a write-up.
			Log.e("JSONException", jsonException.getMessage());
			item.startWriteUp.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Removes ":00.000", parses the rest as 24-hour time and formats it as 12-hour time:
	 * "14:00:00.000" becomes "14:00" and then "02:00 PM". If parsing fails, the stripped text is
	 * used as it is. The result is the date, the dash resource and the time, joined by spaces.
	 */
	private String formatDateTime(String date, String time) {
		String checkTime = time.replace(":00.000", "");

		SimpleDateFormat format_24hr = new SimpleDateFormat("HH:mm", Locale.US);
		SimpleDateFormat format_12hr = new SimpleDateFormat("hh:mm a", Locale.US);

		Date date_24hr = null;
		try {
			date_24hr = format_24hr.parse(checkTime);
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage());
		}

		String formattedTime = (date_24hr != null) ? format_12hr.format(date_24hr) : checkTime;

		String dateTime = date + " " + ctx.getString(R.string.dash) + " " + formattedTime;
		return dateTime;
	}

	/**
	 * Holds a row's child views so getView can reuse them through the row's tag.
	 */
	protected static class ItemView {
		protected TextView dateTime;
		protected TextView consultant;
		protected TextView custName;
		protected TextView phone;
		protected TextView ymm;
		protected TextView transportation;
		protected TextView lineItems;
		protected Button startWriteUp;
		protected TextView notes;
	}

	/**
	 * Entries without both name and code are skipped. Names whose code is not MISC are joined with
	 * ", " in array order, and MISC names are concatenated with no separator and appended last.
	 * Example: Oil/OIL, A/MISC, Tires/TIRE, B/MISC gives "Oil, Tires, AB".
	 */
	private String getLineItems(JSONArray jLineItems) {
		String misclItem = "";
		listOfItems = "";
		ArrayList<String> detailItems = new ArrayList<>();

		for (int i = 0; i < jLineItems.length(); i++) {
			try {
				if (jLineItems.getJSONObject(i).has("name") && jLineItems.getJSONObject(i).has("code")) {
					if (!jLineItems.getJSONObject(i).getString("code").equalsIgnoreCase("MISC")) {
						detailItems.add(jLineItems.getJSONObject(i).getString("name"));
					} else if (jLineItems.getJSONObject(i).getString("code").equalsIgnoreCase("MISC")) {
						misclItem += jLineItems.getJSONObject(i).getString("name");
					}
				}

			} catch (JSONException e) {
				// A malformed entry is skipped after its stack trace is printed, and the loop
				// continues.
				e.printStackTrace();
			}
		}
		for (int i = 0; i < detailItems.size(); i++) {
			listOfItems += detailItems.get(i);
			if (i + 1 < detailItems.size())
				listOfItems += ", ";
		}
		// The separator is added only when a non-MISC name came before, so MISC names alone
		// produce no leading comma.
		if (!misclItem.equals("")) {
			if (!listOfItems.equals(""))
				listOfItems += ", ";
			listOfItems += misclItem;
		}
		return listOfItems;
	}

	/**
	 * Turns the tagged position string back into an index and rebuilds the service summary.
	 * recordLocator is required: if it or lineItems is missing, the error is logged and the
	 * activity is not called.
	 */
	private void startWriteUp(String position) {
		try {
			JSONObject apptObj = appointments.getJSONObject(Integer.parseInt(position));
			JSONArray lineItems = apptObj.getJSONArray("lineItems");
			// This local variable hides the field, but getLineItems still rewrites the field as a
			// side effect.
			String listOfItems = getLineItems(lineItems);

			String recordLocator = apptObj.getString("recordLocator");
			((BaseActivity)ctx).startWriteUpBase(recordLocator, apptObj, listOfItems);
		} catch (JSONException jsonException) {
			Log.e("JSONException", jsonException.getMessage());
		}
	}
}
