/*
 * A row of three option buttons, captioned from layout attributes, in which at most one button is
 * highlighted in its own colour while the rest are gray; the choice is kept in selected as "G",
 * "Y", "R" or "". Taps go from onClick through setSelectedButton to setButtonColor, which toggle a
 * button's selected flag, and then notify the listener given to setActivityFrag. Code can also set
 * or clear the choice directly, and while the view is attached two broadcasts can force green or
 * clear everything. After the first layout the visible buttons are widened to one common width.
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gm.mpvi.R;

public class GYRNoLabel extends LinearLayout implements View.OnClickListener{
    private String buttonText;
    private Button btnG;
    private Button btnY;
    private Button btnR;
    /**
     * Holds "G", "Y", "R", or "" for no choice; setSelection can also store other strings exactly
     * as given.
     */
    private String selected = "";
    /**
     * Called after every tap with this whole view as the argument, not the tapped button; when
     * null, nobody is notified.
     */
    private OnClickListener activityFrag;
    /**
     * When false, the middle button is gone, gets no click listener and is not resized.
     */
    private boolean showMiddle = true;

    /**
     * Registered only between onAttachedToWindow and onDetachedFromWindow, so broadcasts sent
     * while the view is detached are not seen.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Yellow's and red's selected flags are cleared, so the next tap on either selects it.
            if (intent.getAction().equals("com.gm.mpvi.OPTION_GREEN")) {
                btnY.setSelected(false);
                btnR.setSelected(false);
                // btnG's own selected flag is left as it was; if that flag was false, a following
                // tap on green takes the select branch and keeps it green instead of toggling it
                // off.
                btnG.setBackgroundColor(getResources().getColor(R.color.greenbutton));
                btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
                btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
                btnG.setTextColor(getResources().getColor(R.color.white));
                btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
                btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
                selected = "G";
            } else if (intent.getAction().equals("com.gm.mpvi.CLEAR_OPTIONS")) {
                // Grays every button, clears all three selected flags and empties selected.
                clearSelection();
            }
        }
    };
    public GYRNoLabel(Context context)
    {
        super(context);
    }

    public GYRNoLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the gyr_nolabel layout to this view, so findViewById
        // below finds the buttons among its children.
        final View view = inflater.inflate(R.layout.gyr_nolabel, this);

        // Attributes are read by index from the GYRNewView styleable array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GYRNewView, 0, 0);
        // Button captions as "green|yellow|red"
        buttonText = a.getString(1);
        // Defaults to true when the attribute is absent, so the middle button shows unless it is
        // turned off.
        showMiddle = a.getBoolean(2, true);

        btnG = (Button) findViewById(R.id.btnGL);
        btnY = (Button) findViewById(R.id.btnYM);
        btnR = (Button) findViewById(R.id.btnRR);

        btnG.setOnClickListener(this);
        if (showMiddle)
            btnY.setOnClickListener(this);
        else
            btnY.setVisibility(GONE);
        btnR.setOnClickListener(this);

        if (buttonText!= null) {
            // The bar is escaped because split takes a regular expression, in which a bare | means
            // alternation.
            String[] split = buttonText.split("\\|");
            // Captions are applied only for exactly three parts; "A|B", or "A|B|" (split drops
            // trailing empty strings), leaves the layout's own captions.
            if (split.length == 3) {
                btnG.setText(split[0]);
                btnY.setText(split[1]);
                btnR.setText(split[2]);
            }
        }

        // No attribute may be read from a after it is recycled, so all reads happen above.
        a.recycle();

        // Once laid out, give all visible buttons the width of the widest one
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Listeners can't be added to a dead observer, so in that case the width equalising is
        // skipped.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at the first callback so the widths are set once; otherwise every
                    // later layout pass would run it again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Keeps the largest width: for 120, 0 (middle button gone) and 150 the result
                    // is 150, and a gone button's 0 never wins.
                    int finalWidth = btnG.getWidth();
                    if (finalWidth < btnY.getWidth())
                        finalWidth = btnY.getWidth();
                    if (finalWidth < btnR.getWidth())
                        finalWidth = btnR.getWidth();
                    btnG.setWidth(finalWidth);
                    if (showMiddle)
                        btnY.setWidth(finalWidth);
                    btnR.setWidth(finalWidth);
                }
            });
        }
    }

    public OnClickListener getActivityFrag() {
        return activityFrag;
    }

    public void setActivityFrag(OnClickListener activityFrag) {
        this.activityFrag = activityFrag;
    }

    /**
     * Only the three buttons change; colours and the current choice stay as they are.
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
     * Because clearSelection resets every selected flag first, setButtonColor then always takes
     * its select branch, whatever percent is.
     */
    public void setSelection(String sel, boolean percent) {
        clearSelection();
        // Stored before the enabled checks, so setSelection("Y", ...) with btnY disabled leaves
        // every button gray while getSelection returns "Y"; an unknown string is kept the same
        // way.
        selected = sel;

        if (selected.equals(""))
            clearSelection();
        else {
            if (sel.equals("G") && btnG.isEnabled())
                setSelectedButton(btnG, percent);
            if (sel.equals("Y") && btnY.isEnabled())
                setSelectedButton(btnY, percent);
            if (sel.equals("R") && btnR.isEnabled())
                setSelectedButton(btnR, percent);
        }
    }

    /**
     * Returns to the no-choice state of gray buttons with section-header text, no selected flags
     * and an empty choice; enableSelection and the CLEAR_OPTIONS broadcast use it too.
     */
    public void clearSelection() {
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
     * Clearing after enabling also drops any selected flag left over from before the buttons were
     * disabled.
     */
    public void enableSelection() {
        btnG.setEnabled(true);
        btnY.setEnabled(true);
        btnR.setEnabled(true);
        clearSelection();
    }

    /**
     * Unlike clearSelection, this leaves the selected flags as they were; a button still flagged
     * turns gray on its next tap instead of being selected, unless enableSelection or
     * clearSelection runs first.
     */
    public void disableSelection() {
        btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnG.setEnabled(false);
        btnY.setEnabled(false);
        btnR.setEnabled(false);
        selected = "";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One receiver covers both actions, and unregistering in onDetachedFromWindow pairs with
        // each registration here.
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
        // Grays all three but keeps their selected flags, which setButtonColor uses to toggle: a
        // first tap on red gives "R", and a second tap on red returns to all gray and "".
        btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
        btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
        btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
        switch (v.getId()) {
            case R.id.btnRR:
                setSelectedButton(btnR, false);
                break;
            case R.id.btnYM:
                setSelectedButton(btnY, false);
                break;
            case R.id.btnGL:
                setSelectedButton(btnG, false);
        }
        // Runs after the new state is set, so the listener reads the updated getSelection().
        if (activityFrag != null)
            activityFrag.onClick(this);
    }

    /**
     * Highlights the given button through setButtonColor and forces the other two gray and
     * unflagged; buttons are matched with equals, and any other view changes nothing.
     */
    private void setSelectedButton(Button button, boolean percent) {
        if (button.equals(btnG)) {
            setButtonColor(btnG, getResources().getColor(R.color.greenbutton), getResources().getColor(R.color.white), "G", percent);
            btnY.setSelected(false);
            btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
            btnR.setSelected(false);
            btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
        }
        if (button.equals(btnY)) {
            setButtonColor(btnY, getResources().getColor(R.color.yellowbutton), getResources().getColor(R.color.white), "Y", percent);
            btnG.setSelected(false);
            btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
            btnR.setSelected(false);
            btnR.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnR.setTextColor(getResources().getColor(R.color.sectionHeader));
        }
        if (button.equals(btnR)) {
            setButtonColor(btnR, getResources().getColor(R.color.redbutton), getResources().getColor(R.color.white), "R", percent);
            btnG.setSelected(false);
            btnG.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnG.setTextColor(getResources().getColor(R.color.sectionHeader));
            btnY.setSelected(false);
            btnY.setBackgroundColor(getResources().getColor(R.color.graybutton));
            btnY.setTextColor(getResources().getColor(R.color.sectionHeader));
        }
    }

    /**
     * When the button is unflagged, it takes the given colours and becomes the choice; when
     * flagged, it goes back to gray and empties the choice if percent is false, and stays as it is
     * if percent is true.
     */
    private void setButtonColor(Button button, int buttonColor, int textColor, String selectedValue, boolean percent) {
        if (!button.isSelected()) {
            button.setBackgroundColor(buttonColor);
            button.setTextColor(textColor);
            button.setSelected(true);
            selected = selectedValue;
        } else {
            if (!percent && button.isSelected()) {
                button.setBackgroundColor(getResources().getColor(R.color.graybutton));
                button.setTextColor(getResources().getColor(R.color.sectionHeader));
                button.setSelected(false);
                selected = "";
            }
        }
    }
}
