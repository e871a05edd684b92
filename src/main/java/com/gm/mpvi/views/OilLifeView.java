/*
 * A custom layout records an oil-life reading using three colour buttons (green, yellow, red), an
 * optional percentage, a reset checkbox and an N/A checkbox. Button taps, typed percentages and
 * setSelection all go through setSelectedButton and setButtonColor. Those two keep the string
 * field selected ("G", "Y", "R" or empty) in step with each button's selected flag and background
 * colour. While the view is attached, a broadcast receiver lets other code force green or clear
 * every option. Checking N/A grays out and disables the other controls, and unchecking it restores
 * them through reset.
 */
package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class OilLifeView extends RelativeLayout implements View.OnClickListener{

	private Button btnG, btnY, btnR;
	private CheckBox cbReset, cbNa;
	private String label;
	/**
	 * Holds "G", "Y", "R" or an empty string when nothing is chosen; getSelection returns it as
	 * is.
	 */
	private String selected="";
	private EditText oilLevel;

	private TextWatcher tw = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

		public void onTextChanged(CharSequence s, int start, int before, int count) {  }

		@Override
		public void afterTextChanged(Editable s) {
			// Maps the typed percentage to a colour: above 20 is green, 6 to 20 is yellow and
			// anything lower is red, so "15" selects yellow. It passes hydrating as true, so a
			// typed value never toggles an already selected button off. Empty text, as left after
			// a button tap clears the field, changes nothing.
			if (oilLevel.length() > 0){
				int oilPc = Integer.parseInt(oilLevel.getText().toString().trim());
				if (oilPc > 20)
					setSelectedButton(btnG, true);
				else if (oilPc >= 6 && oilPc <= 20)
					setSelectedButton(btnY, true);
				else
					setSelectedButton(btnR, true);
			}
		}
	};

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Green is forced only while N/A is unchecked. Yellow's and red's selected flags are
			// cleared, so the next tap on either selects it.
			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")){
				if (!cbNa.isChecked()){
					btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
					btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
					btnY.setSelected(false);
					btnR.setSelected(false);
					selected = "G";
				}
			} else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")){
				// reset restores colours and flags but leaves selected untouched, so it is cleared
				// here.
				reset();
				selected="";
			}
		}
	};

	public OilLifeView(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout and binds the controls; the single-argument one
	 * leaves every control field null. The label is read from the first attribute of the
	 * CustomView styleable.
	 */
	public OilLifeView(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.oillife, this);
		TypedArray ta = context.obtainStyledAttributes(attrs,
		R.styleable.CustomView, 0, 0);
		label = ta.getString(0);
		TextView lbl = (TextView) view.findViewById(R.id.tvLabel);
		lbl.setText(label);
		
		btnG = (Button) findViewById(R.id.btnG);
		btnY = (Button) findViewById(R.id.btnY);
		btnR = (Button) findViewById(R.id.btnR);
		btnG.setOnClickListener(this);
		btnY.setOnClickListener(this);
		btnR.setOnClickListener(this);
		
		cbReset = (CheckBox) findViewById(R.id.cbReset);
		cbNa = (CheckBox) findViewById(R.id.cbNa);
		cbReset.setOnClickListener(this);
		cbNa.setOnClickListener(this);
		
		oilLevel = (EditText) findViewById(R.id.etOil);
		oilLevel.addTextChangedListener(tw);
		ta.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		btnG.setEnabled(enabled);
		btnY.setEnabled(enabled);
		btnR.setEnabled(enabled);
		cbReset.setEnabled(enabled);
		cbNa.setEnabled(enabled);
		oilLevel.setEnabled(enabled);
	}

	public String getOilLevel(){
		return oilLevel.getText().toString().trim();
	}

	public void setOilLevel(String oilPc){
		// Setting text fires the watcher, so a numeric value here also selects the matching colour
		// button.
		oilLevel.setText(oilPc);
	}

	public  String isReset(){
		return (cbReset.isChecked() ? "C" : "");
	}

	public void setReset(String flag){
		// Only ever checks the box; any other flag leaves its current state as it was.
		if (flag.equalsIgnoreCase("C"))
			cbReset.setChecked(true);

	}

	public  String isNA(){
		return (cbNa.isChecked() ? "Y" : "");
	}

	public  void setNA(String flag){
		if (flag.equalsIgnoreCase("Y")) {
			// performClick toggles the box and runs onClick, so the N/A branch disables the other
			// controls just as a tap would.
			cbNa.performClick();
		}
	}
	public String getSelection(){
		return selected;
	}
	/**
	 * Passing hydrating as true restores a saved choice without the toggle-off that a repeated tap
	 * causes. A string other than G, Y or R is stored but highlights no button.
	 */
	public void setSelection(String selection, boolean hydrating){
		selected = selection;
		if (selected.equals("G"))
			setSelectedButton(btnG, hydrating);
		if (selected.equals("Y"))
			setSelectedButton(btnY, hydrating);
		if (selected.equals("R"))
			setSelectedButton(btnR, hydrating);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is registered here and unregistered on detach, so each attach must be
		// paired with a detach.
		IntentFilter f = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		f.addAction("com.gm.mpvi.OPTION_GREEN");
		getContext().registerReceiver(br, f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnG:
				// The button is chosen before the percentage is cleared; the cleared text is
				// empty, so the watcher leaves that choice alone.
				setSelectedButton(btnG, false);
				oilLevel.setText(null);
				break;
		
			case R.id.btnR:
				setSelectedButton(btnR, false);
				oilLevel.setText(null);
				break;
			
			case R.id.btnY:
				setSelectedButton(btnY, false);
				oilLevel.setText(null);
				break;
				
			case R.id.cbNa:
				if (cbNa.isChecked()) {
					selected="";
					disableControls();
				} else {
					reset();
				}
				break;
		}
	}

	private void disableControls(){
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnG.setEnabled(false);
		btnY.setEnabled(false);
		btnR.setEnabled(false);
		oilLevel.setText(null);
		oilLevel.setEnabled(false);
		// Unchecking reset here means isReset returns empty right after N/A is checked.
		cbReset.setChecked(false);
		cbReset.setEnabled(false);
	}

	private void reset(){
		btnG.setEnabled(true);
		btnY.setEnabled(true);
		btnR.setEnabled(true);
		oilLevel.setText(null);
		oilLevel.setEnabled(true);
		cbReset.setChecked(false);
		cbReset.setEnabled(true);
		cbNa.setChecked(false);
		btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
		btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
		btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
		btnG.setSelected(false);
		btnY.setSelected(false);
		btnR.setSelected(false);
	}
	
	private void setSelectedButton(Button button, boolean hydrating){
		// Paints the chosen button in its colour and the other two gray and clears the others'
		// selected flags. setButtonColor then decides whether this is a selection or a toggle-off.
		if (button.equals(btnG)) {
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			setButtonColor(btnG, "G", hydrating);
			btnY.setSelected(false);
			btnR.setSelected(false);
		}
		if (button.equals(btnY)) {
			btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			setButtonColor(btnY, "Y", hydrating);
			btnG.setSelected(false);
			btnR.setSelected(false);
		}
		if (button.equals(btnR)) {
			btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			setButtonColor(btnR, "R", hydrating);
			btnG.setSelected(false);
			btnY.setSelected(false);
		}
	}

	private void setButtonColor(Button b, String value, boolean hydrating){
		// The first tap selects: tapping Y gives a yellow Y, gray G and R, and selected "Y". A
		// second tap on Y, when not hydrating, restores all three colours, clears selected and
		// unselects Y.
		if (!b.isSelected()){
			b.setSelected(true);
			selected = value;
		} else if (!hydrating && b.isSelected()){
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
			btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
			selected = "";
			b.setSelected(false);
		}
	}
}
