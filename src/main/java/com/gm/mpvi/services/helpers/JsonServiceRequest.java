package com.gm.mpvi.services.helpers;

import android.util.Base64;

import java.util.HashMap;

import org.json.JSONObject;

/*****************************************************************************************
 * class JsonServiceRequest
 * 
 * description: Holds URL, user, headers and parameters of a service request
 ******************************************************************************************/
public class JsonServiceRequest {

	private String action;
	private String user;
	private String url;
	/**
	 * JsonRestService removes every entry from this map when it sends the request.
	 */
	private HashMap<String, String>  header=new HashMap<String, String>();
	private JSONObject requestParameters;
	private boolean isSrvVist = false;
	/** track which service is being called */
	private SERVICE_TYPES type;

	
	public enum SERVICE_TYPES {
		
		TOKEN, LOGIN, SAVE, SAVE_AND_SUMMARY, RETRIEVE_MPVI, RETRIEVE_VISITS, 
			RETRIEVE_VISITS_FROM_CURRENTVISITS,EMAIL, MAINT_MENU, YMM, PRESENT_MENU, SAVE_MAINT_MENU, RETRIEVE_MAINT_MENU,PRINT,EDIT_MILEAGE,
			VIEW_DASHBOARD, RETRIEVE_MPVI_AFTERSAVE, RETRIEVE_MAINT_MENU_AFTERSAVE, RETRIEVE_VISITS_MAGNIFYING_GLASS, UPDATE_APPT_STATUS, RETRIEVE_MPVI_FORM,RETRIEVE_MPVI_CAEX,RETRIEVE_MPVI_CAEX1,APPT_SUBMISSION
	}
	
	
	/**
	 * Builds a Basic authorization value from the argument, not from the user field.
	 * Base64.NO_WRAP adds no line breaks, so "a:b" gives "Basic
	 * YTpi", and input of any length stays on a single line.
	 */
	public String encodeUserDetails(String user)
	{
		String encodedUser="Basic "+new String(Base64.encode(user.getBytes(), Base64.NO_WRAP));
		encodedUser=encodedUser.trim();	
		return encodedUser;
	}



	/**
	 * @return the header
	 */
	public HashMap<String, String>   getHeader() {
		// Returns the live map, so changes made through it change this request.
		return header;
	}
	/**
	 * @param attributeName
	 * @param value
	 */
	public void setHeader(String attributeName, String value) {
		this.header.put(attributeName, value);
	}
	public String getDecryptedUrl() {
		// Returns the URL exactly as passed to setUrl.
		return url;
	}

	public void setUrl(String url) {


		this.url = url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public JSONObject getRequestParameters() {
		return requestParameters;
	}

	public void setRequestParameters(JSONObject requestParameters) {
		this.requestParameters = requestParameters;
	}

	public SERVICE_TYPES getType() {
		return type;
	}

	public void setType(SERVICE_TYPES type) {
		this.type = type;
	}



	public boolean isSrvVist() {
		return isSrvVist;
	}



	public void setSrvVist(boolean isSrvVist) {
		this.isSrvVist = isSrvVist;
	}
}
