/*
 * A labelled row of three option buttons whose idle look shows each button in its own green,
 * yellow or red colour; choosing one keeps its colour and grays the other two. The choice is kept
 * in selected as "G", "Y", "R" or "". Taps run from onClick through setSelectedButton to
 * setButtonColor, which toggle a button's selected flag, and setSelection sets the choice from
 * code. While the view is attached, two broadcasts can force green or restore the idle look. No
 * listener is told of taps; the choice is read through getSelection.
 */
package com.gm.mpvi.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.mpvi.R;

public class GYRView extends RelativeLayout implements View.OnClickListener{
    private String label;
    private Button btnG;
    private Button btnY;
    private Button btnR;
    private String selected = "";

    /**
     * Active only while attached; CLEAR_OPTIONS gives the same result as clearSelection.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
                // btnG's selected flag is left as it was while the other two are cleared, so
                // whether a following tap on green keeps or drops the choice depends on that
                // earlier flag.
                btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
                btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
                btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
                btnY.setSelected(false);
                btnR.setSelected(false);
                selected = "G";
            } else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
                btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
                btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
                btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
                btnG.setSelected(false);
                btnY.setSelected(false);
                btnR.setSelected(false);
                selected = "";
            }
        }
    };
    public GYRView(Context context)
    {
        super(context);
    }

    public GYRView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the gyr layout to this view, so the label and the
        // buttons are its children.
        final View view = inflater.inflate(R.layout.gyr, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
        // Read by index from the CustomView styleable array; an absent attribute gives null, which
        // the TextView shows as empty text.
        label = a.getString(0);

        TextView mView = (TextView) view.findViewById(R.id.tvLabel);
        mView.setText(label);

        btnG = (Button) findViewById(R.id.btnG);
        btnY = (Button) findViewById(R.id.btnY);
        btnR = (Button) findViewById(R.id.btnR);

        btnG.setOnClickListener(this);
        btnY.setOnClickListener(this);
        btnR.setOnClickListener(this);

        a.recycle();
    }

    /**
     * Only the buttons change; colours and the choice are untouched.
     */
    @Override
    public void setEnabled(boolean enabled) {
        btnG.setEnabled(enabled);
        btnY.setEnabled(enabled);
        btnR.setEnabled(enabled);
    }

    public String getSelection() {
        return selected;
    }

    /**
     * clearSelection resets every flag first, so setSelectedButton always selects and never
     * toggles; selected takes sel directly, so "" or an unknown string is kept with all three
     * buttons in their own colours.
     */
    public void setSelection(String sel) {
        clearSelection();
        selected = sel;
        if (sel.equals("G")) {
            setSelectedButton(btnG);
        }
        if (sel.equals("Y")) {
            setSelectedButton(btnY);
        }
        if (sel.equals("R")) {
            setSelectedButton(btnR);
        }
    }

    /**
     * The idle look gives every button its own colour rather than gray, with no flags and no
     * choice.
     */
    public void clearSelection() {
        btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
        btnG.setSelected(false);
        btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
        btnY.setSelected(false);
        btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
        btnR.setSelected(false);
        selected = "";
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

    @Override
    public void onClick(View v) {
        // Restores the idle colours but keeps the selected flags, which setButtonColor needs in
        // order to toggle.
        btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
        btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
        btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
        switch (v.getId()) {
            case R.id.btnG:
                setSelectedButton(btnG);
                break;
            case R.id.btnY:
                setSelectedButton(btnY);
                break;
            case R.id.btnR:
                setSelectedButton(btnR);
                break;
        }
    }

    /**
     * Colours the given button and grays the others before calling setButtonColor, which undoes
     * this if that button was already flagged.
     */
    private void setSelectedButton(Button button) {
        if (button.equals(btnG)) {
            btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
            btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
            setButtonColor(btnG, "G");
            btnY.setSelected(false);
            btnR.setSelected(false);
        }
        if (button.equals(btnY)) {
            btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
            btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
            setButtonColor(btnY, "Y");
            btnG.setSelected(false);
            btnR.setSelected(false);
        }
        if (button.equals(btnR)) {
            btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
            btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
            setButtonColor(btnR, "R");
            btnG.setSelected(false);
            btnY.setSelected(false);
        }
    }

    /**
     * Tapping yellow twice first gives "Y" with green and red gray, then all three back in their
     * own colours with "".
     */
    private void setButtonColor(Button button, String selectedValue) {
        if (!button.isSelected()) {
            button.setSelected(true);
            selected = selectedValue;
        }else {
            button.setSelected(false);
            btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
            btnY.setBackgroundColor(getResources().getColor(R.color.yellowbutton));
            btnR.setBackgroundColor(getResources().getColor(R.color.redbutton));
            selected = "";
        }
    }
}
