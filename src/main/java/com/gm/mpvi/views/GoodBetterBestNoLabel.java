/*
 * Shows three choice buttons in one row, with the middle one optionally hidden by a styled
 * attribute, and keeps the current choice as a string in selected. A click, a call to setSelection
 * or one of two broadcasts changes the highlight: setSelectedButton lights one button and resets
 * the other two, and setButtonColor toggles the chosen button and records its value. Button labels
 * come from a pipe-separated attribute, and after the first layout pass each visible button is
 * widened to match the widest. Clicks are passed on to the listener given to setActivityFrag, and
 * the broadcast receiver is registered on attach and unregistered on detach.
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

public class GoodBetterBestNoLabel extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Outside listener told of each click; it receives this whole view rather than the tapped
	 * button, so it has to call getSelection to learn the choice.
	 */
	private View.OnClickListener activityFrag = null;
	private Button btnGood;
	private Button btnBetter;
	private Button btnBest;
	private String buttonText;
	/**
	 * Empty means no choice; clicks store "Best", "Better" or "Good", the OPTION_GREEN broadcast
	 * stores "G", and setSelection stores whatever string it is passed.
	 */
	private String selected = "";
	/**
	 * False hides the middle button and keeps it out of click handling and width matching.
	 */
	private boolean showMiddle = true;

	/**
	 * Only the two-argument constructor inflates the layout and looks up the buttons.
	 */
	public GoodBetterBestNoLabel(Context context) {
		super(context);
	}

	public GoodBetterBestNoLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.good_better_best, this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GYRNewView, 0, 0);
		// Indexes 1 and 2 are positions in the GYRNewView styleable; the text is expected as three
		// labels joined by "|".
		buttonText = a.getString(1);
		showMiddle = a.getBoolean(2, true);
		btnGood = (Button) findViewById(R.id.btnGL);
		btnBetter = (Button) findViewById(R.id.btnYM);
		btnBest = (Button) findViewById(R.id.btnRR);
		btnGood.setOnClickListener(this);
		// A hidden middle button is given no click listener.
		if (showMiddle) {
			btnBetter.setOnClickListener(this);
		} else {
			btnBetter.setVisibility(View.GONE);
		}
		btnBest.setOnClickListener(this);
		if (buttonText != null) {
			// The pipe is escaped because split takes a regex, where a bare "|" means alternation;
			// "A|B|C" gives three labels, and any other count leaves the layout's own text.
			String[] bText = buttonText.split("\\|");
			if (bText.length == 3) {
				btnGood.setText(bText[0]);
				btnBetter.setText(bText[1]);
				btnBest.setText(bText[2]);
			}
		}
		// The TypedArray is recycled only after both attributes have been read.
		a.recycle();
		ViewTreeObserver vto = view.getViewTreeObserver();
		if (vto.isAlive()) {
			// Give all visible buttons the width of the widest one
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Removing itself first makes the pass run once, because the setWidth calls
					// below request another layout that would call this listener again.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
					// Example: widths 120, 90 and 150 give 150 for every visible button; a hidden
					// middle button has width 0, so it never wins.
					int width = btnGood.getWidth();
					if (width < btnBetter.getWidth()) {
						width = btnBetter.getWidth();
					}
					if (width < btnBest.getWidth()) {
						width = btnBest.getWidth();
					}
					btnGood.setWidth(width);
					if (showMiddle) {
						btnBetter.setWidth(width);
					}
					btnBest.setWidth(width);
				}
			});
		}
	}

	public View.OnClickListener getActivityFrag() {
		return activityFrag;
	}

	public void setActivityFrag(View.OnClickListener activityFrag) {
		this.activityFrag = activityFrag;
	}

	/**
	 * Passes the flag to each button but does not call super, so this layout's own enabled state
	 * stays unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		btnGood.setEnabled(enabled);
		btnBetter.setEnabled(enabled);
		btnBest.setEnabled(enabled);
	}

	public String getSelection() {
		return selected;
	}

	/**
	 * Maps a value to a button: "Best" lights btnGood, "Better" btnBetter and "Good" btnBest, the
	 * same pairs setSelectedButton stores. Clearing first lets setButtonColor find the button
	 * unselected, so it lights it instead of toggling it off. sel must be non-null; for a disabled
	 * button or an unknown value, nothing is lit but selected still holds sel.
	 */
	public void setSelection(String sel, boolean percentLinked) {
		clearSelection();
		this.selected = sel;
		if (selected.equals("")) {
			clearSelection();
		} else {
			if (sel.equals("Best") && btnGood.isEnabled()) {
				setSelectedButton(btnGood, percentLinked);
			}
			if (sel.equals("Better") && btnBetter.isEnabled()) {
				setSelectedButton(btnBetter, percentLinked);
			}
			if (sel.equals("Good") && btnBest.isEnabled()) {
				setSelectedButton(btnBest, percentLinked);
			}
		}
	}

	/**
	 * Puts all three buttons back to a gray background and header text color, drops their selected
	 * flags and empties the choice.
	 */
	public void clearSelection() {
		btnGood.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnGood.setSelected(false);
		btnBetter.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBetter.setSelected(false);
		btnBest.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBest.setSelected(false);
		btnGood.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBest.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
		selected = "";
	}

	public void enableSelection() {
		btnGood.setEnabled(true);
		btnBetter.setEnabled(true);
		btnBest.setEnabled(true);
		clearSelection();
	}

	/**
	 * Gives the same look as clearSelection and disables every button, but it does not reset the
	 * buttons' selected flags.
	 */
	public void disableSelection() {
		btnGood.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBetter.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBest.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnGood.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBest.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnGood.setEnabled(false);
		btnBetter.setEnabled(false);
		btnBest.setEnabled(false);
		selected = "";
	}

	// Receive intent to highlight the first option or to clear the selection
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Lights the first button but leaves every button unselected, so a later tap on it
			// lights it again instead of toggling it off.
			if (intent.getAction().equals(
					"com.gm.mpvi.OPTION_GREEN")) {
				btnGood.setBackgroundColor(getResources().getColor(
						R.color.acceptedgraybutton));
				btnBetter.setBackgroundColor(getResources().getColor(
						R.color.graybutton));
				btnBest.setBackgroundColor(getResources().getColor(
						R.color.graybutton));
				btnGood.setTextColor(getResources().getColor(R.color.white));
				btnBest.setTextColor(getResources()
						.getColor(R.color.sectionHeader));
				btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
				btnGood.setSelected(false);
				btnBetter.setSelected(false);
				btnBest.setSelected(false);
				selected = "G";
			} else if (intent.getAction().equals(
					"com.gm.mpvi.CLEAR_OPTIONS")) {
				clearSelection();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter(
				"com.gm.mpvi.CLEAR_OPTIONS");
		intentFilter.addAction("com.gm.mpvi.OPTION_GREEN");
		// Paired with the unregister in onDetachedFromWindow, so each attach registers the
		// receiver once.
		getContext().registerReceiver(br, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(br);
	}

	/**
	 * Resets colors but not the selected flags, so setButtonColor can tell a repeat tap: a second
	 * tap on btnGood finds it selected and, with percentLinked false, grays it and empties
	 * selected.
	 */
	@Override
	public void onClick(View v) {
		btnGood.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBest.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnBetter.setBackgroundColor(getResources().getColor(
				R.color.graybutton));
		btnGood.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBest.setTextColor(getResources().getColor(R.color.sectionHeader));
		btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
		switch (v.getId()) {
		case R.id.btnRR:
			setSelectedButton(btnBest, false);
			break;
		case R.id.btnYM:
			setSelectedButton(btnBetter, false);
			break;
		case R.id.btnGL:
			setSelectedButton(btnGood, false);
			break;
		default:
			break;
		}
		if (activityFrag != null) {
			activityFrag.onClick(this);
		}
	}

	/**
	 * Lights the chosen button through setButtonColor and then grays and unselects the other two;
	 * btnGood stores "Best", btnBetter "Better" and btnBest "Good".
	 */
	private void setSelectedButton(Button button, boolean percentLinked) {
		if (button.equals(btnGood)) {
			setButtonColor(btnGood, getResources().getColor(
					R.color.acceptedgraybutton), getResources().getColor(
							R.color.white), "Best", percentLinked);
			btnBetter.setSelected(false);
			btnBetter.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnBest.setSelected(false);
			btnBest.setBackgroundColor(getResources().getColor(
					R.color.graybutton));
			btnBest.setTextColor(getResources().getColor(R.color.sectionHeader));
		}
		if (button.equals(btnBetter)) {
			setButtonColor(btnBetter, getResources().getColor(
					R.color.acceptedgraybutton), getResources().getColor(
							R.color.white), "Better", percentLinked);
			btnGood.setSelected(false);
			btnGood.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnGood.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnBest.setSelected(false);
			btnBest.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnBest.setTextColor(getResources().getColor(R.color.sectionHeader));
		}
		if (button.equals(btnBest)) {
			setButtonColor(btnBest, getResources().getColor(
					R.color.acceptedgraybutton), getResources().getColor(
							R.color.white), "Good", percentLinked);
			btnGood.setSelected(false);
			btnGood.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnGood.setTextColor(getResources().getColor(R.color.sectionHeader));
			btnBetter.setSelected(false);
			btnBetter.setBackgroundColor(getResources().getColor(R.color.graybutton));
			btnBetter.setTextColor(getResources().getColor(R.color.sectionHeader));
		}
	}

	/**
	 * Toggles one button. If it is not yet selected, it is colored, marked selected and its value
	 * is stored. If it is already selected, percentLinked true leaves it as it is, while false
	 * grays it and empties selected.
	 */
	private void setButtonColor(Button button, int buttonColor, int textColor,
			String selectedValue, boolean percentLinked) {
		if (!button.isSelected()) {
			button.setBackgroundColor(buttonColor);
			button.setTextColor(textColor);
			button.setSelected(true);
			selected = selectedValue;
		} else {
			if (!percentLinked && button.isSelected()) {
				button.setBackgroundColor(getResources().getColor(
						R.color.graybutton));
				button.setTextColor(getResources().getColor(R.color.sectionHeader));
				button.setSelected(false);
				selected = "";
			}
		}
	}

}
