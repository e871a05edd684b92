/*
 * Fills a TextView during inflation from the shared-preference value whose key is at index 0 of
 * the CustomTextView styleable, and colors it by content. The flag at index 3 switches between
 * text mode, which replaces vehicle types with localized labels, and percentage mode, which colors
 * a number and adds "%". "NA" is treated as empty.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.mpvi.R;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CustomTextView, 0, 0);
		String prefKey = a.getString(0);
		boolean isPc = a.getBoolean(3, false);
		String text = getContext().getSharedPreferences(getContext().getString(R.string.sharedPrefKey), Context.MODE_PRIVATE)
				.getString(prefKey, "");
		if (text.equals("NA")) {
			text = "";
		}

		// Only the first character is checked when the value contains a slash: "8/10" is green,
		// "3/10" red and "5/10" yellow. An empty value fails the contains test, so charAt is never
		// reached.
		if ((text.contains("/")) && Character.isDigit(text.charAt(0))) {
			if (Integer.parseInt(text.substring(0, 1)) == 8) {
				this.setTextColor(getResources().getColor(R.color.green));
			} else if (Integer.parseInt(text.substring(0, 1)) == 3) {
				this.setTextColor(getResources().getColor(R.color.red));
			} else {
				this.setTextColor(getResources().getColor(R.color.yellow));
			}
		}

		// "car", "truck" and "suv" (any case) become localized labels. Other text, including a
		// fraction colored above, is shown unchanged.
		if (!isPc) {
			if (text.equalsIgnoreCase("car")) {
				text = getResources().getString(R.string.car);
			} else if (text.equalsIgnoreCase("truck")) {
				text = getResources().getString(R.string.truck);
			} else if (text.equalsIgnoreCase("suv")) {
				text = getResources().getString(R.string.suvvan);
			}
			this.setText(text);
		} else {
			// The value must parse as a whole number or inflation throws NumberFormatException.
			// "25" shows green "25%", "0" red "0%" and "7" yellow "7%". An empty value, including
			// one that was "NA", makes the view INVISIBLE.
			if (text.length() != 0) {
				if (Integer.parseInt(text) >= 21) {
					this.setTextColor(getResources().getColor(R.color.green));
				} else if (Integer.parseInt(text) == 0) {
					this.setTextColor(getResources().getColor(R.color.red));
				} else {
					this.setTextColor(getResources().getColor(R.color.yellow));
				}
				text += "%";
				this.setText(text);

			} else {
				setVisibility(INVISIBLE);
			}
		}
		a.recycle();
	}
}
