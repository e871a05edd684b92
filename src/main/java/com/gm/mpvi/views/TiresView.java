package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

/**
 * TiresView selects the enclosed alignment, rotation and balance CheckBoxes,
 * hooks up the data, sets attributes for them and makes life easy for the
 * user. Be careful of the string literals declared. 
 * 
 * 
 */
public class TiresView extends TableLayout {
	
	private String label;
	private CheckBox align, rotation, balance;
	
	/**
	 * Both actions uncheck all three boxes.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if((intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS"))
					|| (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN"))) { 
				
				align.setChecked(false);
				rotation.setChecked(false);
				balance.setChecked(false);
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		align.setEnabled(enabled);
		rotation.setEnabled(enabled);
		balance.setEnabled(enabled);
	}

	/**
	 * Returns "Y" or "", not a boolean, for the form data.
	 */
	public String isAlignReqd() {
		
		return (align.isChecked() ? "Y" : "");
	}

	public String isRotationReqd() {
		
		return (rotation.isChecked() ? "Y" : "");
	}
	
	public String isBalanceReqd() {
		
		return (balance.isChecked() ? "Y" : "");
	}
	
	/**
	 * Only checks the box and never unchecks it. Any flag other than Y leaves the earlier state,
	 * so reset through CLEAR_OPTIONS.
	 */
	public void setAlignReqd(String flag) {
		
		if("Y".equalsIgnoreCase(flag)) {
			
			align.setChecked(true);
		}
	}
	
	public void setRotationReqd(String flag) {
		
		if("Y".equalsIgnoreCase(flag)) {
			
			rotation.setChecked(true);
		}
	}
	
	public void setBalanceReqd(String flag) {
		
		if("Y".equalsIgnoreCase(flag)) {
			
			balance.setChecked(true);
		}
	}

	/**
	 * Does not inflate the layout, so the checkboxes stay null. Methods that touch them need the
	 * XML constructor.
	 */
	public TiresView(Context context) {
		
		super(context);
	}

	public TiresView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate the layout into this view
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout into the TableLayout, so findViewById
		// on this finds the boxes.
		View view = inflater.inflate(R.layout.tires, this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView,
                0, 0);
		
		// since we will be passing the label as the first field in the XML
		// the index will be 0
		label = a.getString(0);
		((TextView) view.findViewById(R.id.tvLabel)).setText(label);
		
		align = (CheckBox) this.findViewById(R.id.cbAlign);
		rotation = (CheckBox) this.findViewById(R.id.cbRotation);
		balance = (CheckBox) this.findViewById(R.id.cbBalance);
		a.recycle();
	}
	
	// listen for the clear and green broadcasts while attached to the window
		@Override
		protected void onAttachedToWindow() {
			
			super.onAttachedToWindow();
			    
		    IntentFilter filter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		    filter.addAction("com.gm.mpvi.OPTION_GREEN");
		    // Registered on attach and unregistered on detach. These must stay paired, or
		    // unregisterReceiver throws.
		    getContext().registerReceiver(br, filter);
			
		}
		
		@Override
		protected void onDetachedFromWindow() {
			
			super.onDetachedFromWindow();
			
		    getContext().unregisterReceiver(br);
			
		}
}
