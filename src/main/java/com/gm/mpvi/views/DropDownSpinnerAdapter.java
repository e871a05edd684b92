/*
 * String ArrayAdapter for a Spinner. Position 1 works as a divider that collapses to zero height
 * in the dropdown, and entries from position 2 are bold. Icons can be drawn from two TypedArrays
 * indexed by the same position: colorSelected for the closed spinner and colorOptions for dropdown
 * rows. Without those arrays, only the bold text and the divider apply.
 */
package com.gm.mpvi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class DropDownSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private Context context;
    private LayoutInflater inflate;
    private int resourceId;
    private TypedArray colorOptions;
    private TypedArray colorSelected;

    public DropDownSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The icon arrays are indexed by adapter position, so they need an entry for every position
     * past 1; indices 0 and 1 are never read.
     */
    public DropDownSpinnerAdapter(Context context, int textViewResourceId, List objects,
                                  TypedArray iconResOptions, TypedArray iconResSelected) {
        super(context, textViewResourceId, objects);

        this.context = context;
        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = textViewResourceId;
        this.colorOptions = iconResOptions;
        this.colorSelected = iconResSelected;
    }

    public DropDownSpinnerAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Positions 0 and 1 keep the default style. For example, position 3 gets colorSelected's
        // drawable at index 3 on the left, with 10 px padding, and is shown in bold.
        if (colorSelected != null && position > 1) {
            TextView tv = (TextView) view;
            tv.setCompoundDrawablesWithIntrinsicBounds(colorSelected.getDrawable(position), null, null, null);
            tv.setCompoundDrawablePadding(10);
            tv.setPadding(0, 5, 20, 5);
            tv.setTypeface(null, Typeface.BOLD);
        } else if (position > 1) {
                TextView tv = (TextView) view;
                tv.setTypeface(null, Typeface.BOLD);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropDownView = super.getDropDownView(position, convertView, parent);

        if(dropDownView != null) {
            // The dropdown row layout's root must be a CheckedTextView, or this cast throws.
            CheckedTextView v = (CheckedTextView) dropDownView;
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // Converts 32 dp to pixels for each row, so on a density-2.0 screen the row height is
            // 64 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
            p.height = height;

            //hide the divider
            if (position == 1) {
                // The minimum sizes are zeroed along with the height because the view's minimum
                // height would otherwise keep the collapsed divider row visible.
                v.setMinimumHeight(0);
                v.setMinimumWidth(0);
                v.setMinHeight(0);
                v.setHeight(0);
                p.height = 0;
            }

            if(colorOptions != null && position > 1) {
                TextView tv = (TextView) dropDownView;
                tv.setCompoundDrawablesWithIntrinsicBounds(colorOptions.getDrawable(position), null, null, null);
                tv.setCompoundDrawablePadding(10);
                tv.setPadding(0, 0, 0, 0);
            }

            // The modified parameters are set back on the view so the new height is applied.
            v.setLayoutParams(p);
        }

        return dropDownView;
    }
}
