/*
 * Lets the user identify a vehicle, either by cascading year, make and model spinners filled from
 * locally stored YMM records or by typing year, make and model with a car or truck choice, then
 * records the choice in shared preferences and moves to the next screen. onCreate loads the
 * records once, fills the year list and may restore the last stored selection. One shared listener
 * narrows makes by the chosen year and models by year plus make, then resolves syskey from the
 * chosen model. Next reads whichever panel is visible, builds the bundle, writes preferences and
 * starts the following activity. JSON service responses that arrive while a dialog is showing are
 * routed by request type into preferences and onward screens.
 */
package com.gm.mpvi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.database.MPVIDB;
import com.gm.mpvi.database.YMMRecordVO;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceYMM extends BaseActivity implements View.OnClickListener {
	protected Button btnGM;
	protected Button btnNonGM;
	private Spinner svYear;
	private Spinner svMake;
	private Spinner svModel;

	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> modelAdapter;
	private ArrayAdapter<String> makeAdapter;
	private String svYearVal;
	private String svMakeVal;
	private String svModelVal;
	private EditText etYearObj;
	private EditText etMakeObj;
	private EditText etModelObj;
	private String etYearVal;
	private String etMakeVal;
	private String etModelVal;
	private TableLayout rlGM;
	private TableLayout rlNonGM;
	/**
	 * Placeholder text placed at index 0 of every spinner list; isEmpty treats it as no choice.
	 */
	protected String NOT_SET;
	/**
	 * Key of the chosen model's record. It is null until a model is chosen and is reset whenever
	 * year or make changes; whenNextClicked refuses to go on from the spinner panel while it is
	 * null.
	 */
	protected String syskey;
	protected LoginUtil loginUtil;

	/**
	 * Backing lists bound to the adapters in onCreate; the get* helpers rebuild them in place, so
	 * each rebuild must be followed by notifyDataSetChanged on the matching adapter.
	 */
	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> makes = new ArrayList<String>();
	private ArrayList<String> models = new ArrayList<String>();
	/**
	 * One record per distinct model name, in the order of models after its placeholder, so models
	 * index i+1 matches modelVOs index i; getSyskey searches it.
	 */
	private ArrayList<YMMRecordVO> modelVOs = new ArrayList<YMMRecordVO>();
	/**
	 * The order year, make, model defines the cascade that disable walks: a spinner can only clear
	 * those after it.
	 */
	private ArrayList<Spinner> spinnerList = new ArrayList<Spinner>();

	/**
	 * All YMM records, read once from the database in onCreate and filtered in memory by the get*
	 * helpers.
	 */
	private ArrayList<YMMRecordVO> ymms;

	/**
	 * Turned false when a customer menu id is stored; then Next starts PresentMenu, no selection
	 * is written to preferences and the previous selection is not restored.
	 */
	private boolean itemEnable=true;
	private String custMenuId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymm);
		// Resets the Next flag on every entry; it becomes "Yes" only once Next passes validation.
		spf.edit().putString(this.getString(R.string.spfClickNext),"No").apply();
		custMenuId = spf.getString(this.getString(R.string.spfCustMenuID), null);
		if(custMenuId!=null && custMenuId.length()>0){
			itemEnable=false;
		}
		this.loginUtil = new LoginUtil(this);
		btnGM = (Button) findViewById(R.id.btnGM);
		btnNonGM = (Button) findViewById(R.id.btnNonGM);
		svYear = (Spinner) findViewById(R.id.svModelYear);
		svMake = (Spinner) findViewById(R.id.svMake);
		svModel = (Spinner) findViewById(R.id.svModel);

		yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_ymm, years);
		modelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_ymm, models);
		makeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_ymm, makes);
		// One listener serves all three spinners and tells them apart by view id.
		svYear.setOnItemSelectedListener(onItemSelectedListener);
		svModel.setOnItemSelectedListener(onItemSelectedListener);
		svMake.setOnItemSelectedListener(onItemSelectedListener);
		spinnerList.add(svYear);
		spinnerList.add(svMake);
		spinnerList.add(svModel);
		MPVIDB db = new MPVIDB(this);
		// The records must be loaded before getYears below reads them.
		ymms = db.getYMMData();
		svYear.setAdapter(yearAdapter);
		svModel.setAdapter(modelAdapter);
		svMake.setAdapter(makeAdapter);
		// NOT_SET must be set before getYears, which puts it at index 0 of the year list.
		NOT_SET = getString(R.string.notSet);
		rlGM = (TableLayout) findViewById(R.id.rlGM);
		rlNonGM = (TableLayout) findViewById(R.id.rlNonGM);

		getYears(years);

		yearAdapter.notifyDataSetChanged();
		// Selects the placeholder year; with at least one real year this enables the year spinner
		// and clears and disables make and model, so the user must start from the year.
		disable(svYear);
		
		if(itemEnable){
			// Restores the vehicle chosen on an earlier visit, switching to the matching panel.
			setpreviousSelection();
		}
	}


	@Override
	public void onClick(View v) {
		// The login check runs before any button is handled.
		checkValidLogin();
		switch (v.getId()) {
		case R.id.btnNext:
			whenNextClicked();
			break;
		case R.id.btnGM:
			btnGM.setBackgroundResource(R.drawable.no_decode_gm_vehicle_active);
			btnNonGM.setBackgroundResource(R.drawable.no_decode_non_gm_vehicle_inactive);
			rlGM.setVisibility(View.VISIBLE);
			// Returning to the placeholder year makes the listener clear syskey and empty the make
			// and model spinners.
			svYear.setSelection(0);
			rlNonGM.setVisibility(View.GONE);
			break;
		case R.id.btnNonGM:
			btnNonGM.setBackgroundResource(R.drawable.no_decode_non_gm_vehicle_active);
			btnGM.setBackgroundResource(R.drawable.no_decode_gm_vehicle_inactive);
			rlNonGM.setVisibility(View.VISIBLE);
			// Clears the typed fields so a switch of panel never carries stale text.
			resetNonGMSelections();
			rlGM.setVisibility(View.GONE);			
			break;
		default:
			break;
		}

	}
	/**
	 * Only the MaintenanceHome path passes the bundle on; with a customer menu id PresentMenu
	 * starts without it.
	 */
	private void callNextActivity(Bundle _bnd){

		// Without a customer menu id go on to maintenance home, otherwise to the presented menu
		if(itemEnable){
			Intent in = new Intent(this, MaintenanceHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.putExtra("DATA",_bnd);
			startActivity(in);
		}
		else{
			startActivity(new Intent(this, PresentMenu.class));
		}
	}

	/**
	 * With the spinner panel visible, a null syskey shows an error. With the typed panel visible,
	 * the year must be exactly four characters and make and model non-empty, otherwise nothing
	 * happens; for example year "98" is silently ignored. setUserSelecteddData must run before
	 * setDataVariables, which reads the values it captures.
	 */
	private void whenNextClicked(){
		Bundle bnd = new Bundle();
		if(rlGM.getVisibility()==View.VISIBLE){
			if(syskey==null){
				errMessage="Select Year, Make and Model to proceed";
				showDialog(ERROR);
			}		
			else{
				setUserSelecteddData();
				spf.edit().putString(this.getString(R.string.spfClickNext), "Yes").apply();
				bnd=setDataVariables();
				callNextActivity(bnd);
			}
		}

		else if(rlNonGM.getVisibility()==View.VISIBLE){
			etYearObj = (EditText)findViewById(R.id.etModelYear);
			etMakeObj = (EditText)findViewById(R.id.etMake);
			etModelObj = (EditText)findViewById(R.id.etModel);
			if(etYearObj.length()==4 && etMakeObj.length()>0 && etModelObj.length()>0){
				setUserSelecteddData();
				spf.edit().putString(this.getString(R.string.spfClickNext), "Yes").apply();
				bnd=setDataVariables();
				callNextActivity(bnd);
			}
		}		
	}

	/**
	 * On the spinner panel it is called only after syskey is non-null, so all three spinners then
	 * hold a real selection.
	 */
	private void setUserSelecteddData(){
		if(rlGM.getVisibility()==View.VISIBLE){
			svYearVal=svYear.getSelectedItem().toString();
			svMakeVal=svMake.getSelectedItem().toString();
			svModelVal=svModel.getSelectedItem().toString();
		}
		else if(rlNonGM.getVisibility()==View.VISIBLE){
			etYearVal=((EditText)findViewById(R.id.etModelYear)).getText().toString();
			etMakeVal=((EditText)findViewById(R.id.etMake)).getText().toString();
			etModelVal=((EditText)findViewById(R.id.etModel)).getText().toString();
		}

	}

	/**
	 * Returns an empty bundle and writes nothing when itemEnable is false.
	 */
	private Bundle setDataVariables(){
		Bundle bnd = new Bundle();
		if(rlGM.getVisibility()==View.VISIBLE){
			if(itemEnable){
				bnd.putString("year", svYearVal);
				bnd.putString("make", svMakeVal);
				bnd.putString("model", svModelVal);
				bnd.putString("syskey",syskey);
				// The year parses safely here because a non-null syskey means a real year, not the
				// placeholder, is selected.
				int year= Integer.parseInt(svYear.getSelectedItem().toString());
				String fuelType="";
				// The stored fuel type is used only when the year is above 2001, the make is not
				// the excluded literal, and not a 2002 or 2003 model containing the model literal;
				// otherwise "All". Example: 2001 gives "All", 2004 of another make gives the
				// stored value, or "" if none is stored.
				if(year>2001 && !svMake.getSelectedItem().toString().equalsIgnoreCase("Oldsmobile") && !((year==2003||year==2002 )&& svModel.getSelectedItem().toString().contains("Sierra"))){
					fuelType=spf.getString(this.getString(R.string.spfFuelType), "");
					bnd.putString("fuelType", spf.getString(this.getString(R.string.spfFuelType), ""));
				}
				else{
					fuelType="All";
					bnd.putString("fuelType", "All");
				}		
				setSPFYMMSelections(svYearVal, svMakeVal, svModelVal, fuelType, syskey,"GMVeh");
			}			
		}
		else if(rlNonGM.getVisibility()==View.VISIBLE){
			if(itemEnable){
				// Any state other than rbCar checked, including no selection, takes the truck
				// branch and "55555".
				RadioGroup RG = (RadioGroup)findViewById(R.id.rgNonGMVeh);
				String schedType="";
				bnd.putString("year", etYearVal);
				bnd.putString("make", etMakeVal);
				bnd.putString("model", etModelVal);
				bnd.putString("fuelType", "All");
				if(RG.getCheckedRadioButtonId()==R.id.rbCar){
					bnd.putString("syskey", "44444");
					schedType="44444";
					spf.edit().putString(this.getString(R.string.spfMaintType), "Car").apply();
				}
				else{
					bnd.putString("syskey", "55555");
					schedType="55555";
					spf.edit().putString(this.getString(R.string.spfMaintType), "Truck").apply();
				}
                // The schedule type string is passed as both schedule type and syskey for the
                // typed panel.
                setSPFYMMSelections(etYearVal, etMakeVal, etModelVal, "All", schedType,"NonGMVeh");
			}			
		}
		return bnd;
	}

	/**
	 * Restores the year hint after clearing so the expected four-digit format stays visible.
	 */
	private void resetNonGMSelections(){
		((EditText)findViewById(R.id.etModelYear)).setHint("yyyy");
		((EditText)findViewById(R.id.etModelYear)).setText("");
		((EditText)findViewById(R.id.etMake)).setText("");
		((EditText)findViewById(R.id.etModel)).setText("");	
	}
	
	/**
	 * Each branch writes year, make and model under both the spfYear and spfVehYear key families.
	 * The GM branch takes schedule type and syskey from the syskey field, and sets the GM flag
	 * "Y".
	 */
	private void setSPFYMMSelections(String st_year, String st_make, String st_model, String st_fuelType, String st_schedType, String st_VehType){

		if(st_VehType.equalsIgnoreCase("GMVeh")){
			spf.edit().putString(this.getString(R.string.spfYear), st_year)
			.putString(this.getString(R.string.spfMake), st_make)
			.putString(this.getString(R.string.spfModel), st_model)
			.putString(this.getString(R.string.spfSchedType), syskey) // sys key maps to scheduletype in db
			.putString(this.getString(R.string.spfVehType), st_VehType)
			.putString(this.getString(R.string.spfVehYear), st_year)
			.putString(this.getString(R.string.spfVehMake), st_make)
			.putString(this.getString(R.string.spfVehModel), st_model)
			.putString(this.getString(R.string.spfVehFuelType), st_fuelType)
			.putString(this.getString(R.string.spfsyskey), syskey)
			.putString(this.getString(R.string.spfGmVehFlag), "Y")
			.apply();
		}		
		// The typed branch forces the spfFuelType preference to "All", which is the value
		// setDataVariables later reads for a newer spinner vehicle unless another response
		// rewrites it.
		if(st_VehType.equalsIgnoreCase("NonGMVeh")){			
			spf.edit().putString(this.getString(R.string.spfFuelType), "All") 
			.putString(this.getString(R.string.spfYear), st_year)
			.putString(this.getString(R.string.spfMake), st_make)
			.putString(this.getString(R.string.spfModel), st_model)
			.putString(this.getString(R.string.spfVehType), st_VehType) // Non-GM vechical flag
			.putString(this.getString(R.string.spfSchedType), st_schedType) // Schedule type 44444-Non-GM Car, 55555 Non-GM Truck 
			.putString(this.getString(R.string.spfVehType), st_VehType) // Non-GM vechicel flag
			.putString(this.getString(R.string.spfVehYear), st_year)
			.putString(this.getString(R.string.spfVehMake), st_make)
			.putString(this.getString(R.string.spfVehModel), st_model)
			.putString(this.getString(R.string.spfVehFuelType), "ALL")
			.putString(this.getString(R.string.spfsyskey), st_schedType)
			.putString(this.getString(R.string.spfGmVehFlag), "N")
			.apply();
		}

	}

	// Events
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		// Year and make changes clear syskey first, so Next cannot use a key from a previous
		// model.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			switch (parent.getId()) {

			// A real year rebuilds makes and resets make to its placeholder via disable; a
			// placeholder year with real years available resets the cascade from the year spinner.
			case R.id.svModelYear:
				syskey = null;
				if (!isEmpty(svYear)) {
					getMakes(makes);
					makeAdapter.notifyDataSetChanged();
					disable(svMake);
				} else if (svYear.getCount() > 1
						&& !svYear.getItemAtPosition(1).equals("")) {
					disable(svYear);
				}
				break;

			// A real make rebuilds models from year plus make; either way disable resets the model
			// spinner to its placeholder.
			case R.id.svMake:
				syskey = null;
				if (!isEmpty(svMake)) {
					getModels(models);
					modelAdapter.notifyDataSetChanged();
					disable(svModel);
				} else {
					disable(svModel);
				}
				break;

			// The model placeholder, or an empty model list, leaves syskey null.
			case R.id.svModel:
				if (!isEmpty(svModel)) {
					syskey = getSyskey();
				} else {
					syskey = null;
				}
				break;

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	// Helpers
	private void disable(Spinner s) {
		// Walks the spinners in cascade order; spinners before s are untouched. s is set to its
		// placeholder. If s has no real entry, the listener is called directly with position 0 and
		// a null view so its reset runs now, then s is disabled and the walk stops. Otherwise s is
		// enabled and every later spinner is cleared and disabled. Example: makes [placeholder,
		// one make] leaves make enabled and the model spinner empty and disabled.
		boolean foundfirst = false;
		for (Spinner spin : spinnerList) {
			if (foundfirst) {
				((ArrayAdapter<String>) spin.getAdapter()).clear();
				spin.setEnabled(false);
			}
			else if (spin == s) {
				spin.setSelection(0);
				if (!(spin.getCount() > 1
						&& !spin.getItemAtPosition(1).equals(""))) {
					spin.getOnItemSelectedListener().onItemSelected(spin, null,
							0, 0);
					spin.setEnabled(false);
					break;
				} else {
					spin.setEnabled(true);
					spin.postInvalidate();
					foundfirst = true;
				}
			}
		}
	}

	/**
	 * Collects distinct years in record order after the placeholder; contains makes this quadratic
	 * in the record count.
	 */
	public void getYears(ArrayList<String> arr) {
		arr.clear();
		arr.add(NOT_SET);
		for (YMMRecordVO ymm : ymms) {

			if (!arr.contains(ymm.getYear())) {
				arr.add(ymm.getYear());
			}
		}
	}

	/**
	 * Keeps makes of records whose year equals the selected year; an empty year string would keep
	 * every make.
	 */
	public void getMakes(ArrayList<String> arr) {
		arr.clear();
		arr.add(NOT_SET);
		for (YMMRecordVO ymm : ymms) {
			boolean valid = true;
			if (!TextUtils.isEmpty(svYear.getSelectedItem().toString())) {
				valid = svYear.getSelectedItem().toString().equals(ymm.getYear());
			}
			if (valid) {
				if (!arr.contains(ymm.getMake())) {
					arr.add(ymm.getMake());
				}
			}
		}
	}
	/**
	 * Keeps models whose make and year both match the selection, recording the first record for
	 * each new model name in modelVOs in step with the list.
	 */
	public void getModels(ArrayList<String> arr) {
		modelVOs.clear();
		arr.clear();
		arr.add(NOT_SET);
		for (YMMRecordVO ymm : ymms) {
			boolean valid = true;
			if (!TextUtils.isEmpty(svMake.getSelectedItem().toString())) {
				valid = svMake.getSelectedItem().toString().equals(ymm.getMake());
				valid &= svYear.getSelectedItem().toString().equals(ymm.getYear());
			}
			if (valid) {
				if (!arr.contains(ymm.getModel())) {
					arr.add(ymm.getModel());
					modelVOs.add(ymm);
				}
			}
		}
	}

	/**
	 * Returns the syskey of the first stored model record whose name equals the selected model, or
	 * null when none matches; the key is logged only when the log pointer preference is
	 * "services".
	 */
	public String getSyskey() {
		String key = null;
		for (YMMRecordVO ymm : modelVOs) {
			if (svModel.getSelectedItem().toString().equals(ymm.getModel())) {
				if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){
					Log.d("Here you go","Syskey : "+ymm.getSysKey());
				}
				key = ymm.getSysKey();
				break;
			}
		}
		return key;
	}

	/**
	 * A spinner with an empty adapter has no selected item and counts as empty, like the
	 * placeholder.
	 */
	private boolean isEmpty(Spinner spinner) {
		return spinner.getSelectedItem() == null ? true : spinner
				.getSelectedItem().toString().equals(NOT_SET);
	}
	
	@Override
	public void onJsonServiceResponse(JsonResponse jsonResponse, JsonServiceRequest context, ArrayList<Exception> exceptions) {
		// Responses are handled only while a dialog is showing, and the base handler runs first.
		if (dialogShowing) {
			super.onJsonServiceResponse(jsonResponse, context, exceptions);
			if(jsonResponse.getReponseObj()!=null){
				try{
					// An errorcode key takes precedence over every request type.
					if(jsonResponse.getReponseObj().has("errorcode")){
						errMessage = jsonResponse.getReponseObj().getString("errormessage") + "(" + jsonResponse.getReponseObj().getString("errorcode") + ")";
						showDialog(ERROR);				
					}
					else if (context.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {
						// A null code saves the response; "500" reports the server down and stops;
						// any other non-null code skips the save but still opens CustomerInfo.
						if(jsonResponse.getCode() == null){
							new MPVIData(this).saveToPreference(jsonResponse.getReponseObj());	
						} else if( jsonResponse.getCode().equals("500") ) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						
						Intent menu = new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(menu);
					}
					else if (context.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_AFTERSAVE)) {
						if(jsonResponse.getCode() == null){
							new MPVIData(this).saveToPreference(jsonResponse.getReponseObj());	
						} else if( jsonResponse.getCode().equals("500") ) {
							errMessage = getString(R.string.errorServerDown);
							showDialog(ERROR);
							return;
						}
						TextView statusView = (TextView) findViewById(R.id.statusView);
						statusView.setText(spf.getString(this.getString(R.string.spfMpviStatusDesc), ""));
						// The showNext flag is one-shot: it is cleared before showNext runs so a
						// later response cannot repeat it.
						boolean showNext = spf.getBoolean("showNext", false);
						if(showNext){
							spf.edit().putBoolean("showNext", false).apply();
							showNext(btnClicked);
						}
					}
					else if(context.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS)){
						if(jsonResponse.getReponseObj().has("statusCode")){
							String statusCode= jsonResponse.getReponseObj().getString("statusCode");
							// Maps a status code to a string resource named "code" plus the code,
							// for example "12" to code12; id 0 means none exists and the response
							// message is used.
							int id = getResources().getIdentifier("code"+statusCode, "string", getApplicationContext().getPackageName());
							if(id!=0){
								errMessage=getString(id);
							}
							else{
								errMessage = jsonResponse.getReponseObj().getString("message");
							}
							Intent aboutIntent= new Intent(this,CurrentVisitsActivity.class);
							aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    		aboutIntent.putExtra("errorcode", errMessage);
                    		startActivityForResult(aboutIntent, 0);			
						}
						else{
							// org.json get throws JSONException for a missing key, which lands in
							// the catch below.
							if(jsonResponse.getReponseObj().get("servicevisit")!=null){
								SharedPreferences preferences = this.getSharedPreferences(getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
								preferences.edit().putString(getString(R.string.spfServiceVisits), jsonResponse.getReponseObj().toString()).apply();
								Intent aboutIntent= new Intent(this,CurrentVisitsActivity.class);
								aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                		aboutIntent.putExtra("errorcode", "Ready");
		                		startActivityForResult(aboutIntent, 0);			
							}
						}
					}
					else if(context.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)){
						// Every getString throws when its key is missing, so a partial
						// customerVisit writes nothing because apply is never reached.
						JSONObject jsobj=jsonResponse.getReponseObj();
						JSONObject srvVisitobj=jsobj.getJSONObject("customerVisit");
						// The repair order keeps any value already stored and falls back to
						// roNumber; both names are encrypted before storage.
						spf.edit().putString(this.getString(R.string.spfPresentMenus), jsonResponse.getReponseObj().toString())
						.putString(this.getString(R.string.spfMaintType), srvVisitobj.getString("lastMaintenance"))
						.putString(this.getString(R.string.spfMonthsSince), srvVisitobj.getString("monthsSinceLastService"))
						.putString(this.getString(R.string.spfExcIdList), getExceptionList(jsobj.getJSONArray("vehExceptionList")))
						.putString(this.getString(R.string.spfMpviStatus), srvVisitobj.getString("menuStatus"))
						.putString(this.getString(R.string.spfRepOrd), spf.getString(this.getString(R.string.spfRepOrd), srvVisitobj.getString("roNumber")))
						.putString(this.getString(R.string.spfFuelType), srvVisitobj.getString("fuelType"))
						.putString(this.getString(R.string.spfSrvVisId), srvVisitobj.getString("serviceVisitId"))
						.putString(this.getString(R.string.spfDate), srvVisitobj.getString("menuPresentedDate"))
						.putString(this.getString(R.string.spfVin), srvVisitobj.getString("vin"))
						.putString(this.getString(R.string.spfCustMenuID), srvVisitobj.getString("customerMenuID"))
						.putString(this.getString(R.string.spfMiles), srvVisitobj.getString("currentMileage"))
						.putString(this.getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisitobj.getString("custLastName")))
						.putString(this.getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisitobj.getString("custFirstName")))
						.apply();
						Intent menu = new Intent(this, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(menu);
					}
				}catch (JSONException e) {
					Log.e("Login","Error fetching servicevisit from response"+ e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				} catch (IOException e) {
					Log.e("Error MPVIData","Error saving data to preference"+ e.getMessage());
					errMessage = getString(R.string.errorInternalUnknown);
					showDialog(ERROR);
				}
			}else{
				// A response without an object also shows the generic error.
				errMessage = getString(R.string.errorInternalUnknown);
				showDialog(ERROR);
			}
		}

	}

	private void setpreviousSelection(){
		String st_vehicleType=spf.getString(this.getString(R.string.spfVehType), "");
		String st_year= spf.getString(this.getString(R.string.spfYear), ""); 
		// Restores the spinner panel only when the stored year differs from the first adapter
		// item, the placeholder.
		if(st_vehicleType.equalsIgnoreCase("GMVeh") && !st_year.equalsIgnoreCase(yearAdapter.getItem(0))){		
			btnNonGM.setBackgroundResource(R.drawable.no_decode_non_gm_vehicle_inactive);
			btnGM.setBackgroundResource(R.drawable.no_decode_gm_vehicle_active);
			rlGM.setVisibility(View.VISIBLE);
			rlNonGM.setVisibility(View.GONE);
			// Each step selects the stored value, rebuilds the next list and lets disable reset it
			// before its own stored value is selected, so the cascade runs year, make, model.
			svYear.setSelection(yearAdapter.getPosition(spf.getString(this.getString(R.string.spfYear), "")),true);
			getMakes(makes);
			makeAdapter.notifyDataSetChanged();
			disable(svMake);
			svMake.setSelection(makeAdapter.getPosition(spf.getString(this.getString(R.string.spfMake), "")),true);
			getModels(models);
			modelAdapter.notifyDataSetChanged();
			disable(svModel);
			svModel.setSelection(modelAdapter.getPosition(spf.getString(this.getString(R.string.spfModel), "")),true);
		}
		if(st_vehicleType.equalsIgnoreCase("NonGMVeh")){
			btnNonGM.setBackgroundResource(R.drawable.no_decode_non_gm_vehicle_active);
			btnGM.setBackgroundResource(R.drawable.no_decode_gm_vehicle_inactive);
			rlNonGM.setVisibility(View.VISIBLE);
			rlGM.setVisibility(View.GONE);
			EditText year=((EditText)findViewById(R.id.etModelYear));
			year.setText(spf.getString(this.getString(R.string.spfYear), ""),TextView.BufferType.EDITABLE);
			EditText make=((EditText)findViewById(R.id.etMake));
			make.setText(spf.getString(this.getString(R.string.spfMake), ""),TextView.BufferType.EDITABLE);
			EditText model= ((EditText)findViewById(R.id.etModel));
			model.setText(spf.getString(this.getString(R.string.spfModel), ""),TextView.BufferType.EDITABLE);
			RadioGroup RG = (RadioGroup)findViewById(R.id.rgNonGMVeh);
			// A stored schedule type matching neither value leaves the radio group as the layout
			// sets it.
			if("44444".equals(spf.getString(this.getString(R.string.spfSchedType), ""))){
				RG.check(R.id.rbCar);
			}
			else if("55555".equals(spf.getString(this.getString(R.string.spfSchedType), ""))){
				RG.check(R.id.rbTruck);
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{   
		// Focus is read before dispatch, since the touch can move it.
		View v = getCurrentFocus();    
		boolean ret = super.dispatchTouchEvent(event);	    
		
		// Hide the soft keyboard when a touch ends outside the focused text field
		if (v instanceof EditText) { 
			View w = getCurrentFocus();  
			int scrcoords[] = new int[2]; 
			if(w!=null){
				w.getLocationOnScreen(scrcoords);
				// Maps the raw touch point into the focused view's parent coordinates. Example:
				// view at screen x 100 with left 20 and raw x 90 gives 10, below left, so it is
				// outside.
				float x = event.getRawX() + w.getLeft() - scrcoords[0];
				float y = event.getRawY() + w.getTop() - scrcoords[1];	            
				// Only the end of a touch outside the focused field hides the keyboard, so taps
				// inside it keep typing.
				if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	            }
	        }   
	    }  
	    return ret;
	}
}
