/*
 * Runs the login screen. It requests an access token with the typed credentials, then sends a
 * login call. On success it saves the user, asks for the deployment mode, and either routes
 * through the EULA and privacy screens or starts the year/make/model and service-visit downloads
 * before opening CustomerInfo. Every request goes through JsonRestService with this activity as
 * listener, so onJsonServiceResponse switches on the request type and each branch starts the next
 * request. The session cookie, locale, BAC and visit JSON are shared through one SharedPreferences
 * file, and errMessage must be set before showDialog(ERROR), because onPrepareDialog copies it
 * into the error view.
 */
package com.gm.mpvi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.database.MPVIDB;
import com.gm.mpvi.eula.AuthenticatedUser;
import com.gm.mpvi.eula.AuthenticationListener;
import com.gm.mpvi.eula.PersistentUserConfigurationStore;
import com.gm.mpvi.eula.PersistentUserStore;
import com.gm.mpvi.eula.PreferenceUserConfigurationStore;
import com.gm.mpvi.eula.PreferenceUserStore;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.helpers.HTTPGetRequestTask;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.jsonobjects.FormInspectionPoint;
import com.gm.mpvi.services.jsonobjects.FuelTypes;
import com.gm.mpvi.services.jsonobjects.MPVIForm;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.services.jsonobjects.SubInspectionValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User interface provides method to login into application. The correct credentials should be provided to login. Login details will be sent to server under BASIC authentication. A menu bar and login details will be displayed in this
 * activity
 * 
 * 
 */
public class Login extends Activity implements JsonOnServiceResponseListener {

	private static final String TAG = Login.class.getSimpleName();

	/**
	 * Dialog id of the shared error dialog; its text is refreshed from errMessage on every show,
	 * so callers assign errMessage first.
	 */
	private static final int ERROR = 2;

	/**
	 * Credential fields. Login proceeds only when both are non-empty, and their text feeds the
	 * Authorization header, the Username headers, saveLogin and the authenticated user.
	 */
	private EditText etUID;
	private EditText etPWD;
	private AlertDialog.Builder builder;

	/**
	 * Holds the layout inflated by the most recent error or legal dialog built in onCreateDialog;
	 * the ABOUT_GM_MIT case uses a local of the same name instead.
	 */
	private View v;
	/**
	 * Whatever dialog onCreateDialog built last; that method returns this field.
	 */
	private Dialog dialog;
	/**
	 * Preferences file read by every request builder: it holds the session cookie, the locale
	 * taken from the token response, the BAC, the visit JSON and the stored URL entries.
	 */
	private SharedPreferences spf;
	/**
	 * The most recently started request; the progress dialog's cancel listener cancels only this
	 * one, because each new call replaces it.
	 */
	private JsonRestService service = null;

	/**
	 * Captured when the activity object is constructed, so the end-of-life check in onCreate
	 * compares against that moment.
	 */
	private Date date = new Date();

	/**
	 * Bounds for the end-of-life notices. The deprecated Date(int, int, int) constructor counts
	 * years from 1900 and months from zero, and dateStart is earlier than dateEnd.
	 */
	private Date dateEnd = new Date(117, 8, 1), dateStart = new Date(117, 6, 24);

	/**
	 * Null until changeLang runs after a successful login; onConfigurationChanged and the MPVI
	 * form request both read it.
	 */
	Locale myLocale;

	/**
	 * Extra dialog ids that onCreateDialog builds with the same error layout as ERROR.
	 */
	private static final int ERRORAPPTS = 103;
	private static final int ERROR_OUTOFMEMORY = 104;

	/**
	 * Dialog id of the cancelable progress spinner shown while a request is in flight.
	 */
	private static final int PROGRESS_BAR = 1;

	/**
	 * Name of the bundled asset that storeUrls reads; it is also saved as the URL pointer
	 * preference.
	 */
	private final String URLFileType = "servicesprod";
	/**
	 * Request codes for startActivityForResult, kept apart from the dialog ids; onActivityResult
	 * uses them to chain the EULA screen to the privacy screen.
	 */
	private static final int EULA_RESULT = 0;
	private static final int PRIVACY_RESULT = 1;
	/**
	 * Receives the authenticated user in onAuthenticated.
	 */
	private final PersistentUserStore mPersistentUserStore = new PreferenceUserStore(this);

	/**
	 * Answers hasAcceptedEula, which decides whether the EULA and privacy screens come before the
	 * data downloads.
	 */
	private final PersistentUserConfigurationStore mPersistentUserConfigurationStore = new PreferenceUserConfigurationStore(this);

	/**
	 * Supplies the service URLs, the saved user id and a second connectivity check; created in
	 * onCreate, and again in getDeploymentMode if still null.
	 */
	private LoginUtil loginUtil;

	private Context ctx = getBaseContext();

	/**
	 * Text for the next error dialog; onPrepareDialog copies it into tvError.
	 */
	private String errMessage = null;

	protected AuthenticatedUser mUser;

	/**
	 * Dialog ids opened from the popup menu; each one is built in onCreateDialog.
	 */
	protected static final int ABOUT_GM_MIT = 5;
	protected static final int LEGAL_EULA = 6;
	protected static final int LEGAL_OSL = 7;
	protected static final int LEGAL_PRIVACY = 8;

