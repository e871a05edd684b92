package com.gm.mpvi.services.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginUtil {
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	private SharedPreferences mSpf = null;
	private Context mCtx = null;
	
	/**
	 * Initializes the instance of the Login Utility
	 * 
	 * @param ctx
	 *            The current Context that this is called from.
	 */
	public LoginUtil(Context ctx) {
		mCtx = ctx;
		mSpf = mCtx.getSharedPreferences(
		        mCtx.getString(R.string.sharedPrefKeyLog),
		        Activity.MODE_PRIVATE);
	}
	
	/**
	 * Get the URL to retrieve the access token.
	 * 
	 * @return The URL to retrieve the access token.
	 */
	public String getAccessTokenUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlAccessToken), ""));
	}

	/**
	 * Get the URL to use for Login.
	 * 
	 * @return The URL to use for Login.
	 */
	public String getLoginUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlLogin), ""));
	}
	
	/**
	 * Get the URL to use for getting the Vehicle Service Dashboard when the
	 * data is viewed.
	 * 
	 * @return The URL to use for getting the Vehicle Service Dashboard when the
	 *         data is viewed.
	 */
	public String getViewDashboardUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlViewDashboard), ""));
	}
	
	/**
	 * Get the URL to use for getting the Vehicle Service Dashboard when the
	 * data is printed.
	 * 
	 * @return The URL to use for getting the Vehicle Service Dashboard when the
	 *         data is printed.
	 */
	public String getPrintDashboardUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlPrintDashboard), ""));
	}
	
	/***
	 * Get the URL for updating the mileage.
	 * 
	 * @return The URL for updating the mileage.
	 */
	public String getEditMileageUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlEditMileage), ""));
	}
	
	/**
	 * Get the URL for saving the completed data.
	 * 
	 * @return The URL for saving the completed data.
	 */
	public String getSaveServiceVisitUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlSaveServiceVisit), ""));
	}
	
	/**
	 * Get the URL for retrieving the MPVI Form.
	 * 
	 * @return The URL for retrieving the MPVI Form.
	 */
	public String getRetrieveMPVIFormUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetMPVIForm), ""));
	}
	
	/**
	 * Get the URL for retrieving the saved MPVI.
	 * 
	 * @return The URL for retrieving the saved MPVI.
	 */
	public String getRetrieveMPVIUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetMPVI), ""));
	}
	
	/**
	 * Get the URL for saving the MPVI.
	 * 
	 * @return The URL for saving the MPVI.
	 */
	public String getSaveMPVIUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlSaveMPVI), ""));
	}
	
	/**
	 * Get the URL for retrieving the service visits.
	 * 
	 * @return The URL for retrieving the service visits.
	 */
	public String getRetrieveVisitsUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetVisits), ""));
	}
	
	/**
	 * Get the URL for the Vehicle Service History.
	 * 
	 * @return The URL for the Vehicle Service History.
	 */
	public String getVehSrvHistUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlVehHist), ""));
	}
	
	/**
	 * Get the URL for the Email MPVI Service.
	 * 
	 * @return The URL for the Email MPVI Service.
	 */
	public String getEmailMPVIUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlEmail), ""));
	}
	
	/**
	 * Get the URL for the Email Menu Service.
	 * 
	 * @return The URL for the Email Menu Service.
	 */
	public String getEmailMenuUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlEmailMenu), ""));
	}
	
	/**
	 * Get the URL for the YMM Service.
	 * 
	 * @return The URL for the YMM Service.
	 */
	public String getYMMUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetYMM), ""));
	}
	
	/**
	 * Get the URL for the Maintenance Menu Service.
	 * 
	 * @return The URL for the Maintenance Menu Service.
	 */
	public String getMaintMenuUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetException), ""));
	}
	
	/**
	 * Get the URL for the Maintenance Menu Save Service.
	 * 
	 * @return The URL for the Maintenance Menu Save Service.
	 */
	public String getMaintMenuSaveUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlSaveMaintMenu), ""));
	}
	
	/**
	 * Get the URL for the Retrieve Saved Maintenance Menu Service.
	 * 
	 * @return The URL for the Retrieve Saved Maintenance Menu Service.
	 */
	public String getRetrieveSavedMaintMenuUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlRetSavedMenu), ""));
	}
	
	/**
	 * Get the URL for the Present Menu Service.
	 * 
	 * @return The URL for Present Menu Service
	 */
	public String getPresentMenuUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlPresentMenu), ""));
	}
	
	/**
	 * Get the URL for the Print Service.
	 * 
	 * @return The URL for the Print Service.
	 */
	public String getPrintUrl(String printSource) {
		return EncryptionUtil.decryptNew(mSpf.getString("spfUrlPrint"
		        + printSource, ""));
	}
	
	/**
	 * Get the Base URL for Appointments.
	 * 
	 * @return The Base URL for Appointments.
	 */
	public String getAppointmentsBaseUrl() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUrlAppointmentsBase), ""));
	}
	
	/**
	 * Whether we have a valid internet connection.
	 * 
	 * @return Boolean indicating whether a network is connected or connecting.
	 */
	public boolean hasConnection() {
		boolean isConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) mCtx
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null
		        && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			isConnected = true;
		}
		
		return isConnected;
	}
	
	/**
	 * Whether user login has not expired.
	 * 
	 * @return Boolean indicating whether user has not expired.
	 */
	public boolean isLoginValid() {
		boolean loginValid = false;
		String loginTime = mSpf.getString(
		        mCtx.getString(R.string.spfLoginExpTime), "");
		
		try {
			if (loginTime.length() != 0
			        && new Date().before(new SimpleDateFormat(DATE_FORMAT)
			                .parse(loginTime))) {
				loginValid = true;
			}
		} catch (ParseException e) {
			loginValid = false;
			Log.e("LoginUtil", "Error parsing login date");
		}
		
		return loginValid;
	}
	
	/**
	 * Save login details to preferences.
	 * 
	 * @param uid
	 *            The username.
	 * @param pwd
	 *            The password.
	 * @param bac
	 *            The business account code.
	 * @param userRoleCodes
	 * @param userLastName
	 *            The last name of the user.
	 * @param locale
	 *            The locale for app language
	 */
	public void saveLogin(String uid, String pwd, String bac,
	        JSONArray userRoleCodes, String userLastName, String locale) {
		SharedPreferences.Editor edtr = mSpf.edit();
		
		try {
			// Save business account code, username and password to preferences.
			edtr.putString(mCtx.getString(R.string.spfBAC), bac);
			edtr.putString(mCtx.getString(R.string.spfPwd),
			        EncryptionUtil.encryptNew(pwd));
			edtr.putString(mCtx.getString(R.string.spfUid),
			        EncryptionUtil.encryptNew(uid));
			edtr.putString(mCtx.getString(R.string.spfULName),
			        EncryptionUtil.encryptNew(userLastName));
			edtr.putString(mCtx.getString(R.string.spfLocale), locale);
			
			/*
			 * Determine whether the complete button should be shown for the
			 * user.
			 */
			boolean display = displayCompleteButton(userRoleCodes, locale);
			edtr.putBoolean(mCtx.getString(R.string.spfDisplayCompleteButton),
			        display);
			
			// Set the expiration date to tomorrow
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DATE, 1);
			String str = new SimpleDateFormat(DATE_FORMAT).format(cal.getTime());
			
			String currentService = mSpf.getString(
			        mCtx.getString(R.string.spfLogUrlPointer), "");
			if (currentService.equalsIgnoreCase("services")) {
				Log.d("exp date", str);
			}
			
			edtr.putString(mCtx.getString(R.string.spfLoginExpTime), str);
			
			// While we are logging in we clear the preference file of any saved
			// methods for a new login.
			mCtx.getSharedPreferences(mCtx.getString(R.string.sharedPrefKey),
			        Activity.MODE_PRIVATE).edit().clear().apply();
			
		} catch (IOException e) {
			Log.e("LoginUtil", "Error saving user details to pref!");
		}
		
		edtr.commit();
	}
	
	/**
	 * Go through the user roles and determine if the complete button should be
	 * displayed for the user.
	 * 
	 * @param userRoleCodes
	 * @param locale
	 *            The application language
	 * @return Boolean indicating whether the complete button should be
	 *         displayed
	 */
	public boolean displayCompleteButton(JSONArray userRoleCodes, String locale) {
		boolean display = false;
		
		// Get country from locale
		String country = locale.substring(locale.lastIndexOf("_") + 1);
		
		if (userRoleCodes != null && userRoleCodes.length() > 0) {
			// Show complete if US and the only role is technician (T)
			try {
				if (country.equalsIgnoreCase("US")) {
					if (userRoleCodes.length() == 1)
						if (userRoleCodes.getString(0).equalsIgnoreCase("T")) {
							display = true;
						}
				} else if (country.equalsIgnoreCase("CA")) {
					// Show complete if Canada and user is {C, SM, T, PM}
					for (int roleCount = 0; roleCount < userRoleCodes.length(); roleCount++) {
						if (userRoleCodes.get(roleCount).toString()
						        .equalsIgnoreCase("C")
						        || userRoleCodes.get(roleCount).toString()
						                .equalsIgnoreCase("SM")
						        || userRoleCodes.get(roleCount).toString()
						                .equalsIgnoreCase("T")
						        || userRoleCodes.get(roleCount).toString()
						                .equalsIgnoreCase("PM")) {
							return true;
						}
					}
				} else if (country.equalsIgnoreCase("MX")) {
					// Show complete if Mexico and the only user role is {T}
					if (userRoleCodes.length() == 1)
						if (userRoleCodes.getString(0).equalsIgnoreCase("T")) {
							display = true;
						}
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.toString());
			}
		}
		return display;
	}
	
	/**
	 * Get the username.
	 * 
	 * @return The username.
	 */
	public String getUid() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfUid), ""));
	}
	
	/**
	 * Get the password.
	 * 
	 * @return The password.
	 */
	public String getPassword() {
		return EncryptionUtil.decryptNew(mSpf.getString(
		        mCtx.getString(R.string.spfPwd), ""));
	}
	
	/**
	 * Get the business account code.
	 * 
	 * @return The business account code.
	 */
	public String getBAC() {
		String data = mSpf.getString(mCtx.getString(R.string.spfBAC), "");
		return data;
	}
	
	/**
	 * Get the credential to use for authentication.
	 * 
	 * @return The String that represents the combination of username and
	 *         password for the credential.
	 */
	public String getAuthCredential() {
		String userpassword = getUid() + ":" + getPassword();
		String encodedAuthorization = new String(Base64.encode(
		        userpassword.getBytes(), Base64.NO_WRAP));
		String authorizationHeader = "Basic " + encodedAuthorization;
		return authorizationHeader.trim();
	}
	
	/**
	 * Log the user out and clear the preferences.
	 */
	public void logout() {
		// Reset business account code, password, login expiry, service visits,
		// cookie and user last name in preferences to empty string.
		mSpf.edit().putString(mCtx.getString(R.string.spfBAC), "")
		        .putString(mCtx.getString(R.string.spfPwd), "")
		        .putString(mCtx.getString(R.string.spfLoginExpTime), "")
		        .putString(mCtx.getString(R.string.spfServiceVisits), "")
		        .putString(mCtx.getString(R.string.spfCookie), "")
		        .putString(mCtx.getString(R.string.spfULName), "").apply();
	}
}
