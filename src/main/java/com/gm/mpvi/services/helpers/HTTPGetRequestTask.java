/*
 * Runs one authenticated HTTP GET off the UI thread and hands the result back to the calling
 * Activity. onPreExecute shows a progress dialog. doInBackground builds a certificate-pinned
 * client and fills a JsonResponse with the status code, plus the body when the status is 200.
 * onPostExecute then either stores the body in SharedPreferences and calls into the Activity
 * chosen by the source string, or stores an error message and shows an error dialog. The
 * dialogShowing and tooManyAppointments flags carry state from the background step to
 * onPostExecute.
 */
package com.gm.mpvi.services.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.gm.gomobile.security.tls.Tls;
import com.gm.mpvi.Appointments;
import com.gm.mpvi.PresentMenu;
import com.gm.mpvi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPGetRequestTask extends AsyncTask<String, String, JsonResponse> {
    /**
     * Dialog ids passed to showDialog and dismissDialog; an Activity whose simple class name is
     * Login uses the _LOGIN ids, and any other Activity uses the generic ones.
     */
    protected static final int PROGRESS_BAR_LOGIN = 1;
    protected static final int ERROR_LOGIN = 2;
    protected static final int PROGRESS_BAR = 5;
    protected static final int ERROR = 6;
    protected static final int ERRORAPPTS = 103;
    protected static final int ERROR_OUTOFMEMORY = 104;
    protected AlertDialog dialog = null;
    protected boolean dialogShowing = false;


    /**
     * Set when reading the response runs out of memory; onPostExecute checks it before anything
     * else and clears it.
     */
    protected boolean tooManyAppointments = false;
    /**
     * Chooses which branch of onPostExecute handles a 200 response; it is compared
     * case-insensitively.
     */
    private String source;
    private String errMessage;
    private Context mctx;
    private HttpClient client;
    /**
     * Static, so the keystore choice and password are shared by all instances and rewritten on
     * each doInBackground call.
     */
    private static int keyStoreMap;
    private static char[] KEY_STORE_PASS;
    SharedPreferences spf;
    Activity instance;


    public HTTPGetRequestTask(SharedPreferences spf, Context ctx, String src, Activity inst) {
        mctx = ctx;
        this.spf = spf;
        this.source = src;
        this.instance = inst;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The same class-name test is repeated in onPostExecute, so the dialog shown here is the
        // one dismissed there.
        if(instance.getClass().getSimpleName().equalsIgnoreCase("Login"))
            instance.showDialog(PROGRESS_BAR_LOGIN);
        else
            instance.showDialog(PROGRESS_BAR);
        dialogShowing = true;
    }

    /**
     * Expects urls[0] to be the request URL, urls[1] the Cookie header value and urls[2] the
     * Username header value; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected JsonResponse doInBackground(String... urls) {
        JsonResponse resp = new JsonResponse();
        HttpResponse response;

        ByteArrayOutputStream out = null;

        //Take keystore according to deployment for pp server
        try {
            // A URL containing the pre-production host gets the pre-production keystore; any other
            // URL gets the default keystore.
            if(urls[0].contains("pp.automaker.example")){
                KEY_STORE_PASS = "<KEYSTORE_PASSWORD_PP>".toCharArray();
                keyStoreMap = R.raw.keystoresmitpp;
            }else{
                KEY_STORE_PASS = "<KEYSTORE_PASSWORD>".toCharArray();
                keyStoreMap = R.raw.keystoresmit;
            }

           // Connect timeout is 10 s and socket read timeout is 60 s; the server certificate is
           // checked against the keystore loaded from the raw resource.
           client = new HttpClientBuilder()
                   .setConnectionTimeout(10000).setSocketTimeout(60000).setHttpPort(80).setHttpsPort(443).setCookieStore(new BasicCookieStore())
                   .pinCertificates(mctx.getResources(), keyStoreMap, KEY_STORE_PASS)

                   .build();

           Tls.enableTls(client);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }


        try {
            HttpGet getRequest = new HttpGet(urls[0]);
            getRequest.setHeader("Username", urls[2]);
            getRequest.setHeader("Cookie", urls[1]);
            Log.d("URL-->", urls[0]);
            // Username is logged as sent, while the Cookie value is masked.
            for (Header head : getRequest.getAllHeaders()) {
                // Session cookies are not written to the log
                Log.d("Header", head.getName() + " :  "
                        + ("Cookie".equalsIgnoreCase(head.getName()) ? "<redacted>" : head.getValue()));
            }

            client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            response = client.execute(getRequest);
            StatusLine statusLine = response.getStatusLine();
            Log.d("STATUS CODE", statusLine.getStatusCode()+"");
            // Retrieve the HTTP response code
            resp.setCode(response.getStatusLine().getStatusCode() + "");
            /* 200 represents HTTP OK */
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                /* Got a response. The body is in the entity*/
                out = new ByteArrayOutputStream();

                /* Copy content of entity to output stream */
                response.getEntity().writeTo(out);
                // Closing a ByteArrayOutputStream has no effect, so toString still returns the
                // bytes, decoded with the platform default charset.
                out.close();
                String responseString = out.toString();
                resp.setMessage(responseString);
            } else {
                // Closing the content releases the connection; the IOException carries the reason
                // phrase, for example "Not Found" for a 404, and is only logged below.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (OutOfMemoryError e) {
            // A body too large to buffer, such as a long appointment list, ends up here; resp
            // keeps the code but gets no message.
            tooManyAppointments = true;
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } finally {
            /* Close the stream */
            safeCloseOS(out);
        }

        // Always the same JsonResponse object, never null; after a network failure its code was
        // never set.
        return resp;
    }

    /**
     * Closes the stream if it is non-null and logs an IOException instead of rethrowing it, so it
     * can be called from finally.
     */
    public static void safeCloseOS(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ioex) {
            Log.e("IOException", ioex.getMessage());
        }
    }


    @Override
    protected void onPostExecute(JsonResponse result) {

        // The out-of-memory path always dismisses the progress dialog it showed and clears the
        // flag so the task state is reset.
        if (tooManyAppointments) {
            if (dialogShowing) {
                if(instance.getClass().getSimpleName().equalsIgnoreCase("Login"))
                    instance.dismissDialog(PROGRESS_BAR_LOGIN);
                else
                    instance.dismissDialog(PROGRESS_BAR);
            }
            dialogShowing = false;
            tooManyAppointments = false;
            // Stored under the appointment error key before ERROR_OUTOFMEMORY is shown.
            errMessage = instance.getString(R.string.errorOutOfMemory);
            spf.edit().putString(instance.getString(R.string.spfErrorMessageAppts), errMessage).apply();
            instance.showDialog(ERROR_OUTOFMEMORY);
        } else {

            // The status is compared as a string, so HTTP 200 arrives here as "200".
            if (result != null && result.getCode().equals("200")) {
                // Both menu sources store the raw body as the appointment list and open the
                // Appointments screen.
                if (source.equalsIgnoreCase("menuClickedCustomer") || source.equalsIgnoreCase("menuClickedBase")) {
                    spf.edit().putString("spfAppointments", result.getMessage()).apply();
                    instance.startActivity(new Intent(instance, Appointments.class));
                } else if (source.equalsIgnoreCase("resetList")) {
                    // The reset, date change and date range sources store the body and then cast
                    // instance to Appointments, so they must be started from that Activity.
                    spf.edit().putString("spfAppointments", result.getMessage()).apply();
                    ((Appointments) instance).updateUIForReset();
                } else if (source.equalsIgnoreCase("dateChange")) {
                    spf.edit().putString("spfAppointments", result.getMessage()).apply();
                    ((Appointments) instance).updateUIForDateChange();
                } else if (source.equalsIgnoreCase("dateRange")) {
                    spf.edit().putString("spfAppointments", result.getMessage()).apply();
                    ((Appointments) instance).updateUIForDateRange();
                } else if (source.equalsIgnoreCase("deploymentMode")) {
                    // Only the mode field of the JSON body is kept; if the JSON is malformed, the
                    // error is logged and nothing is stored.
                    try {
                        JSONObject response = new JSONObject(result.getMessage());
                        spf.edit().putString("spfDeploymentMode", response.getString("mode")).apply();
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }
                } else if (source.equalsIgnoreCase("getAppointmentDetails")) {
                    // The appointment detail and availability sources both pass the parsed body to
                    // PresentMenu, so instance must be a PresentMenu.
                    try {
                        JSONObject response = new JSONObject(result.getMessage());
                        ((PresentMenu) instance).formAppointmentSubmissionRequest(response);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }
                } else if (source.equalsIgnoreCase("getAppointmentAvailability")) {
                    try {
                        JSONObject response = new JSONObject(result.getMessage());
                        ((PresentMenu) instance).formAppointmentSubmissionRequest(response);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }
                }
            } else {
                // A failed deploymentMode request is silent: no message is stored and no dialog is
                // shown.
                if (result != null && !source.equalsIgnoreCase("deploymentMode")) {
                    // For example, a 404 response gives the errorSchedulingDown text followed by
                    // "404", while 500 and 401/403 each get their own message.
                    if (result.getCode().equals("500"))
                        errMessage = instance.getString(R.string.errorServerDownAppts);
                    else if (result.getCode().equals("401") || result.getCode().equals("403"))
                        errMessage = instance.getString(R.string.errorSessionExpired);
                    else
                        errMessage = instance.getString(R.string.errorSchedulingDown) + result.getCode();
                    spf.edit().putString(instance.getString(R.string.spfErrorMessageAppts), errMessage).apply();
                    if(instance.getClass().getSimpleName().equalsIgnoreCase("Login"))
                        instance.showDialog(ERROR_LOGIN);
                    else
                        instance.showDialog(ERRORAPPTS);
                }
            }
            // Reached on both success and failure, so on failure the progress dialog is dismissed
            // after the error dialog is shown.
            if (dialogShowing) {
                if(instance.getClass().getSimpleName().equalsIgnoreCase("Login"))
                    instance.dismissDialog(PROGRESS_BAR_LOGIN);
                else
                    instance.dismissDialog(PROGRESS_BAR);
            }
        }

        super.onPostExecute(result);
    }
}
