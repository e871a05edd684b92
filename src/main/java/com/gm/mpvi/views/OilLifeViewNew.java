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

import com.gm.mpvi.R;

/**
 * Custom control to handle green, yellow and red buttons
 * with a checkbox and edittext for percentage
 *
 */
public class OilLifeViewNew extends RelativeLayout implements View.OnClickListener{

	private Button btnG, btnY, btnR;
	private CheckBox cbNI;
	private String selected="";
	private EditText oilLevel;
	private boolean showNI = false;
	/**
	 * This selection value means the NI box is checked. setSelection compares it
	 * case-insensitively.
	 */
	private String checkBoxRetVal = "NI";
	private String chechBoxVal;
	private TextWatcher tw = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

		public void onTextChanged(CharSequence s, int start, int before, int count) {  }

		@Override
		public void afterTextChanged(Editable s) {
			// The thresholds are above 20 green, 6 to 20 yellow and below 6 red. Empty text left
			// by the button clicks is ignored.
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
			// This applies even while NI is checked. Text colors are set to match a lit green
			// button.
			if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")){
				btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
				btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
				btnG.setTextColor(getResources().getColor(R.color.white));
				btnR.setTextColor(getResources().getColor(R.color.black));
				btnY.setTextColor(getResources().getColor(R.color.black));
				btnY.setSelected(false);
				btnR.setSelected(false);
				selected = "G";
			} else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")){
				// Only the stored value is cleared. The button colors are left as drawn.
				selected="";
			}
		}
	};

	/**
	 * Only the AttributeSet constructor inflates the layout and binds the child views.
	 */
	public OilLifeViewNew(Context context) {
		super(context);
	}
	
	public OilLifeViewNew(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.oillifenew, this);
		TypedArray ta = context.obtainStyledAttributes(attrs,
		R.styleable.GYRNewView, 0, 0);
		// Attributes are read by index from GYRNewView. getString returns null when the attribute
		// is absent.
		showNI = ta.getBoolean(3,false);
		chechBoxVal = ta.getString(4);

		btnG = (Button) findViewById(R.id.btnG);
		btnY = (Button) findViewById(R.id.btnY);
		btnR = (Button) findViewById(R.id.btnR);

		cbNI = (CheckBox) findViewById(R.id.cbNI);

		cbNI.setOnClickListener(this);
		btnG.setOnClickListener(this);
		btnY.setOnClickListener(this);
		btnR.setOnClickListener(this);

		oilLevel = (EditText) findViewById(R.id.etOil);
		oilLevel.addTextChangedListener(tw);

		ta.recycle();
	}

	@Override
	public void setEnabled(boolean enabled) {
		btnG.setEnabled(enabled);
		btnY.setEnabled(enabled);
		btnR.setEnabled(enabled);
		oilLevel.setEnabled(enabled);
		cbNI.setEnabled(enabled);
	}

	public String getOilLevel(){
		return oilLevel.getText().toString().trim();
	}

	public void setOilLevel(String oilPc){
		oilLevel.setText(oilPc);
	}

	public String getSelection(){
		return selected;
	}
	public void setSelection(String selection, boolean hydrating) {
		// Any earlier highlight is cleared first, so loading a new value never leaves two buttons
		// lit.
		clearSelection();
		selected = selection;
		if (selected.equals("")){
			clearSelection();
		}else{
			// Disabled buttons are skipped, so a stored color is not lit while NI has the controls
			// disabled.
			if (selected.equals("G") && btnG.isEnabled())
				setSelectedButton(btnG, hydrating);
			if (selected.equals("Y") && btnY.isEnabled())
				setSelectedButton(btnY, hydrating);
			if (selected.equals("R") && btnR.isEnabled())
				setSelectedButton(btnR, hydrating);
			// setChecked does not run onClick. disableControls is therefore called directly, and
			// selected keeps the value passed in.
			if (selected.equalsIgnoreCase(checkBoxRetVal) && !cbNI.isChecked()){
				disableControls();
				cbNI.setChecked(true);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is registered on attach and unregistered on detach, so the two must stay
		// paired.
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
				setSelectedButton(btnG, false);
				// Clearing the field after a manual choice keeps a typed percentage from
				// contradicting the color. The watcher ignores the empty text.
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

			case R.id.cbNI:
				if (cbNI.isChecked()) {
					// Checking NI stores "NI" as the selection. Unchecking clears it in reset.
					selected="NI";
					disableControls();
				} else {
					reset();
				}
				break;
		}
	}

	/**
	 * cbNI stays enabled so it can be unchecked, and selected is not changed.
	 */
	private void disableControls(){
		btnG.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnR.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnY.setBackgroundColor(getResources().getColor(R.color.lightGray));
		btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnG.setEnabled(false);
		btnY.setEnabled(false);
		btnR.setEnabled(false);
		oilLevel.setText(null);
		oilLevel.setEnabled(false);
	}
	/**
	 * This is public so callers can drop the choice. All three buttons go gray with header-colored
	 * text, and selected becomes empty.
	 */
	public void clearSelection(){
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
	/**
	 * Re-enables the controls with all three buttons gray and nothing selected.
	 */
	private void reset(){
		btnG.setEnabled(true);
		btnY.setEnabled(true);
		btnR.setEnabled(true);
		oilLevel.setText(null);
		oilLevel.setEnabled(true);
		btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
		btnG.setSelected(false);
		btnY.setSelected(false);
		btnR.setSelected(false);
		cbNI.setSelected(false);

		selected = "";
	}
	
	/**
	 * The chosen button ends with white text and the other two with black. The header text colors
	 * set first are overwritten before setButtonColor runs.
	 */
	private void setSelectedButton(Button button, boolean hydrating){
		if (button.equals(btnG)) {
			btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnG.setTextColor(getResources().getColor(R.color.white));
			btnR.setTextColor(getResources().getColor(R.color.black));
			btnY.setTextColor(getResources().getColor(R.color.black));
			setButtonColor(btnG, "G", hydrating);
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
			btnG.setTextColor(getResources().getColor(R.color.black));
			btnR.setTextColor(getResources().getColor(R.color.black));
			setButtonColor(btnY, "Y", hydrating);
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
			setButtonColor(btnR, "R", hydrating);
			btnG.setSelected(false);
			btnY.setSelected(false);
		}
	}

	/**
	 * Tapping a lit button again grays all three and clears selected. For example, Y then Y leaves
	 * selected "". When hydrating, a lit button stays lit.
	 */
	private void setButtonColor(Button b, String value, boolean hydrating){
		if (!b.isSelected()){
			b.setSelected(true);
			selected = value;
		} else if (!hydrating && b.isSelected()){
			btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
			selected = "";
			b.setSelected(false);
		}
	}

}
