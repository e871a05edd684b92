package com.gm.mpvi.services.helpers;

import org.json.JSONObject;

/**
 * Result of one service call as handed to a JsonOnServiceResponseListener. JsonRestService fills
 * the parsed JSON body, its "statusCode" and "message" values and the session cookie;
 * HTTPGetRequestTask fills the HTTP status code and the raw body text. Every field starts as null
 * and stays null when the producer has nothing for it, so callers test getCode() != null.
 */
public class JsonResponse {

	/** The status code as text: the JSON "statusCode" value or the HTTP status. */
	private String code;

	/** The JSON "message" value, or the raw response body of a GET request. */
	private String message;

	/** The parsed JSON body of the response. */
	private JSONObject reponseObj;

	/** The session cookie kept from the Set-Cookie headers. */
	private String cookie;

	public JsonResponse() {
	}

	/**
	 * Returns the status code as text, or null when none was set.
	 * 
	 * @return the status code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Sets the status code.
	 * 
	 * @param code
	 *            the status code as text
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the message, or null when none was set.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the message.
	 * 
	 * @param message
	 *            the message or the raw body
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the parsed JSON body, or null when none was set. The name keeps its historic
	 * spelling because every listener calls it by this name.
	 * 
	 * @return the response object
	 */
	public JSONObject getReponseObj() {
		return reponseObj;
	}

	/**
	 * Sets the parsed JSON body.
	 * 
	 * @param reponseObj
	 *            the response object
	 */
	public void setReponseObj(JSONObject reponseObj) {
		this.reponseObj = reponseObj;
	}

	/**
	 * Returns the session cookie, or null when none was set.
	 * 
	 * @return the cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * Sets the session cookie.
	 * 
	 * @param cookie
	 *            the cookie string
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
