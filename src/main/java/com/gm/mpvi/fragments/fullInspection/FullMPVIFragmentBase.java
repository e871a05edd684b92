/*
 * Shared base for the full-inspection screens: it mirrors every id-named input under rootView into
 * SharedPreferences, keyed by the id's entry name, and keeps a JSON list of ASR entries in step
 * with the saved values. Loading runs on each resume, walking the tree and pushing stored strings
 * back into EditText, CheckBox, GYRNewView, GYRNoLabel and Spinner widgets. Saving starts from
 * saveToPreference, which reads the stored ASR list into asrArrayList, walks the tree with
 * saveDataToPreference, then writes the list back. Subclasses must assign rootView in onCreateView
 * before any walk, and spf is set in onCreate.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.gm.mpvi.R;
import com.gm.mpvi.utils.JsonUtil;
import com.gm.mpvi.views.GYRNewView;
import com.gm.mpvi.views.GYRNoLabel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FullMPVIFragmentBase extends Fragment {

    /**
     * Opened in onCreate from the app's shared preference file; every key written or read by the
     * tree walks lives here.
     */
    protected SharedPreferences spf;
    protected Context context;
    /**
     * Root of the screen's layout, assigned by subclasses in onCreateView; every load, save and
     * default-value walk starts from it.
     */
    protected ViewGroup rootView;
    /**
     * Working copy of the ASR list, filled by saveToPreference before saveDataToPreference reads
     * and edits it, then written back as JSON.
     */
    protected ArrayList<JSONObject> asrArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spf = getActivity().getSharedPreferences(
                getString(R.string.sharedPrefKey), 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onResume() {
        // Stored values are pushed into the widgets before the framework resume runs, so the
        // screen shows saved data each time it returns.
        loadFromPreference();
        super.onResume();
    }

    /**
     * Returns the entry part of a view's resource name, e.g. "pkg:id/wiperLeft" gives "wiperLeft",
     * or "" when the view has no id, the name has no slash, or the lookup throws; callers treat ""
     * as a view to skip.
     */
    protected String getViewIdName(View v) {
        String n ="";
        try {
            if (v.getId() > 0) {
                n = getResources().getResourceName(v.getId());
                if (n != null && n.split("\\/").length > 1) {
                    n = n.split("\\/")[1];
                } else {
                    n = "";
                }
            } else {
                n = "";
            }
        } catch (Exception e) {
            n = "";
        }
        return n;
    }

    /**
     * Looks up an id resource by entry name in the app's package; getIdentifier returns 0 when
     * none exists.
     */
    protected int getResourceIdByName(String name){
        String packageName = rootView.getContext().getPackageName();
        int resId = getResources().getIdentifier(name, "id", packageName);
        return resId;
    }

    /**
     * Returns the text of a string resource named by a derived key, or "" when no such resource
     * exists, so callers can test for optional per-field resources.
     */
    protected String getStringResourceByName(String name){
        String packageName = rootView.getContext().getPackageName();
        int resId = getResources().getIdentifier(name, "string", packageName);
        return resId == 0 ?"":getString(resId);
    }

    /**
     * Recursively saves each id-named leaf widget under its entry name, writing only values that
     * differ from the stored one (ignoring case except for EditText), then updates the ASR list
     * for fields that have an "<id>ASRCode" string resource. asrArrayList must already be loaded,
     * so this is meant to run through saveToPreference.
     */
    protected void saveDataToPreference(ViewGroup vg) {

        SharedPreferences.Editor spfEditor = spf.edit();
        boolean dataChanged = false;
        // Set when wiperLeft is blank, G or Y; it is local to this call, so it only affects a
        // wiperRight visited later in the same ViewGroup.
        boolean removeWiperASR=false;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View childView = vg.getChildAt(i);

            // Spinner and the two custom widgets are ViewGroups too, so they are excluded here to
            // be read as single values rather than walked.
            if ((childView instanceof ViewGroup) &&
                    !(childView instanceof GYRNewView)
                    && !(childView instanceof Spinner)
                    && !(childView instanceof GYRNoLabel)) {
                ViewGroup vc = (ViewGroup) childView;

                if (vc.getChildCount() > 0)
                    saveDataToPreference(vc);
            } else {
                String viewIdName = getViewIdName(childView);
                if (!viewIdName.equals("")) {
                    // Only views whose class is exactly one of the types below are handled; a
                    // subclass of any of them fails the == test and is skipped.
                    Class childClass = childView.getClass();

                    String viewValue ="";
                    if (childClass == EditText.class) {
                        EditText et = (EditText) childView;
                        viewValue = et.getText().toString();
                        if (!viewValue.equals(spf.getString(viewIdName, ""))) {
                            spfEditor.putString(viewIdName, viewValue);
                            dataChanged = true;
                        }
                    } else if (childClass == CheckBox.class) {
                        CheckBox cb = (CheckBox) childView;
                        // Unchecked boxes store "", checked ones "Y", or "C" for resetRemOilLife.
                        viewValue = getCheckBoxValue(cb);
                        if (!viewValue.equalsIgnoreCase(spf.getString(viewIdName, ""))) {
                            spfEditor.putString(viewIdName, viewValue);
                            dataChanged = true;
                        }
                    } else if (childClass == GYRNoLabel.class) {
                        GYRNoLabel gyr = (GYRNoLabel) childView;
                        viewValue = gyr.getSelection();
                        if (!viewValue.equalsIgnoreCase(spf.getString(viewIdName, ""))) {
                            spfEditor.putString(viewIdName, viewValue);
                            dataChanged = true;
                        }
                    } else if (childClass == GYRNewView.class) {
                        GYRNewView gyr = (GYRNewView) childView;
                        viewValue = gyr.getSelection();
                        if (!viewValue.equalsIgnoreCase(spf.getString(viewIdName, ""))) {
                            spfEditor.putString(viewIdName, viewValue);
                            dataChanged = true;

                        }
                        if(viewIdName.equalsIgnoreCase("wiperLeft")) {
                            if (viewValue.equalsIgnoreCase("") || viewValue.equalsIgnoreCase("G") || viewValue.equalsIgnoreCase("Y")) {
                                removeWiperASR = true;
                            }
                        }


                    } else if (childClass == Spinner.class) {
                        Spinner sp = (Spinner) childView;
                        viewValue = sp.getSelectedItem().toString();
                        // The "select" placeholder is stored as "", so it is compared as "".
                        if(viewValue.equalsIgnoreCase(getString(R.string.select))){
                            viewValue = "";
                        }
                        if (!viewValue.equalsIgnoreCase(spf.getString(viewIdName, ""))) {
                            spfEditor.putString(viewIdName, viewValue);
                            dataChanged = true;
                        }
                    }

                    /*-----Save ASR-------*/
                    String asrCode = getStringResourceByName(viewIdName+"ASRCode");
                    // dataChanged stays true once any earlier child in this group changed, so from
                    // then on the ASR update also runs for fields that did not change themselves.
                    if(!asrCode.equals("") && dataChanged ) {
                        // Check if entry exist base on code
                        try {
                            // Position of the list entry matching this ASR code; the checks below
                            // treat a negative result as not present.
                            int existIdx = JsonUtil.containsObject(asrArrayList, asrCode);
                            if(viewValue!=null && viewValue.length()>0) {
                                // The message key adds the value's first letter, e.g. wiperLeft
                                // with "R" looks up "wiperLeftRASRMsg"; a message of the form
                                // "a|b" is split into the two parts of a new ASR entry.
                                String strASRMsg =getStringResourceByName(viewIdName+viewValue.substring(0,1)+"ASRMsg");
                                if (strASRMsg.contains("|")) {
                                    // Avoid duplicate
                                    if (existIdx < 0) {
                                        asrArrayList.add(JsonUtil.buildBaseASRJSON(strASRMsg.split("\\|")[0], strASRMsg.split("\\|")[1]));
                                    }
                                } else {
                                    // With no "|" message for this value the existing entry is
                                    // removed, except that wiperLeft's entry is never removed here
                                    // and wiperRight's only when wiperLeft was blank, G or Y in
                                    // this same walk.
                                    if (existIdx >= 0) {
                                        if(!viewIdName.equalsIgnoreCase("wiperLeft")){
                                            if(viewIdName.equalsIgnoreCase("wiperRight")){
                                                if(removeWiperASR){
                                                    asrArrayList.remove(existIdx);
                                                }
                                            }else {
                                                asrArrayList.remove(existIdx);
                                            }

                                        }
                                    }
                                }
                            }else {
                                //If blank & there's asr remove the asr
                                if (existIdx >= 0) {
                                    asrArrayList.remove(existIdx);
                                }

                            }
                        } catch (JSONException e) {
                            Log.e("Error", "InitialException.saveDataToPreference() add asr:" + e.getMessage());
                        }
                    }

                }
            }
            // This sits inside the loop, so the flag update and apply() run after each child,
            // committing whatever the editor holds so far; the flag is never reset here.
            if(dataChanged || spf.getBoolean(getString(R.string.spfHasMPVIChanged), false))
                spfEditor.putBoolean(getString(R.string.spfHasMPVIChanged), true);

            spfEditor.apply();
        }
    }



    /**
     * Recursively restores each id-named leaf widget from the string stored under its entry name;
     * a missing key reads as "", which empties EditTexts and unchecks boxes.
     */
    protected void loadFromPreference(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View childView = vg.getChildAt(i);

            if ((childView instanceof ViewGroup) && !(childView instanceof GYRNewView)
                    && !(childView instanceof GYRNoLabel) && !(childView instanceof Spinner)) {
                ViewGroup vc = (ViewGroup) childView;

                if (vc.getChildCount() > 0)
                    loadFromPreference(vc);
            } else {

                String viewIdName = getViewIdName(childView);

                if (!viewIdName.equals("")) {
                    Class childClass = childView.getClass();

                    if (childClass == EditText.class) {
                        EditText et = (EditText) childView;
                        et.setText(spf.getString(viewIdName, ""));
                    } else if (childClass == CheckBox.class) {
                        CheckBox cb = (CheckBox) childView;
                        setCheckBoxValue(spf.getString(viewIdName, ""), cb);
                    } else if (childClass == GYRNewView.class) {
                        GYRNewView gyr = (GYRNewView) childView;
                        gyr.setSelection(spf.getString(viewIdName, ""));
                    } else if (childClass == GYRNoLabel.class) {
                        GYRNoLabel gyr = (GYRNoLabel)childView;
                        gyr.setSelection(spf.getString(viewIdName, ""),false);
                    } else if (childClass == Spinner.class) {
                        Spinner sp = (Spinner) childView;
                        if(!spf.getString(viewIdName, "").isEmpty()) {
                            // ArrayAdapter.getPosition() returns -1 for a value not in the
                            // adapter; an empty stored value selects the "select" placeholder item
                            // instead.
                            sp.setSelection(((ArrayAdapter) sp.getAdapter()).getPosition(spf.getString(viewIdName, "")));
                        }else{
                            sp.setSelection(((ArrayAdapter) sp.getAdapter()).getPosition(getString(R.string.select)));
                        }
                    }

                }
            }
        }
    }

    /**
     * Starts the load from rootView; a subclass can override this to add screen-specific steps
     * after the base load.
     */
    public void loadFromPreference() {
        loadFromPreference(rootView);
    }

    /**
     * Order matters: the ASR list is parsed from its stored JSON (an empty list when the key is
     * missing) before the tree walk edits it, and written back afterwards as one JSON string.
     */
    public void saveToPreference() {
        String asrArray = spf.getString(getString(R.string.spfArsList),"[]");
        asrArrayList = null;
        JSONArray jsonArray = null;
        try{
            jsonArray = new JSONArray(asrArray);
            // If parsing fails the error is logged and asrArrayList stays null.
            asrArrayList = JsonUtil.converToArrayList(jsonArray);
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveToPreference() " + e.getMessage());
        }
        saveDataToPreference(rootView);
        try {
            spf.edit().putString(getString(R.string.spfArsList), JsonUtil.converToJSONArray(asrArrayList).toString()).apply();
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveDataToPreference() save asr:" + e.getMessage());
        }

    }

    /**
     * Resets every input under rootView: text is cleared and boxes unchecked; with isSetToGreen
     * ratings become G and spinners move to their second item, otherwise ratings are cleared and
     * spinners go to their first item.
     */
    public void setDefaultValue(boolean isSetToGreen) {
        setDefaultValueTo(rootView, isSetToGreen);
    }

    public void setTo32psi(View v){

    }

    private void setDefaultValueTo(ViewGroup vg, boolean isSetToGreen) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View childView = vg.getChildAt(i);
            if ((childView instanceof ViewGroup) && !(childView instanceof GYRNewView)
                    && !(childView instanceof GYRNoLabel) && !(childView instanceof Spinner)) {
                ViewGroup vc = (ViewGroup) childView;

                if (vc.getChildCount() > 0)
                    setDefaultValueTo(vc, isSetToGreen);
            } else {
                String n = getViewIdName(childView);
                if (!n.equals("")) {
                    Class childClass = childView.getClass();

                    if (childClass == EditText.class) {
                        EditText et = (EditText) childView;
                        et.setText("");
                    } else if (childClass == CheckBox.class) {
                        CheckBox cb = (CheckBox) childView;
                        setCheckBoxValue("",cb);
                    } else if (childClass == GYRNewView.class) {
                        GYRNewView gyr = (GYRNewView) childView;
                        if (isSetToGreen) {
                            gyr.setSelection("G");
                        } else {
                            gyr.clearSelection();
                        }
                    } else if (childClass == GYRNoLabel.class) {
                        GYRNoLabel gyr = (GYRNoLabel) childView;
                        if (isSetToGreen) {
                            gyr.setSelection("G",false);
                        } else {
                            gyr.clearSelection();
                        }
                    }
                    else if (childClass == Spinner.class) {
                        Spinner sp = (Spinner) childView;

                        if (isSetToGreen) {
                            sp.setSelection(1);
                        } else {
                            sp.setSelection(0);
                        }

                    }

                }
            }
        }
    }

    /**
     * Maps a checkbox to its stored flag: "C" for the resetRemOilLife box, "Y" for any other, and
     * "" when unchecked.
     */
    public String getCheckBoxValue(CheckBox cb){
        String checkBoxValue = "";

        if(cb.getId()==R.id.resetRemOilLife){
            if(cb.isChecked()) checkBoxValue = "C";
        }else {
            if (cb.isChecked()) checkBoxValue = "Y";
        }

        return checkBoxValue;
    }

    /**
     * Inverse of getCheckBoxValue: unchecks first, then checks only on the matching flag in any
     * letter case, so "" or any other flag leaves the box unchecked.
     */
    public void setCheckBoxValue(String flag, CheckBox cb){
        cb.setChecked(false);
        if(cb.getId()==R.id.resetRemOilLife){
            if("C".equalsIgnoreCase(flag)){
                cb.setChecked(true);
            }
        }else {
            if ("Y".equalsIgnoreCase(flag)) {
                cb.setChecked(true);
            }
        }
    }



}
