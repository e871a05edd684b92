/*
 * Adapter that fills an ExpandableListView with service visits: each group row shows customer,
 * consultant, technician, repair order and three tappable status labels, and each child row shows
 * date, vehicle, tag, VIN and mileage with an edit button. A tap on a status label or edit button
 * goes through loadDetailsOnStatusClick, which copies the visit into shared preferences. It then
 * either navigates at once through loadCurrentVisit or first sends a JsonRestService request whose
 * answer returns to onJsonServiceResponse on this same adapter. Fields such as btnClicked, mpviId,
 * menuId, the vehicle fields and appLanguage carry state from the tap to the asynchronous response
 * handlers, so the click handling must run before getMPVI and the responses. For the CA region a
 * successful RETRIEVE_MPVI answer starts further retrieve requests before the final navigation.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.BaseActivity;
import com.gm.mpvi.CustomerInfo;
import com.gm.mpvi.R;
import com.gm.mpvi.services.helpers.JsonOnServiceResponseListener;
import com.gm.mpvi.services.helpers.JsonResponse;
import com.gm.mpvi.services.helpers.JsonRestService;
import com.gm.mpvi.services.helpers.JsonServiceRequest;
import com.gm.mpvi.services.helpers.LoginUtil;
import com.gm.mpvi.services.helpers.MPVIData;
import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceVisitsDetailsAdapter extends BaseExpandableListAdapter implements JsonOnServiceResponseListener {

	/**
	 * Maps a group's custVisitId to the visits listed under it; getChild and getChildrenCount look
	 * up by that id, so every group in currList needs a key here or the lookup yields null and the
	 * call throws NullPointerException.
	 */
	private HashMap<String, ArrayList<ServiceVisit>> listChildData; // Used to hold
																	// child
																	// data
	private Context context;
	/**
	 * Group rows, one per visit; every groupPosition passed in by the list view indexes this list.
	 */
	private ArrayList<ServiceVisit> currList;
	/**
	 * The list view this adapter drives; arrow taps expand or collapse its groups directly.
	 */
	private ExpandableListView lvSrvCur;

	/**
	 * Taken from the tapped visit; when both mpviId and menuId are empty the visit has no server
	 * data to fetch and navigation happens without a request.
	 */
	protected String mpviId;
	/**
	 * Set just before the ERROR dialog is requested from the hosting BaseActivity.
	 */
	protected String errMessage;

	protected LoginUtil loginUtil;
	/**
	 * A new instance is created for each request in getMPVI and loadCurrentVisit; the chained CA
	 * retrieves reuse the one made by getMPVI.
	 */
	protected JsonRestService service = null;
	private String vehMake;
	private String vehModel;
	private String vehYear;
	private String vehFuel = null;
	private boolean isExpanded = false;
	/**
	 * Read once in the constructor and sent as the Cookie header on every request this adapter
	 * builds.
	 */
	private String cookieString = null;
	/**
	 * Kept so the chained CA retrieve requests pass the same service-visit flag as the first
	 * request.
	 */
	private boolean fromSrvVisit;

	/**
	 * Locale string read from the log preferences; the region is the text after the last
	 * underscore, e.g. "fr_CA" gives "CA". With no underscore lastIndexOf is -1, so the whole
	 * string is used.
	 */
	private String appLanguage;

	/**
	 * Label of the last tapped control ("DashBoard", "Inspection", "Menu", or "" for edit), used
	 * by the response handlers to route once data arrives.
	 */
	private String btnClicked = null;
	/**
	 * Set by each click listener; the VIEW_DASHBOARD handler navigates only when this equals
	 * "Dashboard" ignoring case. The parameters named Status in loadDetailsOnStatusClick and
	 * loadCurrentVisit shadow it.
	 */
	private String Status = null;

	/**
	 * Dialog ids passed to BaseActivity.showDialog for the progress and error dialogs.
	 */
	protected static final int PROGRESS_BAR = 5;
	protected static final int ERROR = 6;
	
	/**
	 * Preferences supplied by the caller; they receive the selected visit's fields, and the
	 * request builders read the form id, forms-used set and VIN back from them.
	 */
	protected SharedPreferences spf;
	protected String menuId = "";

	/**
	 * ServiceVisit Expandable view adapter
	 * 
	 * @param context
	 * @param currList
	 * @param listChildData
	 * @param lvSrvCur
	 * @param spf
	 */
	public ServiceVisitsDetailsAdapter(Context context, ArrayList<ServiceVisit> currList,
			HashMap<String, ArrayList<ServiceVisit>> listChildData, 
			ExpandableListView lvSrvCur,
			SharedPreferences spf) {
		this.context = context;
		this.currList = currList;
		this.listChildData = listChildData;
		this.lvSrvCur = lvSrvCur;
		this.spf = spf;
		// The cookie comes from the log preferences file and is an empty string if none is stored.
		SharedPreferences spf2 = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE);
		cookieString = spf2.getString(context.getString(R.string.spfCookie), "");

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the child list through the group's custVisitId, then picks the child by
		// position.
		return this.listChildData.get(currList.get(groupPosition).getCustVisitId()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions within their group.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The locale is reread on every bind, so a language change shows up on the next redraw.
		SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE);
		appLanguage = spf.getString(context.getString(R.string.sharedAppLang), "");
		// Row fields come from the group's visit in currList, not from listChildData, so the row
		// shows the group's data whatever childPosition is.
		final ServiceVisit detailInfo = currList.get(groupPosition);

		// Recycled views are reused as they are; with no holder here, findViewById runs on every
		// bind.
		if (convertView == null) {

			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.servicevisitdetails, null);

		}

		TextView srvSrtDtDesc = (TextView) convertView.findViewById(R.id.tvServiceStartDateDesc);

		// formatDate returns null if the stored date does not match MM/dd/yyyy; for the CA region
		// the formatted text is upper-cased, which changes only letters such as month names.
		String formattedDate = formatDate(detailInfo.getMenuPresentedDate());
		String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
		if (app.equalsIgnoreCase("CA")) {
			srvSrtDtDesc.setText(formattedDate == null ? null : formattedDate.toUpperCase());
		} else {
			srvSrtDtDesc.setText(formattedDate);
		}

		TextView ymmDesc = (TextView) convertView.findViewById(R.id.tvYMMDesc);
		String vehInfo = "";
		// An empty year leaves the vehicle line blank; otherwise it reads "year MAKE MODEL" with
		// make and model upper-cased.
		if (detailInfo.getVehicleYear().length() > 0) {
			vehInfo = detailInfo.getVehicleYear() + " " + detailInfo.getVehicleMake().toUpperCase() + " "
					+ detailInfo.getVehicleModel().toUpperCase();
		}
		ymmDesc.setText(vehInfo);

		TextView tagDesc = (TextView) convertView.findViewById(R.id.tvTagDesc);
		tagDesc.setText(detailInfo.getTagNumber());

		TextView vinDesc = (TextView) convertView.findViewById(R.id.tvVinDesc);
		vinDesc.setText(detailInfo.getVin());

		TextView mileageDesc = (TextView) convertView.findViewById(R.id.tvMileageDesc);
		mileageDesc.setText(detailInfo.getMileage());

		ImageButton editBtn = (ImageButton) convertView.findViewById(R.id.btnEdit);
		// Edit passes an empty label, which matches no branch in loadCurrentVisit and so ends in
		// its CustomerInfo branch, either at once or after the retrieve responses.
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Status = "";
				loadDetailsOnStatusClick(groupPosition, "");

			}
		});

		return convertView;
	}

	/**
	 * Parses the stored MM/dd/yyyy text and reformats it with the pattern held in the
	 * sharedLangDateDefltFmt resource, both in the default locale; on ParseException the stack
	 * trace is printed and null is returned.
	 */
	private String formatDate(String oldDate) {
		String old = "MM/dd/yyyy";
		String De = null;
		String resourceString = context.getString(R.string.sharedLangDateDefltFmt);
		SimpleDateFormat format1 = new SimpleDateFormat(old);
		SimpleDateFormat format2 = new SimpleDateFormat(resourceString);
		Date date;

		try {
			date = format1.parse(oldDate);

			De = format2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return De;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same custVisitId lookup as getChild, so a missing key throws here as well.
		return this.listChildData.get(currList.get(groupPosition).getCustVisitId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return currList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return currList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		isExpanded = false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		isExpanded = true;
	}

	/**
	 * Toggles the group from its current state in the list view rather than from any stored flag.
	 */
	protected void doClickAction(long groupPosition) {

		if (lvSrvCur.isGroupExpanded((int) groupPosition)) {
			lvSrvCur.collapseGroup((int) groupPosition);
		} else {
			lvSrvCur.expandGroup((int) groupPosition);
		}
	}

	/**
	 * Only the arrow image and the group's expanded state in the list view decide the result:
	 * toggledown when expanded, toggle when collapsed.
	 */
	protected void checkRotation(ImageView ivArrow, long groupPosition, TextView ro, TextView lastname,
			TextView servcons, TextView servtech, TextView dash, TextView ins, TextView menu) {

		if (lvSrvCur.isGroupExpanded((int) groupPosition)) {

			ivArrow.setImageResource(R.drawable.toggledown);

		} else {

			ivArrow.setImageResource(R.drawable.toggle);

		}

	}

	@Override
	public View getGroupView(final int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A ClaimView holder from ServiceVisitsAdapter caches the row's views and is kept in the
		// view's tag between binds.
		ServiceVisitsAdapter.ClaimView v = null;

		if (convertView == null) {

			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.servicevisit, null);
			convertView.setPadding(0, 0, 0, 0);
			v = new ServiceVisitsAdapter.ClaimView();
			// appLanguage is refreshed here only when a new row is inflated; recycled rows use
			// whatever value was last read by any method.
			SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
			 Context.MODE_PRIVATE);
			appLanguage = spf.getString(context.getString(R.string.sharedAppLang),"");
			v.lastName = (TextView) convertView.findViewById(R.id.tvLastName);
			v.srvConsName = (TextView) convertView.findViewById(R.id.tvSrvConName);
			v.srvTechName = (TextView) convertView.findViewById(R.id.tvSrvTechName);
			v.repOrder = (TextView) convertView.findViewById(R.id.tvRO);
			v.dashStatus = (TextView) convertView.findViewById(R.id.tvDashStatus);
			v.insStatus = (TextView) convertView.findViewById(R.id.tvInsStatus);
			v.menuStatus = (TextView) convertView.findViewById(R.id.tvMenuStatus);
			v.childStatus = (ImageView) convertView.findViewById(R.id.ivChildStatus);
			v.wrenchIcon = (ImageView) convertView.findViewById(R.id.wrench);
			v.LOFicon = (ImageView) convertView.findViewById(R.id.LOF);

			// Initial arrow image; it is set again below from the visit's expanded flag on every
			// bind.
			v.childStatus.setImageResource(R.drawable.toggle);

			convertView.setTag(v);
		} else {

			v = (ServiceVisitsAdapter.ClaimView) convertView.getTag();
		}

		final ServiceVisit detail = currList.get(groupPosition);
		v.lastName.setText(detail.getCustLName());
		v.srvConsName.setText(detail.getConsultantLName());
		v.srvTechName.setText(detail.getTechnicianLName());

		v.repOrder.setText(detail.getRoNumber());

		String dashStatus = "";
		// "Y" shows the viewed text, "N" the view text, and any other flag leaves the label as
		// just " >" with no click action.
		if (detail.getDashBoardViewFlag().equalsIgnoreCase("Y")) {
			dashStatus = context.getString(R.string.viewed);
		} else if (detail.getDashBoardViewFlag().equalsIgnoreCase("N")) {
			dashStatus = context.getString(R.string.view);
		}
		v.dashStatus.setText(dashStatus+" "+">");
		if (dashStatus.length() > 0) {
			v.dashStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Status = "Dashboard";
					loadDetailsOnStatusClick(groupPosition, "DashBoard");

				}
			});
		} else {
			// Clearing the listener matters because a recycled row may still carry the listener of
			// another group.
			v.dashStatus.setOnClickListener(null);
		}

		// A status code with no matching string resource, or one that resolves to a single space,
		// falls back to the start text.
		String menuStatus = getStatus(detail.getMenuStatusCd());
		if(menuStatus.equals("") || menuStatus.equals(" ")){
			menuStatus = context.getString(R.string.start);
		}
		v.menuStatus.setText(menuStatus+" "+">");
		if (menuStatus.length() > 0) {
			v.menuStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Status = "Menu";
					loadDetailsOnStatusClick(groupPosition, "Menu");
				}
			});
		}
		
		// Only the CA region shows a form icon: the wrench when the visit's form ids include the
		// full inspection form, else the LOF icon when they include the LOF form. Both
		// visibilities are set on every path because rows are recycled.
		String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
		
		if (app.equalsIgnoreCase("CA")) {
			ArrayList<String> formIds = detail.getMpviFormIds();
			if (formIds.contains(context.getString(R.string.FULL_INSP_FORMID))) {
				
				v.wrenchIcon.setVisibility(View.VISIBLE);
				v.LOFicon.setVisibility(View.GONE);
			
			} else if (formIds.contains(context.getString(R.string.LOF_INSP_FORMID))) {
		        
				v.LOFicon.setVisibility(View.VISIBLE);
				v.wrenchIcon.setVisibility(View.GONE);
				
			} else {

				v.wrenchIcon.setVisibility(View.GONE);
				v.LOFicon.setVisibility(View.GONE);
			}
		} else {
			
			v.wrenchIcon.setVisibility(View.GONE);
			v.LOFicon.setVisibility(View.GONE);

		}
		
		// Inspection status uses the same resource lookup as the menu status; only an empty result
		// falls back to the start text.
		String inspStatus = getStatus(detail.getMpviStatus());
		if(inspStatus.equals("")){
			inspStatus = context.getString(R.string.start);
		}
		v.insStatus.setText(inspStatus+" "+">");
		if (inspStatus.length() > 0) {
			v.insStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Status = "Inspection";
					loadDetailsOnStatusClick(groupPosition, "Inspection");
				}
			});
		}
		
		// The arrow follows the expanded flag kept on the ServiceVisit, so it stays correct when
		// the row view is recycled for another group.
		if (detail.isExpanded()) {
			v.childStatus.setImageResource(R.drawable.toggledown);

		} else {

			v.childStatus.setImageResource(R.drawable.toggle);

		}

		// Final copies so the anonymous click listener below can capture them.
		final ImageView ivArrow = v.childStatus;

		final TextView ro = v.repOrder;
		final TextView lastname = v.lastName;
		final TextView servcons = v.srvConsName;
		final TextView servtech = v.srvTechName;
		final TextView dash = v.dashStatus;
		final TextView ins = v.insStatus;
		final TextView menu = v.menuStatus;

		// The arrow is made non-focusable so it does not take focus away from the list row.
		v.childStatus.setFocusable(false);

		ivArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: the list view is toggled first, then the visit's own flag is
				// flipped, then the arrow is redrawn from the list view's new state. The setTag
				// below acts on the tapped arrow view, not on convertView, so the ClaimView holder
				// is untouched.
				doClickAction(getGroupId(groupPosition));

				// toggle the display status of the data
				v.setTag(getGroup(groupPosition));
				detail.setExpanded(!detail.isExpanded());

				checkRotation(ivArrow, groupPosition, ro, lastname, servcons, servtech, dash, ins, menu);

			}
			
		});

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Copies the tapped visit into preferences and then either navigates directly or fetches
	 * server data first; the Status parameter here is the label, not the field.
	 */
	private void loadDetailsOnStatusClick(int groupPosition, String Status) {
		
		final ServiceVisit currSrvList = currList.get(groupPosition);
		// Stored so onJsonServiceResponse can route to the right screen once the asynchronous
		// answer arrives.
		btnClicked = Status;

		Log.i("test", "srvVisit===" + currSrvList);

		mpviId = currSrvList.getMpvitId();
		menuId = currSrvList.getMenuID();
		spf.edit().putString(context.getString(R.string.spfMPVIId), mpviId)
		.putString(context.getString(R.string.spfCustMenuID), menuId).apply();
		
		SharedPreferences spfLog = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
				Context.MODE_PRIVATE);
		appLanguage = spfLog.getString(context.getString(R.string.sharedAppLang), "");

		vehMake = currSrvList.getVehicleMake();
		vehModel = currSrvList.getVehicleModel();
		vehYear = currSrvList.getVehicleYear();
		vehFuel=currSrvList.getFuelType();
		
		// The whole sharedPrefKey file is cleared before the new visit's values are written, so
		// nothing from the previous visit remains there.
		SharedPreferences spf1 = context.getSharedPreferences(context.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
		spf1.edit().clear().apply();
		
		// With neither an inspection id nor a menu id there is nothing to retrieve, so the visit
		// fields are saved and loadCurrentVisit routes at once.
		if (mpviId.isEmpty() && menuId.isEmpty()) {
			
			// Fuel type is stored only when the visit has one, so an older stored value is kept
			// otherwise.
			if(!vehFuel.isEmpty())
			spf.edit().putString(context.getString(R.string.spfFuelType), vehFuel).apply();
			
			spf.edit().putString(context.getString(R.string.spfVin), currSrvList.getVin()).
					putString(context.getString(R.string.spfMPVIId), mpviId).
					putString(context.getString(R.string.spfCustMenuID), menuId).
					putString(context.getString(R.string.spfRepOrd), currSrvList.getRoNumber()).
					putString(context.getString(R.string.spfLastName), encryptString(currSrvList.getCustLName())).
					putString(context.getString(R.string.spfFName), encryptString(currSrvList.getCustFName())).
					putString(context.getString(R.string.spfCustEmail), currSrvList.getCustomer().getEmailAddress()).
                    putString(context.getString(R.string.spfCustPhone1), currSrvList.getCustomer().getHomePhone1()).
					putString(context.getString(R.string.spfMiles), currSrvList.getMileage()).
					putString(context.getString(R.string.spfSrvVisId), currSrvList.getServiceVisitId()).
					putString(context.getString(R.string.spfAppointmentID), currSrvList.getAppointmentId()).apply();
			
			loadCurrentVisit(Status);
			
		} else {
			// The visit's form ids are copied into a new HashSet for putStringSet;
			// formRetrieveMPVIRequest and the CA inspection routing read this set back.
			Set<String> set = new HashSet<String>();
			set.addAll(currSrvList.getMpviFormIds());

			spf.edit().putString(context.getString(R.string.spfVin), currSrvList.getVin()).
			putString(context.getString(R.string.spfMPVIId), mpviId).
			putString(context.getString(R.string.spfCustMenuID), menuId).
			putString(context.getString(R.string.spfRepOrd), currSrvList.getRoNumber()).
			putString(context.getString(R.string.spfLastName), encryptString(currSrvList.getCustLName())).
			putString(context.getString(R.string.spfFName), encryptString(currSrvList.getCustFName())).
			putString(context.getString(R.string.spfCustEmail), currSrvList.getCustomer().getEmailAddress()).
            putString(context.getString(R.string.spfCustPhone1), currSrvList.getCustomer().getHomePhone1()).
			putString(context.getString(R.string.spfMiles), currSrvList.getMileage()).
			putString(context.getString(R.string.spfSrvVisId), currSrvList.getServiceVisitId()).
			putString(context.getString(R.string.spfAppointmentID), currSrvList.getAppointmentId()).
			putStringSet(context.getString(R.string.spfMPVIFormsUsed), set)
			.apply();
			
			// The request path: the response handlers later call loadCurrentVisit with btnClicked.
			getMPVI(true);
		}
		
	}

	/**
	 * Routes by label, ignoring case: "DashBoard" shows a progress dialog and requests the
	 * dashboard, whose answer arrives in the VIEW_DASHBOARD branch; "Inspection" picks an
	 * inspection screen and form id by region; "Menu" picks the service menu or its summary;
	 * anything else opens CustomerInfo.
	 */
	protected void loadCurrentVisit(String Status) {
		
		if(Status.equalsIgnoreCase("DashBoard")) {
			
		((BaseActivity) context)
				.showDialog(PROGRESS_BAR);
		service = new JsonRestService();
		service.executeServiceRequest(((BaseActivity) context),
				((BaseActivity) context).formViewDashboardRequest(), this, 0, 0);
		
		}
		
		else if (Status.equalsIgnoreCase("Inspection")) {
			
			String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
			// MX always uses the full inspection form; CA chooses from the stored forms-used set;
			// every other region uses the initial inspection form.
			if (app.equalsIgnoreCase("MX")) {
				
				spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)).apply();
              
				((BaseActivity) context).showNext(R.id.menu_fullInspection);
          
			}else if(app.equalsIgnoreCase("CA")){
				
				Set<String> set = new HashSet<String>();
				
				// If no set is stored, the empty set passed as default comes back, so CA falls
				// through to the initial inspection form.
				set = spf.getStringSet(context.getString(R.string.spfMPVIFormsUsed), set);
				if (set.contains(context.getString(R.string.FULL_INSP_FORMID))) {
					spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)).apply();
					((BaseActivity) context).showNext(R.id.menu_fullInspection);
				}else if (set.contains(context.getString(R.string.LOF_INSP_FORMID))) {
					spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.LOF_INSP_FORMID)).apply();
					((BaseActivity) context).showNext(R.id.menu_lofInspection);
					
				}else{
					spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.INITIAL_INSP_FORMID)).apply();
					((BaseActivity) context).showNext(R.id.menu_inspection);
				}
				
			}else{
				
				spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.INITIAL_INSP_FORMID)).apply();
				((BaseActivity) context).showNext(R.id.menu_inspection);
				
			}
			
		} else if(Status.equalsIgnoreCase("Menu")) {
						
			// Without a customer menu id a new service menu is opened; with one, the summary of
			// the saved menu is shown.
			if(menuId == null || menuId.length() == 0) {
			
				((BaseActivity) context).showNext(R.id.menu_serviceMenu);
			}
			else {
				((BaseActivity) context).showNext(R.id.menu_serviceSummary);
			}
			
		}
		 
		else {

			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing CustomerInfo
			// instance in the task instead of stacking a new copy on top.
			context.startActivity(new Intent(context, CustomerInfo.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		}

	}

	/**
	 * Any exception from EncryptionUtil.encryptNew is swallowed and the input string is returned
	 * as it was.
	 */
	protected String encryptString(String str) {

		String encrypt;
		try {
			encrypt = EncryptionUtil.encryptNew(str);
		} catch (Exception e) {
			encrypt = str;
		}
		return encrypt;

	}

	/**
	 * With no connection, no request is sent; the error message is set and the ERROR dialog
	 * is shown.
	 */
	protected void getMPVI(boolean fromSrvVisit) {
		// Checks connectivity, stores the vehicle fields, then sends one of two requests: the
		// saved-menu request when only a menu id exists, otherwise the inspection retrieve. With
		// no connection, no request is sent; the error message is set and the ERROR dialog is
		// shown.
		this.fromSrvVisit = fromSrvVisit;

		if (loginUtil == null) {
			loginUtil = new LoginUtil(context);
		}
		if (!loginUtil.hasConnection()) {
			errMessage = context.getString(R.string.errorNoNetwork);
			((BaseActivity) context).showDialog(ERROR);
		} else {

			SharedPreferences f = this.context.getSharedPreferences(
					this.context.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

			// The URL pointer only controls whether the ids are logged; it does not change which
			// request is sent.
			String pointer = f.getString(this.context.getString(R.string.spfLogUrlPointer), "");

			if (pointer.equalsIgnoreCase("services")) {

				Log.d("getMPVI()", menuId+"<-menu<->mpvi->"+mpviId);

			}
			service = new JsonRestService();

			// Only menuId set and mpviId empty means a saved menu but no inspection, so the menu
			// is fetched; every other case retrieves the inspection.
			if (mpviId.isEmpty() && !menuId.isEmpty()) {
				
				SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKey),
						Context.MODE_PRIVATE);
				spf.edit().putString(context.getString(R.string.spfVehYear), vehYear)
				.putString(context.getString(R.string.spfVehMake), vehMake)
				.putString(context.getString(R.string.spfVehModel), vehModel)
				.putString(context.getString(R.string.spfVehFuelType), vehFuel).apply();

			    service.executeServiceRequest(context, retrieveSavedMenuRequest(), this, 0, 0);
			   
			} else {
				 
				SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKey),
				Context.MODE_PRIVATE);
		 
				spf.edit().putString(context.getString(R.string.spfVehYear), vehYear)
				.putString(context.getString(R.string.spfVehMake), vehMake)
				.putString(context.getString(R.string.spfVehModel), vehModel)
				.putString(context.getString(R.string.spfVehFuelType), vehFuel).apply();
				 
				// The retrieve path also stores the menu id so it is available together with the
				// vehicle fields.
				spf.edit().putString(context.getString(R.string.spfCustMenuID), menuId).apply();
				 
				service.executeServiceRequest(context, formRetrieveMPVIRequest(fromSrvVisit), this, 0, 0);

			}
		}
	}

	/**
	 * For CA only, sets the sharedPrefKey form id to the initial inspection form and sends another
	 * retrieve; formRetrieveMPVIRequest picks the request type from the form id stored in spf, so
	 * this chain depends on what that file holds.
	 */
	private void callAnotherRetrieveMPVIforform1001(){
		
		String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
		if (app.equalsIgnoreCase("CA")) {
			
			SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
			spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.INITIAL_INSP_FORMID)).apply();
			
			service.executeServiceRequest(context, formRetrieveMPVIRequest(fromSrvVisit), this, 0, 0);
			
		}
	}
	
	/**
	 * Same as the method above but with the LOF form id; called from the RETRIEVE_MPVI_CAEX
	 * handler so the chain ends in the RETRIEVE_MPVI_CAEX1 handler.
	 */
	private void callAnotherRetrieveMPVIforform1002(){
		
		String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
		if (app.equalsIgnoreCase("CA")) {
			
			SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);
			spf.edit().putString(context.getString(R.string.spfFormId), context.getString(R.string.LOF_INSP_FORMID)).apply();
			
			service.executeServiceRequest(context, formRetrieveMPVIRequest(fromSrvVisit), this, 0, 0);
			
		}
	}

	
	/**
	 * Builds the saved-menu request from the login URL, user id and session cookie; a null menuId
	 * is replaced by the stored one. If a JSONException occurs it is logged and the request is
	 * returned without parameters.
	 */
	protected JsonServiceRequest retrieveSavedMenuRequest() {
		if (loginUtil == null) {
			loginUtil = new LoginUtil(context);
		}

		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveSavedMaintMenuUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU);
		JSONObject param = new JSONObject();

		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "1");
			SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE);
			String bac = spf.getString(context.getString(R.string.spfBAC), "");
			param.put("bac", bac);
			if(menuId == null) {
				SharedPreferences spf1 = context.getSharedPreferences(context.getString(R.string.sharedPrefKey),
						Context.MODE_PRIVATE);
				menuId = spf1.getString(context.getString(R.string.spfCustMenuID), null);
			}
			
			param.put("customerMenuID", menuId);
			spf = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE);
			// Locale defaults to "en_US" when none is stored.
			String locale = spf.getString(context.getString(R.string.sharedAppLang), "en_US");
			param.put("locale", locale);
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}

		return request;
	}
	
	/**
	 * Needs loginUtil to be set already, which getMPVI does before calling this. The stored form
	 * id picks the type: "1001" gives RETRIEVE_MPVI_CAEX, "1002" gives RETRIEVE_MPVI_CAEX1, and
	 * anything else gives RETRIEVE_MPVI; with no form id stored, the FULL_INSP_FORMID resource
	 * decides.
	 */
	protected JsonServiceRequest formRetrieveMPVIRequest(boolean isSrvVisit) {

		JsonServiceRequest request = new JsonServiceRequest();
		request.setUrl(loginUtil.getRetrieveMPVIUrl());
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Username", loginUtil.getUid());
		request.setHeader("Cookie", cookieString);
		
		if (spf.getString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)).equalsIgnoreCase("1001")) {
			request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_CAEX);
		
		} else if (spf.getString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)).equalsIgnoreCase("1002")) {

			request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_CAEX1);
		
		} else {
			request.setType(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI);
		}
		
		request.setSrvVist(isSrvVisit);
		JSONObject param = new JSONObject();
		try {
			param.put("serviceConsumerId", "MITMOv0.11");
			param.put("version", "5");

			SharedPreferences spfLog = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog),
					Context.MODE_PRIVATE);
			String bac = spfLog.getString(context.getString(R.string.spfBAC), "");
			param.put("bac", bac);
			// A null mpviId is replaced by the id stored in the sharedPrefKey file, which may also
			// be null.
			if(mpviId == null) {
				SharedPreferences spf1 = context.getSharedPreferences(context.getString(R.string.sharedPrefKey),
						Context.MODE_PRIVATE);
				mpviId = spf1.getString(context.getString(R.string.spfMPVIId), null);
			}
			param.put("mpviId", mpviId);
			
			String tmpStr = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);	
			
			if(tmpStr.equalsIgnoreCase("CA")){

				Set<String> set = new HashSet<String>();
				
				// For CA the forms-used set must be present in spf; the default here is null, so a
				// missing set makes contains throw NullPointerException.
				set = spf.getStringSet(context.getString(R.string.spfMPVIFormsUsed), null);
				
				// A stored form id always wins; only its default differs: the full inspection form
				// when the visit used the full or LOF form, otherwise the initial inspection form.
				if(set.contains(context.getString(R.string.FULL_INSP_FORMID))||set.contains(context.getString(R.string.LOF_INSP_FORMID))){
					
					param.put("formId", spf.getString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)));
					
				}else{
					
					param.put("formId", spf.getString(context.getString(R.string.spfFormId), context.getString(R.string.INITIAL_INSP_FORMID)));
				}
				
			}else{
			
			param.put("formId", spf.getString(context.getString(R.string.spfFormId), context.getString(R.string.FULL_INSP_FORMID)));
			
			}
			param.put("partnerType", "DEALER");
			spfLog = context.getSharedPreferences(context.getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
			String locale = spfLog.getString(context.getString(R.string.sharedAppLang), "en_US");
			param.put("locale", locale);

			// VIN comes from spf and is empty when none was saved for the visit.
			param.put("vin", spf.getString(context.getString(R.string.spfVin), ""));
			
			request.setRequestParameters(param);
		} catch (JSONException e) {
			Log.e("Error", "Json Exception" + e.getMessage());
		}

		return request;

	}

	
	/**
	 * Dispatches on the request type and then saves data, sends the next chained request, shows an
	 * error, or navigates.
	 */
	@Override
	public void onJsonServiceResponse(JsonResponse response, JsonServiceRequest request,
			ArrayList<Exception> transactionErrors) {

		// Saved-menu answer: the raw response and the visit fields are saved, with names
		// encrypted. A JSON or IO error stops the editor chain before apply, so none of these
		// values are saved, yet routing still goes ahead.
		if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MAINT_MENU)) {

			JSONObject jsonObj = response.getReponseObj();
			JSONObject srvVisit;
			try {
				srvVisit = jsonObj.getJSONObject("customerVisit");

				spf.edit().putString(context.getString(R.string.spfPresentMenus), response.getReponseObj().toString())
						.putString(context.getString(R.string.spfMaintType), srvVisit.getString("lastMaintenance"))
						.putString(context.getString(R.string.spfMonthsSince), srvVisit.getString("monthsSinceLastService"))
						.putString(context.getString(R.string.spfExcIdList),
								((BaseActivity) context).getExceptionList(jsonObj.getJSONArray("vehExceptionList")))
						.putString(context.getString(R.string.spfMpviStatus), srvVisit.getString("menuStatus"))
						.putString(context.getString(R.string.spfRepOrd), srvVisit.getString("roNumber"))
						.putString(context.getString(R.string.spfFuelType), srvVisit.getString("fuelType"))
						.putString(context.getString(R.string.spfSrvVisId), srvVisit.getString("serviceVisitId"))
						.putString(context.getString(R.string.spfDate), srvVisit.getString("menuPresentedDate"))
						.putString(context.getString(R.string.spfVin), srvVisit.getString("vin"))
						.putString(context.getString(R.string.spfCustMenuID), srvVisit.getString("customerMenuID"))
						.putString(context.getString(R.string.spfMiles), srvVisit.getString("currentMileage"))
						.putString(context.getString(R.string.spfLastName), EncryptionUtil.encryptNew(srvVisit.getString("custLastName")))
						.putString(context.getString(R.string.spfFName), EncryptionUtil.encryptNew(srvVisit.getString("custFirstName")))
						.apply();

			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage());
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
			}
		
			((BaseActivity)this.context).setMenuEmailPrint(true);
			loadCurrentVisit(btnClicked);

		}

		else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI)) {

			// A null response code is treated as success; "500" shows the server-down text and any
			// other code shows the server's own message.
			if (response.getCode() == null) {
				try {
					new MPVIData(context).saveToPreference(response.getReponseObj());
					
					// CA starts the chained retrieves instead of routing; other regions route
					// straight away with the remembered label.
					String app = appLanguage.substring(appLanguage.lastIndexOf("_") + 1);
					if (app.equalsIgnoreCase("CA")) {
						
						callAnotherRetrieveMPVIforform1001();
					
					}else{
						
						loadCurrentVisit(btnClicked);
					
					}
					
				} catch (IOException e) {
					Log.e("IOException", e.getMessage());
				}

			}

			else if (response.getCode().equals("500")) {
				errMessage = context.getString(R.string.errorServerDown);
				((BaseActivity)this.context).showDialog(ERROR);
			} else {
				errMessage = response.getMessage();
				((BaseActivity)this.context).showDialog(ERROR);
			}

		}
		
		else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_CAEX)) {

			// First CA chained answer: after saving it, formsUsed is scanned; the LOF id sets
			// LOFPresent, and the full id sets FullStarted and stops the scan. A list with LOF
			// before full sets both flags, while full before LOF sets only FullStarted.
			if (response.getCode() == null) {
				try {
					new MPVIData(context).saveToPreference(response.getReponseObj());
					
					try {
						JSONArray formids = response.getReponseObj().getJSONObject("mpvi").getJSONArray("formsUsed");
						for (int i = 0; i < formids.length(); i++) {
							if (formids.get(i).toString().equalsIgnoreCase(context.getString(R.string.LOF_INSP_FORMID))) {
								spf.edit().putBoolean("LOFPresent", true).apply();
							}if (formids.get(i).toString().equalsIgnoreCase(context.getString(R.string.FULL_INSP_FORMID))) {
								spf.edit().putBoolean("FullStarted", true).apply();
								break;
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The next chained request is sent even when the formsUsed scan failed.
					callAnotherRetrieveMPVIforform1002();
					
					Log.d("Serivce Visits", "Calling 1002 form id");
					
				} catch (IOException e) {
					Log.e("IOException", e.getMessage());
				}

			}

			else if (response.getCode().equals("500")) {
				
				errMessage = context.getString(R.string.errorServerDown);
				((BaseActivity)this.context).showDialog(ERROR);
			
			} else {
				
				errMessage = response.getMessage();
				((BaseActivity)this.context).showDialog(ERROR);
			}

		} else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.RETRIEVE_MPVI_CAEX1)) {

			// Last CA chained answer: saved and scanned like the one above, then routing goes to
			// the screen for the remembered label.
			if (response.getCode() == null) {
				try {
					new MPVIData(context).saveToPreference(response.getReponseObj());
					
					try {
						JSONArray formids = response.getReponseObj().getJSONObject("mpvi").getJSONArray("formsUsed");
						for (int i = 0; i < formids.length(); i++) {
							if (formids.get(i).toString().equalsIgnoreCase(context.getString(R.string.LOF_INSP_FORMID))) {
								spf.edit().putBoolean("LOFPresent", true).apply();
							}if (formids.get(i).toString().equalsIgnoreCase(context.getString(R.string.FULL_INSP_FORMID))) {
								spf.edit().putBoolean("FullStarted", true).apply();
								break;
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					loadCurrentVisit(btnClicked);
					
				} catch (IOException e) {
					Log.e("IOException", e.getMessage());
				}

			}

			else if (response.getCode().equals("500")) {
				
				errMessage = context.getString(R.string.errorServerDown);
				((BaseActivity)this.context).showDialog(ERROR);
			
			} else {
				
				errMessage = response.getMessage();
				((BaseActivity)this.context).showDialog(ERROR);
			}

		}
		
		else if (request.getType().equals(JsonServiceRequest.SERVICE_TYPES.VIEW_DASHBOARD)) {

			// The raw dashboard response is stored and the dashboard is marked as viewed before
			// any navigation.
			JSONObject jsonObj = response.getReponseObj();

			spf.edit().putString("jsonResponse", jsonObj.toString()).apply();
			
			spf.edit().putBoolean(context.getString(R.string.dashViewed), true).apply();
			
			// Uses the Status field set by the tap listeners, not btnClicked.
			if(Status.equalsIgnoreCase("DashBoard"))
			((BaseActivity) context).showNext(R.id.menu_dashboard);
			
			}
		
	}
	
	/**
	 * Builds the resource name "mpvitStatusDesc_" plus the code and looks it up by name with
	 * getIdentifier. Code "X" looks for mpvitStatusDesc_X, and a null code looks for
	 * mpvitStatusDesc_null. An id of 0 means no such string, which gives "".
	 */
	private String getStatus(String statusCode) {
		
		String status = "";
		
		String statusResourceID = "mpvitStatusDesc_"+statusCode;
		int resID = context.getResources().getIdentifier(statusResourceID, "string", context.getPackageName());
		if(resID != 0) {
			status = context.getResources().getString(resID);
		}
		
		return status;
		
	}
}
