/*
 * Runs the maintenance-selection screen: it asks a REST service for the options that apply to the
 * current vehicle, turns them into radio groups and checkbox lists, and sends the chosen options
 * back to get a presented menu. onCreate sends a MAINT_MENU request, and onJsonServiceResponse
 * sends each reply down a path chosen by its status code or request type. A normal MAINT_MENU
 * reply goes to displayData, which fills the vehicle fields, the option flags and the per-category
 * exception arrays, and builds the views. Next, or autoSave from the service-summary menu item,
 * validates the choices and calls formPresentMenuRequest, which reads those same fields and views.
 * For that reason displayData must run before any request or preference write that reads the
 * selections.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.JsonServiceRequest.SERVICE_TYPES;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.utils.SlidingMenuMain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child i of each generated RadioGroup or checkbox LinearLayout stands for entry i of the matching
 * exception array, and selectedExceptionString depends on that.
 */
public class MaintenanceHome extends BaseActivity implements View.OnClickListener {
	
	/**
	 * year, make, model and syskey come from the vehicleYMMFTInfo object in the MAINT_MENU reply;
	 * formPresentMenuRequest may later overwrite syskey. oldFuelType keeps the fuel-type
	 * preference from before the first 25011 retry set it to "All".
	 */
	protected String year, make, model, syskey, oldFuelType, NOT_SET;
	/**
	 * displayData sets these only to true: the first three when the matching scheduleSelection
	 * array is non-empty, the *Exc flags when at least one exception of that category arrived; no
	 * code here sets them back to false.
	 */
	private boolean scheduleType, lastMaint, monthsSince, dpExc, engExc, dlExc, tbExc, transExc, smExc, otherExc;
	/**
	 * Each array gets the raw exception JSONObjects of one category appended in reply order by
	 * displayData; buildSingleSelection or buildMultiSelection then makes one control per entry in
	 * that same order.
	 */
	private JSONArray drvLineExp = new JSONArray(), drvPrfExp = new JSONArray(), engineExp = new JSONArray(), otherExp = new JSONArray(), subModelExp = new JSONArray(), timeBaseExp = new JSONArray(), transExp = new JSONArray();
	protected LoginUtil loginUtil;
	/**
	 * Stays true from the first 25011 reply until the retried request's reply, so the
	 * all-fuel-types retry runs at most once per failure.
	 */
	private boolean isFuelTypeErr = false;
	/**
	 * Becomes false when a customer menu id is stored; it is then passed to every builder as the
	 * enabled state, making the controls read-only, and it makes Next open PresentMenu without a
	 * new request.
	 */
	private boolean itemEnabled = true;
	/**
	 * True only when the stored flag equals "Y" ignoring case; it picks the
	 * stored-YMM-plus-stored-syskey branch of formMaintMenuRequest when the screen is read-only.
	 */
	private boolean gmVehFlag = false;
	/**
	 * Maps each English schedule-type key from scheduleTypeDesc to its localized label; it stays
	 * null until displayData finds a schedule type or last-maintenance list.
	 */
	private HashMap<String, String> scheduleTypesMap;
	private String custMenuId = "";
    private String gmVeh="";
    /**
     * Set when the retried MAINT_MENU still returns 25011; Next and autoSave then go straight to
     * CustomerInfo instead of validating. It is cleared at the start of each handled reply.
     */
    private boolean voltExp=false;
    
