package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gm.mpvi.R;

/**
 * A pair of Yes and No buttons that acts as a single choice which a second tap clears.
 * getSelection() returns "Y", "N" or "". The fragment bases save and load it under its view id
 * name and treat it as one leaf of the view tree. Like the other option views it clears on the
 * "com.gm.mpvi.CLEAR_OPTIONS" broadcast, and it selects Yes on "com.gm.mpvi.OPTION_GREEN", which
 * is what the fragment bases' default-to-green does with it.
 */
public class ToggleYesNoView extends LinearLayout implements View.OnClickListener {

	/** Selection value of the Yes button. */
	private static final String YES = "Y";

	/** Selection value of the No button. */
	private static final String NO = "N";

	private Button btnYes;
	private Button btnNo;
	private String selected = "";

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.gm.mpvi.OPTION_GREEN".equals(intent.getAction())) {
				setSelection(YES);
			} else if ("com.gm.mpvi.CLEAR_OPTIONS".equals(intent.getAction())) {
				clearSelection();
			}
		}
	};

	public ToggleYesNoView(Context context) {
		super(context);
		init(context);
	}

	public ToggleYesNoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);

		btnYes = new Button(context);
		btnYes.setText(context.getString(R.string.btnTxtYes));
		btnYes.setOnClickListener(this);
		addView(btnYes, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		btnNo = new Button(context);
		btnNo.setText(context.getString(R.string.no));
		btnNo.setOnClickListener(this);
		addView(btnNo, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		clearSelection();
	}

	/**
	 * Enables or disables both buttons.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnYes.setEnabled(enabled);
		btnNo.setEnabled(enabled);
	}

	/**
	 * @return "Y", "N" or "" when nothing is selected
	 */
	public String getSelection() {
		return selected;
	}

	/**
	 * Selects Yes for "Y" (or the text of R.string.toggleY) and No for "N", ignoring case. Any
	 * other value, including "", clears the selection.
	 * 
	 * @param sel
	 *            the value to select
	 */
	public void setSelection(String sel) {
		clearSelection();
		if (sel == null) {
			return;
		}
		if (YES.equalsIgnoreCase(sel) || getContext().getString(R.string.toggleY).equalsIgnoreCase(sel)) {
			select(btnYes, YES);
		} else if (NO.equalsIgnoreCase(sel)) {
			select(btnNo, NO);
		}
	}

	/**
	 * Clears the selection; both buttons show unselected.
	 */
	public void clearSelection() {
		showUnselected(btnYes);
		showUnselected(btnNo);
		selected = "";
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach; the two must stay paired.
		IntentFilter filter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		filter.addAction("com.gm.mpvi.OPTION_GREEN");
		if (Build.VERSION.SDK_INT >= 33) {
			getContext().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(br, filter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	/**
	 * A tap selects the button; a tap on the selected button clears the selection.
	 */
	@Override
	public void onClick(View v) {
		String value = (v == btnYes) ? YES : NO;
		if (value.equals(selected)) {
			clearSelection();
		} else {
			clearSelection();
			select((Button) v, value);
		}
	}

	private void select(Button button, String value) {
		button.setSelected(true);
		button.setBackgroundColor(getResources().getColor(R.color.darkBlue));
		button.setTextColor(getResources().getColor(R.color.white));
		selected = value;
	}

	private void showUnselected(Button button) {
		button.setSelected(false);
		button.setBackgroundColor(getResources().getColor(R.color.graybutton));
		button.setTextColor(getResources().getColor(R.color.sectionHeader));
	}
}
