/*
 * Picks a status icon during inflation from a shared-preference value whose key is at index 0 of
 * the CustomTextView styleable. The flag at index 1 chooses between a Y/N mapping and a G/Y/R
 * mapping, and unknown values hide the view.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.gm.mpvi.R;

/**
 * Class to display data links to pre populated data
 *
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);

	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomTextView, 0, 0);
		String prefKey = a.getString(0);
		boolean isToggle = a.getBoolean(1, false);
		String text = getContext().getSharedPreferences(getContext().getString(R.string.sharedPrefKey), Context.MODE_PRIVATE)
				.getString(prefKey, "");
		// In toggle mode "Y" shows the go sign and "N" the stop sign. Anything else, including an
		// empty value, makes the view INVISIBLE, which keeps its space in the layout.
		if (isToggle) {
			if (text.equalsIgnoreCase("Y")) {
				setImageResource(R.drawable.alarm_go_sign_32x32);
			} else if (text.equalsIgnoreCase("N")) {
				setImageResource(R.drawable.alarm_stop_sign_32x32);
			} else {
				setVisibility(View.INVISIBLE);
			}
		} else {
			// Otherwise "G" or "OK" shows the go sign, "Y" the y icon and "R" the stop sign, all
			// ignoring case. Other values make the view GONE, which removes its space.
			if (text.equalsIgnoreCase("G") || text.equalsIgnoreCase("OK")) {
				setImageResource(R.drawable.alarm_go_sign_32x32);
			} else if (text.equalsIgnoreCase("Y")) {
				setImageResource(R.drawable.y_icon);
			} else if (text.equalsIgnoreCase("R")) {
				setImageResource(R.drawable.alarm_stop_sign_32x32);
			} else {
				setVisibility(View.GONE);
			}
		}
		a.recycle();
	}
}