	/**
	 * Locale tag such as "en_US"; displayData compares the part after its last underscore with
	 * "CA".
	 */
	private String appLanguage = "";
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainthome);
		// Read from the login preference file, falling back to "en_US" when nothing is stored.
		appLanguage = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.sharedAppLang), "en_US");
		slidingMenuMain=new SlidingMenuMain(MaintenanceHome.this, getString(R.string.maintMenu));
		disableExpressCheckinForLOF();

		loginUtil=new LoginUtil(this);
		// Both values are read once here, so a later change to these preferences has no effect on
		// this screen until it is created again.
		custMenuId = spf.getString(getString(R.string.spfCustMenuID), null);
		gmVeh = spf.getString(getString(R.string.spfGmVehFlag), null);
		if(custMenuId!=null&&custMenuId.length()>0){itemEnabled=false;}
		if(gmVeh!=null&&gmVeh.length()>0){
			if(gmVeh.equalsIgnoreCase("Y")){
				gmVehFlag=true;
			}
		}
		// Without a network only the error dialog is shown; otherwise the progress dialog stays up
		// until onJsonServiceResponse handles the MAINT_MENU reply.
		if(!loginUtil.hasConnection()){
			errMessage=getString(R.string.errorNoNetwork);
			showDialog(ERROR);}
		else {
			showDialog(PROGRESS_BAR);

			if((spf.getString(getString(R.string.spfVehYear), "").length() > 0) &&
					(spf.getString(getString(R.string.spfVehMake), "").length() > 0) &&
						(spf.getString(getString(R.string.spfVehModel), "").length() > 0)){
			}
			service=new JsonRestService();
		
		// The reply comes back through onJsonServiceResponse with request type MAINT_MENU, or with
		// a statusCode that the error branches there handle.
		service.executeServiceRequest(this, formMaintMenuRequest(),MaintenanceHome.this,0, 0);
	}
	}
	
	/**
	 * Only btnNext is handled. The order is voltExp shortcut, then choice validation, then
	 * connectivity, and only then the PRESENT_MENU request or, in read-only mode, PresentMenu
	 * directly.
	 */
	public void onClick(View v) {
		checkValidLogin();
		switch(v.getId()){
		case R.id.btnNext:
			if(voltExp){
				
				startActivity(new Intent(this, CustomerInfo.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					
			}else{
			if(!validateChoices())
			showDialog(ERROR);
			else {
			if(!loginUtil.hasConnection()){
				errMessage=getString(R.string.errorNoNetwork);
				showDialog(ERROR);
			}
			else{
				showDialog(PROGRESS_BAR);
			// In read-only mode no request is sent, so PresentMenu works from whatever
			// presented-menu data is already in preferences.
			if(itemEnabled){
			service=new JsonRestService();
			service.executeServiceRequest(this, formPresentMenuRequest(),MaintenanceHome.this,0, 0);
			}
			else{
				startActivity(new Intent(this, PresentMenu.class));
			}
		break;}
			
			
			
			}
			}
		}
	}
	
	/**
	 * Builds the list of exceptionId strings for the current selection, in the order engine,
	 * time-based, transmission, drive line, sub-model, driver profile, other. A checked radio
	 * button's child index picks the entry: if the user checks the second of three engine buttons,
	 * indexOfChild gives 1 and engineExp[1].exceptionId is added. An unchecked group, where the id
	 * is -1, adds nothing.
	 */
	private JSONArray selectedExceptionString() throws JSONException{
		RadioGroup rgRadio;
		RadioButton rbRadio;
		int selectedRBId;
		JSONArray escArray=new JSONArray();
		
		if(engExc){
			rgRadio=(RadioGroup) findViewById(R.id.rgEngine);
			selectedRBId=rgRadio.getCheckedRadioButtonId();
			if(-1 != selectedRBId){
				rbRadio=(RadioButton) findViewById(selectedRBId);
				escArray.put(engineExp.getJSONObject(rgRadio.indexOfChild(rbRadio)).getString("exceptionId"));
			}
		}
		if(tbExc){
			rgRadio=(RadioGroup) findViewById(R.id.rgTimeBased);
			selectedRBId=rgRadio.getCheckedRadioButtonId();
			if(-1 != selectedRBId){
				rbRadio=(RadioButton) findViewById(selectedRBId);
				escArray.put(timeBaseExp.getJSONObject(rgRadio.indexOfChild(rbRadio)).getString("exceptionId"));
			}
		}
		if(transExc){
			rgRadio=(RadioGroup) findViewById(R.id.rgTrans);
			selectedRBId=rgRadio.getCheckedRadioButtonId();
			if(-1 != selectedRBId){
				rbRadio=(RadioButton) findViewById(selectedRBId);
				escArray.put(transExp.getJSONObject(rgRadio.indexOfChild(rbRadio)).getString("exceptionId"));
			}
		}
		if(dlExc){
			rgRadio=(RadioGroup) findViewById(R.id.rgDriveLine);
			selectedRBId=rgRadio.getCheckedRadioButtonId();
			if(-1 != selectedRBId){
				rbRadio=(RadioButton) findViewById(selectedRBId);
				escArray.put(drvLineExp.getJSONObject(rgRadio.indexOfChild(rbRadio)).getString("exceptionId"));
			}
		}
		if(smExc){
			rgRadio=(RadioGroup) findViewById(R.id.rgSubModel);
			selectedRBId=rgRadio.getCheckedRadioButtonId();
			if(-1 != selectedRBId){
				rbRadio=(RadioButton) findViewById(selectedRBId);
				escArray.put(subModelExp.getJSONObject(rgRadio.indexOfChild(rbRadio)).getString("exceptionId"));
			}
		}
		// Checkbox categories allow several choices: every checked box i adds entry i of its
		// array, so two checked boxes add two ids.
		if(dpExc){
			LinearLayout ll=(LinearLayout) findViewById(R.id.llDrvProfile);
			CheckBox cbox;
			for(int i=0;i<ll.getChildCount();i++){
				cbox=(CheckBox) ll.getChildAt(i);
				if(cbox.isChecked()){
					 escArray.put(drvPrfExp.getJSONObject(i).getString("exceptionId"));
				}
			}
		}
		if(otherExc){
			LinearLayout ll=(LinearLayout) findViewById(R.id.llOther);
			CheckBox cbox;
			for(int i=0;i<ll.getChildCount();i++){
				cbox=(CheckBox) ll.getChildAt(i);
				if(cbox.isChecked()){
				escArray.put(otherExp.getJSONObject(i).getString("exceptionId"));
				}
			}
		}
		
		 // Debug logging runs only when the log URL pointer preference is "services", the same
		 // gate used elsewhere in this class.
		 if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){		
			 Log.d("Exception List ","here is exception list"+escArray.toString());}
		return escArray;
	}
	
	/**
	 * Builds the PRESENT_MENU request from the vehicle fields set by displayData and the choices
	 * currently on screen. It is called both from Next/autoSave and from displayData when the
	 * reply offers nothing to choose.
	 */
	private JsonServiceRequest formPresentMenuRequest(){
		JsonServiceRequest req =new JsonServiceRequest();
		req.setUrl(loginUtil.getPresentMenuUrl());
		req.setHeader("Content-Type", "application/json");
		req.setHeader("Username", loginUtil.getUid());
		req.setHeader("Cookie", cookieString);
		req.setType(SERVICE_TYPES.PRESENT_MENU);
		JSONObject param=new JSONObject();
		// This local spf hides the inherited spf for the rest of the method, so fuel type, VIN and
		// mileage below are read from the sharedPrefKey file.
		SharedPreferences spf = getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			param.put("year", year);
			param.put("make", make);
			param.put("model", model);
			param.put("syskey", syskey);
			param.put("version", "1");
			// An empty stored fuel type is sent as "Gasoline".
			if(spf.getString(getString(R.string.spfFuelType), "").equalsIgnoreCase(""))
			{
				param.put("fuelType", "Gasoline");
			}
			
			else{

				param.put("fuelType", spf.getString(getString(R.string.spfFuelType), ""));
					
			}
			param.put("vin", spf.getString(getString(R.string.spfVin), ""));
			param.put("mileage", spf.getString(getString(R.string.spfMiles), ""));
			// selectedRadioString needs a checked button, which validateChoices requires whenever
			// lastMaint is true and no customer menu id is stored.
			if(lastMaint) param.put("lastMaintType", selectedRadioString(R.id.rgLastMaint));
			// The two special syskeys fix the schedule type: "44444" sends "Car" and "55555" sends
			// "Truck"; any other syskey sends no scheduleType unless the block below adds one.
			if(syskey!=null && !syskey.isEmpty() && "44444".equals(syskey)) {
				String defaultScheduleType = "Car";
				param.put("scheduleType",defaultScheduleType);
			}
			else if(syskey!=null && !syskey.isEmpty() && "55555".equals(syskey)) {
				String defaultScheduleType = "Truck";
				param.put("scheduleType",defaultScheduleType);
			}
			// When schedule types are offered they share rgLastMaint, so the selected localized
			// label is turned back into its English key. That key replaces any scheduleType put
			// above, and "Car" or "Truck" also rewrites syskey. Example: map {"Car":"Auto"}, user
			// picks "Auto", which gives "Car" and syskey "44444", kept in the field as well.
			if(scheduleType){
				String defaultScheduleType = getEnglishDefaultType(selectedRadioString(R.id.rgLastMaint), scheduleTypesMap);
				param.put("scheduleType",defaultScheduleType);
				if ("Car".equalsIgnoreCase(defaultScheduleType)) {
					syskey = "44444";
					param.put("syskey", syskey);
				} else if ("Truck".equalsIgnoreCase(defaultScheduleType)) {
					syskey = "55555";
					param.put("syskey", syskey);
				}
			}
			if(monthsSince) param.put("monthsSinceLastMaint", selectedRadioString(R.id.rgMonthSince));
			// Sent on every request, as an empty array when nothing is selected or no exceptions
			// were offered.
			param.put("vehExceptionList", selectedExceptionString());
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			req.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error formPresentMenuRequest()","Json Exception"+e.getMessage());
			}
		return req;
	}
	
	/**
	 * Returns the label of the checked button; callers must make sure one is checked, because the
	 * lookup uses the checked id directly.
	 */
	private String selectedRadioString(int id){
		RadioGroup rg=(RadioGroup) findViewById(id);
		RadioButton rb=(RadioButton) findViewById(rg.getCheckedRadioButtonId());
		return rb.getText().toString();
	}
	
	/**
	 * Collects the names of required groups that have no selection. rgLastMaint is checked when
	 * either lastMaint or scheduleType is set, since both fill it. Example: nothing checked in
	 * either group gives errMessage "Select the below\nMaintenance\nMonth Since Last Service" and
	 * false, unless a customer menu id is stored, in which case it returns true anyway.
	 */
	private boolean validateChoices(){
		StringBuilder sb=new StringBuilder();
		boolean flag = true;
		if(lastMaint || scheduleType){ 
			if(!isRadioSelected(R.id.rgLastMaint)) sb.append("\nMaintenance"); 
		}
		if(monthsSince){
			if(!isRadioSelected(R.id.rgMonthSince)) sb.append("\nMonth Since Last Service"); 
		}
		if(sb.toString().length()>0){
			if(spf.getString(getString(R.string.spfCustMenuID), null) != null) {
				flag = true;
			} else {
				flag = false;
				errMessage = "Select the below"+sb.toString();
			}
		}
		Log.e("Error MaintenanceHome.validateChoices()","errMessage "+errMessage);
		return flag;
	}

	/**
	 * Only a positive checked id counts as a choice; RadioGroup reports -1 when nothing is
	 * checked.
	 */
	private boolean isRadioSelected(int rgId){
		boolean isSelected = false;
		RadioGroup rg = (RadioGroup) findViewById(rgId);
		if(rg.getCheckedRadioButtonId() > 0) isSelected = true;
		return isSelected;
	}
	
	/**
	 * Picks the vehicle source for the MAINT_MENU request in a fixed order. A "DATA" bundle in the
	 * Intent comes first. Otherwise, in editable mode, the stored vehicle year/make/model are used
	 * with syskey "3706", or the VIN when any of them is empty. In read-only mode with gmVehFlag
	 * set, the stored YMM and stored syskey are used; in any other case the VIN. The 25011 retry
	 * relies on the branches that read spfFuelType to send "All".
	 */
	private JsonServiceRequest formMaintMenuRequest(){
		JsonServiceRequest req =new JsonServiceRequest();
		req.setUrl(loginUtil.getMaintMenuUrl());
		req.setHeader("Content-Type", "application/json");
		req.setHeader("Username", loginUtil.getUid());
		req.setHeader("Cookie", cookieString);
		req.setType(SERVICE_TYPES.MAINT_MENU);
		JSONObject param=new JSONObject();
		Bundle bndl=getIntent().getBundleExtra("DATA");

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			// The bundle's year, make, model and syskey are sent as they are; only fuelType has a
			// fallback, to the stored fuel type or "Gasoline" when none is stored.
			if(bndl!=null){if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){
				Log.d("Main Home extras","Old YMM present from cust info");}
				param.put("year", bndl.getString("year"));
				param.put("make", bndl.getString("make"));
				param.put("model", bndl.getString("model"));
				param.put("syskey", bndl.getString("syskey"));
				if(bndl.getString("fuelType")!=null){
					param.put("fuelType", bndl.getString("fuelType"));
				}
				else{
					param.put("fuelType", spf.getString(getString(R.string.spfFuelType),"Gasoline"));
				}
				
				}
			else {
				if(itemEnabled){
					if((spf.getString(getString(R.string.spfVehYear), "").length() > 0) &&
							(spf.getString(getString(R.string.spfVehMake), "").length() > 0) &&
							(spf.getString(getString(R.string.spfVehModel), "").length() > 0)){
					param.put("year", spf.getString(getString(R.string.spfVehYear), ""));
					param.put("make", spf.getString(getString(R.string.spfVehMake), ""));
					param.put("model", spf.getString(getString(R.string.spfVehModel), ""));
					
					// An empty vehicle-specific fuel type falls back to the general fuel-type
					// preference, which may itself be empty.
					if(spf.getString(getString(R.string.spfVehFuelType), "").equals("")){
							param.put("fuelType", spf.getString(getString(R.string.spfFuelType), ""));
						}
					else {
							param.put("fuelType", spf.getString(getString(R.string.spfVehFuelType), "Gasoline"));
						}
						param.put("syskey", "3706");}
				
					else {
						// With an incomplete stored YMM the server is given the VIN instead; an
						// empty stored fuel type is sent as "Gasoline".
						param.put("vin", spf.getString(getString(R.string.spfVin), ""));
						if(spf.getString(getString(R.string.spfFuelType), "").equalsIgnoreCase("")){
						param.put("fuelType", "Gasoline");
						}
						else{
							param.put("fuelType", spf.getString(getString(R.string.spfFuelType), "Gasoline"));
						}
					}
					
				}else if(gmVehFlag){
					if((spf.getString(getString(R.string.spfVehYear), "").length() > 0) &&
							(spf.getString(getString(R.string.spfVehMake), "").length() > 0) &&
							(spf.getString(getString(R.string.spfVehModel), "").length() > 0)){
					param.put("year", spf.getString(getString(R.string.spfVehYear), ""));
					param.put("make", spf.getString(getString(R.string.spfVehMake), ""));
					param.put("model", spf.getString(getString(R.string.spfVehModel), ""));
					param.put("fuelType", spf.getString(getString(R.string.spfVehFuelType), ""));
					param.put("syskey", spf.getString(getString(R.string.spfsyskey), ""));
						}
				}else{
					param.put("vin", spf.getString(getString(R.string.spfVin), ""));
					param.put("fuelType", spf.getString(getString(R.string.spfFuelType),""));
				}
			}
			// Mileage, locale and version are added whichever vehicle branch ran.
			param.put("mileage", spf.getString(getString(R.string.spfMiles), ""));
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			param.put("version", "1");
			req.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error formMaintMenuRequest()","Json Exception"+e.getMessage());
			}
		return req;
	}
	
	/**
	 * A second MAINT_MENU request using the spfYear/spfMake/spfModel keys, not the spfVeh* keys,
	 * with syskey taken from the spfSchedType preference. It is used after a 25003 reply and when
	 * a reply has empty vehicle info but stored YMM exists.
	 */
	private JsonServiceRequest formMaintMenuSPFRequest(){
		JsonServiceRequest req =new JsonServiceRequest();
		req.setUrl(loginUtil.getMaintMenuUrl());
		req.setHeader("Content-Type", "application/json");
		req.setHeader("Username", loginUtil.getUid());
		req.setHeader("Cookie", cookieString);
		req.setType(SERVICE_TYPES.MAINT_MENU);
		JSONObject param=new JSONObject();
	
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("bac", getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
				param.put("year", spf.getString(getString(R.string.spfYear), ""));
				param.put("make", spf.getString(getString(R.string.spfMake), ""));
				param.put("model", spf.getString(getString(R.string.spfModel), ""));
				param.put("syskey", spf.getString(getString(R.string.spfSchedType), ""));
				param.put("fuelType", spf.getString(getString(R.string.spfFuelType),"Gasoline"));
		
				
				param.put("mileage", spf.getString(getString(R.string.spfMiles), ""));
			param.put("locale", spfLog.getString(getString(R.string.sharedAppLang), "en_US"));
			param.put("version", "1");
			req.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error formMaintMenuSPFRequest()","Json Exception"+e.getMessage());
			}
		return req;
	}
	
	/**
	 * Replies are ignored unless dialogShowing is true. A reply carrying statusCode is treated as
	 * an error and handled by code; any other reply is sent by request type to the MAINT_MENU,
	 * PRESENT_MENU, RETRIEVE_MPVI, RETRIEVE_MPVI_AFTERSAVE, RETRIEVE_VISITS or RETRIEVE_MAINT_MENU
	 * handling.
	 */
	@Override
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> e) {
		
		if(dialogShowing){
			super.onJsonServiceResponse(response, request, e);
		
		
		voltExp=false;
		SharedPreferences.Editor editor = spf.edit();
		
		// A reply with no JSON object gets the unknown-internal-error dialog and no other
		// handling.
		if(null!=response.getReponseObj()){
		try {
		if(null!=response.getReponseObj()&&response.getReponseObj().has("statusCode")){
				String statusCode=response.getReponseObj().getString("statusCode");
				// The message is taken from a string resource named "code" plus the status, such
				// as code25003; when no such resource exists (id 0), the server's "message" field
				// is used.
				int id = getResources().getIdentifier("code"+statusCode, "string",getApplicationContext().getPackageName());
				if(id!=0){
				errMessage=getString(id);}
				else{errMessage=response.getReponseObj().getString("message");}
				
				if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){
					
					Log.d("StatusCode: ",response.getReponseObj().getString("statusCode"));}
				// For 25003 in editable mode with the full spfYear/spfMake/spfModel stored, the
				// menu is asked for again by YMM; otherwise the user is sent to MaintenanceYMM.
				if("25003".equals(response.getReponseObj().getString("statusCode"))){
					if(itemEnabled&&((spf.getString(getString(R.string.spfYear), "").length() > 0) &&
							(spf.getString(getString(R.string.spfMake), "").length() > 0) &&
							(spf.getString(getString(R.string.spfModel), "").length() > 0))){	
				        
                        service = new JsonRestService();
                        service.executeServiceRequest(this, formMaintMenuSPFRequest(),MaintenanceHome.this, 0, 0);
					
				}
				else
				{
				startActivity(new Intent(this, MaintenanceYMM.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));}}
				
				
				else if("25011".equals(response.getReponseObj().getString("statusCode"))&&!isFuelTypeErr){
					// Retry once with all fuel types
					isFuelTypeErr = true;
					// The old value is kept so it can be restored if the retried request also
					// fails with 25011.
					oldFuelType=spf.getString(getString(R.string.spfFuelType), null);
					spf.edit().putString(getString(R.string.spfFuelType), "All").apply();
					showDialog(PROGRESS_BAR);
			        service = new JsonRestService();
			        service.executeServiceRequest(this, formMaintMenuRequest(),MaintenanceHome.this, 0, 0);				
				}
				
				else if("25011".equals(response.getReponseObj().getString("statusCode"))&&isFuelTypeErr){
					isFuelTypeErr = false;
					spf.edit().putString(getString(R.string.spfFuelType), oldFuelType).apply();		
					voltExp=true;
					showDialog(ERRORCLOSESCREEN);				
				}
				
				
				
				else{
					showDialog(ERRORCLOSESCREEN);
				} 
				}
				
				
				else {
		
			// The whole reply is stored under spfExcPackages before parsing, so it is kept even
			// when vehicleYMMFTInfo turns out to be empty.
			if(request.getType().equals(SERVICE_TYPES.MAINT_MENU) && null!=response.getReponseObj()){
				
				editor.putString(getString(R.string.spfExcPackages), response.getReponseObj().toString());
				editor.apply();
				JSONObject data1=response.getReponseObj().getJSONObject("vehicleYMMFTInfo");
				// Empty vehicle info in editable mode is handled with stored YMM. All three empty,
				// or all three filled, leads to MaintenanceYMM. A mix, such as a year stored but
				// make and model empty, sends the SPF request when spfClickNext is "Yes" and
				// otherwise also leads to MaintenanceYMM.
				if(itemEnabled&&(data1.getString("year").isEmpty() && data1.getString("make").isEmpty() && data1.getString("model").isEmpty())){
					String year, make, model;
					year = spf.getString(getString(R.string.spfYear), "");
					make = spf.getString(getString(R.string.spfMake), "");
					model = spf.getString(getString(R.string.spfModel), "");
					if (year.equals("") && make.equals("") && model.equals("")) {
						startActivity(new Intent(this, MaintenanceYMM.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					} else {
						if(itemEnabled&&(!(year.equals("")) && !(make.equals("")) && !(model.equals("")))){
							startActivity(new Intent(this, MaintenanceYMM.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}else{
							if ((spf.getString(getString(R.string.spfClickNext), "").equalsIgnoreCase("Yes"))) {
								service = new JsonRestService();
								service.executeServiceRequest(
										this, formMaintMenuSPFRequest(),
										MaintenanceHome.this, 0, 0);
								
							} else {
								startActivity(new Intent(this,
										MaintenanceYMM.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							}
						}
					}
				}else{
					displayData(response.getReponseObj());
				}

			}//MAINT_MENU
			else if (request.getType().equals(SERVICE_TYPES.PRESENT_MENU)) {
				// The selections are read again from the views here, so they must not change
				// between sending the request and getting this reply. The maintenance type falls
				// back to the stored one when lastMaint is false, and the schedule type is stored
				// in English.
				String serviceTypeVal = lastMaint?selectedRadioString(R.id.rgLastMaint):spf.getString(getString(R.string.spfMaintType),"");
				String scheduleTypeVal = scheduleType?getEnglishDefaultType(selectedRadioString(R.id.rgLastMaint), scheduleTypesMap):"";
                
                editor.putString(getString(R.string.spfPresentMenus), response.getReponseObj().toString())
                	.putString(getString(R.string.spfMaintType), serviceTypeVal)
                	.putString(getString(R.string.spfScheduleType), scheduleTypeVal)
                	.putString(getString(R.string.spfExcIdList), selectedExceptionString().toString())
                	.putString(getString(R.string.spfMonthsSince), monthsSince?selectedRadioString(R.id.rgMonthSince):"")
                	.apply();
                startActivity(new Intent(MaintenanceHome.this, PresentMenu.class));
            }//PRESENT_MENU
			else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI)) {
				// A null code means success and the data is saved; "500" shows the server-down
				// error and stops. Any other code goes on to CustomerInfo without saving.
				if (response.getCode() == null) {
					new MPVIData(this).saveToPreference(response.getReponseObj());
				} else if (response.getCode().equals("500")) {
					errMessage = getString(R.string.errorServerDown);
					showDialog(ERROR);
					return;
				}
				startActivity(new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			} //RETRIEVE_MPVI
			else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
				if (response.getCode() == null) {
					new MPVIData(this).saveToPreference(response.getReponseObj());
				} else if (response.getCode().equals("500")) {
					errMessage = getString(R.string.errorServerDown);
					showDialog(ERROR);
					return;
				}
				// After the save, the status text is refreshed from preferences. The one-shot
				// showNext flag is cleared before showNext runs, so it fires once per set flag.
				TextView statusView = (TextView) findViewById(R.id.statusView);
				statusView.setText(spf.getString(getString(R.string.spfMpviStatusDesc), ""));
				boolean showNext = spf.getBoolean("showNext", false);
				if(showNext){
					spf.edit().putBoolean("showNext", false ).apply();
					showNext(btnClicked);
				}
			} //RETRIEVE_MPVI_AFTERSAVE
			else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_VISITS)) {
				JSONObject jsonObj = response.getReponseObj();
				if (null != jsonObj) {
                if(null!=response.getReponseObj()&&response.getReponseObj().has("statusCode")){
						String statusCode=response.getReponseObj().getString("statusCode");
						int id = getResources().getIdentifier("code"+statusCode, "string",getApplicationContext().getPackageName());
						if(id!=0){
						errMessage=getString(id);}
						else{errMessage=response.getReponseObj().getString("message");}
						Intent aboutIntent = new Intent(MaintenanceHome.this,CurrentVisitsActivity.class);
						aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						aboutIntent.putExtra("errorcode", errMessage);
						startActivityForResult(aboutIntent, 0);

					}
					else{


						// JSONObject.get throws when the key is absent, so a reply without
						// servicevisit ends in the JSONException handler below instead of opening
						// the visits screen.
						if (jsonObj.get("servicevisit") != null) {
							// Set visits data in shared preference
							SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
							SharedPreferences.Editor prefEditor = sharedPref.edit();
							prefEditor.putString(getString(R.string.spfServiceVisits), jsonObj.toString()).apply();

							Intent aboutIntent = new Intent(MaintenanceHome.this, CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							aboutIntent.putExtra("errorcode", "Ready");
							startActivityForResult(aboutIntent, 0);
						}
					}

			        	
			    }
			} //RETRIEVE_VISITS
			else if (request.getType().equals(SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {
				// Copies the saved visit into preferences and opens CustomerInfo. Any missing
				// customerVisit field throws a JSONException before apply, so then nothing from
				// this reply is stored.
				JSONObject jsonObj = response.getReponseObj();

				JSONObject srvVisit = jsonObj.getJSONObject("customerVisit");
                // The repair order preference is kept if already set; roNumber is only the
                // default. Customer names are stored after EncryptionUtil.encryptNew.
                editor.putString(getString(R.string.spfPresentMenus), response.getReponseObj().toString())
						.putString(getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance"))
						.putString(getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService"))
						.putString(getString(R.string.spfExcIdList), getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
						.putString(getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
						.putString(getString(R.string.spfRepOrd), spf.getString(getString(R.string.spfRepOrd), srvVisit.getString("roNumber")))
						.putString(getString(R.string.spfFuelType), srvVisit.getString("fuelType"))
						.putString(getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId"))
						.putString(getString(R.string.spfDate), srvVisit.getString("menuPresentedDate"))
						.putString(getString(R.string.spfVin), srvVisit.getString("vin"))
						.putString(getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
						.putString(getString(R.string.spfVehYear), srvVisit.getString("year"))
						.putString(getString(R.string.spfVehMake), srvVisit.getString("make"))
						.putString(getString(R.string.spfVehModel), srvVisit.getString("model"))
						.putString(getString(R.string.spfVehFuelType), srvVisit.getString("fuelType"))
						.putString(getString(R.string.spfsyskey), srvVisit.getString("sysKey"))
						.putString(getString(R.string.spfGmVehFlag), srvVisit.getString("gmVehicleFlag"))
						.putString(getString(R.string.spfMiles), srvVisit.getString("currentMileage"))
						.putString(getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
						.putString(getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName")))
                        .apply();

				startActivity(new Intent(MaintenanceHome.this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}//RETRIEVE_MAINT_MENU

				}
	 	    } catch (JSONException e1) {
			    // Parse failures are only logged here; this method shows no dialog for them.
			    Log.e("Error onJsonServiceResponse()","Error fetching servicevisit from response"+e1.getMessage());
			} 
		 	    catch (IOException e1) {
				Log.e("Error MPVIData","Error saving data to preference"+e1.getMessage());
			}
		}else{
			errMessage=getString(R.string.errorInternalUnknown);
			showDialog(ERROR);
		}
		}
	}
	
	/**
	 * Parses the MAINT_MENU reply into the vehicle fields, option flags and exception arrays, then
	 * builds the matching controls. When no option of any kind is offered, no controls are built
	 * and the PRESENT_MENU request is sent at once.
	 */
	private void displayData(JSONObject excepsJson){
		JSONArray schduleTypes = null, lastMaintTypes = null, monthsSinceLastServiceList = null, vehicleExceptionsList = null;
		JSONObject scheduleSelection = null;
        try {
            JSONObject data = excepsJson.getJSONObject("vehicleYMMFTInfo");
            boolean hasExceptions = false;
			year = data.getString("year");
			make = data.getString("make");
			model = data.getString("model");
			syskey = data.getString("syskey");
			// scheduleSelection is optional; without it only the exception list can make the
			// screen show choices.
			if (excepsJson.has("scheduleSelection")) scheduleSelection = (JSONObject) excepsJson.get("scheduleSelection");
            if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){
            	Log.d("data ",year+make+model+syskey);
            }


            if (scheduleSelection != null) {
				if (scheduleSelection.has("scheduleType")) {
					schduleTypes = (JSONArray) scheduleSelection.get("scheduleType");
					if (schduleTypes.length() > 0) scheduleType = true;
				}
				if (scheduleSelection.has("lastMaintType")) {
					lastMaintTypes = (JSONArray) scheduleSelection.get("lastMaintType");
					if (lastMaintTypes.length() > 0) lastMaint = true;
				}
				if (scheduleSelection.has("monthsSinceLastServiceList")) {
					monthsSinceLastServiceList = (JSONArray) scheduleSelection.get("monthsSinceLastServiceList");
					if (monthsSinceLastServiceList.length() > 0) monthsSince = true;
				}
			}
			if (excepsJson.has("vehicleExceptionsList")) {
				vehicleExceptionsList = (JSONArray) excepsJson.get("vehicleExceptionsList");
				if (vehicleExceptionsList.length() > 0) hasExceptions = true;
			}

			// If scheduleType was already true from an earlier reply, this test passes again while
			// the local arrays may be null, which is why each block checks its array too.
			if(scheduleType||lastMaint||monthsSince||hasExceptions){
				// Localized schedule-type labels go into rgLastMaint; the default button is the
				// localized form of the server's default type.
				if (scheduleType && schduleTypes != null && schduleTypes.length() > 0 ) {
					scheduleTypesMap = mapLocalizedScheduleTypes((JSONObject) scheduleSelection.get("scheduleTypeDesc"));
					JSONArray localizedTypes = getLocalizedScheduleTypes(scheduleTypesMap);
					String localizedDefaultType;
					// Canadian locales default to tire rotation and oil change
					if(appLanguage.substring(appLanguage.lastIndexOf("_") + 1).equalsIgnoreCase("CA") && !scheduleSelection.getString("defaultScheduleType").equalsIgnoreCase("Tire Rotation and Oil Change")) {
						localizedDefaultType = getLocalizedDefaultType("Tire Rotation and Oil Change", scheduleTypesMap);
					} else {
						localizedDefaultType = getLocalizedDefaultType(scheduleSelection.getString("defaultScheduleType"), scheduleTypesMap);
					}
					buildSingleSelections(localizedTypes, R.id.trLastMaint, R.id.rgLastMaint, localizedDefaultType, itemEnabled);
				}

				// When both lists are offered, the last-maintenance labels are added to the same
				// rgLastMaint after the schedule types, with the default again taken from
				// defaultScheduleType.
				if (lastMaint && lastMaintTypes != null && lastMaintTypes.length() > 0) {


					scheduleTypesMap = mapLocalizedScheduleTypes((JSONObject) scheduleSelection.get("scheduleTypeDesc"));
					getLocalizedScheduleTypes(scheduleTypesMap);
					String localizedDefaultType = getLocalizedDefaultType(scheduleSelection.getString("defaultScheduleType"), scheduleTypesMap);
					buildSingleSelections(lastMaintTypes, R.id.trLastMaint, R.id.rgLastMaint, localizedDefaultType, itemEnabled);
				}
				if(monthsSince) {
					// defValue must equal one of the labels exactly to be preselected.
					buildSingleSelections(monthsSinceLastServiceList, R.id.trMonthsSince, R.id.rgMonthSince, scheduleSelection.getString("defaultMonthsSinceLastService"), itemEnabled);
				}

				if (hasExceptions) {
					// Drive Line, Driver Profile, Sub-Model and Transmission match whole names
					// ignoring case; Engine, Other and Time match by case-sensitive prefix.
					// Entries of any other type are dropped and get no control.
					for (int i = 0; i < vehicleExceptionsList.length(); i++) {
						data = (JSONObject) vehicleExceptionsList.get(i);
						if (data.getString("exceptionType").equalsIgnoreCase("Drive Line")) {
							drvLineExp.put(data);
							dlExc = true;
						} else if (data.getString("exceptionType").equalsIgnoreCase("Driver Profile")) {
							drvPrfExp.put(data);
							dpExc = true;
						} else if (data.getString("exceptionType").startsWith("Engine")) {
							engineExp.put(data);
							engExc = true;
						} else if (data.getString("exceptionType").startsWith("Other")) {
							otherExp.put(data);
							otherExc = true;
						} else if (data.getString("exceptionType").equalsIgnoreCase("Sub-Model")) {
							subModelExp.put(data);
							smExc = true;
						} else if (data.getString("exceptionType").startsWith("Time")) {
							timeBaseExp.put(data);
							tbExc = true;
						} else if (data.getString("exceptionType").equalsIgnoreCase("Transmission")) {
							transExp.put(data);
							transExc = true;
						}
					}
					// Each builder does nothing for an empty array, so only categories with
					// entries get a visible row.
					buildSingleSelection(drvLineExp, R.id.trDriveLine, R.id.rgDriveLine, itemEnabled);
					buildSingleSelection(engineExp, R.id.trEngine, R.id.rgEngine, itemEnabled);
					buildSingleSelection(transExp, R.id.trTrans, R.id.rgTrans, itemEnabled);
					buildSingleSelection(subModelExp, R.id.trSubModel, R.id.rgSubModel, itemEnabled);
					buildSingleSelection(timeBaseExp, R.id.trTimeBased, R.id.rgTimeBased, itemEnabled);
					buildMultiSelection(otherExp, R.id.trOther, R.id.llOther, itemEnabled);
					buildMultiSelection(drvPrfExp, R.id.trDrvProfile, R.id.llDrvProfile, itemEnabled);

		        }
        }else{
			if(!loginUtil.hasConnection()){
				errMessage=getString(R.string.errorNoNetwork);
				showDialog(ERROR);}
			else {
				showDialog(PROGRESS_BAR);
				service=new JsonRestService();
				service.executeServiceRequest(this, formPresentMenuRequest(),MaintenanceHome.this, 0, 0);
			}
		}
    	} catch (JSONException e) {
			Log.e("Error displayData()","Message : "+e.getLocalizedMessage());
			errMessage=getString(R.string.errorInternalUnknown);
			showDialog(ERROR);
		}
		
	}

	/**
	 * Adds one radio button per entry, labelled with exceptionDesc, in array order, and shows the
	 * row. The disable argument goes straight to setEnabled, so passing itemEnabled true leaves
	 * the buttons usable.
	 */
	private void buildSingleSelection(JSONArray dataList, int trId, int rgId, boolean disable) throws JSONException{
    	if(dataList.length() > 0){
            TableRow tr = (TableRow) findViewById(trId);
            tr.setVisibility(View.VISIBLE);
            JSONObject data;
            RadioButton[] rb = new RadioButton[dataList.length()];
            RadioGroup rg =(RadioGroup) findViewById(rgId);
            for(int i = 0; i < dataList.length(); i++){
                data = (JSONObject) dataList.get(i);
                rb[i] = new RadioButton(this);
                rg.addView(rb[i]);
                rb[i].setText(data.getString("exceptionDesc"));
                rb[i].setTextAppearance(this, R.style.rbMaintMenu);
                rb[i].setPadding(50,0,0,0);
                rb[i].setGravity(Gravity.CENTER_VERTICAL);
                rb[i].setButtonDrawable(R.drawable.radiobutton);
            }
            // The enabled state is applied to every child of the group, including buttons added
            // earlier.
            for (int i = 0; i < rg.getChildCount(); i++) {
                ((RadioButton) rg.getChildAt(i)).setEnabled(disable);
            }
        }
    }
    
    /**
     * Like buildSingleSelection, but for plain string arrays, and it checks the button whose text
     * equals defValue exactly. When no label matches, nothing is checked and validateChoices will
     * report the group.
     */
    private void buildSingleSelections(JSONArray dataList, int trId, int rgId, String defValue, boolean disable) throws JSONException{
    	if(dataList.length() > 0){
    		TableRow tr = (TableRow) findViewById(trId);
    		tr.setVisibility(View.VISIBLE);
    		RadioButton[] rb = new RadioButton[dataList.length()];
    		RadioGroup rg =(RadioGroup) findViewById(rgId);
    		for(int i = 0; i < dataList.length(); i++){
    			rb[i] = new RadioButton(this);
    			rg.addView(rb[i]);
    			rb[i].setText(dataList.getString(i));
    			if(defValue.equals(dataList.getString(i))) rb[i].setChecked(true);
    			rb[i].setTextAppearance(this, R.style.rbMaintMenu);
    			rb[i].setPadding(50,0,0,0);
    			rb[i].setGravity(Gravity.CENTER_VERTICAL);
    			rb[i].setButtonDrawable(R.drawable.radiobutton);
    		}
    		for (int i = 0; i < rg.getChildCount(); i++) {
    			((RadioButton) rg.getChildAt(i)).setEnabled(disable);
    		}
    	}
    }
    
    /**
     * Adds one checkbox per entry, labelled with exceptionDesc, to the LinearLayout and shows the
     * row. As with the radio builders, disable is passed to setEnabled.
     */
    private void buildMultiSelection(JSONArray dataList, int trId, int llId, boolean disable) throws JSONException{
    	if(dataList.length() > 0){
            TableRow tr = (TableRow) findViewById(trId);
            tr.setVisibility(View.VISIBLE);
            JSONObject data;
            CheckBox cbException;
            LinearLayout llCheckBox=(LinearLayout) findViewById(llId);
            for(int i = 0; i < dataList.length(); i++){
                data = (JSONObject) dataList.get(i);
                cbException = new CheckBox(this);
                cbException.setText(data.getString("exceptionDesc"));
                cbException.setTextAppearance(this, R.style.rbMaintMenu);
                cbException.setPadding(50,0,0,0);
                cbException.setGravity(Gravity.CENTER_VERTICAL);
                cbException.setButtonDrawable(R.drawable.checkbox);
                llCheckBox.addView(cbException);
            }
            View cb;
            for(int i=0;i<llCheckBox.getChildCount();i++){
                cb= llCheckBox.getChildAt(i);
                cb.setEnabled(disable);
            }
        }
    }

	/**
	 * Builds English key to localized label pairs. A getString failure is only printed, and the
	 * key then gets the previous key's value, or "" for the first key.
	 */
	private HashMap<String, String> mapLocalizedScheduleTypes(JSONObject scheduleTypes){
		HashMap<String, String> scheduleTypesMap = new HashMap<>();
		Iterator<String> iter = scheduleTypes.keys();
		String localizedValue = "";
		while(iter.hasNext()){
			String english = iter.next();
			try {
				localizedValue = scheduleTypes.getString(english);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			scheduleTypesMap.put(english, localizedValue);
		}
		return scheduleTypesMap;
	}

	/**
	 * Labels follow HashMap key order, which need not match the reply's order.
	 */
	private JSONArray getLocalizedScheduleTypes(HashMap<String, String> scheduleTypesMap){
		JSONArray localizedTypes = new JSONArray();
		int i =0;
		for( String key : scheduleTypesMap.keySet() ){
			try {
				localizedTypes.put(i, scheduleTypesMap.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i++;
		}
		return localizedTypes;
	}

	/**
	 * Returns the localized label for an English type, or the input unchanged when it is not in
	 * the map: "Car" with {"Car":"Auto"} gives "Auto", and "Van" gives "Van".
	 */
	private String getLocalizedDefaultType(String defaultType, HashMap<String, String> scheduleTypesMap) {
		String type = scheduleTypesMap.get(defaultType);
		if(type == null) type = defaultType;
		return type;
	}

	/**
	 * Reverse lookup, ignoring case; the first match in key order wins, and an unknown label is
	 * returned as it is.
	 */
	private String getEnglishDefaultType(String localizedType, HashMap<String, String> scheduleTypesMap) {
		for(String en: scheduleTypesMap.keySet()) {
			if(scheduleTypesMap.get(en).equalsIgnoreCase(localizedType)) {
				return en;
			}
		}
		return localizedType;
	}

	/**
	 * Does for the service-summary menu item what Next does in onClick, with the progress bar
	 * marked as "save"; every other menu item is handled by the base class.
	 */
	@Override
	protected void autoSave() {
		if(btnClicked == R.id.menu_serviceSummary){
			if(voltExp){
			
				startActivity(new Intent(this, CustomerInfo.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					
			}else{
			if(!validateChoices())
			showDialog(ERROR);
			else {
			if(!loginUtil.hasConnection()){
				errMessage=getString(R.string.errorNoNetwork);
				showDialog(ERROR);
			}
			else{
				progressBarType = "save";
				showDialog(PROGRESS_BAR);
			if(itemEnabled){
			service=new JsonRestService();
			service.executeServiceRequest(this, formPresentMenuRequest(),MaintenanceHome.this,0, 0);
			}
			else{
				startActivity(new Intent(this, PresentMenu.class));
			}
			}
			}}
		}
		else {
			super.autoSave();
		}
	}
	
	
}
