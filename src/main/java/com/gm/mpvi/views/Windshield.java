package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.gm.mpvi.R;

/**
 * Windshield condition of the US initial inspection: a GYRView ("G", "Y", "R" or "") with the
 * chips and cracks check boxes below it, whose flags read "Y" or "" as TiresView's do. Clear and
 * default-to-green also uncheck both boxes.
 */
public class Windshield extends GYRView {

	private CheckBox chips, cracks;

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			chips.setChecked(false);
			cracks.setChecked(false);
		}
	};

	public Windshield(Context context) {
		super(context);
	}

	public Windshield(Context context, AttributeSet attrs) {
		super(context, attrs);
		View boxes = LayoutInflater.from(context).inflate(R.layout.windshield, this, false);
		RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		below.addRule(RelativeLayout.BELOW, R.id.llGyr);
		addView(boxes, below);
		chips = (CheckBox) findViewById(R.id.cbChips);
		cracks = (CheckBox) findViewById(R.id.cbCracks);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		chips.setEnabled(enabled);
		cracks.setEnabled(enabled);
	}

	/**
	 * @return "Y" when chips are present, otherwise ""
	 */
	public String hasChips() {
		return chips.isChecked() ? "Y" : "";
	}

	/**
	 * Checks the chips box on "Y" (any case); any other flag leaves it as it is.
	 */
	public void setChips(String flag) {
		if ("Y".equalsIgnoreCase(flag)) {
			chips.setChecked(true);
		}
	}

	/**
	 * @return "Y" when cracks are present, otherwise ""
	 */
	public String hasCracks() {
		return cracks.isChecked() ? "Y" : "";
	}

	/**
	 * Checks the cracks box on "Y" (any case); any other flag leaves it as it is.
	 */
	public void setCracks(String flag) {
		if ("Y".equalsIgnoreCase(flag)) {
			cracks.setChecked(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter("com.gm.mpvi.CLEAR_OPTIONS");
		filter.addAction("com.gm.mpvi.OPTION_GREEN");
		getContext().registerReceiver(br, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}
}
