/*
 * Base for the initial-inspection page fragments: it saves every input on a page by walking the
 * inflated view tree and using each view's resource id name as the shared-preferences key, so a
 * page needs no per-field code. saveToPreference reads the stored ASR list, lets the recursive
 * save walk update both the field values and that list, then writes the list back.
 * loadFromPreference runs the same walk the other way, and setDefaultValue resets the views to
 * green or blank without saving. Subclasses must set rootView in onCreateView before onResume,
 * since every walk starts there.
 */
package com.gm.mpvi.fragments.mexico_initialInspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.utils.JsonUtil;
import com.gm.mpvi.views.GYRNewView;
import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.ToggleYesNoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MXInitialInspFragmentBase extends Fragment {
    
    /**
     * Preferences file named by R.string.sharedPrefKey; assigned in onCreate and read by every
     * save and load.
     */
    protected SharedPreferences spf;
    /**
     * Root of the page's view tree, set by subclasses in onCreateView; null until then, yet every
     * walk and resource lookup here dereferences it.
     */
    protected ViewGroup rootView;
    /**
     * Working copy of the stored ASR list, filled only during saveToPreference; it stays null if
     * the stored JSON fails to parse.
     */
    protected ArrayList<JSONObject> asrArrayList;
    /**
     * The host activity, stored in onAttach.
     */
    protected Context context;
        
    /**
     * Returns the entry part of a view's resource name, e.g. "com.gm.mpvi:id/wiperLeft" gives
     * "wiperLeft". A view whose id is not positive, or whose name lookup throws, gives "", and the
     * walks skip such views.
     */
    protected String getViewIdName(View viewId) {
        String viewIdName = "";
        try {
            if (viewId.getId() > 0) {
                String id = getResources().getResourceName(viewId.getId());            
                viewIdName = (id != null && id.split("\\/").length > 1) ? id.split("\\/")[1] : "";
            } else { 
                viewIdName = "";
            }
        } catch(Exception e) { }   
        return viewIdName;
    }
    
    /**
     * Resolves an id name to its numeric id in the app package; getIdentifier returns 0 when no
     * such id exists. Needs rootView for the package name.
     */
    protected int getResourceIdByName(String idName) {
        String packageName = rootView.getContext().getPackageName();
        int id = getResources().getIdentifier(idName, "id", packageName);
        return id;
    }
    
    /**
     * Returns "" instead of failing when no string resource has this name; the ASR step reads ""
     * as meaning no code or message is defined for a field.
     */
    protected String getStringResourceByName(String idName) {
        String packageName = rootView.getContext().getPackageName();
        int id = getResources().getIdentifier(idName,"string", packageName);
        return (id == 0) ? "" : getString(id);
    }
    
    /**
     * Recursively writes each input under scrollableView to preferences. For fields that have an
     * ASR code, it also adds or removes entries in asrArrayList, which saveToPreference must load
     * first. Each call has its own editor and flags, so a nested container's changes are applied
     * by its own call.
     */
    protected void saveDataToPreference(ViewGroup scrollableView) {
        SharedPreferences.Editor editor = spf.edit();
        boolean dataChanged = false;
        boolean removeWiperASR = false;
        for (int i = 0; i < scrollableView.getChildCount(); i++) {
            View view = scrollableView.getChildAt(i);
            // Plain containers are descended into; the custom controls and Spinner are ViewGroups
            // too, but here they are treated as single inputs.
            if (view instanceof ViewGroup && !(view instanceof GYRNewView) &&
                !(view instanceof Spinner) && !(view instanceof GYRNoLabel)) {
                ViewGroup cp = (ViewGroup) view;
                if (cp.getChildCount() > 0) {
                    saveDataToPreference(cp);
                }
            } else {

                String id = getViewIdName(view);
                if (!id.equals("")) {
                    // Matching is by exact class, so a subclass of EditText or CheckBox falls
                    // through every branch and stores no value.
                    Class<?> viewClass = view.getClass();
                    String value = "";
                    
                    if (viewClass == EditText.class) {
                        EditText editText = (EditText)view;
                        value = editText.getText().toString();
                        // Writes only when the value differs from the stored one, so an unchanged
                        // field does not mark the inspection as changed.
                        if (!value.equals(spf.getString(id, ""))) {
                            editor.putString(id, value);
                            dataChanged = true;   
                        }
                    } else if (viewClass == CheckBox.class) {
                        CheckBox checkBox = (CheckBox)view;
                        value = getCheckBoxValue(checkBox);
                        // Case is ignored, so a change of case alone, such as "g" to "G", is not
                        // written.
                        if (!value.equalsIgnoreCase(spf.getString(id, ""))) {
                            editor.putString(id, value);
                            dataChanged = true;
                        }
                    } else if (viewClass == GYRNoLabel.class) {
                        GYRNoLabel gyrView = (GYRNoLabel)view;
                        value = gyrView.getSelection();
                        if (!value.equalsIgnoreCase(spf.getString(id, ""))) {
                            editor.putString(id, value);
                            dataChanged = true;
                        }  
                    } else if (viewClass == GYRNewView.class) {
                        GYRNewView gyrView = (GYRNewView)view;
                        value = gyrView.getSelection();
                        if (!value.equalsIgnoreCase(spf.getString(id, ""))) {
                            editor.putString(id, value);
                            dataChanged = true;
                        }
                        
                        // Records that wiperLeft is blank, green or yellow; a later wiperRight
                        // uses this to decide whether it may remove the ASR entry. The flag is
                        // local to this call, so wiperLeft must come before wiperRight among the
                        // same parent's children.
                        if (id.equalsIgnoreCase("wiperLeft") && (value.equalsIgnoreCase("") || 
                                                                 value.equalsIgnoreCase("G") || 
                                                                 value.equalsIgnoreCase("Y"))) {
                            removeWiperASR = true;                            
                        }
                    
                    } else if (viewClass == Spinner.class) {
                        Spinner spinner = (Spinner)view;
                        value = spinner.getSelectedItem().toString();

                        // The "select" placeholder is compared and stored as "", so picking it
                        // when "" is already stored writes nothing.
                        if (!(value.equalsIgnoreCase(getString(R.string.select)) ? "" : value)
                                .equalsIgnoreCase(spf.getString(id, ""))) {             
                            if (value.equalsIgnoreCase(getString(R.string.select))) {
                                editor.putString(id, "");  
                            } else {                                
                                editor.putString(id, value);
                            }
                            dataChanged = true; 
                        }
                    }
                
                    // ASR codes are found by naming convention: a string resource named id +
                    // "ASRCode", e.g. "frontWipersASRCode". If no such resource exists, this field
                    // never touches the ASR list.
                    String asrCodes = getStringResourceByName(id + "ASRCode");
                    
                    // dataChanged is not reset between children, so once any earlier sibling in
                    // this container has changed, every later field with an ASR code also runs
                    // this step.
                    if (!asrCodes.equals("") && dataChanged) {                        
                        try {                           
                            // A negative result means no entry for these codes is in the list;
                            // otherwise it is the index removed below.
                            int i1 = JsonUtil.containsObject(asrArrayList, asrCodes);
                            if (value != null && value.length() > 0) {     
                                // Picks the message by the value's first letter, e.g. id
                                // "frontWipers" with value "R" looks up "frontWipersRASRMsg". A
                                // message of the form "part0|part1" means this rating raises an
                                // ASR.
                                String asrMsg = getStringResourceByName(id + value.substring(0, 1) + "ASRMsg");
                                if (asrMsg.contains("|")) {
                                    // Adds only when the entry is absent, so saving the same
                                    // rating twice keeps a single entry.
                                    if (i1 < 0) {
                                        asrArrayList.add(
                                                JsonUtil.buildBaseASRJSON(asrMsg.split("\\|")[0], asrMsg.split("\\|")[1]));
                                    }
                                } else {
                                    // A defined code with no message for this letter drops any
                                    // existing entry, except that wiperLeft never drops it here
                                    // and wiperRight drops it only when removeWiperASR was set.
                                    if (i1 >= 0) {
                                        if (!id.equalsIgnoreCase("wiperLeft")) {
                                            if (id.equalsIgnoreCase("wiperRight")) {
                                                // the wiper ASR is only removed when wiperLeft is
                                                // also empty, G or Y
                                                if (removeWiperASR) {
                                                    asrArrayList.remove(i1);
                                                }
                                            } else {
                                                asrArrayList.remove(i1);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // An empty value removes the entry for any field, wiperLeft
                                // included.
                                if (i1 >= 0) {
                                    asrArrayList.remove(i1);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Error", "InitialException.saveDataToPreference() add asr:" 
                                    + e.getMessage());
                        }
                    }
                }         
            }               

            // The changed flag is sticky: once it is true in preferences it stays true. This check
            // and the apply run after every child, not once per container.
            if (dataChanged || spf.getBoolean(getString(R.string.spfHasMPVIChanged), false)) {
                editor.putBoolean(getString(R.string.spfHasMPVIChanged), true);                            
            }           
            // apply updates the in-memory preferences at once, so the spf.getString comparisons
            // for later children see values written for earlier ones.
            editor.apply();
        }        
    }
    
    /**
     * Fills each input under scrollableView from preferences, using the same walk and key rule as
     * the save. A missing key yields "", which is passed to the control as is.
     */
    protected void loadFromPreference(ViewGroup scrollableView) {        
        for (int i = 0; i < scrollableView.getChildCount(); i++) {
            View view = scrollableView.getChildAt(i);            
            if (view instanceof ViewGroup && !(view instanceof GYRNewView) &&
               !(view instanceof Spinner) && !(view instanceof GYRNoLabel)) {
                ViewGroup cp = (ViewGroup) view;
                if (cp.getChildCount() > 0) {
                    loadFromPreference(cp);
                }
            } else {
                String id = getViewIdName(view);
                if (!id.equals("")) {
                
                    Class<?> viewClass = view.getClass();
                    if (viewClass == EditText.class) {
                        EditText editText = (EditText)view;
                        editText.setText(spf.getString(id, ""));
                    } else if (viewClass == CheckBox.class) {
                        CheckBox checkBox = (CheckBox)view;
                        setCheckBoxValue(spf.getString(id, ""), checkBox);
                    } else if (viewClass == GYRNewView.class) {
                        GYRNewView gyrView = (GYRNewView)view;
                        gyrView.setSelection(spf.getString(id, ""));
                    } else if (viewClass == GYRNoLabel.class) {
                        GYRNoLabel gyrView = (GYRNoLabel)view;
                        gyrView.setSelection(spf.getString(id, ""), false);
                    } else if (viewClass == Spinner.class) {
                        Spinner spinner = (Spinner)view;                
                        // Selects the adapter entry equal to the stored string;
                        // ArrayAdapter.getPosition returns -1 when no entry matches, as for the ""
                        // stored for the placeholder.
                        spinner.setSelection(((ArrayAdapter<String>)spinner.getAdapter()).getPosition(
                                spf.getString(id, "")));
                    }
                }
            }
        }            
    }    
    
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.context = act;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getActivity().getSharedPreferences(
                getString(R.string.sharedPrefKey), Context.MODE_PRIVATE );
    }
    
    @Override
    public void onResume() {
        // Loads before super.onResume, so rootView must already exist; subclasses set it in
        // onCreateView, which runs earlier.
        loadFromPreference();
        super.onResume();
    }
    
    public void loadFromPreference() {
        loadFromPreference(rootView);
    }
    
    /**
     * The order matters: the ASR list is read into asrArrayList before the walk because the walk
     * edits it, and it is written back after the walk.
     */
    public void saveToPreference() {
        String asrs = spf.getString(getString(R.string.spfArsList), "[]");
        // Cleared first so that a parse failure leaves it null rather than holding the list from
        // an earlier save.
        asrArrayList = null;
        
        try {
            JSONArray asrArray = new JSONArray(asrs);
            asrArrayList = JsonUtil.converToArrayList(asrArray);    
        } catch (JSONException e) {
            Log.e("Error", "MxInitialException.saveToPreference() "  + e.getMessage());
        }
        
        saveDataToPreference(rootView);
                
        try {
            // The list is written in its own apply, separate from the field values written during
            // the walk.
            spf.edit().putString(getString(R.string.spfArsList), 
                                 JsonUtil.converToJSONArray(asrArrayList).toString()).apply();
        } catch (JSONException e) {
            Log.e("Error", "MXInitialException.saveDataToPreference() save asr:" + e.getMessage());
        }
    }
    
    /**
     * Resets every input on the page either to green, yes and blank text (isGreen true) or to
     * cleared. Only the views change; nothing is stored until saveToPreference runs.
     */
    public void setDefaultValue(boolean isGreen) {
        setDefaultValueTo(rootView, isGreen);
    }

    private void setDefaultValueTo(ViewGroup scrollableView, boolean isGreen) {
        for (int i = 0; i < scrollableView.getChildCount(); i++) {
            View view = scrollableView.getChildAt(i);
            // Unlike the save and load walks, this one also treats ToggleYesNoView as a single
            // input.
            if (view instanceof ViewGroup && !(view instanceof GYRNoLabel) && 
                !(view instanceof ToggleYesNoView) && !(view instanceof Spinner) &&
                !(view instanceof GYRNewView)) {
                ViewGroup cp = (ViewGroup) view;
                if (cp.getChildCount() > 0) {
                    setDefaultValueTo(cp, isGreen);
                }
            } else {
                String id = getViewIdName(view);
                if (!id.equals("")) {
                
                    Class<?> viewClass = view.getClass();
                    
                    if (viewClass == EditText.class) {
                        ((EditText)view).setText("");
                    } else if (viewClass == CheckBox.class) {
                        CheckBox checkBox = (CheckBox)view;
                        setCheckBoxValue("", checkBox);
                    } else if (viewClass == Spinner.class) {
                        Spinner spinner = (Spinner)view;
                        // Moves to the first adapter entry and styles the view the spinner shows
                        // for it.
                        spinner.setSelection(0, true);
                        TextView selectedText = (TextView) spinner.getSelectedView();
                        // 20dp converted to pixels for this screen, e.g. 40 px at density 2.0.
                        int padding = 
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, 
                                                                getResources().getDisplayMetrics());
                        selectedText.setPadding(padding, 0, 0, 0);
                        selectedText.setTypeface(Typeface.DEFAULT_BOLD);                      
                    } else if (viewClass == GYRNoLabel.class) {
                        GYRNoLabel gyrView = (GYRNoLabel)view;
                        if (isGreen) {
                            gyrView.setSelection("G", false);
                        } else {
                            gyrView.clearSelection();                    
                        }
                    } else if (viewClass == GYRNewView.class) {
                        ((GYRNewView)view).setSelection(isGreen ? "G" : "");
                    } else if (viewClass == ToggleYesNoView.class) {
                        ToggleYesNoView ynView = (ToggleYesNoView)view;
                        if (isGreen) {
                            ynView.setSelection(getString(R.string.toggleY));
                        } else {
                            ynView.clearSelection();                    
                        }
                    } else if (viewClass == android.widget.Button.class) {
                        // select vehicle type
                        android.widget.Button vehicleType = (android.widget.Button)view;
                        // Only the button with id name carType ends up selected; every other named
                        // button is deselected.
                        if (id.equalsIgnoreCase("carType")) {
                            vehicleType.setSelected(true);
                        } else {
                            vehicleType.setSelected(false);
                        }
                        
                    }
                }
            }
        }
    }   

    /**
     * Maps a check box to its stored token: resetRemOilLife gives "C", the five fluid Filled boxes
     * give "Filled", and any other box gives "Y". An unchecked box always gives "", so a checked
     * washerFluidFilled is saved as "Filled" and an unchecked one as "".
     */
    public String getCheckBoxValue(CheckBox checkBox) {
        return (checkBox.getId() == R.id.resetRemOilLife) ? 
               (checkBox.isChecked() ? "C": "") : (checkBox.getId() == R.id.engineOilFilled || 
                       checkBox.getId() == R.id.washerFluidFilled || checkBox.getId() == R.id.transmissionFilled 
                       || checkBox.getId() == R.id.coolantRecoverReservoirFilled || 
                       checkBox.getId() == R.id.powerSteeringFilled) ? 
                       (checkBox.isChecked() ? "Filled" : "") : (checkBox.isChecked() ? "Y": "");
    }        

    /**
     * Inverse of getCheckBoxValue: it unchecks first, then checks only if the value matches,
     * ignoring case, the token for this box's group. So "Y" stored for a Filled box leaves it
     * unchecked.
     */
    public void setCheckBoxValue(String value, CheckBox checkBox) {
        checkBox.setChecked(false);
        if (checkBox.getId() == R.id.resetRemOilLife) {
            if ("C".equalsIgnoreCase(value)) {
                checkBox.setChecked(true);
            }
        } else if (checkBox.getId() == R.id.engineOilFilled || 
                   checkBox.getId() == R.id.washerFluidFilled || 
                   checkBox.getId() == R.id.transmissionFilled ||
                   checkBox.getId() == R.id.coolantRecoverReservoirFilled || 
                   checkBox.getId() == R.id.powerSteeringFilled) {
            if ("Filled".equalsIgnoreCase(value)) {
                checkBox.setChecked(true);
            }
        } else {
            if ("Y".equalsIgnoreCase(value)) {
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Does nothing in this class, and none of the subclasses here override it.
     */
    public void setTo32psi(View view) {}
}
