/*
 * Displays a stored count read from the app's private shared preferences, under a key named by a
 * layout attribute. It hides itself when the count is zero or absent.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.mpvi.R;

public class AlertTextView extends TextView {

	/**
	 * Without attributes no preference is read, so the text and visibility stay at their defaults.
	 */
	public AlertTextView(Context context) {
		super(context);
	}

	public AlertTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public AlertTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
		// Index 0 of the CustomTextView styleable supplies the preference key.
		String prefKey = ta.getString(0);
		SharedPreferences preferences = getContext().getSharedPreferences(getContext().getString(R.string.sharedPrefKey),
				Context.MODE_PRIVATE);
		int value = preferences.getInt(prefKey, 0);

		// For example, a stored 3 shows "3", while a missing key reads as 0 and the view becomes
		// GONE.
		if (value != 0) {
			setText(Integer.toString(value));
		} else {
			setVisibility(GONE);
		}
		ta.recycle();
	}
}
