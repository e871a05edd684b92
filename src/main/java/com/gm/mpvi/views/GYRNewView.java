/*
 * A labelled row of up to three toggle buttons, green, yellow and red, whose choice is held in
 * selected as "G", "Y", "R", or "". The two-argument constructor reads the label text,
 * pipe-separated button captions, whether to show the middle button and an optional label width.
 * Once layout has run, it sizes the buttons to a common width. Each click grays every button, lets
 * setSelectedButton and setButtonColor select or toggle off the tapped one, and then passes this
 * view to the optional activityFrag listener. While the view is attached, a broadcast receiver can
 * force green or clear the row.
 */
package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class GYRNewView extends LinearLayout implements View.OnClickListener {		
	private Button btnG, btnY, btnR;
	private String labelText, buttonText;
	private String selected = "";
	private int labelWidth;
	// show the middle (Yellow) button? Defaulted, yes
	private boolean showMiddle = true;
	// outside listener notified after each button click
	private OnClickListener activityFrag;         
    
	public OnClickListener getActivityFrag() {
		return activityFrag;
	}

	public void setActivityFrag(OnClickListener activityFrag) {
		this.activityFrag = activityFrag;
	}

	// setup broadcast to handle multiple clearing
	private BroadcastReceiver br = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
				btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
				btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
				// The forced button gets white text on its color and the others black text on
				// gray, matching what setButtonColor does for a fresh selection.
				btnG.setTextColor(getResources().getColor(R.color.white));
				btnR.setTextColor(getResources().getColor(R.color.black));
				btnY.setTextColor(getResources().getColor(R.color.black));
				btnY.setSelected(false);
				btnR.setSelected(false);
				selected = "G";
			}
			else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
				clearSelection();				
			}
		}
	};

	public GYRNewView(Context c) {
		super(c);
	}
	
	public GYRNewView(Context  c, AttributeSet attrs) {
		super(c, attrs);
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gyr_new, this);
		
		// get the attributes specified in attrs.xml using the name we included
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.GYRNewView, 0, 0);
		
		// get text value from attribute
		labelText = ta.getString(0);
		buttonText = ta.getString(1);
		showMiddle = ta.getBoolean(2, true);
		// Defaults to -1 when the attribute is absent, which the check below treats as no fixed
		// width.
		labelWidth = ta.getInt(5, -1);
		
		// show the label, with a fixed width if one is given
		TextView tvLabel = (TextView)view.findViewById(R.id.tvLabel);
		tvLabel.setText(labelText);
		if (labelWidth > -1) {
			tvLabel.setMinimumWidth(labelWidth);
			tvLabel.setWidth(labelWidth);
		}
		
		// setup the buttons
		btnG = (Button) findViewById(R.id.btnGL);
		btnY = (Button) findViewById(R.id.btnYM);
		btnR = (Button) findViewById(R.id.btnRR);
		
		// set the onclick listener (self implemented, then passed on to activityFrag)
		btnG.setOnClickListener(this);
		if (showMiddle) {
			btnY.setOnClickListener(this);
		}
		else {
			// A hidden yellow button takes no space and gets no click listener.
			btnY.setVisibility(View.GONE);
		}
		btnR.setOnClickListener(this);
		
		// set the button text
		if (buttonText != null) {
			// Captions are split on '|': "Yes|Maybe|No" gives three captions in green, yellow, red
			// order, while any other count, such as "Yes|No", leaves the layout's captions
			// unchanged.
			String[] split = buttonText.split("\\|");
			if (split.length == 3) {
				btnG.setText(split[0]);
				btnY.setText(split[1]);
				btnR.setText(split[2]);
			}
		}
		
		ta.recycle();
		
		// add a layout listener to know when all controls are placed on the layout, signaling them being sized
		ViewTreeObserver vto = view.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removed on the first call so the widths are set once; otherwise setWidth
					// would request another layout pass and this would run again.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// get the max width of the three buttons					 
					int w = btnG.getWidth();
					// Takes the widest button, so widths 80, 120 and 100 give 120 for all; a gone
					// yellow button measures 0 and is not resized.
					if (w < btnY.getWidth()) { w = btnY.getWidth(); }
					if (w < btnR.getWidth()) { w = btnR.getWidth(); }
					// set their widths all the same
					btnG.setWidth(w);
					if (showMiddle) { btnY.setWidth(w); }
					btnR.setWidth(w);
				}
			});
		}
	}
		
	@Override
	public void setEnabled(boolean enabled) {
		btnG.setEnabled(enabled);
		btnY.setEnabled(enabled);
		btnR.setEnabled(enabled);
	}
	
	public String getSelection() {
		return selected;
	}
	
	public void setSelection(String sel) {
		// Clearing first resets every selected flag, so setButtonColor below selects rather than
		// toggling off.
		clearSelection();
		selected = sel;
		if (selected.equals("")) {
			clearSelection();
		}
		else {
			// A disabled button is left gray while selected still holds sel, so getSelection
			// reports it anyway.
			if (sel.equals("G")) { 
				// make sure it's enabled before switching the color
				 if (btnG.isEnabled()) {
				 	setSelectedButton(btnG); 
				 }
			}
			if (sel.equals("Y")) { 
				// make sure it's enabled before switching the color
				 if (btnY.isEnabled()) {
					 setSelectedButton(btnY);
				 }	
			}
			if (sel.equals("R")) { 
				// make sure it's enabled before switching the color
				 if (btnR.isEnabled()) {
					 setSelectedButton(btnR);
				 }	
			}
		}
	}
	
	public void clearSelection() {
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnG.setSelected(false);
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setSelected(false);
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setSelected(false);
        btnG.setTextColor(getResources().getColor(R.color.black));
        btnR.setTextColor(getResources().getColor(R.color.black));
        btnY.setTextColor(getResources().getColor(R.color.black));
        selected = "";
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter iFilter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		iFilter.addAction("com.gm.mpvi.OPTION_GREEN");
		// Every attached instance registers, so one CLEAR_OPTIONS broadcast clears all rows on
		// screen; onDetachedFromWindow must unregister this same receiver.
		getContext().registerReceiver(br, iFilter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	@Override
	public void onClick(View currentView) {
		// All buttons are grayed before dispatch, but the tapped button's isSelected flag is
		// untouched here, so setButtonColor can still detect a repeat tap and turn it off.
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnG.setTextColor(getResources().getColor(R.color.black));
        btnR.setTextColor(getResources().getColor(R.color.black));
        btnY.setTextColor(getResources().getColor(R.color.black));
		
		switch (currentView.getId()) {
        case R.id.btnGL:
        	setSelectedButton(btnG);
            break;
        case R.id.btnRR:
        	setSelectedButton(btnR);
            break;
        case R.id.btnYM:
        	setSelectedButton(btnY);
            break;
    }
		
	    // Passes this view rather than the button, so the listener reads the result through
	    // getSelection.
	    if (activityFrag != null) { activityFrag.onClick(this); }
	}
	
	/**
	 * The other two buttons lose their selected flags, so a later tap on either one selects it
	 * instead of toggling it off.
	 */
	private void setSelectedButton(Button button) {
		if (button.equals(btnG)) { 
			setButtonColor(btnG, getResources().getColor(R.color.greenbutton), getResources().getColor(R.color.white), "G"); 
			btnY.setSelected(false); 
			btnR.setSelected(false); 
		}
		if (button.equals(btnY)) { 
			setButtonColor(btnY, getResources().getColor(R.color.yellowbutton), getResources().getColor(R.color.white), "Y"); 
			btnG.setSelected(false);
			btnR.setSelected(false);
		}
		if (button.equals(btnR)) { 
			setButtonColor(btnR, getResources().getColor(R.color.redbutton), getResources().getColor(R.color.white), "R"); 
			btnG.setSelected(false); 
			btnY.setSelected(false); 
		}
	}
	
	/**
	 * Toggles the button: an unselected one gets its color with white text and stores its value,
	 * so tapping red gives "R"; tapping it again grays it with black text and stores "".
	 */
	private void setButtonColor(Button button, int buttonColor, int textColor, String selectedValue) {
		if (!button.isSelected()) {
			button.setBackgroundColor(buttonColor);
			button.setTextColor(textColor);
			button.setSelected(true);
			selected = selectedValue;
		} else {
			button.setBackgroundColor(getResources().getColor(R.color.graybutton));
			button.setTextColor(getResources().getColor(R.color.black));
			button.setSelected(false);
			selected = "";
		}
	} 

}
