/*
 * Downloads a printable PDF in the background and hands it to the calling BaseActivity. The caller
 * sets the activity, print source, business account code and menu or MPVI id through the setters,
 * then executes the task with a key used to look up the encrypted print URL. doInBackground builds
 * a JSON POST whose body depends on the print source, carrying the login cookie and username from
 * LoginUtil and shared preferences. It streams a successful response into a file named after the
 * print source, and onPostExecute either shows, reports or readies that file on the UI thread.
 */
package com.gm.mpvi.services.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.BaseActivity;
import com.gm.mpvi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String result is the written PDF path, or null when nothing was saved.
 */
public class PrintPDFTask extends AsyncTask<String, Void, String> {
	
	/**
	 * Used for preferences, for building LoginUtil and for the callbacks in onPostExecute, so it
	 * must be set before execute.
	 */
	private BaseActivity activity;
	
	private String menuId;
	private String mpviId;
	private String bac;
	/**
	 * Chooses the request body and names the output file; it must be set before execute, or
	 * equalsIgnoreCase throws.
	 */
	private String printSource;
	private InputStream in = null;
	
	private LoginUtil loginUtil;
	private String fileName;
	private File file;
	
	private SharedPreferences spf;
	private SharedPreferences spfDisplay;
	
	public PrintPDFTask()
	{
	}
	
