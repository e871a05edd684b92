/*
 * A labelled pair of green and red toggle buttons whose state is held in the string selected as
 * "G", "R", or "" for none. The two-argument constructor inflates the layout, reads the label and
 * wires both buttons to onClick. Clicks go through setSelectedButton and setButtonColor, which
 * highlight one button, gray the other, or toggle back to none. While the view is attached to a
 * window, a broadcast receiver lets any sender force green or clear the selection, so one
 * broadcast reaches every attached instance.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class GRView extends RelativeLayout implements View.OnClickListener {		
	private String label;
	private Button btnG, btnR;
	private String selected = "";
	
	// setup broadcast to handle multiple clearing
	private BroadcastReceiver br = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forces green: green keeps its color, red turns gray and loses its selected flag, and
			// getSelection then returns "G".
			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
				btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
				btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnR.setSelected(false);
				selected = "G";
			}
			else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
				btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
				btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
				btnG.setSelected(false);
				btnR.setSelected(false);
				selected = "";
			}
		}
	};

	public GRView(Context context) {
		super(context);
	}
	
	public GRView(Context  c, AttributeSet attrs) {
		super(c, attrs);
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.gr, this);
		
		// get the attributes specified in attrs.xml using the name we included
		TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
		
		// get text value from attribute
		label = ta.getString(0);
		
		// show the label
		TextView tvLabel = (TextView)view.findViewById(R.id.tvLabel);
		tvLabel.setText(label);
		
		// setup the buttons
		btnG = (Button) findViewById(R.id.btnG);
		btnR = (Button) findViewById(R.id.btnR);
		
		// set the onclick listeners
		btnG.setOnClickListener(this);
		btnR.setOnClickListener(this);
				
		// Recycled only after the label has been read, since a recycled TypedArray must not be
		// read again.
		ta.recycle();		
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		btnG.setEnabled(enabled);
		btnR.setEnabled(enabled);
	}
	
	public String getSelection() {
		return selected;
	}
	
	public void setSelection(String sel) {
		// Clearing first resets both selected flags, so setButtonColor selects the button rather
		// than toggling it off; a value other than "G" or "R" is still stored but highlights
		// neither button.
		clearSelection();
		selected = sel;
		if (sel.equals("G")) { setSelectedButton(btnG); }
		if (sel.equals("R")) { setSelectedButton(btnR); }
	}
	
	public void clearSelection() {
		btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
		btnG.setSelected(false);
		btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
		btnR.setSelected(false);
		selected = "";
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter iFilter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		iFilter.addAction("com.gm.mpvi.OPTION_GREEN");
		// Registered only while attached; onDetachedFromWindow unregisters this same receiver, so
		// the two calls must stay paired.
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
				setSelectedButton(btnG);
				break;
			case R.id.btnR:
				setSelectedButton(btnR);
				break;
		}
	}	
	
	private void setSelectedButton(Button button) {
		if (button.equals(btnG)) { 
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			setButtonColor(btnG, "G"); 
			btnR.setSelected(false); 
		}
		if (button.equals(btnR)) { 
			btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			setButtonColor(btnR, "R"); 
			btnG.setSelected(false); 
		}
	}
	
	/**
	 * Toggles the button: an unselected button becomes selected and stores its value, so a first
	 * tap on green gives "G"; a second tap on green unselects it, restores the green and red
	 * colors and gives "".
	 */
	private void setButtonColor(Button button, String selectedValue) {
		if (!button.isSelected()) {
			button.setSelected(true);
			selected = selectedValue;
		} else {
			button.setSelected(false);
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
			selected = "";
		}
	} 
	
}
