/*
 * Runs an inspection screen that holds four checkup fragments and a row of action buttons, and
 * saves the inspection through a JSON service. onCreate finds the buttons and commits the four
 * fragments in one transaction. Each click first copies the fragments' state into preferences with
 * saveToPreference, then saves or navigates. onJsonServiceResponse branches on the request type
 * and the response code, and writes ids and visit data into preferences. The completeWasClicked
 * and "showNext" preference keys carry state from a save response to the later retrieve-after-save
 * response.
 */
package com.gm.mpvi;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.fragments.MPVIBase;
import com.gm.mpvi.fragments.canada_lof.LubricantsAndOilCheckupFragment;
import com.gm.mpvi.fragments.canada_lof.VisualExteriorCheckupFragment;
import com.gm.mpvi.fragments.canada_lof.VisualUnderHoodCheckupFragment;
import com.gm.mpvi.fragments.canada_lof.VisualUnderVehicleCheckupFragment;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members such as spf, errMessage, btnClicked, dialogShowing, loginUtil and reset are not declared
 * here, so they come from BaseActivity, along with saveMPVI, showNext and showDialog.
 */
public class LOFCanada extends BaseActivity implements OnClickListener {
	private Button btnSave;
	private Button btnASR;
	
	private Button btnClearSection;
	private Button btnDetailDefToGreen;
	private Button btnCompleteInspection;
	private Button btnInspectionCompleted;
	boolean dataChanged=false;
	
	
	/**
	 * These four fragment references are replaced on every onCreate, so the click
	 * handlers and restore methods always act on the most recently created set.
	 */
	private ExpressCheckinFragmentBase lubricant;
	private ExpressCheckinFragmentBase visExtCheckup; 
	private ExpressCheckinFragmentBase visUnderHoodCheckup;
	private ExpressCheckinFragmentBase visUnderVehicleCheckup;
	
	/**
	 * Login-scoped preferences file, separate from the inherited spf. It holds the flag that
	 * allows the complete button and the cached service-visit list.
	 */
	protected SharedPreferences spfLogin;
	/**
	 * Set true by a button-triggered save and reset to false by autoSave and onResume.
	 */
	private boolean showConfirmDialog=false;
	private FragmentManager fragMgr; 
	/**
	 * Read only in the RETRIEVE_MPVI branch, where it picks between showNext and opening
	 * CustomerInfo.
	 */
	private boolean showSummary=false;
	private FragmentTransaction fragTrans;
	private MPVIBase fragCurrent;