	public void setActivity(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	public void setMenuId(String menuId)
	{
		this.menuId = menuId;
	}
	
	public void setMpviId(String mpviId)
	{
		this.mpviId = mpviId;
	}
	
	public void setBac(String bac)
	{
		this.bac = bac;
	}
	
	public void setPrintSource(String printSource)
	{
		this.printSource = printSource;
	}
	
	// Do the long-running work in here
	@Override
	protected String doInBackground(String... srcs)
	{
		// Created once per task instance; it reads the login preference file and decrypts the
		// stored credentials and URLs.
		if (loginUtil == null)
		{
			loginUtil = new LoginUtil(activity);
		}
		// PDFs go to a "tmp" folder under external storage; mkdir creates only this last level.
		String dirPath = Environment.getExternalStorageDirectory() + "/tmp/";
		File dir = new File(dirPath);
		if (!dir.exists())
		{
			dir.mkdir();
		}
		
		String postReceiverUrl = "";
		HttpClient httpClient;
		HttpPost httpPost;
		
		// Any earlier PDF with the same name is deleted first, so a failed download cannot leave
		// an older file behind for the callbacks to use.
		fileName = dirPath + this.printSource + ".pdf";
		file = new File(fileName);
		if (file.exists() == true)
		{
			file.delete();
		}
		
		// The key is "spfUrlPrint" plus srcs[0], read from the login preferences and decrypted;
		// for example srcs[0] = "menu" reads "spfUrlPrintmenu". This is independent of
		// printSource.
		postReceiverUrl = loginUtil.getPrintUrl(srcs[0]);
		
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		
		// Create HttpClient object
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(postReceiverUrl);
		
		// Menu and MPVI prints share headers and differ only in version and id field; "Dashboard"
		// builds its body from cached visit data; any other source is posted with no headers or
		// body.
		if (printSource.equalsIgnoreCase("menu")
				|| printSource.equalsIgnoreCase("mpvi"))
		{
			httpPost.setHeader("Accept-Language", "en-us;en;q=0.5");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Username", loginUtil.getUid());
			
			if (spf == null)
			{
				spf = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKeyLog),
								Activity.MODE_PRIVATE);
			}
			
			if (spfDisplay == null)
			{
				spfDisplay = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKey),
								Activity.MODE_PRIVATE);
			}
			
			// Session cookie saved in the login preferences; an empty string is sent if none is
			// stored.
			httpPost.setHeader("Cookie",
					spf.getString(activity.getString(R.string.spfCookie),
							""));
			
			try
			{
				JSONObject param = new JSONObject();
				param.put("serviceConsumerId", "MITMOv0.11");
				// Menu prints send version 1 with customerMenuID; MPVI prints send version 3 with
				// MPVIId.
				if (printSource.equalsIgnoreCase("menu"))
				{
					param.put("version", "1");
					param.put("customerMenuID", menuId);
				}
				else
				{
					param.put("version", "3");
					param.put("MPVIId", mpviId);
				}
				
				param.put("bac", bac);
				
				SharedPreferences loginPref = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKeyLog),
								Activity.MODE_PRIVATE);
				// Falls back to "en_US" when no app language has been saved.
				param.put(
						"locale",
						loginPref.getString(
								activity.getString(R.string.sharedAppLang),
								"en_US"));
				
				// A JSON or encoding failure is only logged, so the request is still sent,
				// possibly without a body.
				httpPost.setEntity(new StringEntity(param.toString(),
						HTTP.UTF_8));
			}
			catch (Exception e)
			{
				Log.e("JSON", e.getMessage());
			}
		}
		else if (printSource.equalsIgnoreCase("Dashboard"))
		{
			if (spfDisplay == null)
			{
				spfDisplay = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKey),
								Activity.MODE_PRIVATE);
			}
			
			// Last cached service visit response; when it is empty or lacks serviceVisitId, an
			// empty visit id is sent.
			String jsonResponse = spfDisplay.getString("jsonResponse", "");
			
			String visitId = "";
			if (jsonResponse.equals(""))
			{
				visitId = "";
			}
			else
			{
				try
				{
					JSONObject jsonObj = new JSONObject(jsonResponse);
					visitId = jsonObj.getString("serviceVisitId");
				}
				catch (JSONException e)
				{
					Log.e("JSONException", e.getMessage());
				}
			}
			
			httpPost.setHeader("Accept-Language", "en-us;en;q=0.5");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Username", loginUtil.getUid());
			
			if (spf == null)
			{
				spf = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKeyLog),
								Activity.MODE_PRIVATE);
			}
			
			if (spfDisplay == null)
			{
				spfDisplay = activity
						.getSharedPreferences(
								activity.getString(R.string.sharedPrefKey),
								Activity.MODE_PRIVATE);
			}
			
			httpPost.setHeader("Cookie",
					spf.getString(activity.getString(R.string.spfCookie),
							""));
			
			try
			{
				JSONObject param = new JSONObject();
				param.put("serviceConsumerId", "MITMOv0.11");
				param.put("version", "1");
				param.put("bac", bac);
				param.put("vin",
						spfDisplay.getString(
								activity.getString(R.string.spfVin), ""));
				param.put("currentMileage",
						spfDisplay.getString(
								activity.getString(R.string.spfMiles), ""));
				param.put("lastName", EncryptionUtil
						.decryptNew(spfDisplay.getString(
								activity.getString(R.string.spfLastName),
								"")));
				param.put("roNumber",
						spfDisplay.getString(
								activity.getString(R.string.spfRepOrd), ""));
				param.put("serviceVisitId", visitId);
				
				httpPost.setEntity(new StringEntity(param.toString(),
						HTTP.UTF_8));
				
			}
			catch (Exception e)
			{
				Log.e("JSON", e.getMessage());
			}
		}
		
		InputStream content = null;
		OutputStream out = null;
		String result = null;
		
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 2xx response is written to disk; any other status leaves result null.
			HttpEntity httpEntity = (statusCode >= 200 && statusCode < 300)
					? httpResponse.getEntity() : null;
			
			if (httpEntity != null)
			{
				httpEntity.getContentLength();
				
				content = httpEntity.getContent();
				
				byte[] data = new byte[1024];
				long total = 0;
				int count;
				
				// Copies the body in 1024-byte chunks until read returns -1.
				out = new FileOutputStream(fileName);
				
				// Copy the response body into the PDF file
				while ((count = content.read(data)) != -1)
				{
					total += count;
					out.write(data, 0, count);
				}
				out.flush();
				// Set only after the whole body is written and flushed, so a failure mid-copy
				// still returns null.
				result = fileName;
			}
			
		}
		catch (Exception e)
		{
			
			Log.e("pdf", "Exception===" + e);
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Log.e("IOException", "Error " + e.getMessage());
				}
			}
			if (content != null)
			{
				try
				{
					content.close();
				}
				catch (IOException e)
				{
					Log.e("IOException", "Error " + e.getMessage());
				}
			}
			// The client is built fresh on each run and shut down here, releasing its connections
			// whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Runs on the UI thread with the path from doInBackground, or null on failure.
	 */
	@Override
	protected void onPostExecute(String output)
	{
		// After work is done, if the current activity is still active, notify
		// it
		boolean deviceLanguageToggle = spfDisplay.getBoolean(
				"spfDisplayMPVI", false);
		
		// The "spfDisplayMPVI" flag makes the result be shown or reported directly instead of
		// going to print.
		if (deviceLanguageToggle)
		{
			// Cleared at once so the flag applies to a single print request only.
			spfDisplay.edit().putBoolean("spfDisplayMPVI", false).apply();
			if (output != null)
			{
				activity.displayPDF(file);
			}
			else
			{
				// No file was written: printPDF closes the progress dialog and reports it.
				activity.printPDF(fileName, printSource);
			}
		}
		else if (!isCancelled())
		{
			// Receives fileName even when output is null, so the activity gets the expected path
			// either way.
			activity.readyForPrint(fileName, printSource);
		}
	}
}
