/*
 * Shows the service visits for today or yesterday in an expandable list, with a "my items" filter,
 * a column search and four sort buttons. Every fetch goes through formServiceVisitsRequest and
 * getServiceVisits to JsonRestService, and the reply comes back in onJsonServiceResponse. That
 * reply is stored as a JSON string under spfServiceVisits in the sharedPrefKeyLog preferences.
 * getCurrentRawDataList then parses it with Gson into currList, and loadCurrentData builds the
 * adapter from currList. Sorting parses the stored string again and reorders currList in place.
 * The shared field justClicked marks a search in progress, and the radio and checkbox listeners
 * ignore state changes made by the code while it holds that value.
 */
package com.gm.mpvi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.jsonobjects.ServiceVisit;
import com.gm.mpvi.services.jsonobjects.ServiceVisits;
import com.gm.mpvi.utils.RepOrderComparatorDesc;
import com.gm.mpvi.utils.SlidingMenuMain;
import com.gm.mpvi.views.DateTextView;
import com.gm.mpvi.views.ServiceVisitsAdapter;
import com.gm.mpvi.views.ServiceVisitsDetailsAdapter;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentVisitsActivity extends BaseActivity implements View.OnClickListener,
						AdapterView.OnItemSelectedListener, View.OnTouchListener, ExpandableListView.OnGroupExpandListener,
						ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnChildClickListener {

	/**
	 * Each sort button has a state flag: 0 means unsorted, 1 ascending and 2 descending. onClick
	 * cycles the flag 0→1→2→1, and resetOtherSortButtons sets the other flags back to 0.
	 */
	private int btnSortROF;
	private int btnSortLNameF;
	private int btnSortSrvConsultantF;
	private int btnSortSrvTechF;
	private RadioButton radioToday;
	private RadioButton radioYesterday;
	private CheckBox myItems;
	private TextView myItemsLabel;
	private Spinner svColumnFilter;
	private EditText etSearchVal;
	private RadioGroup dateRadioGroup;
	private Button btnSortROv;
	private Button btnSortLNamev;
	private Button btnSortSrvConsultantv;
	private Button btnSortSrvTechv;
	private TextView noVisits;
	private ExpandableListView lvSrvCur;
	/**
	 * The raw JSON string last read from preferences and handed to Gson.
	 */
	private String data;
	private ServiceVisitsDetailsAdapter listAdapter;
	/**
	 * The visits currently shown. getCurrentRawDataList replaces this list and
	 * getCurrentRawDataSortList reorders it; loadCurrentData reads it.
	 */
	private ArrayList<ServiceVisit> currList;
	private ArrayList<ServiceVisit> currListDet;
	/**
	 * Maps each custVisitId to a one-element list holding that visit. If two visits share an id,
	 * the later put replaces the earlier entry.
	 */
	private HashMap<String, ArrayList<ServiceVisit>> listChildData;
	private DateTextView dateHdr;
	private TextView numVisitsHdr_MyItems;
	private TextView numberOfVisitsLabel;
	private TextView numberOfVists;
	/**
	 * Holds the localized today or yesterday string. ValidateDateCriteria turns it into a day
	 * offset of 0 or -1.
	 */
	private String dateChecked;
	/**
	 * Records the last control action. When it equals R.string.go, the date and my-items listeners
	 * do nothing, and the response handler applies the search layout. It is set back to "" once a
	 * response has been handled.
	 */
	private String justClicked;
	protected static final int PAGE_SIZE = 1;
	/**
	 * Both counts are filled only while myItems is checked. They feed the "X of Y" header, for
	 * example 3 of 10.
	 */
	int myVisitsNum;
	int totalVisitsNum;
	private String userlastName;
	TextView searchResultsHdr;
	TextView searchCriteria; 
	private String userRole;
	/**
	 * The display text of the selected spinner entry, set in onItemSelected.
	 * ValidateSearchCriteria compares it against the localized option labels.
	 */
	private String tvSearchkey;
	ArrayList<ServiceVisit> userClass = new ArrayList<ServiceVisit>();
	/**
	 * True while the screen shows the no-visits state, whether from a launch error code or a
	 * statusCode response. onCreate skips loading the list when it is true.
	 */
	private boolean CLEAR_DATA = false;
	TextView numVisitssep;
	int textlength = 0;
	private String errorcode= "";
	/**
	 * A locale string such as "fr_CA", defaulting to "en_US". The text after the last underscore
	 * is compared with "CA" to decide whether the date header is upper-cased.
	 */
	private String appLanguage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Two preference files are in use: spf (sharedPrefKey) holds filter and form flags, while
		// visits, BAC, user name and language are read from the sharedPrefKeyLog file.
		spf = getSharedPreferences(this.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
        appLanguage = this.getSharedPreferences(this
                .getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE).getString(this
                .getString(R.string.sharedAppLang), "en_US");

		View v=View.inflate(this, R.layout.cursrvvisits, null);
		setContentView(v);
		
		slidingMenuMain=new SlidingMenuMain(this, getString(R.string.currentSrvVisits));
		// This value is dereferenced below, so the launching intent is expected to carry the
		// errorcode extra.
		errorcode = getIntent().getStringExtra("errorcode");
		
		setMenuActivity(false);
		// Printing and e-mailing are disabled on this screen.
		menu.findViewById(R.id.menu_print).setEnabled(false);
		menu.findViewById(R.id.menu_email).setEnabled(false);
		
		//CLEAR SHARED PREF
		
		spf.edit().putString(getString(R.string.spfServiceVisits), "").apply();
		// These entries are cleared in the spf file only; the visit list shown below is read from
		// the sharedPrefKeyLog file.
		spf.edit().putString(getString(R.string.spfFormId), "").apply();
						
		// SET LOCAL VARIABLE FOR VIEW		
		
		dateRadioGroup =(RadioGroup)findViewById(R.id.radioGroup);
		radioToday=(RadioButton)findViewById(R.id.radioToday);
		// The default checks are set before the listeners are attached further down, so setting
		// them here starts no request.
		radioToday.setChecked(true);		
		radioYesterday=(RadioButton)findViewById(R.id.radioYesterday);			
		// justClicked starts empty, so the first change a user makes to the radio group or the
		// checkbox passes the listener guards.
		dateChecked = getString(R.string.today);
		justClicked = "";
				
		myItems = (CheckBox)findViewById(R.id.checkBoxItems); 	
		myItems.setChecked(false); 
		
	    myItemsLabel =(TextView)findViewById(R.id.myVisitsLabel);
	    	    
		svColumnFilter= (Spinner) findViewById(R.id.svColumnFilter);
		// Spinner position 0 is the "select" entry, which onClick treats as "no search type
		// chosen".
		svColumnFilter.setSelection(0);
		
		etSearchVal = (EditText) findViewById(R.id.etSearchType);
		etSearchVal.setText(""); 
		
	    numberOfVists =(TextView)findViewById(R.id.numVisitsHdr); 
	    // The count starts at "0" until loadCurrentData writes the real size.
	    numberOfVists.setText("0");
	    numberOfVisitsLabel = (TextView)findViewById(R.id.numVisitsHdrLabel);
	    numberOfVisitsLabel.setText(getString(R.string.numVisits));	    
	    numVisitsHdr_MyItems=(TextView)findViewById(R.id.numVisitsHdr_MyItems);
	    
	    noVisits = (TextView)findViewById(R.id.noVisits);

	    btnSortROv=(Button)findViewById(R.id.btnSortRO);
	    btnSortLNamev=(Button)findViewById(R.id.btnSortLName);
	    btnSortSrvConsultantv=(Button)findViewById(R.id.btnSortSrvConsultant);
	    btnSortSrvTechv=(Button)findViewById(R.id.btnSortSrvTech);
	    	    
	    // Button set up for ServiceVisits screen.
	    btnSortROv.setOnClickListener(this);
	    btnSortROF = 0;
	    
	    btnSortLNamev.setOnClickListener(this);	 
	    btnSortLNameF = 0;
	    
	    btnSortSrvConsultantv.setOnClickListener(this);	 
	    btnSortSrvConsultantF = 0;
	    
	    btnSortSrvTechv.setOnClickListener(this);	 
	    btnSortSrvTechF = 0;
	    
	    dateHdr = (DateTextView) findViewById(R.id.dateHdr);
	    numVisitssep = (TextView)findViewById(R.id.numVisitssep);
	    
	    searchResultsHdr = (TextView)findViewById(R.id.searchResultsHdr);
	    searchCriteria  = (TextView)findViewById(R.id.searchCriteria);
	    
	    getSharedPreferences(this
				.getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE)
				.getString(getString(R.string.spfServiceVisits), "");
	    
	    //NEW SEARCH RADIO BUTTONS		
			dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
			 	// The guard matters because the search response calls clearCheck on this group.
			 	// Without it, that call would fire this listener and start a date request right
			 	// after the search.
			 	if(!justClicked.equalsIgnoreCase(getString(R.string.go))){
					  
					  // Resets the search inputs so that the screen reflects a plain date listing.
					  svColumnFilter.setSelection(0);
					  etSearchVal.setText(""); 
					
					  // After clearCheck the checkedId is -1, so neither branch runs and
					  // dateChecked keeps its previous value.
					  if(checkedId== R.id.radioToday){
						  justClicked = getString(R.string.today);
						  dateChecked =getString(R.string.today);
					  }else if(checkedId==R.id.radioYesterday){
						  justClicked =  getString(R.string.yesterday);				 
						  dateChecked =getString(R.string.yesterday);				
					  }
					  // Passing false builds a date-range request with no search criteria.
					  getServiceVisits(false);
				 }	
			  }
			});
		
		//MY ITEMS CHECK BOX		
		
			myItems.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			     
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										
					// The same guard applies here: the search response calls
					// myItems.setChecked(false), which must not start another request.
					if(!justClicked.equalsIgnoreCase(getString(R.string.go))){
						
						svColumnFilter.setSelection(0);
						etSearchVal.setText("");
						
						// Any value other than the go string makes the response handler take the
						// date-mode layout.
						justClicked = "MyItems";
						// The my-items filtering happens locally in getCurrentRawDataList once the
						// response arrives. The request itself differs only by date.
						getServiceVisits(false);
					}				  
			   }
			});
		
		// SET LISTENERS FOR THE VIEW
		
		svColumnFilter.setOnItemSelectedListener(this);
								
		//SET CURRENT VISITS LIST		
		
		lvSrvCur = (ExpandableListView) v.findViewById(R.id.lvCurrVisits);		
					
		// A non-empty launch code other than "Ready" (the comparison ignores case) shows the empty
		// state, and the list is not loaded. errMessage is set, but no dialog is opened here.
		if(!errorcode.equalsIgnoreCase("Ready") && errorcode.length() > 0 ){
			errMessage= errorcode;
			noVisits.setVisibility(View.VISIBLE);
			lvSrvCur.setVisibility(View.GONE);
			CLEAR_DATA = true;
		}			
				
		if(!CLEAR_DATA){
		  // This relies on a visit list already stored under spfServiceVisits in the
		  // sharedPrefKeyLog file. The three calls run in order: parse, build the adapter, then
		  // show the date header.
		  getCurrentRawDataList();
		  loadCurrentData();
		  getDatesByFilter();
		}				
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		}	

		/**
		 * Writes today's or yesterday's date to the header, formatted with the localized pattern.
		 * For yesterday, ValidateDateCriteria returns -1 and the calendar moves back one day
		 * before formatting.
		 */
		private void getDatesByFilter(){
			
			final SimpleDateFormat formatter = new SimpleDateFormat(this.getString(R.string.sharedLangDateDefltFmt), Locale.US);
			Calendar cal = Calendar.getInstance();
			String DateFilter = dateChecked;
			int val = ValidateDateCriteria(DateFilter);
			cal.add(Calendar.DATE, val);
			String startDate = formatter.format(cal.getTime());
			
					
			// If appLanguage has no underscore, lastIndexOf returns -1 and substring(0) yields the
			// whole string, so a plain "CA" also matches.
			if (appLanguage.substring(appLanguage
					.lastIndexOf("_") + 1)
					.equalsIgnoreCase("CA")) {				
				dateHdr.setText(startDate.toUpperCase());
			} else {
				dateHdr.setText(startDate);
			}
		}
		
		/**
		 * Shows the request's start date, which is in MM/dd/yyyy form, in the localized format. If
		 * spfResetFilter reads "Reset", it also puts the date, my-items and search-type controls
		 * back to their defaults. Changing check states here fires their listeners, which can
		 * start a new request.
		 */
		private void updateDateByFilter(final String startDate){
			final String s = formatDataByLocale(startDate);					
			if (appLanguage.substring(appLanguage
					.lastIndexOf("_") + 1)
					.equalsIgnoreCase("CA")) {				
				dateHdr.setText(s.toUpperCase());
			} else {
				dateHdr.setText(s);
			}
			
			// Every request built in formServiceVisitsRequest first writes "Dont Reset", so this
			// branch runs only if "Reset" has been stored since then.
			if(spf.getString(getString(R.string.spfResetFilter), "").equalsIgnoreCase("Reset")){
			  RadioButton rd = (RadioButton)findViewById(R.id.radioToday);
			  rd.setChecked(true);
			  dateChecked =getString(R.string.today);
			  myItems.setChecked(false);
			  svColumnFilter.setSelection(0);
		     }
		}	
		
		/**
		 * Converts an MM/dd/yyyy string into the localized display pattern. On a ParseException it
		 * logs the error and returns null.
		 */
		private String formatDataByLocale(final String unformattedData){
		  String input = "MM/dd/yyyy";
		  String output = this.getString(R.string.sharedLangDateDefltFmt);
		  // These formatters use the device's default locale, unlike the Locale.US formatters used
		  // elsewhere, so month and day names follow the device setting.
		  SimpleDateFormat inputFormat = new SimpleDateFormat(input);
		  SimpleDateFormat outputFormat = new SimpleDateFormat(output);
		  String displayDate = null;
		  
		  try {
			Date myDate = inputFormat.parse(unformattedData);
			displayDate = outputFormat.format(myDate);
		  } catch (ParseException e) {
				e.printStackTrace();
		  }
		 return displayDate;   
	    }
			
	// GET CURRENT VISITS LIST
	private void getCurrentRawDataList() {
		currList = null;
		data = this.getSharedPreferences(this
					.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE).getString(
					getString(R.string.spfServiceVisits), "");			
		Gson gson = new Gson();
		ServiceVisits visits = gson.fromJson(data, ServiceVisits.class);
		// The stored last name is encrypted and is decrypted here on each call.
		userlastName = EncryptionUtil.decryptNew(this.getSharedPreferences(this
				.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE).getString(
				getString(R.string.spfULName), ""));
		if(myItems.isChecked()){	
			 ArrayList<ServiceVisit> currListTotal = visits.getServicevisit();
			 totalVisitsNum = currListTotal.size();
			 // The role is "T" or "SC" (see getUserRole); the library method matches visits
			 // against it together with the last name.
			 currList = visits.getCurrentServicevisitMyItems(getUserRole(), userlastName);
			 myVisitsNum = currList.size();
		}else{
		     currList = visits.getServicevisit();
		 }

	} 
	//LOAD THE LIST INTO THE VIEW
	private void loadCurrentData(){
		// child data for ExpandableListView	      
			listChildData = new HashMap<String, ArrayList<ServiceVisit>>();            
			// Each visit becomes its own group with exactly one child: itself. This is why the
			// group count equals currList.size().
			for (int i=0;i < currList.size();i++){	               	                
				currListDet = new ArrayList<ServiceVisit>();
				currListDet.add(currList.get(i));
				//using CustVisitID as the header for the group
				listChildData.put(currList.get(i).getCustVisitId(), currListDet);
			} 
			// The visit count is written as text. The singular label is used only when the size is
			// exactly 1, so 0 and 2 both get the plural.
			numberOfVists.setText(""+currList.size()); 
			if(currList.size()==1)
			   numberOfVisitsLabel.setText(getString(R.string.numVisit)); 
			else
			   numberOfVisitsLabel.setText(getString(R.string.numVisits)); 
			
			// A new adapter is built on every call, so the list always reflects the current order
			// of currList.
			listAdapter = new ServiceVisitsDetailsAdapter(this, currList, listChildData, lvSrvCur, spf);	    		
			lvSrvCur.setAdapter(listAdapter);
			// Listview on group click listener
			lvSrvCur.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes the group click, so tapping a header does not expand
					// or collapse the group.
					return true;					
				}
			});
			
	}
	
	//GET THE LIST AFTER SORT
	private void getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES type, RepOrderComparatorDesc.SORTORDER sortOrder) {
		// Reorders the current currList by the given column and direction. The stored JSON is
		// parsed again only to reach the sort helper, which keeps any my-items filtering already
		// applied. The caller must call loadCurrentData afterwards to rebuild the adapter;
		// listAdapter must be non-null, which onClick checks.
		listAdapter.notifyDataSetInvalidated();
		data = this.getSharedPreferences(this
					.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE).getString(
					getString(R.string.spfServiceVisits), "");			
		Gson gson = new Gson();
		ServiceVisits visits = gson.fromJson(data, ServiceVisits.class);
		currList = visits.getCurrentSortServicevisit(currList, type, sortOrder);
	} 

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false lets touch events carry on to the view's normal handling.
		return false;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The child click is not consumed.
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		
	}	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		// Restores the default filters: today, all items, no search type. It re-enables and
		// un-dims the controls that a search disabled. Changing check states here fires the radio
		// and checkbox listeners, which issue their own date request unless justClicked equals go.
		case R.id.btnClear:
			svColumnFilter.setSelection(0);
			etSearchVal.setText("");
			radioToday.setClickable(true);
			radioYesterday.setClickable(true);
			radioToday.setChecked(true);
			dateChecked = getString(R.string.today);
			radioToday.setAlpha((float) 1);
			radioYesterday.setAlpha((float) 1);
			myItems.setClickable(true);
			myItems.setAlpha((float) 1);
			myItems.setChecked(false);
			myItemsLabel.setAlpha((float) 1);
			// The clear marker is not the go string, so the response takes the date-mode layout.
			justClicked  = getString(R.string.clear);
			getServiceVisits(false);
			
			break;
		case R.id.btnFilterSearch:			
			// A search needs non-empty text and a search type other than the "select" entry.
			// Otherwise a fixed error message is shown and no request is sent.
			if(etSearchVal.getText().length() > 0 && !svColumnFilter.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select))){
				hideSoftKeyBoard();
				// justClicked is set before sending, so that the response applies the search
				// layout and the listeners ignore the check changes that layout makes.
				justClicked  = getString(R.string.go);
				getServiceVisits(true);		
			}else{
				  errMessage = "Enter Search Value or select search Type";
				  showDialog(ERROR);
			}
			break;
		// Three-state cycle for the RO column. The first tap goes 0→1 (ascending), the second 1→2
		// (descending), the third 2→1 (ascending). The flag returns to 0 only when another column
		// is sorted or a fresh response resets all buttons.
		case R.id.btnSortRO:			
			   if(listAdapter!=null){
				  if(btnSortROF==0){ 
				     btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_asc_108x50));
					 btnSortROF = 1;
					 getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					 // The other buttons are reset before the adapter is rebuilt, so that only one
					 // column shows a sort arrow.
					 resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD);
					 loadCurrentData();
				   }else if(btnSortROF==1){
					  btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_desc_108x50));
					  btnSortROF = 2;
					  getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD, RepOrderComparatorDesc.SORTORDER.DESCENDING);
					  resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD);
					  loadCurrentData();
				   }else if(btnSortROF==2){
					  btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_asc_108x50));
					  btnSortROF = 1;
					  getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					  resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD);
					  loadCurrentData();
				   }
			  }		
			break;
		// The same three-state cycle, sorting by customer last name.
		case R.id.btnSortLName:		
			  if(listAdapter!=null){
				 if(btnSortLNameF==0){
					btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));
					btnSortLNameF = 1;
					getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME);
					loadCurrentData();
				 }else if(btnSortLNameF==1){
					btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_desc_124x50));
					btnSortLNameF = 2;
					getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME, RepOrderComparatorDesc.SORTORDER.DESCENDING);
					resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME);
					loadCurrentData();
				 }else if(btnSortLNameF==2){
					btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));
					btnSortLNameF = 1;
					getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME);
					loadCurrentData();
				 }
			  }
			break;
		// The same cycle, sorting by service consultant last name.
		case R.id.btnSortSrvConsultant:
			  if(listAdapter!=null){
				 if(btnSortSrvConsultantF==0){
					btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));	
				    btnSortSrvConsultantF = 1;
				    getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
				    resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME);
				    loadCurrentData();
				 }else if(btnSortSrvConsultantF==1){
					 btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_desc_124x50));
					 btnSortSrvConsultantF = 2;
					 getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME, RepOrderComparatorDesc.SORTORDER.DESCENDING);
					 resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME);
					 loadCurrentData();
				 }else if(btnSortSrvConsultantF==2){
					 btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));
					 btnSortSrvConsultantF = 1;
					 getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					 resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME);
					 loadCurrentData();
				 }
			  }
			break;
		// The same cycle, sorting by technician last name.
		case R.id.btnSortSrvTech:
			   if(listAdapter!=null){
				  if(btnSortSrvTechF==0){
					 btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));
					 btnSortSrvTechF = 1;
					 getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					 resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME);
					 loadCurrentData();
				  }else if(btnSortSrvTechF==1){
					  btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_desc_124x50));
					  btnSortSrvTechF = 2;
					  getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME, RepOrderComparatorDesc.SORTORDER.DESCENDING);
					  resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME);
					  loadCurrentData();
				  }else if(btnSortSrvTechF==2){
					  btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_asc_124x50));
					  btnSortSrvTechF = 1;
					  getCurrentRawDataSortList(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME, RepOrderComparatorDesc.SORTORDER.ASCENDING);
					  resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME);
					  loadCurrentData();
				  }
			  }
			break;
		// Any other clicked view restores the same defaults as btnClear, but leaves justClicked
		// unchanged.
		default:
			svColumnFilter.setSelection(0);
			etSearchVal.setText("");
			radioToday.setClickable(true);
			radioYesterday.setClickable(true);
			radioToday.setChecked(true);
			dateChecked = getString(R.string.today);
			radioToday.setAlpha((float) 1);
			radioYesterday.setAlpha((float) 1);		
			myItems.setClickable(true);
			myItems.setAlpha((float) 1);
			myItems.setChecked(false);		   
			myItemsLabel.setAlpha((float) 1);
			getServiceVisits(false);
			break;
		}

	}

	// GET SERVICE VISITS

	private void getServiceVisits(boolean search) {
		// Without a connection, only the error dialog is shown. Otherwise the progress dialog
		// opens, and the reply arrives later in onJsonServiceResponse on this activity.
		if (!loginUtil.hasConnection()) {
			errMessage = getString(R.string.errorNoNetwork);
			showDialog(ERROR);
		} else {
			showDialog(PROGRESS_BAR);
			service = new JsonRestService();
			service.executeServiceRequest(this, formServiceVisitsRequest(search),
					this, 0, 0);
		}
	}

	//FORM SERVICE VISIT REQUEST

	private JsonServiceRequest formServiceVisitsRequest(boolean search) {
		// Writing "Dont Reset" keeps updateDateByFilter from resetting the filters when this
		// request's response arrives.
		spf.edit().putString(getString(R.string.spfResetFilter), "Dont Reset").apply();
		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveVisitsUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS_FROM_CURRENTVISITS);
		JSONObject criteria = new JSONObject(); 		 	
		
		//CALCULATE DATE VALUES
		final SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Calendar cal = Calendar.getInstance();
		String DateFilter = "";		
		int val;		
		if(!search){
			DateFilter  = dateChecked;
			val = ValidateDateCriteria(DateFilter);
		}else{
			val = -14;
		}		
		cal.add(Calendar.DATE, val);	
		
		String endDate;
		// For a search, DateFilter stays "", so only the yesterday case ends the range on a past
		// day.
		if(DateFilter.equalsIgnoreCase(getString(R.string.yesterday))){
			endDate = formatter.format(cal.getTime());
		}else{
			endDate = formatter.format(new Date());
		}
		String startDate = formatter.format(cal.getTime());
		
		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "2");
			param.put("serviceHandler", "serviceVisitHandler");
			param.put("operation", "getServiceVisit");
			// The BAC value is read from the sharedPrefKeyLog file at the time each request is
			// built.
			param.put("BAC", this.getSharedPreferences(this
					.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE).getString(getString(R.string.spfBAC), ""));
			criteria.put("startDate", startDate);
			criteria.put("endDate", endDate);
			// Search criteria are added only in search mode, next to the date range.
			if(search){		
				ValidateSearchCriteria(criteria);	
			}
			param.put("searchCriteria", criteria);
			param.put("locale", appLanguage);
			request.setRequestParameters(param);
		} catch (JSONException e) {
			// If any put fails, setRequestParameters is skipped and the request is returned
			// without parameters.
			Log.e("Error", "Json Exception" + e.getMessage());
		}
		return request;
	}
	
	/**
	 * Maps the date filter string to a day offset: -1 for yesterday and 0 for today or any other
	 * value, including "".
	 */
	private int ValidateDateCriteria(String df){
		int dateKeycode = 0;
		if (df.equalsIgnoreCase(getString(R.string.today))) {
			dateKeycode = 0;
		} else if (df.equalsIgnoreCase(getString(R.string.yesterday))) {
			dateKeycode = -1;
		} else {
			dateKeycode = 0;
		}
		return dateKeycode;
	}

	/**
	 * Translates the selected spinner label into the server's field name, for example the VIN
	 * label becomes "vin". The search text is then stored under that name. tvSearchkey must
	 * already be set by onItemSelected.
	 */
	private void ValidateSearchCriteria(JSONObject criteria) {
		String searchKey = "";
		if(etSearchVal.getText().toString().length() > 0){
			if (tvSearchkey.equalsIgnoreCase(getString(R.string.vinSelected))) {
				searchKey = "vin";
			} else if (tvSearchkey.equalsIgnoreCase(getString(R.string.roSelected))) {
				searchKey = "repairOrderNo";
			} else if (tvSearchkey.equalsIgnoreCase(getString(R.string.lastNameSelected))) {
				searchKey = "custLastName";
			} else if (tvSearchkey.equalsIgnoreCase(getString(R.string.tagSelected))) {
				searchKey = "tagNo";
			} else {
				searchKey = "";
			}
		}
		
		// The value is added only when there is text and a search type other than the "select"
		// entry.
		if(etSearchVal.getText().toString().length() > 0 && !tvSearchkey.equalsIgnoreCase(getString(R.string.select))){
			try {
				criteria.put(searchKey, etSearchVal.getText());
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			}
		}
	}

	@Override
	public void onJsonServiceResponse(JsonResponse response,
			JsonServiceRequest request, ArrayList<Exception> errors) {
		
		
		Log.i("test" , "request.getType()=" + request.getType());
	  	Log.i("test" , "response.getCode()=" + response.getCode());
		// Responses are handled only while a dialog is showing, which getServiceVisits ensures by
		// opening the progress dialog first.
		if (dialogShowing) {
			super.onJsonServiceResponse(response, request, errors);
			if (response.getReponseObj() != null) {
				try {
					if (response.getReponseObj().has("errorcode")) {
						// A server error becomes "message(code)"; for example, message X with code
						// Y displays as "X(Y)".
						errMessage = response.getReponseObj().getString("errormessage") + "("
								+ response.getReponseObj().getString("errorcode")
								+ ")";
						dismissDialog(PROGRESS_BAR);
						showDialog(ERROR);
					} else if (request.getType().equals(
							JsonServiceRequest.SERVICE_TYPES.RETRIEVE_VISITS_FROM_CURRENTVISITS)) {	
						
						// A statusCode reply is handled as an empty result. It is stored and
						// parsed like any list, and then the no-visits view replaces the list.
						if (response.getReponseObj().has("statusCode")) {
							this.getSharedPreferences(this
									.getString(R.string.sharedPrefKeyLog),
									Context.MODE_PRIVATE)
									.edit()
									.putString(
											getString(R.string.spfServiceVisits),
											response.getReponseObj().toString()).apply();
						    getCurrentRawDataList();
						    loadCurrentData();
						    getRequestData(request);
						    // A fresh list arrives in server order, so all sort buttons are reset
						    // to neutral.
						    resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.ALL);  
						    dismissDialog(PROGRESS_BAR);							
							// Search layout: the date and my-items controls are dimmed and
							// disabled, and the header shows the search text. justClicked still
							// holds the go string, so the clearCheck and setChecked calls here
							// fire no new request.
							if(justClicked.equalsIgnoreCase(getString(R.string.go))){
								   radioToday.setAlpha((float) 0.5);
								   radioYesterday.setAlpha((float) 0.5);			
								   myItems.setAlpha((float) 0.5);							   
								   myItemsLabel.setAlpha((float) 0.5);
								   radioToday.setClickable(false);
								   radioYesterday.setClickable(false);
								   dateRadioGroup.clearCheck();
								   myItems.setClickable(false);
								   myItems.setChecked(false);								   
								   dateHdr.setVisibility(View.GONE);
								   numVisitssep.setVisibility(View.GONE);
						           numberOfVists.setVisibility(View.GONE);
						           numberOfVisitsLabel.setVisibility(View.GONE);
						           numVisitsHdr_MyItems.setVisibility(View.GONE);
						           searchResultsHdr.setVisibility(View.VISIBLE);
						           searchCriteria.setVisibility(View.VISIBLE);        
						           searchCriteria.setText(etSearchVal.getText().toString());
						        }else{
						           dateHdr.setVisibility(View.VISIBLE);
						           numVisitssep.setVisibility(View.VISIBLE);						          
						           numberOfVists.setVisibility(View.VISIBLE);	
						           numberOfVisitsLabel.setVisibility(View.VISIBLE);
						           // The label is chosen from the count text that loadCurrentData
						           // just wrote.
						           if(numberOfVists.getText().toString().equals("1"))
						              numberOfVisitsLabel.setText(getString(R.string.numVisit));
						           else
						            numberOfVisitsLabel.setText(getString(R.string.numVisits));
						           numVisitsHdr_MyItems.setVisibility(View.GONE);
						           searchResultsHdr.setVisibility(View.GONE);
						           searchCriteria.setVisibility(View.GONE);
						        }	
							// justClicked is cleared only after the layout changes, so the
							// listeners react to the user again from this point on.
							justClicked="";
						    noVisits.setVisibility(View.VISIBLE);
							lvSrvCur.setVisibility(View.GONE);
							CLEAR_DATA=true;
													
						} else if (response.getReponseObj().opt("servicevisit") != null) {
							dismissDialog(PROGRESS_BAR);
							CLEAR_DATA=false;
							this.getSharedPreferences(this
									.getString(R.string.sharedPrefKeyLog),
									Context.MODE_PRIVATE)
									.edit()
									.putString(
											getString(R.string.spfServiceVisits),
											response.getReponseObj().toString()).apply();
						    // Parsing happens before the header block because myVisitsNum and
						    // totalVisitsNum are used there.
						    getCurrentRawDataList(); 
						    noVisits.setVisibility(View.GONE);
						    lvSrvCur.setVisibility(View.VISIBLE);
							if(justClicked.equalsIgnoreCase(getString(R.string.go))){
								   radioToday.setAlpha((float) 0.5);
								   radioYesterday.setAlpha((float) 0.5);			
								   myItems.setAlpha((float) 0.5);							   
								   myItemsLabel.setAlpha((float) 0.5);
								   radioToday.setClickable(false);
								   radioYesterday.setClickable(false);
								   dateRadioGroup.clearCheck();
								   myItems.setClickable(false);								   
								   myItems.setChecked(false);
								   dateHdr.setVisibility(View.GONE);
								   numVisitssep.setVisibility(View.GONE);
						           numberOfVists.setVisibility(View.GONE);
						           numberOfVisitsLabel.setVisibility(View.GONE);
						           numVisitsHdr_MyItems.setVisibility(View.GONE);
						           searchResultsHdr.setVisibility(View.VISIBLE);
						           searchCriteria.setVisibility(View.VISIBLE);        
						           searchCriteria.setText(etSearchVal.getText().toString());
						           
						        }else{
								   dateHdr.setVisibility(View.VISIBLE);
								   numVisitssep.setVisibility(View.VISIBLE);
						           numberOfVists.setVisibility(View.VISIBLE);
						           numberOfVisitsLabel.setVisibility(View.VISIBLE);	
						           if(numberOfVists.getText().toString().equals("1"))
								        numberOfVisitsLabel.setText(getString(R.string.numVisit));
								   else
								       numberOfVisitsLabel.setText(getString(R.string.numVisits));
						           numVisitsHdr_MyItems.setVisibility(View.GONE);
						           searchResultsHdr.setVisibility(View.GONE);
						           searchCriteria.setVisibility(View.GONE);
						        }					    
																		    	
							// SET THIS ONLY IF my items is clicked
							if(myItems.isChecked()){
							   dateHdr.setVisibility(View.VISIBLE);
							   numVisitssep.setVisibility(View.VISIBLE);
							   numVisitsHdr_MyItems.setText(Html.fromHtml("<b>" + myVisitsNum
									+ "</b> " + getString(R.string.of) + " <b>" + totalVisitsNum + "</b> " + getString(R.string.numVisits)));
							   numVisitsHdr_MyItems.setVisibility(View.VISIBLE);
							   numberOfVists.setVisibility(View.GONE);
							   numberOfVisitsLabel.setVisibility(View.GONE);
							   searchResultsHdr.setVisibility(View.GONE);
						       searchCriteria.setVisibility(View.GONE);
						       if(myVisitsNum==0){
						    	 noVisits.setVisibility(View.VISIBLE);
						         lvSrvCur.setVisibility(View.GONE); 
						       }
							}	
							
						    justClicked="";
						    // The adapter is rebuilt after the layout work, and then the date
						    // header is updated from the request.
						    loadCurrentData();
						    getRequestData(request);
						    resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES.ALL);
						} else {
							dismissDialog(PROGRESS_BAR);
							showDialog(ERROR);
						}
					}else {
						// RESPONSE HAS UNKNOWN ERROR
						dismissDialog(PROGRESS_BAR);
						showDialog(ERROR);
					}
				} catch (JSONException exception) {
					Log.e("Login",
							"Error fetching servicevisit from response"
									+ exception.getMessage());
				}
			}			
		}
	}
	
    /**
     * Reads startDate back from the request's searchCriteria and hands it to updateDateByFilter.
     * It returns the criteria object, or null if the lookup fails.
     */
    private JSONObject getRequestData(JsonServiceRequest request){
               
    	JSONObject json = null;
       
	     try {
		    json = request.getRequestParameters().getJSONObject("searchCriteria");
	        final String startDate =	(String) json.get("startDate");
			updateDateByFilter(startDate);			
			
	   	 } catch (JSONException e) {
		   Log.e("JSONException", e.getMessage());
	   	 }
	 return json;
	}
	

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (parent.getId()) {
			
			case R.id.svColumnFilter:
				// Stores the chosen label for ValidateSearchCriteria and draws the spinner's
				// selected text in white.
				tvSearchkey = parent.getItemAtPosition(pos).toString();
				((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);	
				break;
			}
		}
		
	/**
	 * Returns "T" when the spfDisplayCompleteButton flag is true, and "SC" otherwise; the result
	 * is also cached in userRole.
	 */
	private String getUserRole(){
		
		boolean IsCompleteActive =this.getSharedPreferences(this.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE).getBoolean(getString(R.string.spfDisplayCompleteButton), false);
		
		if(IsCompleteActive== true){
		  userRole = "T";
		}else{
		  userRole = "SC";
		}		
		return userRole;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Sets the three sort buttons other than the given type back to state 0 with neutral icons.
	 * ALL, or any other value, resets all four. The RO button uses its own narrower neutral
	 * drawable.
	 */
	private void resetOtherSortButtons(ServiceVisitsAdapter.SORTTYPES type ){
	 
	  // SORT BY RO
	  if(type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD)){
		    
		 	btnSortLNameF = 0;			    
			btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));			
		     
		    btnSortSrvConsultantF = 0;
		    btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));	
		   
		    btnSortSrvTechF = 0;
			btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
			
	 // SORT BY SORT LNAME	
	    }else if(type.equals(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME)){
		   
		    btnSortROF = 0;
		    btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_108x50));
		  
		    btnSortSrvConsultantF = 0;
		    btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));	
		 
		    btnSortSrvTechF = 0;
		    btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));		    
		    
     // SORT BY SRVTECH LAST NAME 		    
	    }else if(type.equals(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME)){
		   
		    btnSortROF = 0;
		    btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_108x50));
		  
		    btnSortSrvConsultantF = 0;
		    btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));	
		
		    btnSortLNameF = 0;			    
			btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
		 	
	  // SORT BY SRVCONSULTANT LAST NAME	 	     
	    }else if(type.equals(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME)){
		   
		    btnSortROF = 0;
		    btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_108x50));
		
		    btnSortLNameF = 0;			    
			btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
		  
			btnSortSrvTechF = 0;
			btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
	
    // ALL	    
		}else{
	       btnSortROF = 0;			    
    	   btnSortROv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_ro_108x50));
    	
		   btnSortLNameF = 0;			    
		   btnSortLNamev.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
		
		   btnSortSrvTechF = 0;
		   btnSortSrvTechv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));
	  
		   btnSortSrvConsultantF = 0;
		   btnSortSrvConsultantv.setBackgroundDrawable(getResources().getDrawable(R.drawable.sorting_124x50));		
	    }		 
	 }
}
