/*
 * Builds an under-vehicle inspection screen with nine drop-down lists and four check boxes: one
 * list for tire type, four for tire tread and four for brake linings, each lining list paired with
 * a box that locks it. onCreateView inflates the layout and wires the listeners. It then fills the
 * lists from a form object read from the cache under "forminfo", and falls back to two placeholder
 * entries when nothing is cached. Every list starts on index 0, with its shown view padded and
 * bolded. onResume calls loadFromPreference, which runs the base class load and then locks again
 * each lining list whose box is checked, so it relies on the fields set in onCreateView.
 */
package com.gm.mpvi.fragments.canada_lof;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.fragments.expresscheckin.ExpressCheckinFragmentBase;
import com.gm.mpvi.services.helpers.CacheObject;
import com.gm.mpvi.services.jsonobjects.MPVIFormsByID;
import com.gm.mpvi.views.DropDownSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Inspection page built on ExpressCheckinFragmentBase; rootView, spf and context are inherited
 * fields that this class reads or assigns.
 */
public class VisualUnderVehicleCheckupFragment extends ExpressCheckinFragmentBase
{

    /**
     * Nine spinners. The four tire tread spinners share one adapter. The lining spinners share two
     * adapters, one for the front pair and one for the rear pair.
     */
    private Spinner vehicleTireType, frontLeftTireVal, frontRightTireVal, rearLeftTireVal, rearRightTireVal, frontLeftBrakeLiningsVal, frontRightBrakeLiningsVal, rearLeftBrakeLiningsVal, rearRightBrakeLiningsVal;
    /**
     * Each box controls the lining spinner of the same corner, for example
     * cbrearLeftBrakeLiningsVal controls rearLeftBrakeLiningsVal.
     */
    private CheckBox cbfrontLeftBrakeLiningsVal, cbfrontRightBrakeLiningsVal, cbrearLeftBrakeLiningsVal, cbrearRightBrakeLiningsVal;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_visual_under_vehicle_checkup,
                container, false);
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        vehicleTireType = (Spinner) rootView.findViewById(R.id.vehicleTireType);
        frontLeftTireVal = (Spinner) rootView.findViewById(R.id.frontLeftTireVal);
        frontRightTireVal = (Spinner) rootView.findViewById(R.id.frontRightTireVal);
        rearLeftTireVal = (Spinner) rootView.findViewById(R.id.rearLeftTireVal);
        rearRightTireVal = (Spinner) rootView.findViewById(R.id.rearRightTireVal);
        frontLeftBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.CAfrontLeftBrakeLiningsVal);
        frontRightBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.CAfrontRightBrakeLiningsVal);
        rearLeftBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.CArearLeftBrakeLiningsVal);
        rearRightBrakeLiningsVal = (Spinner) rootView.findViewById(R.id.CArearRightBrakeLiningsVal);
        cbfrontLeftBrakeLiningsVal = (CheckBox) rootView.findViewById(R.id.cbfrontLeftBrakeLiningsVal);
        cbfrontRightBrakeLiningsVal = (CheckBox) rootView.findViewById(R.id.cbfrontRightBrakeLiningsVal);
        cbrearLeftBrakeLiningsVal = (CheckBox) rootView.findViewById(R.id.cbrearLeftBrakeLiningsVal);
        cbrearRightBrakeLiningsVal = (CheckBox) rootView.findViewById(R.id.cbrearRightBrakeLiningsVal);
      
       
        // A checked box locks its brake lining spinner; either way the spinner is reset to the first entry
        cbfrontLeftBrakeLiningsVal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A checked box turns off both enabled and clickable on the spinner. Both branches
                // then select index 0, so a lining chosen before checking is dropped, and
                // unchecking does not bring it back.
                if (cbfrontLeftBrakeLiningsVal.isChecked())
                {
                    frontLeftBrakeLiningsVal.setEnabled(false);
                    frontLeftBrakeLiningsVal.setClickable(false);
                    frontLeftBrakeLiningsVal.setSelection(0, true);
                }
                else
                {
                    frontLeftBrakeLiningsVal.setEnabled(true);
                    frontLeftBrakeLiningsVal.setClickable(true);
                    frontLeftBrakeLiningsVal.setSelection(0, true);
                }
                
            }
        });
        
        // Same lock-and-reset rule as the front left box, applied to the front right spinner.
        cbfrontRightBrakeLiningsVal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (cbfrontRightBrakeLiningsVal.isChecked())
                {
                    frontRightBrakeLiningsVal.setEnabled(false);
                    frontRightBrakeLiningsVal.setClickable(false);
                    frontRightBrakeLiningsVal.setSelection(0, true);
                }
                else
                {
                    frontRightBrakeLiningsVal.setEnabled(true);
                    frontRightBrakeLiningsVal.setClickable(true);
                    frontRightBrakeLiningsVal.setSelection(0, true);
                }
                
            }
        });

        // Same lock-and-reset rule, applied to the rear left spinner.
        cbrearLeftBrakeLiningsVal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (cbrearLeftBrakeLiningsVal.isChecked())
                {
                    rearLeftBrakeLiningsVal.setEnabled(false);
                    rearLeftBrakeLiningsVal.setClickable(false);
                    rearLeftBrakeLiningsVal.setSelection(0, true);
                }
                else
                {
                    rearLeftBrakeLiningsVal.setEnabled(true);
                    rearLeftBrakeLiningsVal.setClickable(true);
                    rearLeftBrakeLiningsVal.setSelection(0, true);
                }
                
            }
        });

        // Same lock-and-reset rule, applied to the rear right spinner.
        cbrearRightBrakeLiningsVal.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (cbrearRightBrakeLiningsVal.isChecked())
                {
                    rearRightBrakeLiningsVal.setEnabled(false);
                    rearRightBrakeLiningsVal.setClickable(false);
                    rearRightBrakeLiningsVal.setSelection(0, true);
                }
                else
                {
                    rearRightBrakeLiningsVal.setEnabled(true);
                    rearRightBrakeLiningsVal.setClickable(true);
                    rearRightBrakeLiningsVal.setSelection(0, true);
                }
                
            }
        });
        
        // Every time this spinner reports a selection, the text of its first child, the view a
        // closed spinner shows, is turned white. The cast assumes the adapter's item view is a
        // TextView.
        vehicleTireType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        // The four tread spinners and the four lining spinners below repeat the white-text
        // listener, one anonymous instance per spinner.
        frontLeftTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        frontRightTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });
        
        rearLeftTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        rearRightTireVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        // Lining spinners get the same white-text listener as the tread spinners.
        frontLeftBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        frontRightBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });
        
        rearLeftBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        rearRightBrakeLiningsVal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        // The cache entry is cast to MPVIFormsByID. A null result means nothing is cached under
        // "forminfo", and the defaults below are kept.
        MPVIFormsByID mpviForms = (MPVIFormsByID) CacheObject.readObjectFromCache(getActivity()
                        .getApplicationContext(), "forminfo");
        String selectText = getResources().getString(R.string.select);
        // Fallback contents: each list holds only two "select" entries, so every spinner still has
        // an index 0 to select below.
        String[] tireTypeArray = { selectText, selectText };
        String[] tireDepthArray = { selectText, selectText };
        String[] brakeLiningsArray = { selectText, selectText };

        if (mpviForms != null)
        {
            // Each field lookup uses the form ID from resources and the section
            // "UNDER_VEHICLE_CHECKUP".
            String formID = getResources().getString(R.string.LOF_INSP_FORMID);
            // When nothing is cached under "forminfo", all three arrays hold only the two "select"
            // placeholders and these lists are never built.
            ArrayList<String> tireTypeArrayList = mpviForms.getDisplayValuesFromForm(formID,
                    "UNDER_VEHICLE_CHECKUP", "VEHICLE_TIRE_TYPE");
            // Two "select" entries are put in front of the form values. For example, form values
            // [A, B] become [select, select, A, B]: four entries, with the first real value at
            // index 2.
            tireTypeArrayList.add(0, getResources().getString(R.string.select));
            tireTypeArrayList.add(1, getResources().getString(R.string.select));
            tireTypeArray = tireTypeArrayList
                    .toArray(new String[tireTypeArrayList.size()]);
            
            // All four tread spinners take their entries from the single "LR_TREAD_DEPTH" field.
            ArrayList<String> tireDepthArrayList = mpviForms.getDisplayValuesFromForm(formID,
                    "UNDER_VEHICLE_CHECKUP", "LR_TREAD_DEPTH");
            tireDepthArrayList.add(0, getResources().getString(R.string.select));
            tireDepthArrayList.add(1, getResources().getString(R.string.select));
            tireDepthArray = tireDepthArrayList
                    .toArray(new String[tireDepthArrayList.size()]);
            
            // Front and rear lining spinners all take their entries from the single "BRAKE_RF"
            // field.
            ArrayList<String> brakeLiningsArrayList = mpviForms.getDisplayValuesFromForm(formID,
                    "UNDER_VEHICLE_CHECKUP", "BRAKE_RF");
            brakeLiningsArrayList.add(0, getResources().getString(R.string.select));
            brakeLiningsArrayList.add(1, getResources().getString(R.string.select));
            brakeLiningsArray = brakeLiningsArrayList
                    .toArray(new String[brakeLiningsArrayList.size()]);
        }
        
        // Arrays.asList wraps the array as a fixed-size list of the same strings, handed to the
        // adapter together with the closed-view layout.
        DropDownSpinnerAdapter dropdownAdapter = new DropDownSpinnerAdapter(
                context, android.R.layout.simple_spinner_item, Arrays.asList(tireTypeArray));
        // The closed spinner uses simple_spinner_item, while the open list uses
        // R.layout.dropdownitem.
        dropdownAdapter.setDropDownViewResource(R.layout.dropdownitem);
        vehicleTireType.setAdapter(dropdownAdapter);
        // Index 0 is a "select" placeholder, whether the lists came from the cache or from the
        // fallback.
        vehicleTireType.setSelection(0, true);
        // getSelectedView is read right after setSelection. The padding and bold typeface go onto
        // that one view object, not onto the adapter.
        TextView p = (TextView) vehicleTireType.getSelectedView();
        // 20dp left padding converted to pixels
        int paddingPixel = 20;
        float density = getResources().getDisplayMetrics().density;
        // The variable named paddingDp holds pixels. Density 2.0 gives 40, and density 2.625 gives
        // 52.5, which the int cast truncates to 52.
        int paddingDp = (int) (paddingPixel * density);
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        
        
        // The two color arrays, one for items and one for the selected state, are passed to the
        // tread adapter along with the labels.
        TypedArray myColrs = getResources().obtainTypedArray(R.array.tireDepthColorExpress);
        TypedArray mySelectedcolrs = getResources().obtainTypedArray(R.array.tireDepthColorSelectedExpress);

        
        // One adapter instance backs all four tread spinners, so any change to its data shows in
        // all four at once.
        DropDownSpinnerAdapter dropdownAdapterTread = new DropDownSpinnerAdapter(
                context, android.R.layout.simple_spinner_item, Arrays.asList(tireDepthArray), myColrs, mySelectedcolrs);
        // The open list of the tread and lining spinners uses R.layout.dropdownitem_colors, unlike
        // the tire type spinner.
        dropdownAdapterTread.setDropDownViewResource(R.layout.dropdownitem_colors);
        frontLeftTireVal.setAdapter(dropdownAdapterTread);
        frontRightTireVal.setAdapter(dropdownAdapterTread);
        rearLeftTireVal.setAdapter(dropdownAdapterTread);
        rearRightTireVal.setAdapter(dropdownAdapterTread);
        // Each tread spinner repeats the same sequence: select index 0, then pad and bold the
        // shown view.
        frontLeftTireVal.setSelection(0, true);
        p = (TextView) frontLeftTireVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        frontRightTireVal.setSelection(0, true);
        p = (TextView) frontRightTireVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        rearLeftTireVal.setSelection(0, true);
        p = (TextView) rearLeftTireVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        rearRightTireVal.setSelection(0, true);
        p = (TextView) rearRightTireVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        
        // Front lining adapter colors come from R.array.brakePadColorFront, passed in both color
        // slots.
        TypedArray myColrs1 = getResources().obtainTypedArray(R.array.brakePadColorFront);
        TypedArray mySelectedcolrs1 = getResources().obtainTypedArray(R.array.brakePadColorFront);

        
        // Front left and front right lining spinners share this adapter.
        DropDownSpinnerAdapter dropdownAdapterLining = new DropDownSpinnerAdapter(
                context, android.R.layout.simple_spinner_item, Arrays.asList(brakeLiningsArray), myColrs1, mySelectedcolrs1);
        dropdownAdapterLining.setDropDownViewResource(R.layout.dropdownitem_colors);
        frontLeftBrakeLiningsVal.setAdapter(dropdownAdapterLining);
        frontRightBrakeLiningsVal.setAdapter(dropdownAdapterLining);
       
        // The same variables are pointed at the rear arrays. The front adapter already holds the
        // front TypedArrays it was given.
        myColrs1 = getResources().obtainTypedArray(R.array.brakePadColorRear);
        mySelectedcolrs1 = getResources().obtainTypedArray(R.array.brakePadColorRear);
        
        // Second lining adapter: the same brakeLiningsArray labels, with rear colors, shared by
        // the two rear spinners.
        DropDownSpinnerAdapter dropdownAdapterLining1 = new DropDownSpinnerAdapter(
            context, android.R.layout.simple_spinner_item, Arrays.asList(brakeLiningsArray), myColrs1, mySelectedcolrs1);
        dropdownAdapterLining1.setDropDownViewResource(R.layout.dropdownitem_colors);
        rearLeftBrakeLiningsVal.setAdapter(dropdownAdapterLining1);
        rearRightBrakeLiningsVal.setAdapter(dropdownAdapterLining1);
        // Selection and styling come after both lining adapters are attached, because setSelection
        // and getSelectedView need an adapter on the spinner.
        frontLeftBrakeLiningsVal.setSelection(0, true);
        p = (TextView) frontLeftBrakeLiningsVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        frontRightBrakeLiningsVal.setSelection(0, true);
        p = (TextView) frontRightBrakeLiningsVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        rearLeftBrakeLiningsVal.setSelection(0, true);
        p = (TextView) rearLeftBrakeLiningsVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        rearRightBrakeLiningsVal.setSelection(0, true);
        p = (TextView) rearRightBrakeLiningsVal.getSelectedView();
        p.setPadding(paddingDp, 0, 0, 0);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        

        // The same view is also kept in the inherited rootView field.
        return rootView;
    }

    

    /**
     * The saved state is loaded and the lining spinners locked again before super.onResume runs.
     * This needs the check box fields, which are set in onCreateView.
     */
    @Override
    public void onResume()
    {
        loadFromPreference();
        super.onResume();
    }

    @Override
    public void loadFromPreference()
    {
        // The base class load runs first. The checks below then read whatever check box state it
        // leaves.
        super.loadFromPreference();
        // A stored checked box locks its lining spinner again, as its click does.
        if (cbfrontLeftBrakeLiningsVal.isChecked())
        {
            frontLeftBrakeLiningsVal.setEnabled(false);
            frontLeftBrakeLiningsVal.setClickable(false);
        }
        if (cbfrontRightBrakeLiningsVal.isChecked())
        {
            frontRightBrakeLiningsVal.setEnabled(false);
            frontRightBrakeLiningsVal.setClickable(false);
        }
        if (cbrearLeftBrakeLiningsVal.isChecked())
        {
            rearLeftBrakeLiningsVal.setEnabled(false);
            rearLeftBrakeLiningsVal.setClickable(false);
        }
        if (cbrearRightBrakeLiningsVal.isChecked())
        {
            rearRightBrakeLiningsVal.setEnabled(false);
            rearRightBrakeLiningsVal.setClickable(false);
        }
    }

    @Override
    public void saveToPreference()
    {
        // Saving is done by the base class.
        super.saveToPreference();

        spf.getString(getString(R.string.spfArsList), "[]");
    }

    /**
     * Parses a decimal integer string. Any exception, including a null or non-numeric input,
     * yields -1, so "12" gives 12, "abc" gives -1, and "-1" also gives -1.
     */
    private int valueOfString (String stringValue)
    {
        int value = -1;
        try
        {
            value = Integer.parseInt(stringValue);
        } catch (Exception ex)
        {

        }
        return value;
    }

}
