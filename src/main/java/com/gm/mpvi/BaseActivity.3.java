package com.gm.mpvi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.save.request.MPVISaveRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for screens that share these managed dialogs and start the MPVI service calls. The activity
 * itself is passed as the listener for every response of the requests it starts.
 */
public class BaseActivity extends SlidingFragmentActivity implements
		JsonOnServiceResponseListener, View.OnClickListener {

	protected String mpviId;

	private String vehYear, vehMake, vehModel;
	protected String shareFor;
	protected String cookieString,  errMessage;
	protected View v;
	protected SharedPreferences spf;
	JSONObject formJSONObject;
	protected boolean dialogShowing = false, emailBoth = false;
	protected JsonRestService service = null;
	protected String menuId = null, progressBarType = "";
	
	private HashMap<String, String> mpviSaveSharedprefMap, mpviSharedprefMap, damageTypesRetrieveMap;

	protected LoginUtil loginUtil;

	private String vehFuel = null;
	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		// This runs on every showDialog, so each case rebuilds its view and rebinds its listeners.
		// v always holds the view of the last prepared dialog.
		switch (id) {
		case 1:
			v = View.inflate(this, R.layout.newmpvidialog, null);
			dialog.setContentView(v);
			break;
		case 8:
			v = emailFormView();
			TextView header = (TextView) v.findViewById(R.id.tvEmailHdr);
			if (header != null) {
				// emailBoth takes precedence over shareFor. When emailBoth is false, shareFor must
				// be non-null before showDialog(8).
				if (emailBoth || shareFor.equalsIgnoreCase("all"))
					header.setText(getString(R.string.lblEmailAllHdr));
				else if (shareFor.equalsIgnoreCase("menu"))
					header.setText(getString(R.string.lblEmailMenuHdr));
				else
					header.setText(getString(R.string.lblEmailHdr));
			}
			dialog.setContentView(v);
			break;
		case 5:
			if (progressBarType.equalsIgnoreCase("save"))
				((ProgressDialog) dialog).setMessage(getString(R.string.saving));
			else if(progressBarType.equalsIgnoreCase("send"))
				((ProgressDialog) dialog).setMessage(getString(R.string.sending));
			else 
				((ProgressDialog) dialog).setMessage(getString(R.string.waiting));
			// The message type is used once. It is reset to "" so the next progress dialog says
			// "waiting" unless the caller sets progressBarType again before showDialog(5), as
			// saveMPVI does.
			progressBarType = "";
			TextView textView = (TextView) dialog.findViewById(android.R.id.message);
			if (textView != null)
				textView.setTextSize(20);
			dialogShowing = true;
			break;
		case 6:
			v = View.inflate(this, R.layout.error, null);
			v.postInvalidate();
			((Button) v.findViewById(R.id.btnDone))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(6);
						}
					});
			// errMessage is only read from preferences when it is null, so a message left by an
			// earlier error is shown again here.
			if(errMessage == null)
				errMessage = spf.getString(
						getString(R.string.spfErrorMessage), "");
			((TextView) v.findViewById(R.id.tvError)).setText(errMessage);

			dialog.setContentView(v);
			break;
		case 13:
			v = View.inflate(this, R.layout.saveconfirmation, null);
			((TextView) v.findViewById(R.id.tvError)).setText(errMessage);
			dialog.setContentView(v);
			break;
		case 12:
			v = View.inflate(this, R.layout.confirmsave, null);
			dialog.setContentView(v);
			break;
		case 11:
			v = View.inflate(this, R.layout.clearinspection, null);
			dialog.setContentView(v);
			break;
		case 16:
			v = View.inflate(this, R.layout.clear_initial_inspection, null);
			dialog.setContentView(v);
			break;
		case 17:
			v = View.inflate(this, R.layout.clear_detail_inspection, null);
			dialog.setContentView(v);
			break;
		case 19:
			v = View.inflate(this, R.layout.clear_express_inspection, null);
			dialog.setContentView(v);
			break;
		case 18:
			v = View.inflate(this, R.layout.undo_all_inspection, null);
			dialog.setContentView(v);
			break;
		case 4:
			v = View.inflate(this, R.layout.confirmlogout, null);
			dialog.setContentView(v);
			break;
		case 71:
			v = View.inflate(this, R.layout.error, null);
			v.postInvalidate();
			((Button) v.findViewById(R.id.btnDone))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(71);
						}
					});
			((TextView) v.findViewById(R.id.tvError)).setText(errMessage);

			dialog.setContentView(v);
			break;
		case 103:
			v = View.inflate(this, R.layout.error, null);
			v.postInvalidate();
			((Button) v.findViewById(R.id.btnDone))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(103);
						}
					});
			// Unlike case 6, this always replaces errMessage with the stored appointments message.
			errMessage = spf.getString(
					getString(R.string.spfErrorMessageAppts), "");
			((TextView) v.findViewById(R.id.tvError)).setText(errMessage);

			dialog.setContentView(v);
			break;
		case 104:
			v = View.inflate(this, R.layout.error, null);
			v.postInvalidate();
			((Button) v.findViewById(R.id.btnDone))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(104);
						}
					});
			errMessage = spf.getString(
					getString(R.string.spfErrorMessageAppts), "");
			((TextView) v.findViewById(R.id.tvError)).setText(errMessage);

			dialog.setContentView(v);
			break;
		case 27:
			v = View.inflate(this, R.layout.share_form, null);
			v.postInvalidate();
			((TextView) v.findViewById(R.id.tvShareMessage))
					.setText(getString(R.string.shareEmailMessage));
			((Button) v.findViewById(R.id.btnShareMenu))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(27);
							// shareFor is set before showDialog(8) because onPrepareDialog reads
							// it to pick the email header.
							shareFor = "menu";
							showDialog(8);
						}
					});
			((Button) v.findViewById(R.id.btnShareMPVI))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(27);
							shareFor = "mpvi";
							showDialog(8);
						}
					});
			((Button) v.findViewById(R.id.btnShareBoth))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissDialog(27);
							shareFor = "all";
							showDialog(8);
						}
					});
			dialog.setContentView(v);
			break;
		}

	}


	protected void loadCurrentVisit(){
		// With CLEAR_TOP, if CustomerInfo is already in the task, the activities above it are
		// closed instead of a second copy being stacked on them.
		Intent srvVisitIntent = new Intent(this, com.gm.mpvi.CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);												
		startActivity(srvVisitIntent);
	}


	/**
	 * Any failure returns the input unchanged, so callers cannot tell plain text from encrypted
	 * text.
	 */
	protected String encryptString(String struboEncrypt){
		String thisIsEncrypted = struboEncrypt;
		try {
			thisIsEncrypted = EncryptionUtil.encryptNew(struboEncrypt);
		} catch (Exception e) {
		}
		
		return thisIsEncrypted;
	}
	
	/**
	 * On any failure the input is returned as given.
	 */
	protected String decryptString(String strToDecrypt){
		String thisIsUnencrypted = strToDecrypt;
		try {
			thisIsUnencrypted = EncryptionUtil.decryptNew(strToDecrypt);
		} catch (Exception e) {			
		}		
		return thisIsUnencrypted;
	}

	/**
	 * When offline, error dialog 6 is shown. Otherwise progress dialog 5 is shown and the vehicle
	 * details are stored before the request is sent.
	 */
	protected void getMPVI(boolean isServiceVisit) {
		
		if (!loginUtil.hasConnection()) {
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(6);
		} else {
			// Logs only when the stored log pointer equals "services", ignoring case.
			if(getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services"))
				Log.d("getMPVI()", menuId + "<-menu<->mpvi->" + mpviId);		
			showDialog(5);
			
			service = new JsonRestService();
			// Both ids must be non-null here. With no MPVI but a menu, the saved menu is fetched.
			// Otherwise menuId is stored and the MPVI is fetched.
			if(mpviId.isEmpty() && !menuId.isEmpty()) {
				getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).edit()
				.putString(getString(R.string.spfVehYear), vehYear)
				.putString(getString(R.string.spfVehMake), vehMake)
				.putString(getString(R.string.spfVehModel), vehModel)
				.putString(getString(R.string.spfVehFuelType), vehFuel)
				.apply();
				service.executeServiceRequest(BaseActivity.this, retrieveSavedMenuRequest(), BaseActivity.this, 0, 0);
				
			} else {
				getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).edit()
				.putString(getString(R.string.spfVehYear), vehYear)
				.putString(getString(R.string.spfVehMake), vehMake)
				.putString(getString(R.string.spfVehModel), vehModel)
				.putString(getString(R.string.spfVehFuelType), vehFuel)
				.apply();
				getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).edit()
				.putString(getString(R.string.spfCustMenuID), menuId)
				.apply();
				service.executeServiceRequest(BaseActivity.this, formRetrieveMPVIRequest(isServiceVisit), BaseActivity.this, 0, 0);
			}
		}
	}

	

	protected void getMPVIAfterSave(boolean isServiceVisit) {
		if (!loginUtil.hasConnection()) {
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(6);
		} else {
			showDialog(5);
			dialogShowing = true;
			if(getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services"))
				Log.d("getMPVI()", menuId + "<-menu<->mpvi->" + mpviId);
			service = new JsonRestService();
			// Copies the vehicle values from spf into the preferences named by sharedPrefKey.
			// Missing keys become "".
			getSharedPreferences(getString(R.string.sharedPrefKey), MODE_PRIVATE).edit()
				.putString(getString(R.string.spfVehYear), spf.getString(getString(R.string.spfVehYear), ""))
				.putString(getString(R.string.spfVehMake), spf.getString(getString(R.string.spfVehMake), ""))
				.putString(getString(R.string.spfVehModel), spf.getString(getString(R.string.spfVehModel), ""))
				.putString(getString(R.string.spfVehFuelType), spf.getString(getString(R.string.spfVehFuelType), ""))
				.apply();
			service.executeServiceRequest(BaseActivity.this, formRetrieveMPVIAfterSaveRequest(isServiceVisit), BaseActivity.this, 0, 0);
		}
	}

	/**
	 * Collects the exceptionId of each entry. For example,
	 * [{"exceptionId":"A1"},{"exceptionId":"B2"}] gives ["A1","B2"], and an empty array gives
	 * "[]". An entry without exceptionId throws JSONException.
	 */
	public String getExceptionList(JSONArray exceptionList) throws JSONException{
		JSONArray excItemIdList = new JSONArray("[]");
		for (int i = 0; i < exceptionList.length(); i++)
			excItemIdList.put(exceptionList.getJSONObject(i).getString("exceptionId")); 
		return(excItemIdList.toString());
	}

	protected void saveMPVI(boolean accept) {
		// When offline, only error dialog 6 is shown and nothing is sent.
		if (!loginUtil.hasConnection()) {
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(6);
		} else {
			progressBarType = "save";
			showDialog(5);
			dialogShowing = true;
			
			service = new JsonRestService();
			service.executeServiceRequest(BaseActivity.this,
					formSaveRequest(accept), BaseActivity.this, 0, 0);

		}
	}

	/**
	 * isSummary selects SAVE_AND_SUMMARY over SAVE. On a JSONException the error is logged and the
	 * request is returned with URL, headers and type, but without request parameters.
	 */
	protected JsonServiceRequest formSaveRequest(boolean isSummary) {
		JsonServiceRequest req = new JsonServiceRequest();
		req.setUrl(loginUtil.getSaveMPVIUrl());
		req.setHeader("Username", loginUtil.getUid());
		req.setHeader("Cookie", cookieString);
		
		if (isSummary) {
			req.setType(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY);
		} else {
			req.setType(JsonServiceRequest.SERVICE_TYPES.SAVE);
		}

		try {
			Gson gson = new GsonBuilder().create();
			// The save model is serialized with Gson and parsed back so its fields can be read by
			// name. Some keys are renamed on the way out, e.g. completeMPVI becomes completeMpvi
			// and custDeclinedDamaged becomes custDeclinedDamage.
			String gsonString = gson.toJson(new MPVISaveRequest(this));
			JSONObject saveReqJsonObj = new JSONObject(gsonString);
			// Called before formJSONObject is placed under "form" below.
			createMPVISaveFormObject();

			JSONObject mpviParamObject = new JSONObject();
			JSONObject custParamObject = new JSONObject();
			JSONObject searviceVisitParamObject = new JSONObject();
			JSONObject requestParamObject = new JSONObject();
			requestParamObject.put("serviceConsumerId", saveReqJsonObj.getString("serviceConsumerId"));
			requestParamObject.put("version", saveReqJsonObj.getString("version"));
			requestParamObject.put("locale", saveReqJsonObj.getString("locale"));
			requestParamObject.put("completeMpvi", saveReqJsonObj.getString("completeMPVI"));

			mpviParamObject.put("mpviId", saveReqJsonObj.getString("mpviId"));
			mpviParamObject.put("bac", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE)
					.getString(getString(R.string.spfBAC), ""));
			mpviParamObject.put("tagNo", saveReqJsonObj.getString("tagNo"));
			mpviParamObject.put("mpviStatus", saveReqJsonObj.getString("mpviStatus"));
			mpviParamObject.put("mpviNotes", saveReqJsonObj.getString("mpviNotes"));
			mpviParamObject.put("mpviDate", saveReqJsonObj.getString("mpviDate"));
			mpviParamObject.put("completedFlag", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.completedFlag), ""));
			mpviParamObject.put("vehicleType", saveReqJsonObj.getString("vehicleType"));
			mpviParamObject.put("visibleDamage", saveReqJsonObj.getString("visibleDamage"));
			mpviParamObject.put("custDeclinedDamage", saveReqJsonObj.getString("custDeclinedDamaged"));
			mpviParamObject.put("setDamageHistoryFlag", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfDamageHistoryFlag), ""));
			// acceptAll defaults to "false". The other preference-backed fields default to "".
			mpviParamObject.put("acceptAll", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfAcceptAll), "false"));
			mpviParamObject.put("declineAllReason", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfDeclineAllReason), ""));

			mpviParamObject.put("totalNonGMItems", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfTotalNonGMItems), ""));
			mpviParamObject.put("totalTime", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfTotalTime), ""));
			mpviParamObject.put("totalPrice", getSharedPreferences(
					getString(R.string.sharedPrefKey), MODE_PRIVATE).getString(
					getString(R.string.spfTotalPrice), ""));
		
			mpviParamObject.put("form", formJSONObject);
			// Stored lists default to "[]", so an absent key yields an empty JSON array rather
			// than a parse error.
			mpviParamObject.put("asrList", new JSONArray(spf.getString(getString(R.string.spfArsList), "[]")));
			mpviParamObject.put("damageList", new JSONArray(spf.getString(getString(R.string.spfMpviDamageSelectionList), "[]")));
			// The license number is decrypted and sent twice, under mpvi and under servicevisit.
			mpviParamObject.put("licenseNo", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfLicense),"")));

			custParamObject.put("lastName", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfLastName),"")));
			custParamObject.put("firstName", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfFName),"")));
			custParamObject.put("homePhone1", spf.getString(getString(R.string.spfCustPhone1),""));
			custParamObject.put("emailAddress", spf.getString(getString(R.string.spfCustEmail),""));							
			searviceVisitParamObject.put("licenseNo", EncryptionUtil.decryptNew(spf.getString(getString(R.string.spfLicense),"")));
			searviceVisitParamObject.put("dmsFlag","");
			searviceVisitParamObject.put("roNumber", saveReqJsonObj.getString("roNumber"));
			searviceVisitParamObject.put("tagNumber", saveReqJsonObj.getString("tagNo"));
			searviceVisitParamObject.put("vin", spf.getString(getString(R.string.spfVin),""));
			searviceVisitParamObject.put("serviceVisitId", spf.getString(getString(R.string.spfSrvVisId),""));
			searviceVisitParamObject.put("customer", custParamObject);

			requestParamObject.put("mpvi", mpviParamObject);
			requestParamObject.put("servicevisit", searviceVisitParamObject);
			req.setRequestParameters(requestParamObject);
		} catch (JSONException e) {
			Log.e("Error", "BaseActivity.formSaveRequest() " + e.getMessage());
		}
		return req;
	}

	// Entries of the resource array are "key;value" pairs.
	private void createMPVISaveSharedPrefMap() {
		mpviSaveSharedprefMap = new HashMap<String, String>();
		String[] mpviSaveArray = getResources().getStringArray(
				R.array.MPVI_SAVE_DATA_MAP);
		if (mpviSaveArray != null && mpviSaveArray.length != 0) {
			for (String str : mpviSaveArray) {
				// Entries without ";" are skipped. Only the first two segments are used, and a
				// later duplicate key replaces an earlier one.
				if (str.contains(";")) {
					String[] mpviMapDetail = str.split(";");
					if (mpviMapDetail.length > 0) {
						String key = mpviMapDetail[0];
						String value = mpviMapDetail[1];
						mpviSaveSharedprefMap.put(key, value);
					}
				}
			}

		}

	}

	private void createMPVISharedPrefMap() {
		mpviSharedprefMap = new HashMap<String, String>();
		String[] mpviSaveArray = getResources().getStringArray(
				R.array.MPVI_RETRIEVE_DATA_MAP);
		if (mpviSaveArray != null && mpviSaveArray.length != 0) {
			for (String str : mpviSaveArray) {
				// There is no ";" check here, so every entry of MPVI_RETRIEVE_DATA_MAP must
				// contain one, with a value after it.
				String[] mpviMapDetail = str.split(";");
				if (mpviMapDetail.length > 0) {
					String key = mpviMapDetail[0];
					String value = mpviMapDetail[1];
					mpviSharedprefMap.put(key, value);
				}
			}

		}

	}

	/**
	 * Rebuilds the field on each call and returns it. Entries use the same "key;value" layout and
	 * must have a value after ";".
	 */
	public HashMap<String, String> createDamageTypesRetrieveMap() {
		damageTypesRetrieveMap = new HashMap<String, String>();
		String[] damageTypesArray = getResources().getStringArray(
				R.array.DAMAGE_TYPES_RETRIEVE_MAP);
		if (damageTypesArray != null && damageTypesArray.length != 0) {
			for (String str : damageTypesArray) {
				String[] damageTypeMapDetail = str.split(";");
				if (damageTypeMapDetail.length > 0) {
					String key = damageTypeMapDetail[0];
					String value = damageTypeMapDetail[1];
					damageTypesRetrieveMap.put(key, value);
				}
			}

		}
		return damageTypesRetrieveMap;

	}
	
	public String getLocalizedListofDamageTypes(
			HashMap<String, String> damageTypesRetrieveMap,
			String damageTypesEnglishList) {
		
		String listOfLocalizedDamageTypes = "";
		// Names are not trimmed, so "Dent, Scratch" looks up " Scratch". For example,
		// "Dent,Scratch" gives the map values for "Dent" and "Scratch" joined by ",". A name
		// missing from the map appears as the text "null".
		List<String> damageTypesList = Arrays.asList(damageTypesEnglishList.split(","));
		
		if(damageTypesList.size() > 0) {			
			listOfLocalizedDamageTypes = damageTypesRetrieveMap.get(damageTypesList.get(0));
		}
		for (int i = 1; i < damageTypesList.size(); i++) {
			listOfLocalizedDamageTypes += "," + damageTypesRetrieveMap.get(damageTypesList.get(i));
        }					
			
		return listOfLocalizedDamageTypes;
	}

}