	/**
	 * This is called when the activity is first created. Gets called prior to it becoming visible. Sets the content view to login screen Finds the member variables to access the user id edit text and password edit text
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// sets context in Adobe Mobile SDK
		Config.setContext(getApplicationContext());
		// enables debug logging
		Config.setDebugLogging(true);
		// collects lifecycle context data
		Config.collectLifecycleData();

		// Strictly between the two bounds, a notice that the user can dismiss with OK is shown;
		// before dateStart nothing is shown.
		if (date.before(dateEnd) && date.after(dateStart)) {
			AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
			alertDialog.setMessage(getString(R.string.endOfLifeMsg1));

			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		} else if (date.equals(dateEnd) || date.after(dateEnd)) {
			// On or after dateEnd the notice has no button and cannot be cancelled, so it stays
			// over the login screen.
			AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
			alertDialog.setMessage(getString(R.string.endOfLifeMsg2));
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();
		}

		// Created before the fields are filled, because the user-id prefill below reads from it.
		loginUtil = new LoginUtil(Login.this);

		etUID = (EditText) findViewById(R.id.etUID);
		etPWD = (EditText) findViewById(R.id.etPWD);

		// An intent arriving with the login-timeout extra shows that extra's text in the error
		// dialog as soon as the screen opens.
		if (getIntent().hasExtra(getString(R.string.logintimeoutKey))) {
			errMessage = getIntent().getStringExtra(getString(R.string.logintimeoutKey));
			showDialog(ERROR);
		}

		// Same file and mode that the request builders and changeLang read, so values written here
		// are visible to all of them.
		spf = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);

		etUID.setText(loginUtil.getUid());

		// createDataBase runs before any later MPVIDB use, such as the response-age checks and the
		// year/make/model insert.
		MPVIDB db = new MPVIDB(Login.this);
		db.createDataBase();

		// Defaults to 0, so on a first install any positive version code is newer and the URL
		// asset gets loaded.
		float spfAppVersion = spf.getFloat("spfAppVersion", 0);

		float appVersion = 0;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.d("error", "version error=" + e);
		}

		if (appVersion > spfAppVersion) {
			// The new version is recorded before the URLs are parsed, so if parsing fails the
			// asset is not read again until the version code rises.
			spf.edit().putFloat("spfAppVersion", appVersion).apply();
			Thread urlStorageThread = new Thread(new Runnable() {

				@Override
				public void run() {
					storeUrls();
				}

				// Reads the asset line by line. Each line has the form key=value once decrypted;
				// the value is encrypted again and stored under its key.
				private void storeUrls() {
					BufferedReader br = null;
					try {
						SharedPreferences.Editor editor = spf.edit();
						// Uses a separate editor from the one that collects the URL entries; the
						// two are applied independently.
						spf.edit().putString(getString(R.string.spfLogUrlPointer), URLFileType).apply();
						br = new BufferedReader(new InputStreamReader(getApplicationContext().getResources().getAssets().open(URLFileType), "UTF-8"));
						String line = "";
						String decrypted;
						while ((line = br.readLine()) != null) {
							// URLFileType is the constant "servicesprod", so this comparison is
							// always true and every line goes through decryptNew.
							if (!URLFileType.equalsIgnoreCase("servicespsic")) {
								decrypted = EncryptionUtil.decryptNew(line);
							} else {
								decrypted = line;
								Log.i("Encrypted URL from file =", EncryptionUtil.encryptNew(line)); // NOTDELETE!!!!
							}
							Log.i("Decrypted URL ", decrypted);
							// Only the text before and after the first '=' is used. "a=b=c" stores
							// "b" under "a", and a line with no '=' throws
							// ArrayIndexOutOfBoundsException, which the IOException handler does
							// not catch.
							String[] decryptedParts = decrypted.split("=");
							editor.putString(decryptedParts[0], EncryptionUtil.encryptNew(decryptedParts[1]));
						}
						br.close();
						editor.apply();
					} catch (IOException e) {
						Log.e("Error", "Error Parsing Urls " + e.getMessage());
					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (IOException e2) {
								Log.e("Error", "Error closing stream " + e2.getMessage());
							}
						}
					}
				}
			});
			// run() executes the runnable on the calling thread, so the URLs are stored before
			// onCreate returns.
			urlStorageThread.run();
		}
	}

	/**
	 * Handles clicks on the menu icon, which shows the popup menu of the login screen, and on the done button of the about dialog.
	 */
	public void onMenuClick(View view) {
		switch (view.getId()) {
		case R.id.ivMenu:
			PopupMenu popup = new PopupMenu(Login.this, view);
			popup.getMenuInflater().inflate(R.menu.popuphome, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menuCurrentVisits:
						// The progress dialog is shown first so the visits callback can dismiss
						// it; passing false requests only today's visits.
						showDialog(PROGRESS_BAR);
						getServiceVisits(false);
						break;
					case R.id.menuAbout:
						showDialog(ABOUT_GM_MIT);
						break;
					case R.id.menuOSL:
						showDialog(LEGAL_OSL);
						break;
					case R.id.menuEULA:
						showDialog(LEGAL_EULA);
						break;
					case R.id.menuPrivacy:
						showDialog(LEGAL_PRIVACY);
						break;
					}
					return true;
				}
			});
			popup.show();
			break;
		case R.id.btnDone:
			dismissDialog(ABOUT_GM_MIT);
			break;
		}
	}

	/**
	 * Returns true when an active network exists and is connected or connecting. login and
	 * getServiceVisits use this check, while the other fetches use loginUtil.hasConnection.
	 */
	private boolean hasConnection() {
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
			connected = true;
		}
		return connected;
	}

	/**
	 * This method executes when user clicks "Log in" button in login screen On clicking the login button, the application requests an access token from the server with basic authentication UID, PWD.
	 */
	public void login(View v) {
		// With either field empty, nothing happens and no message is shown.
		if ((etPWD.length() > 0) && (etUID.length() > 0)) {
			showDialog(PROGRESS_BAR);
			if (!hasConnection()) {
				dismissDialog(PROGRESS_BAR);
				errMessage = getString(R.string.errorNoNetwork);
				showDialog(ERROR);
			} else {
				// Starts the chain: the TOKEN branch of onJsonServiceResponse stores the cookie
				// and sends the login request.
				service = new JsonRestService();
				service.executeServiceRequest(Login.this, formAccessTokenRequest(), Login.this, 0, 0);
			}
		}
	}

	/**
	 * This method forms a request for getting token for further calls
	 * 
	 * @return the JsonServiceRequest Object based on getAccessTokenUrl
	 */

	private JsonServiceRequest formAccessTokenRequest() {
		// Clears any earlier cookie, so the TOKEN handler can tell from an empty value that the
		// response carried no new one.
		spf.edit().putString(getString(R.string.spfCookie), "").apply();
		JsonServiceRequest request = new JsonServiceRequest();

		request.setUrl(loginUtil.getAccessTokenUrl());

		// The user id and password are joined with a colon before encodeUserDetails builds the
		// header value.
		request.setHeader("Authorization", request.encodeUserDetails(etUID.getText().toString() + ":" + etPWD.getText().toString()));

		request.setType(JsonServiceRequest.SERVICE_TYPES.TOKEN);
		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;

	}

	/**
	 * This method forms the login request
	 * 
	 * @return the JsonServiceRequest Object based on getLoginUrl
	 */

	private JsonServiceRequest formLoginRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getLoginUrl());
		request.setHeader("Username", etUID.getText().toString());

		// Sends the cookie stored by the TOKEN handler; this request is only built after a token
		// response that supplied one.
		request.setHeader("Cookie", spf.getString(getString(R.string.spfCookie), ""));
		request.setType(JsonServiceRequest.SERVICE_TYPES.LOGIN);

		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "2");
			// Falls back to the device default locale when the token response has not stored one.
			param.put("locale", spf.getString(getString(R.string.spfLocale), Locale.getDefault().toString()));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}

	/**
	 * Empties the today-only visit list before either kind of visit request; the magnifying-glass
	 * list uses a different key.
	 */
	private void getServiceVisits(boolean magnifyingGlass) {
		spf.edit().putString(getString(R.string.spfServiceVisits), "").apply();
		// Callers are expected to have shown PROGRESS_BAR, since this path dismisses it.
		if (!hasConnection()) {
			dismissDialog(PROGRESS_BAR);
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(ERROR);
		} else {
			service = new JsonRestService();
			service.executeServiceRequest(Login.this, formServiceVisitsRequest(magnifyingGlass), Login.this, 0, 0);
		}
	}

	/**
	 * Sends the year/make/model request; its response stores the list and then calls
	 * checkMPVIFormData.
	 */
	private void getYMMData() {
		if (!loginUtil.hasConnection()) {
			dismissDialog(PROGRESS_BAR);
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(ERROR);
		} else {
			service = new JsonRestService();
			service.executeServiceRequest(Login.this, formRetrieveYMMRequest(), Login.this, 0, 0);
		}
	}

	/**
	 * Skips the form download when the cache already holds forms and a locale. That cached locale
	 * must match the locale stored from the token response, ignoring case, and the forms must
	 * contain the initial inspection form id. Otherwise it requests the forms.
	 */
	private void checkMPVIFormData() {

		String locale = (String) CacheObject.readObjectFromCache(getApplicationContext(), "locale");
		MPVIFormsByID mpviFormsByID = (MPVIFormsByID) CacheObject.readObjectFromCache(getApplicationContext(), "forminfo");

		// Either cache entry being absent means the forms are downloaded.
		if ((mpviFormsByID != null) && (locale != null)) {
			HashMap<String, MPVIForm> hash = mpviFormsByID.getFormsByID();

			if (locale.equalsIgnoreCase(spf.getString(getString(R.string.spfLocale), "")) && hash.containsKey(getString(R.string.INITIAL_INSP_FORMID)) && hash.containsKey(getString(R.string.INITIAL_INSP_FORMID))) {
				return;
			}
		}

		if (!loginUtil.hasConnection()) {
			dismissDialog(PROGRESS_BAR);
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(ERROR);
		} else {
			service = new JsonRestService();
			service.executeServiceRequest(Login.this, formRetrieveMPVIFormRequest(), Login.this, 0, 0);
		}
	}

	/**
	 * This method forms a request for getting Service Visits
	 * 
	 * @return the JsonServiceRequest Object based on getRetrieveVisitsUrl
	 */

	private JsonServiceRequest formServiceVisitsRequest(boolean magnifyingGlass) {

		// Marks the visit filter for reset each time visits are refetched.
		spf.edit().putString(getString(R.string.spfResetFilter), "Reset").apply();
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveVisitsUrl());

		request.setHeader("Cookie", spf.getString(getString(R.string.spfCookie), ""));
		request.setHeader("Username", etUID.getText().toString());

		// The two types send the same endpoint and parameters but route to different branches in
		// onJsonServiceResponse.
		if (magnifyingGlass) {
			request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS_MAGNIFYING_GLASS);
		} else {
			request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS);
		}

		JSONObject param = new JSONObject();
		JSONObject criteria = new JSONObject();

		// Dates are sent as month/day/four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		Calendar cal = Calendar.getInstance();
		// With the magnifying glass, startDate is 14 days before today; otherwise adding 0 days
		// leaves startDate equal to today's endDate.
		if (magnifyingGlass) {
			cal.add(Calendar.DATE, -14);
		} else {
			cal.add(Calendar.DATE, 0);
		}

		String endDate = formatter.format(new Date());
		String startDate = formatter.format(cal.getTime());

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "2");
			param.put("serviceHandler", "serviceVisitHandler");
			param.put("operation", "getServiceVisit");
			// The BAC comes from the same preference file that spf reads.
			param.put("BAC", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			criteria.put("startDate", startDate);
			criteria.put("endDate", endDate);
			param.put("searchCriteria", criteria);
			param.put("locale", spf.getString(getString(R.string.spfLocale), Locale.getDefault().toString()));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;

	}

	/**
	 * This method forms a request for getting the Year/Make/Model data
	 * 
	 * @return the JsonServiceRequest Object based on getYMMUrl
	 */

	private JsonServiceRequest formRetrieveYMMRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getYMMUrl());
		request.setHeader("Content-Type", "application/json");
		// Takes the user id from loginUtil rather than the text field, unlike the login and visit
		// requests.
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", spf.getString(getString(R.string.spfCookie), ""));
		request.setType(JsonServiceRequest.SERVICE_TYPES.YMM);

		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			param.put("locale", spf.getString(getString(R.string.spfLocale), Locale.getDefault().toString()));
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;

	}

	/**
	 * This method forms a request for getting MPVI Form data
	 * 
	 * @return the JsonServiceRequest Object based on getRetrieveMPVIFormUrl
	 */

	protected JsonServiceRequest formRetrieveMPVIFormRequest() {
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveMPVIFormUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", spf.getString(getString(R.string.spfCookie), ""));
		request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_FORM);

		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "5");
			// myLocale is set by changeLang on a successful login and is null before that.
			param.put("locale", myLocale);
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;

	}

	/**
	 * Returns the raw resource as text with '\n' after every line, so a non-empty file always ends
	 * in a newline.
	 */
	private String loadFile(int id) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		BufferedReader in = null;
		try {
			InputStream inputStream = getResources().openRawResource(id);
			in = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append('\n');
			}
			in.close();
		} catch (IOException e) {
			// If reading fails partway, the lines read so far are returned; an IOException from
			// the close in finally still reaches the caller.
			Log.e("Error:Login", "Error reading from file");
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return stringBuilder.toString();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ERROR:
			final TextView tvError = (TextView) dialog.findViewById(R.id.tvError);
			tvError.setText(errMessage);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * When an error occurs during login, a dialog will be displayed with a message explaining the error, such as the internet connection is not available or the username and password are invalid
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_BAR:
			// Cancelling this dialog, by back press or an outside touch, cancels the request held
			// in service.
			dialog = ProgressDialog.show(this, "", "");
			((ProgressDialog) dialog).setMessage(getString(R.string.logining));
			TextView tv = (TextView) dialog.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setTextSize(20);
			}
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (service != null) {
						service.cancelService();
					}
				}
			});
			break;
		case ERROR:
		case ERRORAPPTS:
		case ERROR_OUTOFMEMORY:
			// All three error ids use one layout; its text is set in onPrepareDialog, not here.
			builder = new AlertDialog.Builder(this);
			v = View.inflate(this, R.layout.error, null);
			final Button btnDone = (Button) v.findViewById(R.id.btnDone);
			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(ERROR);
				}
			});
			builder.setView(v);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case ABOUT_GM_MIT: {
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();

			builder = new AlertDialog.Builder(this).setCancelable(true);
			View v = View.inflate(this, R.layout.appinfo, null);
			builder.setView(v);

			// Tapping the address opens a share chooser prefilled with the feedback recipient,
			// subject and body from resources.
			final TextView emailLink = (TextView) v.findViewById(R.id.emailAddress);
			emailLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("image/jpg");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.emailid) });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubj));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.feedbackBody));
					startActivity(Intent.createChooser(emailIntent, getString(R.string.emailPrompt)));
				}
			});
			// Fills the version label with versionName and the current year; if the package lookup
			// fails, 0 is shown as the version.
			try {
				((TextView) v.findViewById(R.id.tvVersion)).setText(getString(R.string.version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName, today.year));
			} catch (PackageManager.NameNotFoundException e) {
				((TextView) v.findViewById(R.id.tvVersion)).setText(String.format(getString(R.string.version), 0, today.year));
			}

			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		}

		// Shows the bundled terms HTML in a WebView without a base URL.
		case LEGAL_EULA:
			builder = new AlertDialog.Builder(this);
			v = View.inflate(this, R.layout.osl, null);
			Time nowTime = new Time(Time.getCurrentTimezone());
			nowTime.setToNow();

			String aboutHtml = null;
			final WebView wv = (WebView) v.findViewById(R.id.wv);

			try {
				aboutHtml = loadFile(R.raw.terms);
			} catch (IOException e) {
				Log.e("Error", "LEGAL_OSL Error reading html string");
			}
			wv.loadDataWithBaseURL(null, aboutHtml, "text/html", "utf-8", null);

			builder.setView(v);

			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;

		case LEGAL_OSL:
			builder = new AlertDialog.Builder(this);
			v = View.inflate(this, R.layout.osl, null);
			Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();

			aboutHtml = null;
			final WebView wvOsl = (WebView) v.findViewById(R.id.wv);

			try {
				aboutHtml = loadFile(R.raw.osl);
				// Replaces each occurrence of the VERSION and YEAR placeholders; if the package
				// lookup fails after loading, the HTML is shown with only the first file read
				// done.
				aboutHtml = aboutHtml.replace("VERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				aboutHtml = aboutHtml.replace("YEAR", now.year + "");
			} catch (IOException e) {
				Log.e("Error", "LEGAL_OSL Error reading html string");
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Error", "LEGAL_OSL Error formating string");
			}
			wvOsl.loadDataWithBaseURL(null, aboutHtml, "text/html", "utf-8", null);

			builder.setView(v);

			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;

		// Shows the bundled privacy HTML in the same WebView layout.
		case LEGAL_PRIVACY:
			builder = new AlertDialog.Builder(this);
			v = View.inflate(this, R.layout.osl, null);
			Time privacyTime = new Time(Time.getCurrentTimezone());
			privacyTime.setToNow();

			aboutHtml = null;
			final WebView wvPrivacy = (WebView) v.findViewById(R.id.wv);

			try {
				aboutHtml = loadFile(R.raw.privacy);
			} catch (IOException e) {
				Log.e("Error", "LEGAL_OSL Error reading html string");
			}
			wvPrivacy.loadDataWithBaseURL(null, aboutHtml, "text/html", "utf-8", null);

			builder.setView(v);

			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The result comes back to onActivityResult under EULA_RESULT.
	 */
	private void goToEulaScreen() {
		final Intent intent = new Intent(Login.this, EulaActivity.class);
		startActivityForResult(intent, EULA_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EULA accepted leads to the privacy screen, and privacy accepted starts the same two
		// downloads as an already accepted EULA. Any other result leaves the user on the login
		// screen.
		if (requestCode == EULA_RESULT) {
			if (resultCode == RESULT_OK) {
				final Intent intent = new Intent(Login.this, PrivacyActivity.class);
				startActivityForResult(intent, PRIVACY_RESULT);
			}
		} else if (requestCode == PRIVACY_RESULT) {
			if (resultCode == RESULT_OK) {
				getYMMData();
				getServiceVisits(true);
			}
		}
	}

	/**
	 * Builds the listener that the LOGIN branch calls directly once the server accepts the
	 * credentials.
	 */
	private AuthenticationListener setAuthenticationObj() {

		return new AuthenticationListener() {

			@Override
			public void onAuthenticated(AuthenticatedUser user) {
				mUser = user;
				mPersistentUserStore.saveUserInfo(mUser);
				dismissDialog(PROGRESS_BAR);
				// With the EULA accepted, the year/make/model and 14-day visit requests start
				// together; their callbacks open CustomerInfo.
				if (mPersistentUserConfigurationStore.hasAcceptedEula(mUser)) {
					getYMMData();
					getServiceVisits(true);
				} else {
					goToEulaScreen();
				}
			}

			@Override
			public void onError(Exception e) {
				// The error is shown before the progress dialog is dismissed.
				errMessage = getString(R.string.errorInvalidUser);
				showDialog(ERROR);
				dismissDialog(PROGRESS_BAR);
				Log.e(TAG, e.toString());
			}
		};
	}

	/**
	 * This Static class is used as a flag to return the authenticated user properly to the app and the Eula screen. This class has Username and password.
	 */
	private static final class AuthenticateServiceUser implements AuthenticatedUser {

		private static final long serialVersionUID = -6307804572941874489L;

		/**
		 * The credentials exactly as typed at login.
		 */
		private final String mUsername;
		private final String mPassword;

		public AuthenticateServiceUser(String user, String password) {
			this.mUsername = user;
			this.mPassword = password;
		}

		@Override
		public String getUsername() {
			return mUsername;
		}

		@Override
		public String getPassword() {
			return mPassword;
		}
	}

	/**
	 * Switches on request type. TOKEN leads to LOGIN. LOGIN leads to deployment mode,
	 * authentication and the data requests. Both visit types store the visits and open
	 * CustomerInfo. YMM fills the database and then checks the forms. RETRIEVE_MPVI_FORM caches
	 * the parsed forms. A missing response object or any JSONException in the outer block shows
	 * "Internal Error".
	 */
	@SuppressWarnings("SameParameterValue")
	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		JSONObject jsonData = response.getReponseObj();

		if (response.getReponseObj() != null) {
			try {
				if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.TOKEN) && response != null) {
					// Codes arrive as strings; 403 means invalid credentials and 500 means the
					// server is down.
					if ("403".equals(response.getCode())) {
						Log.d("Token Message : ", response.getMessage() + ".." + response.getCode());
						dismissDialog(PROGRESS_BAR);
						errMessage = getString(R.string.errorInvalidUser);
						showDialog(ERROR);

					} else if ("500".equals(response.getCode())) {
						Log.d("Token Message : ", response.getMessage() + ".." + response.getCode());
						dismissDialog(PROGRESS_BAR);
						errMessage = getString(R.string.errorServerDown);
						showDialog(ERROR);

					} else {
						// The locale is only stored when a cookie came back. For example, language
						// "spa" with country "mx" becomes "es_MX".
						if ((response.getCookie() != null) && (response.getCookie().length() > 0)) {
							spf.edit().putString(getString(R.string.spfCookie), response.getCookie()).apply();
							String language = languageCode(jsonData.getString("language"));
							String country = jsonData.getString("country").toUpperCase();
							String localeFromAccessToken = language + "_" + country;
							spf.edit().putString(getString(R.string.spfLocale), localeFromAccessToken).apply();
						}
						// Empty here means no cookie arrived, because formAccessTokenRequest
						// cleared the old one.
						if (spf.getString(getString(R.string.spfCookie), "").equals("")) {
							dismissDialog(PROGRESS_BAR);
							errMessage = getString(R.string.errorInvalidUser);
							showDialog(ERROR);
						} else {

							service = new JsonRestService();
							service.executeServiceRequest(Login.this, formLoginRequest(), Login.this, 0, 0);

						}
					}
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.LOGIN) && response != null) {
					// "71008" is the code this branch treats as a successful login.
					if ("71008".equals(response.getCode())) {
						Log.d("Login Message : ", response.getMessage());

						// Built as lower-case language, underscore, upper-case country, e.g. "EN"
						// and "us" give "en_US"; changeLang expects this form.
						String locale = jsonData.getString("languageCd").toLowerCase() + "_" + jsonData.getString("countryCd").toUpperCase();

						// A missing role list is stored as the empty array "[]".
						JSONArray userRoleCodesArray = jsonData.optJSONArray("userRoleCodes");
						if (userRoleCodesArray == null) {
							userRoleCodesArray = new JSONArray();
						}
						spf.edit().putString(getString(R.string.spfUserRolesList), userRoleCodesArray.toString()).apply();
						loginUtil.saveLogin(etUID.getText().toString(), etPWD.getText().toString(), jsonData.getString("bac"), userRoleCodesArray, jsonData.getString("lastName"), locale);

						// The deployment-mode URL uses the stored BAC and the current cookie.
						getDeploymentMode();
						AuthenticatedUser user = new AuthenticateServiceUser(etUID.getText().toString(), etPWD.getText().toString());
						AuthenticationListener loginListener = setAuthenticationObj();
						loginListener.onAuthenticated(user);
						// Runs after onAuthenticated, so requests already built there used the
						// token locale. Later requests see myLocale and the sharedAppLang value
						// that parseFormObjects uses to choose the form locale.
						changeLang(locale);
					} else if ("403".equals(response.getCode())) {
						dismissDialog(PROGRESS_BAR);
						errMessage = getString(R.string.errorInvalidUser);
						showDialog(ERROR);

					} else if ("500".equals(response.getCode())) {
						dismissDialog(PROGRESS_BAR);
						errMessage = getString(R.string.errorServerDown);
						showDialog(ERROR);

					} else {
						// Any other code shows the server message and code joined by a colon, e.g.
						// "Locked" with code 42 gives "Locked:42".
						dismissDialog(PROGRESS_BAR);
						errMessage = response.getMessage() + ":" + response.getCode();
						showDialog(ERROR);
					}
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {

					if (jsonData.has("servicevisit") && jsonData.get("servicevisit") != null) {
						spf.edit().putString(getString(R.string.spfServiceVisits), response.getReponseObj().toString()).apply();
					}
					// If the stored year/make/model data is old, it is fetched again and its
					// response later dismisses the progress dialog and checks the forms. Otherwise
					// that is done here.
					if (new MPVIDB(this).checkIfResponseIsOld(getString(R.string.dbYearMakeModelData))) {
						getYMMData();
						startActivity(new Intent(Login.this, CustomerInfo.class));
					} else {
						Log.i("Login", "YMM data not old enough to be purged ");
						dismissDialog(PROGRESS_BAR);
						checkMPVIFormData();
						startActivity(new Intent(Login.this, CustomerInfo.class));
					}
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS_MAGNIFYING_GLASS)) {
					if (jsonData.has("servicevisit") && response.getReponseObj().get("servicevisit") != null) {
						getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).edit().putString(getString(R.string.spfServiceVisitsMagGlass), response.getReponseObj().toString()).apply();
					}
					// Unlike the today-only branch, old data starts no second fetch here, because
					// onAuthenticated already sent a year/make/model request alongside this one.
					if (new MPVIDB(this).checkIfResponseIsOld(getString(R.string.dbYearMakeModelData))) {
						startActivity(new Intent(Login.this, CustomerInfo.class));
					} else {
						Log.i("Login", "YMM data not old enough to be purged ");
						dismissDialog(PROGRESS_BAR);
						checkMPVIFormData();
						startActivity(new Intent(Login.this, CustomerInfo.class));
					}
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.YMM)) {
					if (jsonData != null && jsonData.has("ymmList") && jsonData.get("ymmList") != null) {
						new MPVIDB(Login.this).insertResponseData((JSONArray) response.getReponseObj().get("ymmList"));
						// A missing fuelTypeDescriptions entry throws JSONException, which reaches
						// the outer handler and shows "Internal Error".
						mapLocalizedFuelTypes((JSONObject) response.getReponseObj().get("fuelTypeDescriptions"));
					}
					dismissDialog(PROGRESS_BAR);
					checkMPVIFormData();
				} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_FORM)) {

					try {
						if (response.getCode() != null) {
							// "70006" is the success code; any other code shows the message field
							// from the response, and a null code does nothing.
							if (response.getCode().equals("70006")) {

								MPVIFormsByID mpviFormsByID = parseFormObjects(response.getReponseObj());
								CacheObject.saveObjectToCache(getApplicationContext(), "forminfo", mpviFormsByID);

							} else {
								errMessage = response.getReponseObj().getString("message");
								showDialog(ERROR);
							}
						}
					} catch (JSONException e) {
						Log.e("Login", "Error fetching retrieve form information from response" + e.getMessage());
					}
				}
			} catch (JSONException e) {
				Log.e("Login", "Error fetching data from response" + e.getMessage());
				dismissDialog(PROGRESS_BAR);
				errMessage = "Internal Error";
				showDialog(ERROR);
			}
		} else {

			dismissDialog(PROGRESS_BAR);
			errMessage = "Internal Error";
			showDialog(ERROR);
		}
	}

	/**
	 * Maps three-letter codes to two letters: eng to en, esp or spa to es, frn to fr, por to pt.
	 * The comparison ignores case, and anything else, e.g. "xyz", becomes en.
	 */
	private String languageCode(String language) {
		return language.equalsIgnoreCase("eng") ? "en" : language.equalsIgnoreCase("esp") ? "es" : language.equalsIgnoreCase("spa") ? "es" : language.equalsIgnoreCase("frn") ? "fr" : language
				.equalsIgnoreCase("por") ? "pt" : "en";// Generic value
	}

	@SuppressWarnings("unchecked")
	private void mapLocalizedFuelTypes(JSONObject fuelTypeDescriptions) {
		FuelTypes fuelTypes = new FuelTypes();
		HashMap<String, String> fuelTypesMap = new HashMap<>();
		try {
			Iterator<String> iter = fuelTypeDescriptions.keys();
			while (iter.hasNext()) {
				String fuelType = iter.next();
				String localizedFuelType = fuelTypeDescriptions.getString(fuelType);
				fuelTypesMap.put(localizedFuelType, fuelType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fuelTypes.setFuelTypeDescriptions(fuelTypesMap);
		// Runs even after a JSONException, so the cache then holds the entries read before the
		// failure.
		CacheObject.saveObjectToCache(getApplicationContext(), "fueltypes", fuelTypes);
	}

	/**
	 * Walks formInfo, then the app-language entry, then each form's sections, their inspection
	 * points, and each point's codes and store/display values into MPVIForm objects keyed by form
	 * id.
	 */
	private MPVIFormsByID parseFormObjects(JSONObject responseObj) {

		MPVIFormsByID mpviFormsByID = new MPVIFormsByID();
		HashMap<String, MPVIForm> formsForID = new HashMap<>();

		String appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.sharedAppLang), "en_US");
		Log.i("appLanguage= ", appLanguage);
		// The locale is cached before parsing, so it is written even when parsing fails;
		// checkMPVIFormData compares this cached value.
		CacheObject.saveObjectToCache(getApplicationContext(), "locale", appLanguage);
		try {
			JSONObject formInfo = (JSONObject) responseObj.get("formInfo");
			Log.i("formInfo= ", formInfo.toString());
			// The key is the app language saved by changeLang, e.g. "en_US"; a missing entry
			// throws JSONException and leaves the result unfilled.
			JSONObject formObjectForLocale = (JSONObject) formInfo.get(appLanguage);

			JSONArray arrayOfForms = formObjectForLocale.names();

			for (int i = 0; i < arrayOfForms.length(); i++) {
				MPVIForm mpviForm = new MPVIForm();
				JSONObject formObject = formObjectForLocale.getJSONObject(arrayOfForms.optString(i));

				String id = formObject.getString("id");

				JSONObject sectionObject = formObject.getJSONObject("sections");
				JSONArray sectionsArray = sectionObject.names();

				HashMap<String, HashMap<String, FormInspectionPoint>> sectionWithInspectionPoints = new HashMap<>();
				for (int j = 0; j < sectionsArray.length(); j++) {
					JSONObject section = sectionObject.getJSONObject(sectionsArray.optString(j));

					JSONObject inspectionPointsObject = section.getJSONObject("inspectionPoints");

					JSONArray inspectionPointsArray = inspectionPointsObject.names();
					HashMap<String, FormInspectionPoint> formInspectionPoints = new HashMap<>();
					for (int k = 0; k < inspectionPointsArray.length(); k++) {
						FormInspectionPoint formInspPoint = new FormInspectionPoint();
						JSONObject inspectionPoint = inspectionPointsObject.getJSONObject(inspectionPointsArray.optString(k));
						String inspectionDisplayName = inspectionPoint.getString("displayName");

						JSONArray subInspectionValuesArray = inspectionPoint.getJSONArray("subInspectionValues");
						JSONArray inspectionCodes = inspectionPoint.getJSONArray("inspectionCodes");

						ArrayList<String> list = new ArrayList<>();

						if (inspectionCodes != null) {
							for (int l = 0; l < inspectionCodes.length(); l++) {
								list.add(inspectionCodes.get(l).toString());
							}
						}
						ArrayList<SubInspectionValue> subInspectionValues = new ArrayList<>();

						for (int m = 0; m < subInspectionValuesArray.length(); m++) {
							JSONObject subInspectionValue = subInspectionValuesArray.getJSONObject(m);
							SubInspectionValue subValueObj = new SubInspectionValue();
							subValueObj.setStore(subInspectionValue.getString("store"));
							subValueObj.setDisplay(subInspectionValue.getString("display"));
							subInspectionValues.add(subValueObj);
						}

						// Point and section names are trimmed before use as map keys, so keys
						// differing only in surrounding spaces collapse into one entry.
						formInspPoint.setInspectionPointName(inspectionPointsArray.getString(k).toString().trim());
						formInspPoint.setDisplayName(inspectionDisplayName);
						formInspPoint.setSubInspectionValues(subInspectionValues);
						formInspPoint.setInspectionCodes(list);
						formInspectionPoints.put(inspectionPointsArray.getString(k).toString().trim(), formInspPoint);

					}

					sectionWithInspectionPoints.put(sectionsArray.getString(j).toString().trim(), formInspectionPoints);

				}

				mpviForm.setFormID(id);
				mpviForm.setSectionNames(sectionWithInspectionPoints);
				formsForID.put(id, mpviForm);

			}

			// Only set once every form has parsed; on a JSONException the forms map is never
			// assigned.
			mpviFormsByID.setFormsByID(formsForID);

		} catch (JSONException e) {

			Log.e("Login", "Error fetching retrieve form information from response" + e.getMessage());
		}

		return mpviFormsByID;
	}

	/**
	 * Fires a GET through HTTPGetRequestTask with the URL, the cookie and the user id. Without a
	 * connection it shows the no-network error but leaves the progress dialog alone.
	 */
	private void getDeploymentMode() {

		if (loginUtil == null) {
			loginUtil = new LoginUtil(Login.this);
		}
		if (!loginUtil.hasConnection()) {
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(ERROR);

		} else {

			HTTPGetRequestTask request = new HTTPGetRequestTask(spf, Login.this, "deploymentMode", Login.this);
			String url = addParamsToURL("getDeploymentMode", null, null);

			request.execute(new String[] { url, spf.getString(getString(R.string.spfCookie), ""), etUID.getText().toString() });
		}

	}

	/**
	 * Only the getDeploymentMode type adds anything: base URL, "bac/", the BAC without leading
	 * zeros, "/deploymentmode?format=json". For other types the base URL comes back unchanged.
	 */
	public String addParamsToURL(String requestType, String startDate, String days) {
		String url = loginUtil.getAppointmentsBaseUrl();
		if (requestType.equalsIgnoreCase("getDeploymentMode")) {

			url += "bac/";
			// The regex strips leading zeros but keeps at least one character: "00123" becomes
			// "123" and "000" becomes "0".
			url += getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), "").replaceFirst("^0+(?!$)", "");
			url += "/deploymentmode";
			url += "?format=json";
		}

		return url;
	}

	/**
	 * Writes the sharedAppLang value that parseFormObjects reads.
	 */
	public void saveLocale(String lang) {
		getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).edit().putString(getString(R.string.sharedAppLang), lang).apply();
	}

	/**
	 * Expects a value like "en_US". An empty string is ignored, and a string shorter than two
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public void changeLang(String lang) {
		if (lang.equalsIgnoreCase("")) {
			return;
		}
		// Language is the first two characters and country is everything after the last '_'.
		// "fr_CA" gives fr and CA; with no '_', as in "en", the whole string becomes the country.
		myLocale = new Locale(lang.substring(0, 2), lang.substring(lang.lastIndexOf("_") + 1));
		saveLocale(lang);
		Locale.setDefault(myLocale);

		Configuration config = new Configuration();
		config.locale = myLocale;
		// Updates the base context's resources so later string lookups use the new locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		SharedPreferences appLang = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
		appLang.getString(getString(R.string.sharedAppLang), "en_US");

	}

	/**
	 * Reapplies the login locale after a configuration change, such as rotation, so resources keep
	 * it; before any login, myLocale is null and nothing changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (myLocale != null) {
			newConfig.locale = myLocale;
			Locale.setDefault(myLocale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}

}
