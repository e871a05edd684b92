/*
 * A pair of checkboxes, a value box meaning "Y" and an NI box, that records the choice in selected
 * as "", "Y" or "NI". A click updates selected. Checking NI unchecks and disables the value box,
 * and unchecking either box re-enables both and clears the selection. setSelection restores a
 * stored choice, and getSelection reads it back.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.gm.mpvi.R;

public class CBNINewView extends RelativeLayout implements View.OnClickListener {

    private CheckBox cbNI;
    private String selected = "";
    private CheckBox cbVal;
    private String chechBoxVal;

    public CBNINewView(Context context) {
        this(context, null);
    }

    public CBNINewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cbni, this);

        // Reads the GYRNewView styleable; only index 4 is read, into chechBoxVal.
        TypedArray a = context.obtainStyledAttributes(attrs,
                        R.styleable.GYRNewView, 0, 0);

        chechBoxVal = a.getString(4);
        cbNI = (CheckBox) findViewById(R.id.cbNNI);
        cbNI.setOnClickListener(this);

        cbVal = (CheckBox) findViewById(R.id.cbValue);
        cbVal.setOnClickListener(this);
        a.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        cbVal.setEnabled(enabled);
        cbNI.setEnabled(enabled);
    }

    public String getSelection() {
        return selected;
    }

    /**
     * Starts from a cleared state. "" stays cleared, "NI" and "Y" (any case) check the matching
     * box, and any other value is stored without checking anything. A null argument throws at
     * equals. clearSelection does not re-enable boxes, so a value box disabled by an earlier "NI"
     * stays disabled after "Y".
     */
    public void setSelection(String val) {
        clearSelection();
        selected = val;
        if (selected.equals("")) {
            clearSelection();
        } else if (selected.equalsIgnoreCase("NI")) {
            if (!cbNI.isChecked()) {
                disableControls();
                cbNI.setChecked(true);
            }
        } else if (selected.equalsIgnoreCase("Y")) {
            if (!cbVal.isChecked()) {
                cbVal.setChecked(true);
                cbNI.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each click is read after the checkbox has already toggled, so isChecked gives the new
        // state.
        switch (v.getId()) {
            case R.id.cbValue:
                if (cbVal.isChecked()) {
                    selected = "Y";
                } else {
                    // Unchecking the value box clears the selection and re-enables both boxes.
                    reset();
                }
                break;

            case R.id.cbNNI:
                if (cbNI.isChecked()) {
                    selected = "NI";
                    disableControls();
                } else {
                    reset();
                }
                break;
        }
    }

    /**
     * Keeps NI exclusive: the value box is unchecked and cannot be chosen while NI is checked.
     */
    private void disableControls() {
        cbVal.setEnabled(false);
        cbVal.setChecked(false);
    }

    public void clearSelection() {
        cbVal.setChecked(false);
        cbNI.setChecked(false);
        selected = "";
    }

    /**
     * Re-enables both boxes and clears selected. setSelected changes the view's selected state,
     * not the checked state.
     */
    private void reset() {
        cbVal.setEnabled(true);
        cbVal.setSelected(false);
        cbNI.setEnabled(true);
        cbNI.setSelected(false);
        selected = "";
    }
}
