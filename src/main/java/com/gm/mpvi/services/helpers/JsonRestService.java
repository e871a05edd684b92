/*
 * Sends one JSON POST per executeServiceRequest call and hands the reply to a listener on the main
 * thread. executeServiceRequest picks keystore settings and an HttpClient from the request URL,
 * copies the request's headers and JSON body into an HttpPost, and starts a JsonServiceAsyncTask.
 * The task runs the POST on a worker thread, keeps selected cookies, and turns the body or the
 * status line into a JSONObject. It collects failures in a list that reaches the listener with the
 * response. Each call replaces mTask, so cancelService and setListener act on the latest request
 * only.
 */
package com.gm.mpvi.services.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.gm.gomobile.security.tls.Tls;
import com.gm.mpvi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public  class JsonRestService {

	/**
	 * Latest task started; cancelService and setListener reach only this one.
	 */
	private JsonServiceAsyncTask mTask;
	private ArrayList<Exception> mExceptions;
	private JsonServiceRequest mServiceRequest;
	private Context mctx;

	private HttpClient client;
	/**
	 * Static, so the password and keystore resource chosen by one call stay for every instance,
	 * and for later calls whose URL matches neither branch.
	 */
	private static char[] KEY_STORE_PASS;
	private static int keyStoreMap;

	public JsonRestService() {

		mExceptions = new ArrayList<Exception>();
	}

	private String[] hostsIgnorelist = { "" };

	private String[] hostsNoCertslist = { "" };

	private String[] headerWhitelist = {};

	/**
	 * Parses the URL with Uri and compares its host with each entry, ignoring case; an empty or
	 * null url returns false without parsing.
	 */
	private boolean isValidHost(String url, String[] list) {

		boolean bRet = false;

		if (!TextUtils.isEmpty(url)) {

			Uri u = Uri.parse(url);
			String host = u.getHost();

			for (String h : list) {

				if (h.equalsIgnoreCase(host)) {
					bRet = true;
				}
			}
		}

		return bRet;
	}

	/*****************************************************************************************
	 * function executeServiceRequest
	 * 
	 * description: Handles the service requests
	 * 
	 * @param ctx
	 * @param serviceRequest
	 * @param listener
	 * @param connectionTimeout
	 * @param socketTimeout
	 ******************************************************************************************/
	public void executeServiceRequest(Context ctx, JsonServiceRequest serviceRequest,
			JsonOnServiceResponseListener listener, int connectionTimeout, int socketTimeout) {

		// The task reads these two fields in its field initializers, so they must be set before
		// the task is constructed below.
		mctx = ctx;
		mServiceRequest = serviceRequest;
		// A new list is made on each call, so the listener sees only failures from this request.
		mExceptions = new ArrayList<Exception>();

		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

		try {
			// The longer "pp." text is tested first because any URL containing it also contains
			// the shorter text and would otherwise take the second branch.
			if (serviceRequest.getDecryptedUrl().contains("pp.backend.example")) {

				KEY_STORE_PASS = "KEYSTORE_PASSWORD_PP".toCharArray();
				keyStoreMap = R.raw.keystoresmitppnew;


			} else if (serviceRequest.getDecryptedUrl().contains("backend.example")) {
				KEY_STORE_PASS = "KEYSTORE_PASSWORD".toCharArray();
				keyStoreMap = R.raw.keystoresmit;
			}

			if (isValidHost(serviceRequest.getDecryptedUrl(), hostsIgnorelist)) {

				// Builds a client that pins certificates from the keystore resource and password
				// chosen above.
				client = new HttpClientBuilder().setConnectionTimeout(10000).setSocketTimeout(60000).setHttpPort(80)
						.setHttpsPort(443).setCookieStore(new BasicCookieStore())
						.pinCertificates(mctx.getResources(), keyStoreMap, KEY_STORE_PASS).build();

				Tls.enableTls(client);

			} else if (isValidHost(serviceRequest.getDecryptedUrl(), hostsNoCertslist)) {

				// Plain DefaultHttpClient with no pinned keystore.
				client = new DefaultHttpClient();

				Tls.enableTls(client);

			} else {

				client = new HttpClientBuilder().setConnectionTimeout(10000).setSocketTimeout(60000).setHttpPort(80)
						.setHttpsPort(443).setCookieStore(new BasicCookieStore())
						.pinCertificates(mctx.getResources(), keyStoreMap, KEY_STORE_PASS).build();

				Tls.enableTls(client);

			}

		} catch (IOException e) {
			// Keystore failures are only printed, so the task gets whatever client already holds,
			// which is null if no earlier call built one.
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(serviceRequest.getDecryptedUrl());
		Iterator<Map.Entry<String, String>> it = serviceRequest.getHeader().entrySet().iterator();

		// Defaults are set before the request's own headers, and setHeader overwrites, so a
		// request header with the same name replaces them.
		httpPost.setHeader("Accept-Language", "en-us;en;q=0.5");
		httpPost.setHeader("Content-Type", "application/json");
		while (it.hasNext()) {

			Map.Entry<String, String> pair = it.next();

			httpPost.setHeader(pair.getKey(), pair.getValue());
			// Removing each entry empties the request's header map, so sending the same
			// JsonServiceRequest again carries only the two defaults.
			it.remove();

		}
		
		// Everything logged in this block is limited to URLs containing this text.
		if (serviceRequest.getDecryptedUrl().contains("pp.backend.example")) {

			// Only header names are logged; values may carry credentials
			for (Header h : httpPost.getAllHeaders()) {

				Log.d("Header", h.getName());
			}

			if (serviceRequest.getRequestParameters() != null) {
				Log.d("Params-->",serviceRequest.getRequestParameters().toString());

				// Splits long text into 4000-character pieces for logcat; for 9000 characters
				// chunkCount is 2 and the loop logs 0 to 4000, 4000 to 8000, then 8000 to the end.
				int chunkSize = 4000;
				if(serviceRequest.getRequestParameters().toString().length() > chunkSize) {

					Log.d("Params-->", "params.length = "+ serviceRequest.getRequestParameters().toString().length());
					int chunkCount = serviceRequest.getRequestParameters().toString().length() / chunkSize;     // integer division
					for (int i = 0; i <= chunkCount; i++) {
						int max = chunkSize * (i + 1);
						if (max >= serviceRequest.getRequestParameters().toString().length()) {
							Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + serviceRequest.getRequestParameters().toString().substring(chunkSize * i));
						} else {
							Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + serviceRequest.getRequestParameters().toString().substring(chunkSize * i, max));
						}
					}
				}else{
					Log.d("MPVI DATA","Fetching value from JSON Obj "+serviceRequest.getRequestParameters().toString());
				}
			}

			Log.d("URL-->",serviceRequest.getDecryptedUrl());
		}
		
		try {
			// With null parameters the POST is sent with no body.
			if (serviceRequest.getRequestParameters() != null) {
				httpPost.setEntity(new StringEntity(serviceRequest.getRequestParameters().toString(),HTTP.UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("JSONRestService", e.getMessage());
		}

		// The task captures mServiceRequest and mExceptions as they were set above.
		mTask = new JsonServiceAsyncTask(httpPost, client, listener);

		// execute must be called on the main thread; AsyncTask then runs doInBackground on a
		// worker thread and onPostExecute back on the main thread.
		mTask.execute();
	}

	/*****************************************************************************************
	 * function cancelService,setListener
	 * 
	 * description: Cancel the async task and set the listener
	 * 
	 * @param listener
	 ******************************************************************************************/
	public void cancelService() {
		if (mTask != null) {
			// cancel(true) may interrupt the running POST; after cancellation AsyncTask calls
			// onCancelled instead of onPostExecute, so the listener receives nothing.
			mTask.cancel(true);
		}

	}

	public void setListener(JsonOnServiceResponseListener listener) {
		if (mTask != null) {
			// Before any executeServiceRequest there is no task, and the listener passed here is
			// dropped.
			mTask.setListener(listener);
		}
	}

	/**
	 * Keeps the outer mServiceRequest and mExceptions as they were when the task was created, so a
	 * later executeServiceRequest does not change what this task reports.
	 */
	private class JsonServiceAsyncTask extends AsyncTask<Void, Void, JsonResponse> {

		private final ArrayList<Exception> mExceptions = JsonRestService.this.mExceptions;
		private final JsonServiceRequest mServiceRequest = JsonRestService.this.mServiceRequest;

		private JsonOnServiceResponseListener mListener;
		private HttpPost mHttpPost;
		private HttpClient mHttpClient;

		public JsonServiceAsyncTask(HttpPost httpPost, HttpClient httpClient, JsonOnServiceResponseListener listener) {
			mHttpPost = httpPost;
			mHttpClient = httpClient;
			mListener = listener;
		}

		private void setListener(JsonOnServiceResponseListener listener) {
			mListener = listener;
		}

		@Override
		protected JsonResponse doInBackground(Void... v) {

			JsonResponse jsonResponse = new JsonResponse();
			JSONObject obj = null;
			String s = "";
			StringBuffer sb;
			BufferedReader reader = null;
			StringBuffer cookie_sb = new StringBuffer("");

			try {

				// Blocking network call; it runs on the worker thread.
				HttpResponse response = mHttpClient.execute(mHttpPost);
				String cookie = "";

				if (response.getHeaders("Set-Cookie").length > 0) {
					cookie_sb = new StringBuffer("");
					sb = new StringBuffer("");

					for (Header h : response.getHeaders("Set-Cookie")) {

						// Cookie values carry tokens and are not logged
						Log.i("test", "h.name=" + h.getName());

						// Each header value is prefixed with ";" so values from separate headers
						// split on the same separator as their attributes.
						sb.append(";");
						sb.append(h.getValue());

					}

					s = sb.toString();


					// Keep only the access token and user key cookies
					String[] arr = s.split(";");

					// Example: headers "accesstoken=x; Path=/" and "userkey=y" give
					// ";accesstoken=x; Path=/;userkey=y", which splits into "", "accesstoken=x", "
					// Path=/", "userkey=y" and yields "accesstoken=x;userkey=y".
					for (int l = 0; l < arr.length; l++) {

						if (arr[l].contains("accesstoken") || arr[l].contains("userkey")) {

							if (cookie_sb.toString().length() > 0) {
								cookie_sb.append(";");
							}


							cookie_sb.append(arr[l]);
						}
					}

					cookie = cookie_sb.toString();

				}
				// Set before the cancel check, so even a cancelled result carries the cookie.
				jsonResponse.setCookie(cookie);

				if (isCancelled())
					return jsonResponse;

				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Only 200 parses the body; any other code becomes a small object holding
				// statusCode and message, so the code after the try fills the same fields either
				// way.
				if (statusCode == 200) {

					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line = null;
					// readLine drops the line breaks between lines, which JSON treats as optional
					// whitespace.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();

					JSONTokener jsonParser = new JSONTokener(builder.toString());
					
					if(mServiceRequest.getDecryptedUrl().contains("pp.backend.example")) {
						String fullResponse = builder.toString();
						Log.d("Data here","=========================================");
						if(fullResponse.length() > 4000) {
							Log.v("!!!!!!!!!!!!!!!!!!!!!!","jsonResponse.length = " + fullResponse.length());
							int chunkSize = 4000;
							int chunkCount = fullResponse.length() / chunkSize;     // integer division
							for (int i = 0; i <= chunkCount; i++) {
								int max = chunkSize * (i + 1);
								if (max >= fullResponse.length()) {
									Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + fullResponse.substring(chunkSize * i));
								} else {
									Log.v("!!!!!!!!!!!!!!!!!!!!!!", "chunk " + i + " of " + chunkCount + ":" + fullResponse.substring(chunkSize * i, max));
								}
							}
						}else{
							Log.v("!!!!!!!!!!!!!!!!!!!!!!",fullResponse);
						}
						Log.d("Data here","============================================");
					}

					// Throws JSONException when the body is not a JSON object; obj then stays null
					// and the listener receives a JsonResponse with only the cookie, plus the
					// exception.
					obj = new JSONObject(jsonParser);

				} else {
					obj = new JSONObject();
					obj.put("statusCode", statusCode);
					obj.put("message", statusLine.getReasonPhrase());

				}

			} catch (JSONException exception) {
				mExceptions.add(exception);
			} catch (ParseException exception) {
				mExceptions.add(exception);
			} catch (ClientProtocolException exception) {
				mExceptions.add(exception);
			} catch (IOException exception) {
				mExceptions.add(exception);

			} finally {
				// reader is also closed after a full read; closing it here covers the case where
				// reading threw first.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException exception) {
						mExceptions.add(exception);
					}
				}
			}

			if (obj != null) {
				try {

					// The object is stored before the key lookups, so a 200 body lacking
					// statusCode or message still reaches the listener, with a JSONException in
					// the list.
					jsonResponse.setReponseObj(obj);
					jsonResponse.setCode(obj.getString("statusCode"));
					jsonResponse.setMessage(obj.getString("message"));
				} catch (JSONException exception) {
					mExceptions.add(exception);
				} catch (ParseException exception) {
					mExceptions.add(exception);
				}
			}
			return jsonResponse;
		}

		/*****************************************************************************************
		 * function onPostExecute
		 * 
		 * description: Triggered on task call back
		 * 
		 * @param jsonResponse
		 ******************************************************************************************/
		@Override
		protected void onPostExecute(JsonResponse jsonResponse) {

			if (!isCancelled()) {
				// The listener receives the response even when failures were collected, so callers
				// must check the exception list themselves.
				mListener.onJsonServiceResponse(jsonResponse, mServiceRequest, mExceptions);
			}

		}
	}
}
