/*
 * Shows the left-front screen (windshield, wiper, the tire's old and new pressure, and tread) and
 * keeps its values in the same preference file as InitialInspection. Values are reloaded in
 * onResume and saved by saveToPreference with the same change-only writes and change flag. Its
 * saved entries in the spfArsList list depend partly on other positions: the wiper entry also
 * checks the stored right-front wiper value, and the tread entry checks the stored tread of all
 * four tires. A stored status of "c" disables the inputs.
 */
package com.gm.mpvi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRView;
import com.gm.mpvi.views.SimplePicker;
import com.gm.mpvi.views.TireTread;
import com.gm.mpvi.views.Windshield;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Class for LeftFront portion of the MPVI
 * <p/>
 */
public class LeftFront extends MPVIBase {

    /**
     * Bound in onCreateView; tirePressOld and tirePressNew are inherited fields assigned there as
     * well.
     */
    private Windshield ws;
    private GYRView wiper;
    private TireTread tireTread;
    private SharedPreferences spf;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.leftfront,
                container, false);

        // Uses the same file as the other fragments, so stored values from other screens can be
        // read here during saving.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey),
                Context.MODE_PRIVATE);

        ws = (Windshield) rootView.findViewById(R.id.gvWindshield);
        wiper = (GYRView) rootView.findViewById(R.id.gvWiperBlade);
        tirePressOld = (SimplePicker) rootView.findViewById(R.id.pvPSIOld);
        tirePressNew = (SimplePicker) rootView.findViewById(R.id.pvPSINew);
        tireTread = (TireTread) rootView.findViewById(R.id.ttTread);

        // Set listener
        Button btnPSI = ((Button) rootView.findViewById(R.id.btnSetPSI));
        // Registering the fragment itself requires it to implement View.OnClickListener.
        btnPSI.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        View tv = activity.findViewById(R.id.tvFragHeader);
        // The header is looked up in the host activity, and the null check allows activities that
        // have no header.
        if (tv != null) {
            ((TextView) tv).setText(getString(R.string.hdrLeftFront));
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        // Loading in onResume, unlike InitialInspection, re-reads the stored values every time the
        // screen returns to the foreground, before super.onResume runs.
        loadFromPreference();
        super.onResume();
    }

    @Override
    public MPVIBase getNextFrag() {
        // In the navigation loop this screen comes after InitialInspection and before RightFront.
        return new RightFront();
    }

    @Override
    public MPVIBase getPrevFrag() {
        return new InitialInspection();
    }

    @Override
    public int getRelatedBtnId() {
        return R.id.btnLeftFrnt;
    }

    @Override
    public String getName() {
        return getString(R.string.fragLeftFront);
    }

    @Override
    public void saveToPreference() {
        // Edits are queued here and committed only by apply() at the end.
        SharedPreferences.Editor editor = spf.edit();
        // Starts from the stored flag, so once set it stays true across saves.
        boolean hasChanged = spf.getBoolean(getString(R.string.spfHasMPVIChanged), false);

        // Check to see whether data has changed since loading the preference
        if (!ws.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfWindshield), ""))) {
            editor.putString(getString(R.string.spfWindshield), ws.getSelection());
            hasChanged = true;
        }

        if (!ws.hasChips().equalsIgnoreCase(
                spf.getString(getString(R.string.spfWsChips), ""))) {
            editor.putString(getString(R.string.spfWsChips), ws.hasChips());
            hasChanged = true;
        }

        if (!ws.hasCracks().equalsIgnoreCase(
                spf.getString(getString(R.string.spfWsCracks), ""))) {
            editor.putString(getString(R.string.spfWsCracks), ws.hasCracks());
            hasChanged = true;
        }

        if (!wiper.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfLFWiper), ""))) {
            editor.putString(getString(R.string.spfLFWiper), wiper.getSelection());
            hasChanged = true;
        }

        // Logs the old-pressure selection next to its stored value, only when the spfLogUrlPointer
        // value equals "services", ignoring case.
        if(spf.getString(getString(R.string.spfLogUrlPointer), "").equalsIgnoreCase("services")){
            Log.d("Data", ":" + tirePressOld.getSelection() + ": here u go " + spf.getString(getString(R.string.spfLFTirePresOld), ""));
        }
        // Old and new pressure use the same case-insensitive check, so a value is written only
        // when it differs from the stored one.
        if (!tirePressOld.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfLFTirePresOld), ""))) {
            editor.putString(getString(R.string.spfLFTirePresOld), tirePressOld.getSelection());
            hasChanged = true;
        }

        if (!tirePressNew.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfLFTirePresNew), ""))) {
            editor.putString(getString(R.string.spfLFTirePresNew), tirePressNew.getSelection());
            hasChanged = true;
        }

        if (!tireTread.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfLFTireTread), ""))) {
            editor.putString(getString(R.string.spfLFTireTread), tireTread.getSelection());
            hasChanged = true;
        }

        // The wear-pattern flag is stored as a string under its own key, apart from the tread
        // depth.
        if (!tireTread.hasWearPattern().equalsIgnoreCase(
                spf.getString(getString(R.string.spfLFTireTreadWear), ""))) {
            editor.putString(getString(R.string.spfLFTireTreadWear),
                    tireTread.hasWearPattern());
            hasChanged = true;
        }

        try {
            // The default "[]" starts an empty list when none is stored yet.
            String temp = spf.getString(getString(R.string.spfArsList), "[]");
            JSONArray jArray = new JSONArray(temp);

            ArrayList<JSONObject> jList = converToArrayList(jArray);

            // add the ASR entry if missing and flagged, remove it if present and no longer flagged anywhere
            int index = containsObject(jList, getString(R.string.asrWipeRed));
            // The wiper entry is shared with the right-front side. It is removed only when neither
            // this wiper nor the stored right-front wiper is "R"; for example, if this wiper is
            // now "G" but the stored right-front value is "R", the entry stays.
            if ((-1 == index) && wiper.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrWipeRed),
                        getString(R.string.asrWipeMsg)));
            } else if ((-1 < index) && !wiper.getSelection().equals("R") &&
                    !spf.getString(getString(R.string.spfRFWiper), "").equals("R")) {
                jList.remove(index);
            }

            // The windshield entry depends on this screen alone, so it follows the current
            // selection directly.
            index = containsObject(jList, getString(R.string.asrWindRed));
            if ((-1 == index) && ws.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrWindRed),
                        getString(R.string.asrWindMsg)));
            } else if ((-1 < index) && !ws.getSelection().equals("R")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrTreadRed));
            // The tread entry is added when this tire reads "3/32", and removed only when none of
            // the four tires does. The other three values come from storage, so they reflect each
            // screen's last save, not any unsaved input.
            if ((-1 == index) && tireTread.getSelection().equals("3/32")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrTreadRed),
                        getString(R.string.asrTreadMsg)));
            } else if ((-1 < index) && !tireTread.getSelection().equals("3/32") &&
                    !spf.getString(getString(R.string.spfRFTireTread), "").equals("3/32") &&
                    !spf.getString(getString(R.string.spfRRTireTread), "").equals("3/32") &&
                    !spf.getString(getString(R.string.spfLRTireTread), "").equals("3/32")) {
                jList.remove(index);
            }

            editor.putString(getString(R.string.spfArsList),
                    converToJSONArray(jList).toString());
        } catch (JSONException e) {
            // If the stored list does not parse, it is left unchanged, while the field edits above
            // are still applied.
            Log.e("Error", "LeftFront.saveToPreference() " + e.getMessage());
        }

        if (hasChanged) {
            // The change flag is written only as true, never cleared.
            editor.putBoolean(getString(R.string.spfHasMPVIChanged), hasChanged);
        }

        // apply() commits all queued edits together and writes them to disk in the background.
        editor.apply();
    }

    @Override
    protected void loadFromPreference() {

        // Load data
        ws.setSelection(spf.getString(getString(R.string.spfWindshield), ""));
        ws.setChips(spf.getString(getString(R.string.spfWsChips), ""));
        ws.setCracks(spf.getString(getString(R.string.spfWsCracks), ""));

        wiper.setSelection(
                spf.getString(getString(R.string.spfLFWiper), ""));

        tirePressOld.setSelection(
                spf.getString(getString(R.string.spfLFTirePresOld), "NA"));
        tirePressNew.setSelection(
                spf.getString(getString(R.string.spfLFTirePresNew), "NA"));
        tireTread.setSelection(
                spf.getString(getString(R.string.spfLFTireTread), "NA"));
        tireTread.setWearPattern(
                spf.getString(getString(R.string.spfLFTireTreadWear), ""));

        // A stored status of "c", in any case, disables the five inputs after their values are
        // loaded.
        if ("c".equalsIgnoreCase(spf.getString(getString(R.string.spfMpviStatus), ""))) {
            ws.setEnabled(false);
            wiper.setEnabled(false);
            tirePressOld.setEnabled(false);
            tirePressNew.setEnabled(false);
            tireTread.setEnabled(false);
        }

    }
}
