/*
 * An EditText prefilled during inflation with a value from the app's private shared preferences.
 * Index 0 of the CustomTextView styleable names the preference key, and the flag at index 2
 * decides whether the stored value passes through EncryptionUtil.decryptNew before it is shown.
 * The context-only constructor skips this and starts empty.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gm.mcoe.util.EncryptionUtil;
import com.gm.mpvi.R;

public class BasicEditTextView extends EditText {

    public BasicEditTextView(Context context) {
        super(context);
    }

    public BasicEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public BasicEditTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CustomTextView, 0, 0);
        // Attributes are read by index into the CustomTextView styleable, so these indices depend
        // on the order of that styleable's entries.
        String prefKey = a.getString(0);
        boolean isEncrypted = a.getBoolean(2, false);
        String text = getContext().getSharedPreferences(getContext().getString(R.string.sharedPrefKey), Context.MODE_PRIVATE)
                .getString(prefKey, "");
        if (isEncrypted) {
            setText(EncryptionUtil.decryptNew(text));
        } else {
            this.setText(text);
        }

        // Returns the TypedArray to the framework after the last read.
        a.recycle();
    }
}
