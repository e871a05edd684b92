package com.gm.mpvi.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.ArrayList;

/**
 * Purpose :  This Adapter will be used to set the service visit data into the ListView.
 * 			  Here we are displaying last name, consultant, technician, RO and the dashboard,
 * 			  inspection and menu statuses.
 */
public class ServiceVisitsAdapter extends ArrayAdapter<ServiceVisit> {
	
	private final Activity ctx ;
	private final ArrayList<ServiceVisit> visits ;
	private SORTTYPES type;
	private String appLanguage="";
	

	/**
	 * The list is passed to ArrayAdapter and also kept here, so getItem and getView read the same
	 * list the base adapter holds.
	 */
	public ServiceVisitsAdapter(Activity context, ArrayList<ServiceVisit> visitarraylist, SORTTYPES values) {
		super(context, R.layout.servicevisit, visitarraylist);
		this.ctx = context;
		this.visits = visitarraylist;
		this.type = values;
		
	}

	@Override
	public ServiceVisit getItem(int position) {
		
		// Reads the list directly, so position must be from 0 to size-1 or the list throws
		// IndexOutOfBoundsException.
		return this.visits.get(position);
	}

	/** static to avoid holding a reference to the outer class and to avoid access to
    * any members of the containing class
    */
	protected static class ClaimView {
		protected TextView lastName;
		protected TextView repOrder;
		protected TextView srvConsName;
		protected TextView srvTechName;
		protected TextView dashStatus;
		protected TextView insStatus;
		protected TextView menuStatus;
		protected ImageView childStatus;
		protected ImageView wrenchIcon; 
		protected ImageView LOFicon; 
		
		protected ArrayList<String> mpviFormIds; 
	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ClaimView clmView ;
		
		// The app language decides the country specific behaviour below
		 SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.sharedPrefKeyLog), Context.MODE_PRIVATE);
		 // Read again on every row bind. An unset value gives "", which never matches the CA check
		 // below.
		 appLanguage = settings.getString(ctx.getString(R.string.sharedAppLang), "");
		
		ServiceVisit detail ; 
		
		// Rows are recycled. A new row is inflated and its views looked up once, and the holder is
		// stored in the tag for reuse.
		if(convertView==null) {
			LayoutInflater inflater = ctx.getLayoutInflater();
			convertView = inflater.inflate(R.layout.servicevisit, null);
			
			// Reduce the padding of the cell
			convertView.setPadding(0, 0, 0, 0);
			
			clmView = new ClaimView();
			clmView.lastName = (TextView) convertView.findViewById(R.id.tvLastName);
			clmView.srvConsName = (TextView) convertView.findViewById(R.id.tvSrvConName);
			clmView.srvTechName = (TextView) convertView.findViewById(R.id.tvSrvTechName);
			clmView.repOrder = (TextView) convertView.findViewById(R.id.tvRO);
			clmView.dashStatus = (TextView) convertView.findViewById(R.id.tvDashStatus);
			clmView.insStatus = (TextView) convertView.findViewById(R.id.tvInsStatus);
			clmView.menuStatus= (TextView) convertView.findViewById(R.id.tvMenuStatus);
			clmView.childStatus = (ImageView) convertView.findViewById(R.id.ivChildStatus);
			clmView.wrenchIcon = (ImageView) convertView.findViewById(R.id.wrench);
			clmView.LOFicon = (ImageView) convertView.findViewById(R.id.LOF);
			
			convertView.setTag(clmView);
		} else {
			clmView = (ClaimView) convertView.getTag();
		}
		
			detail = visits.get(position);
			clmView.lastName.setText(detail.getCustLName());
			clmView.srvConsName.setText(detail.getConsultantFullName());
			clmView.srvTechName.setText(detail.getTechnicianName());
			clmView.repOrder.setText(detail.getRoNumber());
			
			String dashBoardViewStatus="";
			// The flag must be non-null. Any value other than Y or N, in any case, shows an empty
			// status.
			if(detail.getDashBoardViewFlag().equalsIgnoreCase("Y")){
				dashBoardViewStatus=ctx.getResources().getString(R.string.viewed);
			}else if(detail.getDashBoardViewFlag().equalsIgnoreCase("N")){
				dashBoardViewStatus=ctx.getResources().getString(R.string.view);
			}
			clmView.dashStatus.setText(dashBoardViewStatus);
			
			clmView.menuStatus.setText(getStatus(detail.getMenuStatusCd()));
			clmView.insStatus.setText(getStatus(detail.getMpviStatus()));
			
			//If it is CA, then the wrench icon is shown for the full inspection form.
			if(appLanguage.substring(appLanguage.lastIndexOf("_")+1).equalsIgnoreCase("CA")){//CA specific functionality
				
				// getMpviFormIds must return a non-null list here.
				ArrayList<String> mpviFormIds=detail.getMpviFormIds();
				
				if(mpviFormIds.contains(ctx.getResources().getString(R.string.FULL_INSP_FORMID))){
					clmView.wrenchIcon.setVisibility(View.VISIBLE);
				}else{
					clmView.wrenchIcon.setVisibility(View.GONE);
				}
			
			}
			// setting all to the same image
			
			clmView.childStatus.setImageResource(R.drawable.toggle);
			
			// Highlight the column the list is sorted on
			if((type != null) && (type != SORTTYPES.TYPELASTNAME)) {
				if (type == SORTTYPES.TYPEREPORD) {
					clmView.repOrder.setTypeface(null, Typeface.BOLD);
				}
				else {
					// set everything to regular
					clmView.lastName.setTypeface(null, Typeface.NORMAL);
					clmView.repOrder.setTypeface(null, Typeface.NORMAL);
					
				}
			} else { // if it is null or defaults to last name 
				clmView.lastName.setTypeface(null, Typeface.BOLD);
			}
			
			return convertView;
		}
	
	/**
	 * Sort keys shared with ServiceVisitsPopupAdapter. Here only TYPELASTNAME, TYPEREPORD and null
	 * change the bold column.
	 */
	public enum SORTTYPES {
		TYPEVIN,
		TYPELASTNAME,
		TYPEREPORD,
		TYPECONSLNAME,
		TYPETECHLNAME,
		ALL
	}
	
	/**
	 * Maps a status code to the string resource named "mpvitStatusDesc_" plus the code, e.g. code
	 * 10 looks up mpvitStatusDesc_10. getIdentifier returns 0 when no such resource exists, and
	 * then the result is "". A null code is joined as "null".
	 */
	private String getStatus(String statusCode){
		
		String status="";
		String statusResourceID="mpvitStatusDesc_"+statusCode;
		int resID = ctx.getResources().getIdentifier(statusResourceID, "string", ctx.getPackageName());
		if (resID != 0) {
			status= ctx.getResources().getString(resID);
		}
		return status;
	}
}
