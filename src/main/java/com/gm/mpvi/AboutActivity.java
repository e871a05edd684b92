/*
 * Shows the About screen: the app version and year, a feedback email link, and three links that
 * open legal text (open source notices, terms, privacy) read from raw HTML resources into a
 * WebView dialog. onCreate wires the links to onClick, which calls showDialog with one of the
 * LEGAL_ ids, and onCreateDialog then builds the dialog from text returned by loadFile. While a
 * dialog is showing, the activity also handles JSON service responses, saving results to shared
 * preferences and moving on to the visits or customer screens. Menu taps for vehicle screens are
 * redirected when the launching intent marks the VIN as not ready.
 */
package com.gm.mpvi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.utils.SlidingMenuMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Dialog ids passed to showDialog from onClick and matched in onCreateDialog.
	 */
	protected final static int LEGAL_OSL = 20;
	protected final static int LEGAL_PRIVACY = 21;
	protected final static int LEGAL_EULA = 35;  //Terms and Conditions
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "vinReady" extra counts as true, and menuClicked reads the same extra with the
		// same default.
		setMenuActivity(getIntent().getBooleanExtra("vinReady", true));

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		View v = View.inflate(this, R.layout.appinfo, null);
		setContentView(v);
		slidingMenuMain = new SlidingMenuMain(this, getString(R.string.btnAbout));
		disableExpressCheckinForLOF();
		// Done closes Login's About dialog; this screen has nothing for it to do.
		v.findViewById(R.id.btnDone).setVisibility(View.GONE);
		final TextView emailLink = (TextView) v.findViewById(R.id.emailAddress);

		emailLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SEND wrapped in a chooser lets the user pick any app that accepts this
				// type; the recipient, subject and body come from string resources.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/jpg");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.emailid) });
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubj));
				i.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedbackBody));
				AboutActivity.this.startActivity(Intent.createChooser(i, getString(R.string.emailPrompt)));

			}
		});
		// The version string resource takes the version name and the current year; if the package
		// lookup fails, 0 is shown in place of the version.
		try {
			((TextView) v.findViewById(R.id.tvVersion)).setText(getString(R.string.version,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName, today.year));
		} catch (PackageManager.NameNotFoundException e) {
			((TextView) v.findViewById(R.id.tvVersion)).setText(String.format(getString(R.string.version), 0, today.year));
		}
		TextView tvOpenSource = (TextView) v.findViewById(R.id.tvOpenSource);
		TextView tvTerm = (TextView) v.findViewById(R.id.tvTerm);
		tvOpenSource.setOnClickListener(this);
		tvTerm.setOnClickListener(this);
		TextView tvPrivacy = (TextView) v.findViewById(R.id.tvPrivacy);
		tvPrivacy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tvOpenSource:
			showDialog(LEGAL_OSL);
			break;
		case R.id.tvTerm:
			showDialog(LEGAL_EULA);
			break;
		case R.id.tvPrivacy:
			showDialog(LEGAL_PRIVACY);
			break;
		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		Time today = new Time(Time.getCurrentTimezone());
		builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.osl, null);
		String aboutInfo;
		Time todayy = new Time(Time.getCurrentTimezone());
		todayy.setToNow();

		WebView mWebView = (WebView) v.findViewById(R.id.wv);

		// The Activity caches dialogs made through showDialog, so this runs once per id, and the
		// VERSION and YEAR placeholders reflect the first time that dialog is shown.
		switch (id) {

		case LEGAL_OSL:
			try {
				aboutInfo = loadFile(R.raw.osl);
				try {
					// Only the open source text has its VERSION and YEAR placeholders filled in;
					// if the version lookup fails, the raw text is kept.
					aboutInfo = aboutInfo.replace("VERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName).replace("YEAR",
							"" + todayy.year);
				} catch (PackageManager.NameNotFoundException e) {
					// Keep the unformatted text
					Log.e("Error", "LEGAL_OSL Error formating string");
				}

			} catch (IOException e) {
				aboutInfo = null;
				Log.e("Error", "LEGAL_OSL Error reading html string");
			}
			break;
		case LEGAL_EULA:
			try {
				aboutInfo = loadFile(R.raw.terms);

			} catch (IOException e) {
				aboutInfo = null;
				Log.e("Error", "LEGAL Error reading html string");
			}
			break;

		case LEGAL_PRIVACY:
			try {
				aboutInfo = loadFile(R.raw.privacy);

			} catch (IOException e) {
				aboutInfo = null;
				Log.e("Error", "LEGAL Error reading html string");
			}
			break;
		default:
			aboutInfo = null;

		}
		// A null text (a read failure, or an id other than the three legal ones, such as ERROR)
		// falls through to the base class's onCreateDialog.
		if (aboutInfo != null) {
			// A null base URL means the HTML is rendered from the string alone.
			mWebView.loadDataWithBaseURL(null, aboutInfo, "text/html", "utf-8", null);
			builder.setView(v);
			this.dialog = builder.create();
			// Touching outside the dialog dismisses it.
			this.dialog.setCanceledOnTouchOutside(true);
			dialog = this.dialog;

		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Reads a raw resource line by line and ends each line with '\n'. A failure while reading is
	 * logged and the text read so far is returned, so the IOException that callers catch can only
	 * come from closing the reader in the finally block.
	 */
	private String loadFile(int htmlFileID) throws IOException {
		StringBuilder loadedTextBuilder = new StringBuilder();
		BufferedReader reader = null;
		try {
			InputStream contextStream = getResources().openRawResource(htmlFileID);
			reader = new BufferedReader(new InputStreamReader(contextStream));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				loadedTextBuilder.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			Log.e("Error:Login", "Error reading from file");
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return loadedTextBuilder.toString();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed, so the view's normal handling continues.
		return false;
	}

	@Override
	public void  onJsonServiceResponse(JsonResponse resp, JsonServiceRequest req, ArrayList<Exception> errs) {
		// Responses are handled only while a dialog is showing; otherwise they are ignored.
		if (dialogShowing) {
			super.onJsonServiceResponse(resp, req, errs);
			if (resp.getReponseObj() != null) {
				try {
					// A server "errorcode" takes priority over every request type, and the message
					// is shown as "message(code)".
					if (resp.getReponseObj().has("errorcode")) {
						errMessage = resp.getReponseObj().getString("errormessage") + "(" + resp.getReponseObj().getString("errorcode") + ")";
						showDialog(ERROR);
					} else if (req.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
						if (resp.getReponseObj().has("statusCode")) {
							String statusCode = resp.getReponseObj().getString("statusCode");
							// Maps the status to a string resource named "code" plus the status;
							// for example, statusCode "404" looks up code404. A result of 0 means
							// there is no such resource, so the server's message is used instead,
							// and the visits screen receives the text in its "errorcode" extra.
							int id_emsg = getResources().getIdentifier("code" + statusCode, "string", getApplicationContext().getPackageName());
							if (id_emsg != 0)
								errMessage = getString(id_emsg);
							else
								errMessage = resp.getReponseObj().getString("message");
							Intent intent = new Intent(this, CurrentVisitsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("errorcode", errMessage);
							startActivityForResult(intent, 0);
						} else {

							// org.json's get throws JSONException for a missing key, so a response
							// without "servicevisit" ends in the internal-error dialog rather than
							// simply skipping this block.
							if (resp.getReponseObj().get("servicevisit") != null) {
								
								
								SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.sharedPrefKeyLog), MODE_PRIVATE).edit();
								editor.putString(getString(R.string.spfServiceVisits), resp.getReponseObj().toString()).apply();

								Intent intent = new Intent(this, CurrentVisitsActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("errorcode", "Ready");
								startActivityForResult(intent, 0);

							}
						}
					} else if (req.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code means success and the data is saved. "500" stops with a
						// server-down error, and any other code still moves on to CustomerInfo
						// without saving.
						if (resp.getCode() == null) {
							new MPVIData(this).saveToPreference(resp.getReponseObj());
						} else if (resp.getCode().equals("500")) { 
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							
							return;
						}
						Intent intent = new Intent(this, CustomerInfo.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (req.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
						
						SharedPreferences sprefDealer = getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE);
						String formIdVal = sprefDealer.getString(getString(R.string.spfFormId), getString(R.string.FULL_INSP_FORMID));
						JSONObject jb = resp.getReponseObj();
						// getJSONObject and getString throw JSONException when their key is
						// missing, so a single absent field skips the whole preference edit and
						// shows the internal-error dialog.
						JSONObject jv = jb.getJSONObject("customerVisit");
						
						// The customer's names pass through EncryptionUtil.encryptNew, which
						// throws IOException for a name longer than 500 characters or containing a
						// character outside its accepted set; that exception lands in the
						// IOException catch below and no field is written.
						spf.edit().putString(getString(R.string.spfPresentMenus), resp.getReponseObj().toString())
						.putString(getString(R.string.spfMaintType), jv.getString("lastMaintenance"))
						.putString(getString(R.string.spfMonthsSince), jv.getString("monthsSinceLastService"))
						.putString(getString(R.string.spfExcIdList),getExceptionList(jb.getJSONArray("vehExceptionList")))
						.putString(getString(R.string.spfMpviStatus), jv.getString("menuStatus"))
						.putString(getString(R.string.spfRepOrd), jv.getString("roNumber"))
						.putString(getString(R.string.spfFuelType), jv.getString("fuelType"))
						.putString(getString(R.string.spfSrvVisId), jv.getString("serviceVisitId"))
						.putString(getString(R.string.spfDate), jv.getString("menuPresentedDate"))
						.putString(getString(R.string.spfVin), jv.getString("vin"))
						.putString(getString(R.string.spfCustMenuID), jv.getString("customerMenuID"))
						.putString(getString(R.string.spfMiles), jv.getString("currentMileage"))
						.putString(getString(R.string.spfLastName),EncryptionUtil.encryptNew(jv.getString("custLastName")))
						.putString(getString(R.string.spfFName),EncryptionUtil.encryptNew(jv.getString("custFirstName")))
						.apply();

						Intent intent = new Intent(this, CustomerInfo.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (JSONException e) {
					Log.e("Login", "Error fetching servicevisit from response" + e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					Log.e("Error MPVIData", "Error saving data to preference" + e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}

			} else {
				// A response with no JSON object is reported as an unknown internal error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}
	
	@Override
	public void menuClicked(View v) {
		boolean vinReady = getIntent().getBooleanExtra("vinReady", true);
		int id = v.getId();
		
		// Without a VIN, the dashboard, inspection, service menu and summary entries send the user
		// to CustomerInfo instead; all other entries go to the base handler.
		if (!vinReady && (id == R.id.menu_dashboard || id == R.id.menu_fullInspection || id == R.id.menu_inspection 
				|| id == R.id.menu_serviceMenu || id == R.id.menu_serviceSummary)) {
			
			startActivity(new Intent(this, CustomerInfo.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else super.menuClicked(v);
		
	}

}