	@Override
	public void onCreate(Bundle prevData) {
		super.onCreate(prevData);
		setContentView(R.layout.lof_inspection);
		
		loginUtil= new LoginUtil(this);;
		reset=false;
		spfLogin = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		
		btnASR=(Button) findViewById(R.id.btnAsr);
		btnASR.setOnClickListener(this);
		
		btnClearSection=(Button) findViewById(R.id.btnClearSection);
		btnClearSection.setOnClickListener(this);
		
		btnDetailDefToGreen=(Button) findViewById(R.id.btnDetailDefToGreen);
		btnDetailDefToGreen.setOnClickListener(this);
		
		btnCompleteInspection=(Button) findViewById(R.id.btnComplete);
		btnInspectionCompleted=(Button) findViewById(R.id.btnCompleted);
		
		// Must run after both complete buttons are found and after spfLogin is assigned, because
		// it reads spfLogin and sets both buttons' visibility.
		checkButtonStatus();
		final String currMPVIId=spf.getString(getString(R.string.spfCurrMPVIId),"");
		// With no stored id, the getString default applies and the last-MPVI button keeps its
		// layout visibility and gets no listener.
		if(!currMPVIId.equalsIgnoreCase("")){
			Button btnLastMPVI=(Button)findViewById(R.id.btnLastMPVI);
			btnLastMPVI.setVisibility(View.VISIBLE);
			btnLastMPVI.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The display flag is written before the PDF for the stored id is requested.
					spf.edit().putBoolean(getString(R.string.spfDisplayMPVI),true).apply();
					getPDFFileToDisplay("mpvi",currMPVIId);
				}
			});
		}
		fragMgr = getFragmentManager();
		fragTrans = fragMgr.beginTransaction();
		// Each fragment is assigned to its field inside the replace call. All four replaces
		// take effect together on the single commit below.
		fragTrans.replace(R.id.lubOilFilterFrag,lubricant=new LubricantsAndOilCheckupFragment());
		fragTrans.replace(R.id.exteriorCheckupFrag,visExtCheckup=new VisualExteriorCheckupFragment());
		fragTrans.replace(R.id.visualUnderHoodFrag,visUnderHoodCheckup=new VisualUnderHoodCheckupFragment());
		fragTrans.replace(R.id.visualUnderVehicleFrag,visUnderVehicleCheckup=new VisualUnderVehicleCheckupFragment());
		
		fragTrans.commit();
	}
	
	@Override
	public void onClick(View v) {
		// Login validity is checked before any click action runs, including the add-ASR
		// navigation.
		checkValidLogin();
		switch(v.getId()){
		case R.id.btnAsr:
			// Fragment state is saved to preferences before leaving for AddASR. The extra tells
			// AddASR which menu entry it came from.
			saveToPreference();
			Intent intent=new Intent(this,AddASR.class);
			intent.putExtra("fromActivity", R.id.menu_lofInspection);
			startActivity(intent);
			break;
		// This falls through to the save, which sets the flag only for this button. The flag is read
		// after a successful save response, and completeInspection resets it.
		case R.id.btnComplete:
			// falls through: completing also saves
		case R.id.btnSave:
			spf.edit().putBoolean(getString(R.string.completeWasClicked),v.getId()==R.id.btnComplete).apply();
			saveToPreference();
			showConfirmDialog=true;
			// A button save passes false, while autoSave passes true.
			saveMPVI(false);
			break;
		case R.id.btnClearSection:
			showDialog(CLEAR_EXPRESSINSPECTION);
			break;
		case R.id.btnDetailDefToGreen:
			// Every fragment gets setDefaultValue(true). The clear dialog's confirm button uses
			// false instead.
			lubricant.setDefaultValue(true);
			visExtCheckup.setDefaultValue(true);
			visUnderHoodCheckup.setDefaultValue(true);
			visUnderVehicleCheckup.setDefaultValue(true);
		break;
		}
	}
	/**
	 * Copies each fragment's on-screen values into preferences. Every save path calls this before
	 * sending, so the request reflects what is shown.
	 */
	private void saveToPreference() {
		lubricant.saveToPreference();
		visExtCheckup.saveToPreference();
		visUnderHoodCheckup.saveToPreference();
		visUnderVehicleCheckup.saveToPreference();
	}

	@Override
	protected void autoSave() {
		saveToPreference();
		showConfirmDialog=false;
		if(spf.getBoolean(this.getString(R.string.spfHasMPVIChanged),false)){
			saveMPVI(true);
		}
		else{
			showNext(btnClicked);
		}
	}
	
	@Override
	protected void onResume() {
		showConfirmDialog=false;
		super.onResume();
	}
	/**
	 * Shows one of three button states. If spfLogin's flag is off, both buttons are hidden. If the
	 * flag is on and completedFlag is "Y" or "y", only the disabled completed button is shown. In
	 * every other case, only the complete button is shown.
	 */
	public void checkButtonStatus(){
		if(spfLogin.getBoolean(getString(R.string.spfDisplayCompleteButton), false)){
			if("Y".equalsIgnoreCase(spf.getString(getString(R.string.completedFlag),""))){
		        btnCompleteInspection.setVisibility(View.INVISIBLE);
		        btnInspectionCompleted.setVisibility(View.VISIBLE);
		        btnInspectionCompleted.setEnabled(false);
		        
			}else{
				btnCompleteInspection.setVisibility(View.VISIBLE);
				btnInspectionCompleted.setVisibility(View.INVISIBLE);
			}
		}else{
			btnCompleteInspection.setVisibility(View.INVISIBLE);
			btnInspectionCompleted.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Clears completeWasClicked so a later plain save does not complete again, then swaps in the
	 * disabled completed button.
	 */
	public void completeInspection(){
		spf.edit().putBoolean(getString(R.string.completeWasClicked),false).apply();
		btnCompleteInspection.setVisibility(View.INVISIBLE);
        btnInspectionCompleted.setVisibility(View.VISIBLE);
        btnInspectionCompleted.setEnabled(false);
	}
	
	/**
	 * The whole response, including the super call, is ignored unless dialogShowing is true. An
	 * "errorcode" key is checked first and wins over any response code.
	 */
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request, ArrayList<Exception> errors) {
		
		if(dialogShowing){
			super.onJsonServiceResponse(response, request, errors);
			if(response.getReponseObj() != null){
				try{
					if(response.getReponseObj().has("errorcode")){
						// The message is built as "errormessage(errorcode)"; for example, message
						// "Bad" with code "42" becomes "Bad(42)".
						errMessage=response.getReponseObj().getString("errormessage")+"("+response.getReponseObj().getString("errorcode")+")";
						showDialog(ERROR);
					}
					else if((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)||request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71010")){
						errMessage=getString(R.string.code71010);
						showDialog(ERROR);
					}
					else if((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)||request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("71005")){
						errMessage=getString(R.string.code71005);
						showDialog(ERROR);
					}
					else if((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)||request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && response.getCode().equals("500")){
						errMessage=getString(R.string.saveFailed);
						showDialog(ERROR);
					}
					else if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)){
						if(response.getReponseObj().has("statusCode")){
							String statusCode=response.getReponseObj().getString("statusCode");
							// Looks up a string resource named "code" plus the status code; for
							// example, status "123" looks for "code123". An id of 0 means no such
							// resource exists, so the server's "message" is shown instead.
							int id=getResources().getIdentifier("code"+statusCode, "string",
							        getApplicationContext().getPackageName());
							if(id!=0){
								errMessage=getString(id);
							}
							else{
								errMessage=response.getReponseObj().getString("message");
							}
							// Both visit branches open CurrentVisitsActivity with CLEAR_TOP and
							// use the "errorcode" extra to pass either the message or "Ready".
							Intent intent = new Intent(this, CurrentVisitsActivity.class);
						    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    intent.putExtra("errorcode", errMessage);
						    startActivityForResult(intent, 0);
						}
						else if (response.getReponseObj().get("servicevisit")!= null){
							getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).edit()
								.putString(getString(R.string.spfServiceVisits),response.getReponseObj().toString())
								.apply();
							Intent intent = new Intent(this, CurrentVisitsActivity.class);
						    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    intent.putExtra("errorcode", "Ready");
						    startActivityForResult(intent, 0);
						}
					}
					else if((request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)||request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE_AND_SUMMARY)) && (response.getCode().equals("71001")||response.getCode().equals("11627"))){
						Log.i("save","MPVIID="+response.getReponseObj().getString("mpviId"));
						// Storing the ids also clears spfHasMPVIChanged, which lets autoSave skip
						// the server until the data changes again.
						spf.edit().putString(getString(R.string.spfSrvVisId),response.getReponseObj().getString("serviceVisitId"))
							.putString(getString(R.string.spfMPVIId),response.getReponseObj().getString("mpviId"))
							.putBoolean(getString(R.string.spfHasMPVIChanged),false)
							.apply();
						
						// Set in onClick only when the complete button started this save.
						if(spf.getBoolean(getString(R.string.completeWasClicked), false)){
							completeInspection();
						}
						if(response.getCode().equalsIgnoreCase("71001")){
							// The success text is msgSaveSuccess formatted with the stored VIN,
							// followed by the text for the matching code.
							errMessage=getString(R.string.msgSaveSuccess,spf.getString(this.getString(R.string.spfVin), ""))+""+getString(R.string.code71001);
						}
						else if(response.getCode().equalsIgnoreCase("11627")){
							errMessage=getString(R.string.msgSaveSuccess,spf.getString(this.getString(R.string.spfVin), ""))+""+getString(R.string.code11627);
						}
						setMenuEmailPrint(true);
						Log.d("VALUE OF MPVI:",spf.getString(this.getString(R.string.spfMPVIId), ""));
						// The RETRIEVE_MPVI_AFTERSAVE branch below reads the "showNext" flag that
						// the next lines may set.
						getMPVIAfterSave(true);
						// A plain SAVE shows its message now. SAVE_AND_SUMMARY instead sets
						// "showNext", which delays navigation until the after-save retrieve has
						// refreshed the data.
						if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.SAVE)){
							showDialog(ERROR);
						}
						else{
							spf.edit().putBoolean("showNext", true).apply();
						}
					}
					else if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)){
						MPVIData mpvi;
						// A null code means the body is inspection data and is written to
						// preferences. Code "500" shows server-down and returns before any
						// navigation. Any other code skips the write but still navigates.
						if(response.getCode()==null){
							mpvi= new MPVIData(this);
							mpvi.saveToPreference(response.getReponseObj());
						}
						else if(response.getCode().equals("500")){
							errMessage=getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						if(showSummary){
							showNext(btnClicked);
						}
						else{
							startActivity(new Intent(this,CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					
					}
					else if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)){
						MPVIData mpvi;
						if(response.getCode()==null){
							mpvi= new MPVIData(this);
							mpvi.saveToPreference(response.getReponseObj());
							TextView statusView=(TextView) findViewById(R.id.statusView);
		    				statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc),""));
		    				checkButtonStatus();
		    				// The flag is cleared before showNext runs, so only one after-save
		    				// response triggers navigation.
		    				boolean showNext=spf.getBoolean("showNext", false);
		    				if(showNext){
		    					spf.edit().putBoolean("showNext", false).apply();
		    					showNext(btnClicked);
		    				}
						}
						else{
							if(response.getCode().equals("500")){
								errMessage=getString(R.string.errorServerDown);
								showDialog(ERROR);
							}
						}
					}
					else if(request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)){
						// The full response is stored, followed by fields from customerVisit.
						// Customer names are encrypted before they are stored. Every write is in
						// one editor chain applied at the end, so a missing key throws before
						// apply and no field is written.
						JSONObject jsonObj=response.getReponseObj();
						JSONObject srvVisit=jsonObj.getJSONObject("customerVisit");
						spf.edit()
						.putString(getString(R.string.spfPresentMenus),response.getReponseObj().toString())
						.putString(getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance"))
						.putString(getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService"))
						.putString(getString(R.string.spfExcIdList),getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
						.putString(getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
						.putString(getString(R.string.spfRepOrd),srvVisit.getString("roNumber"))
						.putString(getString(R.string.spfFuelType),srvVisit.getString("fuelType"))
						.putString(getString(R.string.spfSrvVisId),srvVisit.getString("serviceVisitId"))
						.putString(getString(R.string.spfDate),srvVisit.getString("menuPresentedDate"))
						.putString(getString(R.string.spfVin), srvVisit.getString("vin"))
						.putString(getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
						.putString(getString(R.string.spfMiles),srvVisit.getString("currentMileage"))
						.putString(getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
						.putString(getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName")))
						.apply();
						startActivity(new Intent(this,CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				} catch (JSONException jse) {
					Log.e("Login", "Error fetching servicevisit from response"+jse.getMessage());
					errMessage=getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException ioe) {
					Log.e("Error MPVIData", "Error saving data to preference"+ioe.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			}else{
				errMessage=getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}
	}
	/**
	 * Handles the clear dialog's buttons. Confirm dismisses the dialog and then resets all four
	 * fragments with setDefaultValue(false). Cancel only dismisses.
	 */
	public void onMenuButtonClick(View button) {
		checkValidLogin();
		switch(button.getId()){
		case R.id.btnClearExpressInspection:
			dismissDialog(CLEAR_EXPRESSINSPECTION);
			lubricant.setDefaultValue(false);
			visExtCheckup.setDefaultValue(false);
			visUnderHoodCheckup.setDefaultValue(false);
			visUnderVehicleCheckup.setDefaultValue(false);
			break;
		case R.id.btnCancelClearExpressInspection:
			dismissDialog(CLEAR_EXPRESSINSPECTION);
			break;
		default:break;
		}
	}
	public void backToLastSavedStats() {
		// "dataString" is a raw key, not a string resource, unlike most keys in this class.
		String dataString=spf.getString("dataString","");
		if (!dataString.equals("")){
			JSONObject data;
			try {
				data = new JSONObject(dataString);
				MPVIData mpvi= new MPVIData(this);
				// Overwrites the current preference values with the stored snapshot. Any parse or
				// write failure is only logged.
				mpvi.saveToPreference(data);
			}
		    catch (Exception e)
		    {
		    	Log.e("Error","get JSONObject data from spf error: "+ e);
		    }
		}
		// The fragments reload from preferences even when there was no snapshot or it failed, in
		// which case they show the current preference values.
		lubricant.loadFromPreference();
		visExtCheckup.loadFromPreference();
		visUnderHoodCheckup.loadFromPreference();
		visUnderVehicleCheckup.loadFromPreference();
	}
	
}
