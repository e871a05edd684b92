/*
 * A TextView filled during inflation with a shared-preference value. The key comes from index 0 of
 * the CustomTextView styleable, and the flag at index 2 decides whether the value is first
 * decrypted with EncryptionUtil.decryptNew. A view built with only a context shows nothing.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.R;

public class BasicTextView extends TextView {

	public BasicTextView(Context context) {
		super(context);
	}

	public BasicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public BasicTextView(Context context, AttributeSet attrs,
									 int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
						R.styleable.CustomTextView, 0, 0);
		// Indices 0 and 2 follow the entry order of the CustomTextView styleable.
		String prefKey = a.getString(0);
		boolean isEncrypted = a.getBoolean(2, false);
		String text = getContext().getSharedPreferences(getContext().getString(R.string.sharedPrefKey), Context.MODE_PRIVATE)
						.getString(prefKey, "");
		if (isEncrypted) {
			setText(EncryptionUtil.decryptNew(text));
		} else {
			this.setText(text);
		}

		// Recycled only after both attribute reads are done.
		a.recycle();
	}
}
