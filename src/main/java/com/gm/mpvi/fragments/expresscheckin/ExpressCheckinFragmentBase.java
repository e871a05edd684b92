/*
 * Keeps a tree of inspection form widgets in sync with SharedPreferences, with each widget's value
 * stored as a string under its resource id name. On every resume, loadFromPreference walks
 * rootView and pushes stored strings into each recognized widget. saveToPreference reads the
 * stored ASR JSON list and walks the same tree. For each widget it compares the current value with
 * the stored one, writes the differences, and adds or removes ASR entries named by string
 * resources built from the id and the value, then writes the list back. setDefaultValue only
 * resets the widgets on screen, to a green, best or yes state or to empty.
 */
package com.gm.mpvi.fragments.expresscheckin;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.utils.JsonUtil;
import com.gm.mpvi.views.CBNINewView;
import com.gm.mpvi.views.DateTextView;
import com.gm.mpvi.views.GYRNIViewNoLabel;
import com.gm.mpvi.views.GYRNewView;
import com.gm.mpvi.views.GYRNoLabel;
import com.gm.mpvi.views.GoodBetterBestNoLabel;
import com.gm.mpvi.views.OilLifeViewNew;
import com.gm.mpvi.views.ToggleYesNoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExpressCheckinFragmentBase extends Fragment {

    /**
     * Working copy of the stored ASR entries. saveToPreference fills it from the JSON list in
     * preferences before the tree walk and writes it back afterward, so saveDataToPreference
     * relies on it being loaded first. If the stored JSON fails to parse, it stays null.
     */
    protected ArrayList<JSONObject> asrArrayList;
    /**
     * Set to the host activity in onAttach.
     */
    protected Context context;
    /**
     * Root of the widget tree that load, save and reset all walk. It must be assigned before
     * onResume, because loadFromPreference() walks it there.
     */
    protected ViewGroup rootView;
    /**
     * Opened in onCreate. Each widget value is kept here as a string under the widget's id name,
     * next to a few keys whose names come from string resources.
     */
    protected SharedPreferences spf;
    /**
     * Carries the detailed-form left wiper result over to the right wiper. A detailed wiperLeft
     * with an empty, G or Y value sets it, and a later detailed wiperRight only permits removing
     * the wiper ASR while it is true. So wiperLeft must be visited before wiperRight. As a field,
     * it also keeps its value between saves.
     */
    boolean removeWiperLeftASR = false;
    /**
     * Captured during loadFromPreference so the spare tire pair can be restored after the walk.
     * They are reassigned on each load but never reset to null.
     */
    private GYRNIViewNoLabel spareCheckObj;
    private GYRNIViewNoLabel spareNAObj;
    /**
     * Captured during loadFromPreference so the oil life view's selection and level can be set
     * after the walk, from two fixed keys.
     */
    private OilLifeViewNew remOilLifePercentGYRObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name comes from a string resource, so every fragment using this onCreate reads
        // and writes the same store.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey),
                Context.MODE_PRIVATE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onResume() {
        // Refreshes the widgets from preferences on every resume, before the framework's own
        // resume work, so the fragment shows the latest stored values.
        loadFromPreference();
        super.onResume();
    }

    /**
     * Returns the entry part of the view's resource name, for example "wiperLeft" from
     * "com.gm.mpvi:id/wiperLeft" split on "/". It returns "" when the id is not positive, when
     * there is no "/", or when the lookup throws. The walkers skip any view with an empty name, so
     * widgets without an id are never saved, loaded or reset.
     */
    protected String getViewIdName(View v) {
        String name = "";
        String temp = "";
        try {
            if (v.getId() > 0) {
                temp = getResources().getResourceName(v.getId());
                if (temp != null && temp.split("\\/").length > 1) {
                    name = temp.split("\\/")[1];
                }
            }
        } catch (Exception e) {
        }
        return name;
    }

    protected int getResourceIdByName(String resourceName) {
        String parkageName = rootView.getContext().getPackageName();
        // getIdentifier returns 0 when no id resource of that name exists in the app package.
        return getResources().getIdentifier(resourceName, "id", parkageName);
    }

    protected String getStringResourceByName(String resourceName) {
        String parkageName = rootView.getContext().getPackageName();
        int resId = getResources().getIdentifier(resourceName, "string",
                parkageName);
        // A resource id of 0 means no such string. Returning "" lets callers test for absence with
        // equals("") instead of catching an exception.
        return resId == 0 ? "" : getString(resId);
    }

    /**
     * Walks one level of the tree and recurses into plain containers. For each named leaf it reads
     * the widget's value and writes it when it differs from the stored value; the comparison
     * ignores case for every type except EditText. It then updates the ASR list for that id.
     * Writes go through one editor per call, so each recursion level applies its own edits.
     */
    protected void saveDataToPreference(ViewGroup _layout) {
        SharedPreferences.Editor editor = spf.edit();

        // Local to each call and never reset inside the loop. Once any child of this layout
        // changes, the ASR step below also runs for every later child of the same layout that has
        // an ASR code.
        boolean dataChanged = false;
        // Also local to each call. It decides whether wiper ASR entries may be removed, so the
        // wiper views that set it must sit in the same layout as the view whose ASR step reads it.
        boolean removeWiperASR = false;
        for (int idx = 0; idx < _layout.getChildCount(); idx++) {
            View v = _layout.getChildAt(idx);
            // The listed custom views and Spinner are handled as single widgets even though they
            // are ViewGroups. Any other container is walked recursively.
            if ((v instanceof ViewGroup) && !(v instanceof GYRNewView) && !(v instanceof Spinner) && !(v instanceof GYRNoLabel) && !(v instanceof ToggleYesNoView) && !(v instanceof GoodBetterBestNoLabel) && !(v instanceof OilLifeViewNew) && !(v instanceof GYRNIViewNoLabel) && !(v instanceof CBNINewView)) {
                ViewGroup layoutInside = (ViewGroup) v;
                if (layoutInside.getChildCount() > 0) {
                    saveDataToPreference(layoutInside);
                }
            } else {

                String IDName = getViewIdName(v);

                // Views without a resolvable id name skip everything below, including the ASR
                // step.
                if (IDName.equals("")) {
                    continue;
                }

                // Branches compare the exact class, so a subclass of EditText, Button or another
                // listed type matches no branch. It reaches the ASR step with strValue still "".
                Class<?> className = v.getClass();

                String strValue = "";

                if (className == EditText.class) {

                    EditText editText = (EditText) v;

                    strValue = editText.getText().toString();

                    // The comparison is case sensitive, so a change that only alters letter case is
                    // saved and counted as a change.
                    if (!strValue.equals(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                } else if (className == Button.class) {

                    Button bt = (Button) v;
                    // The three vehicle buttons share one key, vehicleType, which holds the
                    // selected button's tag text, and only a selected button writes. Renaming
                    // IDName means the later checks in this branch no longer match, and the ASR
                    // lookup below uses vehicleType names.
                    if (IDName.equalsIgnoreCase("carType") && bt.isSelected()) {
                        IDName = "vehicleType";
                        strValue = bt.getTag().toString();

                        if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                            editor.putString(IDName, strValue);
                            dataChanged = true;
                        }
                    }
                    if (IDName.equalsIgnoreCase("vanType") && bt.isSelected()) {
                        IDName = "vehicleType";
                        strValue = bt.getTag().toString();

                        if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                            editor.putString(IDName, strValue);
                            dataChanged = true;
                        }
                    }
                    if (IDName.equalsIgnoreCase("truckType") && bt.isSelected()) {
                        IDName = "vehicleType";
                        strValue = bt.getTag().toString();

                        if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                            editor.putString(IDName, strValue);
                            dataChanged = true;
                        }
                    }


                } else if (className == CheckBox.class) {
                    CheckBox checkBox = (CheckBox) v;

                    // getCheckBoxValue turns the checked state into this box's token ("C",
                    // "Filled", "NI" or "Y"), or "" when unchecked.
                    strValue = getCheckBoxValue(checkBox);
                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }

                } else if (className == GYRNoLabel.class) {
                    GYRNoLabel gyrView = (GYRNoLabel) v;

                    strValue = gyrView.getSelection();

                    // The left wiper value is copied to the right wiper.
                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                    // This write happens even when wiperLeft is unchanged, and it does not mark
                    // dataChanged.
                    if (IDName.equalsIgnoreCase("wiperLeft")) {
                        editor.putString("wiperRight", strValue);
                    }

                    // The tag selects the wiper rule. Under "express", an empty, G or Y wiperLeft
                    // alone permits removing the wiper ASR. Under "detailed", wiperLeft only
                    // records its result in the field, and wiperRight decides. A null or other tag
                    // changes no wiper flag.
                    String GYRNoLabelTag = (String) gyrView.getTag();
                    if ((GYRNoLabelTag != null)) {
                        if (GYRNoLabelTag.equalsIgnoreCase("express")) {
                            if (IDName.equalsIgnoreCase("wiperLeft") && (strValue.equalsIgnoreCase("") || strValue.equalsIgnoreCase("G") || strValue.equalsIgnoreCase("Y"))) {
                                removeWiperASR = true;
                            }
                        } else if (GYRNoLabelTag.equalsIgnoreCase("detailed")) {

                            if (IDName.equalsIgnoreCase("wiperLeft")) {
                                if (strValue.equalsIgnoreCase("") || strValue.equalsIgnoreCase("G") || strValue.equalsIgnoreCase("Y")) {
                                    removeWiperLeftASR = true;
                                } else {
                                    removeWiperLeftASR = false;
                                }
                            }
                            // Example: a detailed left of "G" sets the field true, then a right of
                            // "Y" sets removeWiperASR true. A left of "R" sets the field false, so
                            // a right of "Y" sets removeWiperASR false. A right of "R" leaves
                            // removeWiperASR as it was.
                            if (IDName.equalsIgnoreCase("wiperRight") && (strValue.equalsIgnoreCase("") || strValue.equalsIgnoreCase("G") || strValue.equalsIgnoreCase("Y"))) {
                                if (removeWiperLeftASR) {
                                    removeWiperASR = true;
                                } else {
                                    removeWiperASR = false;
                                }
                            }
                        }
                    }

                } else if (className == ToggleYesNoView.class) {
                    ToggleYesNoView ynView = (ToggleYesNoView) v;

                    strValue = ynView.getSelection();

                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {

                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                } else if (className == OilLifeViewNew.class) {
                    OilLifeViewNew oilLifeViewNew = (OilLifeViewNew) v;
                    // Only the view named oliLifeGYR is saved. It writes both the selection and
                    // the oil level, under keys named by string resources, whenever either one
                    // differs from its stored value.
                    if (IDName.equalsIgnoreCase("oliLifeGYR")) {
                        strValue = oilLifeViewNew.getSelection();
                        if (!oilLifeViewNew.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRemOilLifePercentGYR), ""))
                                || !oilLifeViewNew.getOilLevel().equalsIgnoreCase(spf.getString(getString(R.string.spfOilPc), ""))) {

                            editor.putString(getString(R.string.spfRemOilLifePercentGYR), oilLifeViewNew.getSelection());
                            editor.putString(getString(R.string.spfOilPc), oilLifeViewNew.getOilLevel());
                            dataChanged = true;
                        }
                    }
                } else if (className == GYRNIViewNoLabel.class) {
                    GYRNIViewNoLabel ynView = (GYRNIViewNoLabel) v;


                    // spareCheck stores either a selection or a not-inspected value and empties
                    // the other key. A changed selection wins and clears the NA key. Otherwise a
                    // changed NI value is stored and the selection key is cleared. The NA ids and
                    // remOilLifePercent in the next condition are not saved at all.
                    if (IDName.equalsIgnoreCase("spareCheck")) {
                        strValue = ynView.getSelection();
                        if (!ynView.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfSpareCheck), ""))) {
                            editor.putString(getString(R.string.spfSpareCheck), ynView.getSelection());
                            editor.putString(getString(R.string.spfNA), "");
                            dataChanged = true;
                        } else if (!ynView.isNI().equalsIgnoreCase(spf.getString(getString(R.string.spfNA), ""))) {
                            editor.putString(getString(R.string.spfNA), ynView.isNI());
                            editor.putString(getString(R.string.spfSpareCheck), "");
                            dataChanged = true;
                        }
                    } else if ((IDName.equalsIgnoreCase("spareNA")) || IDName.equalsIgnoreCase("remOilLifePercent") || IDName.equalsIgnoreCase("cablesConditionsNA")
                            || IDName.equalsIgnoreCase("dieselExhaustFluidNA") || IDName.equalsIgnoreCase("transmissionNA") || IDName.equalsIgnoreCase("powerSteeringNA")
                            || IDName.equalsIgnoreCase("passengercompairfilterCheckNA")) {
                    } else {
                        // A wiperLeft of this type writes both wiper keys with the same value.
                        if (IDName.equalsIgnoreCase("wiperLeft")) {
                            // Unlike the GYRNoLabel wiper, this path writes only when the value
                            // differs, uses keys named by string resources, and sets no wiper flag
                            // for the ASR step.
                            strValue = ynView.getSelection();
                            if (!ynView.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfLFWiper), ""))) {
                                editor.putString(getString(R.string.spfLFWiper), ynView.getSelection());
                                editor.putString(getString(R.string.spfRFWiper), ynView.getSelection());
                                dataChanged = true;
                            }
                        } else {
                            strValue = ynView.getSelection();
                            if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                                editor.putString(IDName, strValue);
                                Log.i("GYRNIViewNoLabel", "dataChanged for " + IDName + "...." + strValue);
                                dataChanged = true;
                            }
                        }
                    }
                } else if (className == CBNINewView.class) {
                    CBNINewView cbView = (CBNINewView) v;
                    strValue = cbView.getSelection();
                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                } else if (className == GoodBetterBestNoLabel.class) {

                    GoodBetterBestNoLabel rygView = (GoodBetterBestNoLabel) v;

                    strValue = rygView.getSelection();
                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }

                } else if (className == GYRNewView.class) {
                    GYRNewView gyrView = (GYRNewView) v;

                    strValue = gyrView.getSelection();

                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                    if (IDName.equalsIgnoreCase("wiperLeft") && (strValue.equalsIgnoreCase("") || strValue.equalsIgnoreCase("G") || strValue.equalsIgnoreCase("Y"))) {
                        removeWiperASR = true;
                    }
                } else if (className == Spinner.class) {

                    Spinner spinner = (Spinner) v;

                    // The item's display text is what gets stored, so loadFromPreference must find
                    // the same text among the adapter's items.
                    strValue = spinner.getSelectedItem().toString();
                    // The "select" placeholder is stored as "", the same as having no choice, so it
                    // is compared as "".
                    if (strValue.equalsIgnoreCase(getString(R.string.select)))
                        strValue = "";

                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                } else if (className == DateTextView.class) {
                    DateTextView dateTextView = (DateTextView) v;
                    strValue = dateTextView.getText().toString();
                    if (!strValue.equalsIgnoreCase(spf.getString(IDName, ""))) {
                        editor.putString(IDName, strValue);
                        dataChanged = true;
                    }
                }

                // An ASR code exists only when a string resource named by the id name plus
                // "ASRCode" exists, such as "wiperLeftASRCode". Without it, no ASR entry is
                // touched.
                String ASRCodes = getStringResourceByName(IDName + "ASRCode");

                if (!ASRCodes.equals("") && dataChanged) {
                    try {
                        // The result is used as a list position below, with a negative value
                        // meaning no entry for this code.
                        int index = JsonUtil.containsObject(asrArrayList, ASRCodes);

                        if (strValue != null && strValue.length() > 0) {
                            // The message resource name is built from the id name, the value's
                            // first letter and "ASRMsg", so a wiperLeft value of "Y" looks up
                            // "wiperLeftYASRMsg". A message containing "|" is split into its first
                            // two parts to build a new entry, which is added only when none exists
                            // yet. A missing message is "" and falls through to removal.
                            String ASRMessage = getStringResourceByName(IDName + strValue.substring(0, 1) + "ASRMsg");
                            if (ASRMessage.contains("|")) {
                                if (index < 0) {
                                    asrArrayList.add(JsonUtil.buildBaseASRJSON(ASRMessage.split("\\|")[0], ASRMessage.split("\\|")[1]));
                                }
                            } else {
                                // A message without "|" means this value needs no ASR, so an
                                // existing entry is removed. For the two wiper ids, removal
                                // happens only when removeWiperASR was set earlier in this call.
                                if (index >= 0) {
                                    if ((IDName.equalsIgnoreCase("wiperLeft") || IDName.equalsIgnoreCase("wiperRight")) ) {
                                        if (removeWiperASR) {
                                            asrArrayList.remove(index);
                                        }
                                    }else
                                        asrArrayList.remove(index);
                                }
                            }
                        } else {
                            // An empty value removes any existing entry for the code.
                            if (index >= 0) {
                                asrArrayList.remove(index);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("Error", "InitialException.saveDataToPreference() add asr:" + e.getMessage());
                    }
                }
            }
            // These run inside the loop, once per child of this level, so pending edits are
            // applied as each child is handled. The changed flag is sticky: once stored true, it
            // is rewritten true on each later pass, and nothing here sets it false.
            if (dataChanged || spf.getBoolean(getString(R.string.spfHasMPVIChanged), false))
                editor.putBoolean(getString(R.string.spfHasMPVIChanged), true);
            editor.apply();
        }

    }

    /**
     * Mirrors the save walk, pushing stored strings into each named widget. The spare tire pair
     * and the oil life view are only captured during the walk and are filled after the loop from
     * fixed keys.
     */
    protected void loadFromPreference(ViewGroup _layout) {

        for (int idx = 0; idx < _layout.getChildCount(); idx++) {
            View v = _layout.getChildAt(idx);
            if ((v instanceof ViewGroup) && !(v instanceof GYRNewView) && !(v instanceof Spinner) && !(v instanceof GYRNoLabel) && !(v instanceof ToggleYesNoView) && !(v instanceof GoodBetterBestNoLabel) && !(v instanceof OilLifeViewNew) && !(v instanceof GYRNIViewNoLabel) && !(v instanceof CBNINewView)) {
                ViewGroup layoutInside = (ViewGroup) v;
                if (layoutInside.getChildCount() > 0) {
                    loadFromPreference(layoutInside);
                }
            } else {
                String IDName = getViewIdName(v);

                if (IDName.equals(""))
                    continue;

                Class<?> className = v.getClass();
                if (className == EditText.class) {
                    EditText editText = (EditText) v;
                    editText.setText(spf.getString(IDName, ""));
                } else if (className == Button.class) {
                    Button b = (Button) v;
                    // Buttons are only ever selected here, never deselected. A stored vehicleType
                    // of "car", "suv" or "truck", in any case, selects carType, vanType or
                    // truckType respectively.
                    if (spf.getString("vehicleType", "").equalsIgnoreCase("car") && IDName.equalsIgnoreCase("carType"))
                        b.setSelected(true);

                    if (spf.getString("vehicleType", "").equalsIgnoreCase("suv") && IDName.equalsIgnoreCase("vanType"))
                        b.setSelected(true);

                    if (spf.getString("vehicleType", "").equalsIgnoreCase("truck") && IDName.equalsIgnoreCase("truckType"))
                        b.setSelected(true);
                } else if (className == CheckBox.class) {
                    CheckBox checkBox = (CheckBox) v;
                    // setCheckBoxValue reverses the token mapping of getCheckBoxValue for this
                    // box.
                    setCheckBoxValue((spf.getString(IDName, "")), checkBox);

                } else if (className == GYRNewView.class) {
                    GYRNewView gyrView = (GYRNewView) v;

                    gyrView.setSelection(spf.getString(IDName, ""));

                } else if (className == GYRNoLabel.class) {
                    GYRNoLabel gyrView = (GYRNoLabel) v;

                    gyrView.setSelection(spf.getString(IDName, ""), false);

                } else if (className == GoodBetterBestNoLabel.class) {
                    GoodBetterBestNoLabel rygView = (GoodBetterBestNoLabel) v;

                    rygView.setSelection(spf.getString(IDName, ""), false);

                } else if (className == OilLifeViewNew.class) {
                    OilLifeViewNew oilLifeViewNew = (OilLifeViewNew) v;
                    // The oil life view is not filled during the walk. It is remembered here and
                    // set after the loop from the oliLifeGYR and remOilLifePercent keys.
                    if (IDName.equalsIgnoreCase("oliLifeGYR")) {
                        this.remOilLifePercentGYRObj = oilLifeViewNew;
                    }
                } else if (className == CBNINewView.class) {
                    CBNINewView cbView = (CBNINewView) v;
                    cbView.setSelection(spf.getString(IDName, ""));
                } else if (className == GYRNIViewNoLabel.class) {
                    GYRNIViewNoLabel ynView = (GYRNIViewNoLabel) v;
                    // spareCheck and spareNA are captured and restored as a pair after the loop.
                    // The NA ids and remOilLifePercent in the next condition are left untouched.
                    if (IDName.equalsIgnoreCase("spareCheck")) {
                        this.spareCheckObj = ynView;
                    } else if (IDName.equalsIgnoreCase("spareNA")) {
                        this.spareNAObj = ynView;
                    } else if (IDName.equalsIgnoreCase("remOilLifePercent") || IDName.equalsIgnoreCase("cablesConditionsNA")
                            || IDName.equalsIgnoreCase("dieselExhaustFluidNA") || IDName.equalsIgnoreCase("transmissionNA") || IDName.equalsIgnoreCase("powerSteeringNA")
                            || IDName.equalsIgnoreCase("passengercompairfilterCheckNA")) {
                    } else {
                        // A stored "NI" marks the item as not inspected, so it goes through setNI
                        // instead of being applied as a selection.
                        if (spf.getString(IDName, "").equalsIgnoreCase("NI")) {
                            ynView.setNI(spf.getString(IDName, ""));
                        } else {
                            ynView.setSelection(spf.getString(IDName, ""), false);
                        }
                    }

                } else if (className == ToggleYesNoView.class) {
                    ToggleYesNoView ynView = (ToggleYesNoView) v;
                    // These yes/no items show "N" when nothing is stored. Every other toggle gets
                    // "".
                    if (IDName.equalsIgnoreCase("serviceHistCheck") || IDName.equalsIgnoreCase("gmppRegistered") || IDName.equalsIgnoreCase("gmtppRegistered")
                            || IDName.equalsIgnoreCase("onStarActive") || IDName.equalsIgnoreCase("enrolledOVD") || IDName.equalsIgnoreCase("enrolledDMN")) {
                        ynView.setSelection(spf.getString(IDName, "N"));
                    } else {
                        ynView.setSelection(spf.getString(IDName, ""));
                    }
                } else if (className == Spinner.class) {
                    Spinner spinner = (Spinner) v;

                    ArrayAdapter myAdap = (ArrayAdapter) spinner.getAdapter();
                    // ArrayAdapter.getPosition matches the stored text against the adapter's items
                    // using equals.
                    spinner.setSelection(myAdap.getPosition(spf.getString(IDName, "")));
                } else if (className == DateTextView.class) {
                    DateTextView dateTextView = (DateTextView) v;
                    dateTextView.setText(spf.getString(IDName, ""));
                }

            }
        }

        // This sits outside the loop, so it runs at the end of every recursion level, not only the
        // top one. The views may come from this load or an earlier one. The NI state is applied
        // first and the selection second.
        if (spareCheckObj != null && spareNAObj != null) {
            spareCheckObj.setNI(spf.getString("spareNA", ""));
            spareCheckObj.setSelection(spf.getString("spareCheck", ""), false);
        }
        if (remOilLifePercentGYRObj != null) {
            remOilLifePercentGYRObj.setSelection(spf.getString("oliLifeGYR", ""), false);
            remOilLifePercentGYRObj.setOilLevel(spf.getString("remOilLifePercent", ""));
        }
    }

    public void loadFromPreference() {
        // Public entry that loads the whole fragment from rootView. onResume calls it.
        loadFromPreference(rootView);
    }

    public void saveToPreference() {
        // The ASR list is stored as a JSON array string, defaulting to "[]" when nothing is
        // stored.
        String asrs = spf.getString(getString(R.string.spfArsList), "[]");

        asrArrayList = null;
        try {
            JSONArray asrArray = new JSONArray(asrs);

            // The list must be ready before the walk, because the walk adds and removes entries in
            // it.
            asrArrayList = JsonUtil.converToArrayList(asrArray);

        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveToPreference() " + e.getMessage());
        }

        saveDataToPreference(rootView);

        try {
            // Written back in its own edit after the walk, replacing the stored list with the
            // updated one.
            spf.edit().putString(getString(R.string.spfArsList), JsonUtil.converToJSONArray(asrArrayList).toString()).apply();
        } catch (JSONException e) {
            Log.e("Error", "InitialException.saveDataToPreference() save asr:" + e.getMessage());
        }
    }

    public void setDefaultValue(boolean isGreen) {
        // Only resets the views. Nothing reaches preferences until saveToPreference runs.
        setDefaultValueTo(rootView, isGreen);
    }

    private void setDefaultValueTo(ViewGroup _layout, boolean isGreen) {

        for (int idx = 0; idx < _layout.getChildCount(); idx++) {
            View v = _layout.getChildAt(idx);

            // This exclusion list differs from save and load. GYRNewView and CBNINewView are not
            // in it, so if they are ViewGroups they are walked as containers instead of being
            // reset as single widgets.
            if ((v instanceof ViewGroup) && !(v instanceof GYRNoLabel) && !(v instanceof GYRNIViewNoLabel) && !(v instanceof OilLifeViewNew) && !(v instanceof ToggleYesNoView) && !(v instanceof Spinner) && !(v instanceof GoodBetterBestNoLabel)) {
                ViewGroup layoutInside = (ViewGroup) v;
                if (layoutInside.getChildCount() > 0) {
                    setDefaultValueTo(layoutInside, isGreen);
                }
            } else {

                String IDName = getViewIdName(v);

                if (IDName.equals(""))
                    continue;

                Class<?> className = v.getClass();

                if (className == EditText.class) {
                    EditText editText = (EditText) v;
                    editText.setText("");
                } else if (className == CheckBox.class) {
                    CheckBox checkBox = (CheckBox) v;
                    setCheckBoxValue("", checkBox);

                } else if (className == Spinner.class) {
                    Spinner spinner = (Spinner) v;
                    // Resets the spinner to the first item, with animation requested.
                    spinner.setSelection(0, true);
                    View selectedView = spinner.getSelectedView();
                    TextView tv = (TextView) selectedView;
                    int paddingDp = 20;
                    // Converts 20 dp to pixels using the display density, so a density of 2.0
                    // gives 40 px. The selected item's TextView then gets that left padding and a
                    // bold face.
                    int paddingPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());
                    tv.setPadding(paddingPixel, 0, 0, 0);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (className == GYRNoLabel.class) {
                    GYRNoLabel gyrView = (GYRNoLabel) v;
                    // With isGreen, each rating view gets its best state: "G" for the GYR kinds,
                    // "Best" for GoodBetterBestNoLabel and the toggleY string for yes/no toggles.
                    // Without it, they are cleared.
                    if (isGreen) {
                        gyrView.setSelection("G", false);
                    } else {
                        gyrView.clearSelection();
                    }
                } else if (className == GYRNIViewNoLabel.class) {
                    GYRNIViewNoLabel gyrView = (GYRNIViewNoLabel) v;
                    if (isGreen) {
                        gyrView.setSelection("G", false);
                    } else {
                        gyrView.clearSelection();
                    }
                } else if (className == OilLifeViewNew.class) {
                    OilLifeViewNew gyrView = (OilLifeViewNew) v;
                    if (isGreen) {
                        gyrView.setSelection("G", false);
                    } else {
                        gyrView.clearSelection();
                    }
                } else if (className == GoodBetterBestNoLabel.class) {
                    GoodBetterBestNoLabel rygView = (GoodBetterBestNoLabel) v;
                    if (isGreen) {
                        rygView.setSelection("Best", false);
                    } else {
                        rygView.clearSelection();
                    }
                } else if (className == ToggleYesNoView.class) {
                    ToggleYesNoView ynView = (ToggleYesNoView) v;
                    if (isGreen) {
                        ynView.setSelection(getString(R.string.toggleY));
                    } else {
                        ynView.clearSelection();
                    }
                }
                //Clear button selections as well.
                else if (className == Button.class) {
                    // Vehicle type buttons are deselected in either mode.
                    Button vehicleType = (Button) v;
                    vehicleType.setSelected(false);
                }
            }
        }
    }

    public String getCheckBoxValue(CheckBox checkBox) {
        // Each id group has its own checked token: "C" for reset oil life, "Filled" for the fluid
        // fills, "NI" for the brake linings and "Y" for any other box. Unchecked is "" in every
        // case.
        if (checkBox.getId() == R.id.resetRemOilLife)
            return checkBox.isChecked() ? "C" : "";
        else if ((checkBox.getId() == R.id.engineOilFilled) || (checkBox.getId() == R.id.washerFluidFilled) || (checkBox.getId() == R.id.dieselExhaustFluidFilled)
                || (checkBox.getId() == R.id.powerSteeringFilled) || (checkBox.getId() == R.id.coolantRecoverReservoirFilled) || (checkBox.getId() == R.id.transmissionFilled))
            return checkBox.isChecked() ? "Filled" : "";
        else if ((checkBox.getId() == R.id.cbfrontLeftBrakeLiningsVal) || (checkBox.getId() == R.id.cbfrontRightBrakeLiningsVal) || (checkBox.getId() == R.id.cbrearLeftBrakeLiningsVal) ||
                (checkBox.getId() == R.id.cbrearRightBrakeLiningsVal))
            return checkBox.isChecked() ? "NI" : "";
        else
            return checkBox.isChecked() ? "Y" : "";
    }

    public void setCheckBoxValue(String flag, CheckBox checkBox) {
        // The box is cleared first, so any flag that does not match this box's token leaves it
        // unchecked. The reset-oil-life box also accepts "Y" as checked.
        checkBox.setChecked(false);
        if (checkBox.getId() == R.id.resetRemOilLife) {
            if ("C".equalsIgnoreCase(flag) || "Y".equalsIgnoreCase(flag))
                checkBox.setChecked(true);
        } else if ((checkBox.getId() == R.id.engineOilFilled) || (checkBox.getId() == R.id.washerFluidFilled) || (checkBox.getId() == R.id.dieselExhaustFluidFilled)
                || (checkBox.getId() == R.id.powerSteeringFilled) || (checkBox.getId() == R.id.coolantRecoverReservoirFilled) || (checkBox.getId() == R.id.transmissionFilled)) {
            if ("Filled".equalsIgnoreCase(flag))
                checkBox.setChecked(true);
        } else if ((checkBox.getId() == R.id.cbfrontLeftBrakeLiningsVal) || (checkBox.getId() == R.id.cbfrontRightBrakeLiningsVal) || (checkBox.getId() == R.id.cbrearLeftBrakeLiningsVal) ||
                (checkBox.getId() == R.id.cbrearRightBrakeLiningsVal)) {
             if ("NI".equalsIgnoreCase(flag))
                checkBox.setChecked(true);
        } else {
            if ("Y".equalsIgnoreCase(flag))
                checkBox.setChecked(true);
        }
    }

    public void setTo32psi(View v) {

    }
}
