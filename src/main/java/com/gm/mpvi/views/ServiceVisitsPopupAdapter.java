/*
 * Fills popup list rows with a service visit's last name, VIN, mileage, repair order and
 * inspection status. Rows are recycled: getView inflates a row only when none is offered and keeps
 * its ClaimView holder in the row's tag. It then sets the texts and bolds the column chosen by the
 * sort type given at construction. getStatus turns a status code into display text by looking up a
 * string resource by name.
 */
package com.gm.mpvi.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.services.jsonobjects.ServiceVisit;

import java.util.ArrayList;

public class ServiceVisitsPopupAdapter extends ArrayAdapter<ServiceVisit> {

	private final Activity ctx ;
	private final ArrayList<ServiceVisit> visits ;
	/**
	 * May be null; null or TYPELASTNAME bolds the last name column.
	 */
	private ServiceVisitsAdapter.SORTTYPES type;
	

	public ServiceVisitsPopupAdapter(Activity context, ArrayList<ServiceVisit> visitarraylist, ServiceVisitsAdapter.SORTTYPES values) {
		super(context, R.layout.servicevisitpopup, visitarraylist);
		this.ctx = context;
		this.visits = visitarraylist;
		this.type = values;
		
	}

	@Override
	public ServiceVisit getItem(int position) {
		
		// Reads straight from the list handed to the constructor.
		return this.visits.get(position);
	}

	/** static to avoid holding a reference to the outer class and to avoid access to
    * any members of the containing class
    */
	protected static class ClaimView {
		
		protected TextView lastName;
		protected TextView vin;
		protected TextView mileage;
		protected TextView repOrder;
		protected TextView status;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ClaimView clmView ;
		
		ServiceVisit detail ; 
		
		// With no recycled row, inflate one and cache its child views in the tag so later calls
		// skip findViewById.
		if(convertView==null) {
			LayoutInflater inflater = ctx.getLayoutInflater();
			convertView = inflater.inflate(R.layout.servicevisitpopup, null);
			convertView.setPadding(15, 0, 15, 0);
			
			clmView = new ClaimView();
			clmView.lastName = (TextView) convertView.findViewById(R.id.tvLastName);
			clmView.vin = (TextView) convertView.findViewById(R.id.tvVin);
			clmView.mileage = (TextView) convertView.findViewById(R.id.tvMileage);
			clmView.repOrder = (TextView) convertView.findViewById(R.id.tvRO);
			clmView.status = (TextView) convertView.findViewById(R.id.tvStatus);
			
			convertView.setTag(clmView);
		} else {
			clmView = (ClaimView) convertView.getTag();
		}

		detail = visits.get(position);
		clmView.lastName.setText(detail.getCustLName());
		clmView.vin.setText(detail.getVin());
		clmView.mileage.setText(detail.getMileage());
		clmView.repOrder.setText(detail.getRoNumber());
		clmView.status.setText(getStatus(detail.getMpviStatus()));
		
		// Highlight the column the list is sorted on
		if(type == ServiceVisitsAdapter.SORTTYPES.TYPEVIN)  {
			clmView.vin.setTypeface(null, Typeface.BOLD);
		}
		else if((type != null) && (type != ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME)) {
			if (type == ServiceVisitsAdapter.SORTTYPES.TYPEREPORD) {
				clmView.repOrder.setTypeface(null, Typeface.BOLD);
			}
			else {
				// set everything to regular
				clmView.vin.setTypeface(null, Typeface.NORMAL);
				clmView.lastName.setTypeface(null, Typeface.NORMAL);
				clmView.repOrder.setTypeface(null, Typeface.NORMAL);
				
			}
		} else { // if it is null or defaults to last name 
			// but it is not vin
			clmView.lastName.setTypeface(null, Typeface.BOLD);
		}
		
		return convertView;
	}
	
	private String getStatus(String statusCode){
		
		String status="";
		// For code X the name is mpvitStatusDesc_X; if no string resource has that name,
		// getIdentifier returns 0 and an empty status is shown.
		String statusResourceID="mpvitStatusDesc_"+statusCode;
		int resID = ctx.getResources().getIdentifier(statusResourceID, "string", ctx.getPackageName());
		if (resID != 0) {
			status= ctx.getResources().getString(resID);
		}
		
		return status;
	}
}
