package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.views.widget.WheelView;
import com.gm.mpvi.views.widget.adapters.ArrayWheelAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * This class wraps a WheelView used to display a finite list of options.
 * SimplePicker selects the enclosed WheelView, hooks up the data, sets
 * attributes for the wheel and makes life easy for the user. Be careful of
 * the string literals declared. 
 * 
 *
 */
public class SimplePicker extends RelativeLayout{
	
	private String label;
	private WheelView wvPicker;
	
	/**
	 * On CLEAR_OPTIONS the wheel returns to index 67 of R.array.psi. This must match the
	 * constructor default and stay within the array length.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
				
				// reset to the default position
				wvPicker.setCurrentItem(67);
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		// Only the wheel is enabled or disabled. super is not called, so this layout's own enabled
		// state does not change.
		wvPicker.setEnabled(enabled);
	}
	
	/**
	 * The "NA" entry is returned as "", the inverse of setSelection.
	 */
	public String getSelection() {
		String value = this.getValue(wvPicker.getCurrentItem());
		if("NA".equalsIgnoreCase(value))
		{
			value="";
		}
		return value;
	}
	
	public void setSelection(String value) {
		
		// value must be non-null. An empty value selects the "NA" entry. A value not in
		// R.array.psi gives position -1.
		if (value.length() == 0)
		{
			value="NA";
		}

		wvPicker.setCurrentItem(this.getPosition(value));
	}
	
	private int getPosition(String value) {
		
		// The array is reloaded from resources on every call.
		List<String> wordList = Arrays.asList(getResources().getStringArray(R.array.psi));		
		return wordList.indexOf(value);		
	}
	
	private String getValue(int index) {
		
		List<String> wordList = Arrays.asList(getResources().getStringArray(R.array.psi));		
		return wordList.get(index);
	}

 	/**
 	 * Does not inflate the layout, so wvPicker stays null. Methods that touch the wheel need the
 	 * XML constructor.
 	 */
 	public SimplePicker(Context context) {
		
		super(context);
	}

	public SimplePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate the layout into this view
		LayoutInflater inflater;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.simplepicker, this);
		
		// This TypedArray must be recycled once read, which is done at the end.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView,
                0, 0);
		
		// since we will be passing the label as the first field in the XML
		// the index will be 0
		label = a.getString(0);
		((TextView) view.findViewById(R.id.tvLabel)).setText(label);
		
		wvPicker = (WheelView) this.findViewById(R.id.wvPicker);
		wvPicker.setViewAdapter(new ArrayWheelAdapter<String>(this.getContext(), getResources().getStringArray(R.array.psi)));
		// Five rows of the wheel are visible at a time.
		wvPicker.setVisibleItems(5);
		
		// default position
		wvPicker.setCurrentItem(67);
		
		a.recycle();
	}
	
	// listen for the clear broadcast while attached to the window
		@Override
		protected void onAttachedToWindow() {
			
			super.onAttachedToWindow();
			    
		    IntentFilter filter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		    // Registered on attach and unregistered on detach. The two must stay paired, because
		    // unregisterReceiver throws IllegalArgumentException for a receiver that is not
		    // registered.
		    getContext().registerReceiver(br, filter);
			
		}
		
		@Override
		protected void onDetachedFromWindow() {
			
			super.onDetachedFromWindow();
			
		    getContext().unregisterReceiver(br);
			
		}
}
