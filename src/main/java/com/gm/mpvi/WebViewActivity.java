/*
 * Opens the URL passed in the "url" extra in a JavaScript-enabled web view when its host is on a
 * fixed list and its scheme is https; otherwise it shows a bundled alert page. It also handles two
 * service replies. An MPVI retrieval is saved to preferences before CustomerInfo opens. A
 * service-visit retrieval passes its result or error message to CurrentVisitsActivity.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class WebViewActivity extends BaseActivity {

    /**
     * Stays "" without extras, or becomes null when the extras lack "url"; both fail the host
     * check.
     */
    String siURL = "";
    private WebView webView;

    /**
     * Compared by exact, case-insensitive match with the parsed host, so a subdomain of a listed
     * host does not match.
     */
    private String[] hostsWhitelist = {"preprod.vsp.example",
            "prod.vsp.example", "www.dealerportal.example"};


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campaign_webview);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            siURL = extras.getString("url");

        }

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        // Only a listed host over https loads the requested page; anything else loads the local
        // alert page.
        if (isValidHost(siURL)) {
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(siURL);
        } else {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.requestFocusFromTouch();

            webView.setWebViewClient(new WebViewClient());

            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl("file:///android_asset/alert.html");

        }


    }

    private boolean isValidHost(String url) {
        boolean bRet = false;

        if (!TextUtils.isEmpty(url)) {
            Uri oUri = Uri.parse(url);
            String sHost = oUri.getHost();
            for (String sWhiteList : hostsWhitelist) {
                if (sWhiteList.equalsIgnoreCase(sHost) && "https".equalsIgnoreCase(oUri.getScheme())) {
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    /**
     * Handles the MPVI and service visit retrieval responses and opens the
     * matching screen.
     */
    @Override
    public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
        if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
            // A null code counts as success, and the response object is saved through MPVIData.
            // Any code other than "500" still falls through and opens CustomerInfo.
            if (response.getCode() == null) {
                try {
                    MPVIData mpviData = new MPVIData(this);
                    mpviData.saveToPreference(response.getReponseObj());
                } catch (IOException e) {
                    Log.e("IOException", e.getMessage());
                }
            } else {
                // Code "500" shows the server-down dialog and returns without opening
                // CustomerInfo.
                if (response.getCode().equals("500")) {
                    errMessage = getString(R.string.errorServerDown);
                    showDialog(ERROR);
                    return;
                }

            }
            Intent intent = new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)) {
            // A statusCode marks an error. The message comes from a string resource named "code"
            // plus the status, for example R.string.code70304 when it exists, or else from the
            // reply's message field.
            if (response.getReponseObj().has("statusCode")) {
                try {
                    String statusCode = response.getReponseObj().getString("statusCode");
                    int id = this.getResources().getIdentifier("code"+statusCode, "string", getApplicationContext().getPackageName());
                    if(id != 0)
                        errMessage = getString(id);
                    else
                        errMessage = response.getReponseObj().getString("message");
                } catch (JSONException e) {

                    // If reading fails, errMessage keeps its earlier value, which is still passed
                    // on in "errorcode".
                    Log.e("JSONException", e.getMessage());
                }
                //Start Current Visits Activity...
                Intent i = new Intent(this, CurrentVisitsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("errorcode", errMessage);
                startActivityForResult(i, 0);
            } else {
                try {
                    // JSONObject.get throws JSONException rather than returning null when
                    // "servicevisit" is missing, so that case ends in the catch below and no
                    // screen opens.
                    if (response.getReponseObj().get("servicevisit") != null) {
                        SharedPreferences logPrefs = this.getSharedPreferences(this.getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
                        // The whole reply is stored as a string under spfServiceVisits in the log
                        // preferences before the visits screen opens with "Ready".
                        logPrefs.edit().putString(this.getString(R.string.spfServiceVisits),
                                response.getReponseObj().toString()).apply();

                        //Start Current Visits Activity...
                        Intent i = new Intent(this, CurrentVisitsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("errorcode", "Ready");
                        startActivityForResult(i, 0);
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
            }

        }
    }

}
