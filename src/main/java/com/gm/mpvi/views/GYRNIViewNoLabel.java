package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class GYRNIViewNoLabel extends RelativeLayout implements View.OnClickListener {		
	private Button btnG, btnY, btnR;
	private CheckBox cbNI;
	private TextView tvNotInspect;
	private String chechBoxVal;
	private String selected = "";
	// show the middle (Yellow) button? Defaulted, yes
	private boolean showMiddle = true;
	// show the "not inspected" checkbox? Defaulted, no
	private boolean showNI = false;
	// custom return value for checkbox
	private String checkBoxRetVal = "NI";
	
	// setup broadcast to handle multiple clearing
	private BroadcastReceiver br = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
				btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
				btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnG.setTextColor(getResources().getColor(R.color.white));
				btnR.setTextColor(getResources().getColor(R.color.black));
				btnY.setTextColor(getResources().getColor(R.color.black));
				btnY.setSelected(false);
				btnR.setSelected(false);
				selected = "G";
			}
			else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
				selected = "";
			}
		}
	};

	public GYRNIViewNoLabel(Context context) {
		super(context);
	}
	
	public GYRNIViewNoLabel(Context  c, AttributeSet attrs) {
		super(c, attrs);
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gyrniview, this);
		
		// get the attributes specified in attrs.xml using the name we included
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.GYRNewView, 0, 0);		
		// is the middle button shown
		showMiddle = ta.getBoolean(2, true);	  
		// is this field allowed to not be inspected?
		showNI = ta.getBoolean(3, false);
		// checkbox text value
		chechBoxVal = ta.getString(4);	  	
			
		// setup the buttons
		btnG = (Button) findViewById(R.id.btnG);
		btnY = (Button) findViewById(R.id.btnY);
		btnR = (Button) findViewById(R.id.btnR);
		// setup the CB
		cbNI = (CheckBox)findViewById(R.id.cbNI);
		tvNotInspect = (TextView)findViewById(R.id.tvNotInspect);
		
		cbNI.setOnClickListener(this);
		
		// setup the onclick listeners
		btnG.setOnClickListener(this);
		btnY.setOnClickListener(this);
		btnR.setOnClickListener(this);		
		
		if (showMiddle) {	
			btnY.setOnClickListener(this);
		}
		else {
			btnY.setVisibility(View.GONE);
		}
		
		if (showNI) {
			cbNI.setVisibility(View.VISIBLE);
			tvNotInspect.setVisibility(View.VISIBLE);
			cbNI.setOnClickListener(this);
		}
		else {
			cbNI.setVisibility(View.GONE);
			tvNotInspect.setVisibility(View.GONE);
		}
		
		if (chechBoxVal != null) {
			checkBoxRetVal = chechBoxVal;
		}
		else {
			checkBoxRetVal = "NI";
		}
		
		ta.recycle();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		btnG.setEnabled(enabled);
		btnY.setEnabled(enabled);
		btnR.setEnabled(enabled);
		cbNI.setEnabled(enabled);
	}
	
	/*
	 * Get the button selection
	 */
	public String getSelection() {
		return selected;
	}
	
	/*
	 * Set the currently selected button, used for opening previous selections
	 */
	public void setSelection(String selection, boolean percent) {
		clearSelection();
		selected = selection;
		if (selected.equals("")) {
			clearSelection();
		}
		else {
			if (selected.equals("G")) {
				// make sure it's enabled before switching the color
				 if (btnG.isEnabled()) {
				 	setSelectedButton(btnG, percent); 
				 }
			}
			if (selected.equals("Y")) { 
				// make sure it's enabled before switching the color
				 if (btnY.isEnabled()) {
					 setSelectedButton(btnY, percent);
				 }	
			}
			if (selected.equals("R")) { 
				// make sure it's enabled before switching the color
				 if (btnR.isEnabled()) {
					 setSelectedButton(btnR, percent);
				 }	
			}
		}
	}
		
	// get the current NI status
	public String isNI() {
		return cbNI.isChecked() ? checkBoxRetVal : "";
	}
	
	/*
	 * Set the NI state, used for reopening previous responses
	 */
	public void setNI(String flag) {
		if (flag.equalsIgnoreCase("NI") || flag.equalsIgnoreCase("Y")) { 
			selected = flag; 
			if (!cbNI.isChecked()) { 
				disableControls();
				cbNI.setChecked(true); 
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter iFilter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		iFilter.addAction("com.gm.mpvi.OPTION_GREEN");
		getContext().registerReceiver(br, iFilter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	@Override
	public void onClick(View currentView) {
		switch (currentView.getId()) {
	        case R.id.btnG:
	            setSelectedButton(btnG, false);
	            break;
	        case R.id.btnR:
	        	setSelectedButton(btnR, false);
	            break;
	        case R.id.btnY:
	        	setSelectedButton(btnY, false);
	            break;	        	
	        case R.id.cbNI:
	        	if (cbNI.isChecked()) { 
	        		selected = checkBoxRetVal;
	        		disableControls(); 
	        	}
	        	else { reset(); }
	        	break;
	    }
	}

	private void disableControls() {
		btnG.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnR.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnY.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnG.setEnabled(false);
		btnY.setEnabled(false);
		btnR.setEnabled(false);
	}	
	
	public void clearSelection() {
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnG.setSelected(false);
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setSelected(false);
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setSelected(false);
        btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
        selected = "";
	}
	
	private void reset() {
		selected = "";
		btnG.setEnabled(true);
		btnY.setEnabled(true);
		btnR.setEnabled(true);
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnG.setSelected(false);
		btnY.setSelected(false);
		btnR.setSelected(false);	
		cbNI.setChecked(false);
	}
	
	private void setSelectedButton(Button button, boolean percent) {
		if (button.equals(btnG)) { 
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
	        btnG.setTextColor(getResources().getColor(R.color.white));
	        btnR.setTextColor(getResources().getColor(R.color.black));
	        btnY.setTextColor(getResources().getColor(R.color.black));
			setButtonColor(btnG, "G", percent); 
			btnY.setSelected(false); 
			btnR.setSelected(false); 
		}
		if (button.equals(btnY)) { 
			btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
	        btnY.setTextColor(getResources().getColor(R.color.white));
	        btnR.setTextColor(getResources().getColor(R.color.black));
	        btnG.setTextColor(getResources().getColor(R.color.black));
			setButtonColor(btnY, "Y", percent); 
			btnG.setSelected(false);
			btnR.setSelected(false);
		}
		if (button.equals(btnR)) { 
			btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
	        btnR.setTextColor(getResources().getColor(R.color.white));
	        btnG.setTextColor(getResources().getColor(R.color.black));
	        btnY.setTextColor(getResources().getColor(R.color.black));
			setButtonColor(btnR, "R", percent); 
			btnG.setSelected(false); 
			btnY.setSelected(false); 
		}
	}
	
	private void setButtonColor(Button button, String selectedValue, boolean percent) {
		if (!button.isSelected()) {
			button.setSelected(true);
			selected = selectedValue;
		} else {			 
			if(percent==false){
				if (button.isSelected()){
					btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
					btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
					btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
					selected = "";
					button.setSelected(false);
				}
			}			
		}
	} 

}
