/*
 * Backs the right-front inspection screen: windshield rating with chip and crack flags, front
 * wiper rating, old and new tire pressures, tread and wear pattern. Values move between the
 * widgets and shared preferences through loadFromPreference, called from onCreateView, and
 * saveToPreference. On save it also adds or removes three ASR entries (wiper, windshield, tread)
 * in the shared JSON list. Removing the wiper and tread entries depends on values other screens
 * have already saved.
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

public class RightFront extends MPVIBase {
    /**
     * Set in onCreateView; the save and load methods dereference it, so they need the view to
     * exist first.
     */
    private SharedPreferences spf;

    private Windshield  ws;
    private GYRView     wiper;
    private TireTread   tireTread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.rightfront, container, false);
        spf = this.getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        ws = (Windshield) rootView.findViewById(R.id.gvWindshield);
        wiper = (GYRView) rootView.findViewById(R.id.gvWiperBlade);
        tirePressOld = (SimplePicker) rootView.findViewById(R.id.pvPSIOld);
        tirePressNew = (SimplePicker) rootView.findViewById(R.id.pvPSINew);
        tireTread = (TireTread) rootView.findViewById(R.id.ttTread);

        Button setPSI = (Button) rootView.findViewById(R.id.btnSetPSI);
        // The handler comes from MPVIBase, which fills both pressure pickers with "32".
        setPSI.setOnClickListener(this);

        // Runs after all the widget fields are assigned, because it writes into each of them.
        loadFromPreference();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The header text is updated only when the activity has a header view.
        if (activity.findViewById(R.id.tvFragHeader) != null) {
            ((TextView) activity.findViewById(R.id.tvFragHeader)).setText(getString(R.string.hdrRightFront));
        }
        super.onAttach(activity);
    }

    // Override frag nav status
    @Override
    public MPVIBase getNextFrag() { return new RightRear(); }

    @Override
    public MPVIBase getPrevFrag() { return new LeftFront(); }

    @Override
    public int getRelatedBtnId() { return R.id.btnRightFrnt; }

    @Override public String getName() {return getString(R.string.fragRightFront);}

    public void saveToPreference() {
        SharedPreferences.Editor editor = spf.edit();

        // Begins from the saved flag, so it can only become true here and is never reset to false.
        boolean dataChanged = spf.getBoolean(getString(R.string.spfHasMPVIChanged), false);

        // Each field is written only if its case-insensitive text differs from the stored value.
        // Equal values leave both the key and dataChanged untouched.
        if (!ws.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfWindshield), ""))) {
            editor.putString(getString(R.string.spfWindshield), ws.getSelection());
            dataChanged = true;
        }

        // The chip and crack flags are strings from the windshield widget, stored under their own
        // keys.
        if (!ws.hasChips().equalsIgnoreCase(spf.getString(getString(R.string.spfWsChips), ""))) {
            editor.putString(getString(R.string.spfWsChips), ws.hasChips());
            dataChanged = true;
        }

        if (!ws.hasCracks().equalsIgnoreCase(spf.getString(getString(R.string.spfWsCracks), ""))) {
            editor.putString(getString(R.string.spfWsCracks), ws.hasCracks());
            dataChanged = true;
        }

        // The right-front wiper has its own key, unlike the rear screens, which share one.
        if (!wiper.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRFWiper), ""))) {
            editor.putString(getString(R.string.spfRFWiper), wiper.getSelection());
            dataChanged = true;
        }

        if (!tirePressOld.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRFTirePresOld), ""))) {
            editor.putString(getString(R.string.spfRFTirePresOld), tirePressOld.getSelection());
            dataChanged = true;
        }

        if (!tirePressNew.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRFTirePresNew), ""))) {
            editor.putString(getString(R.string.spfRFTirePresNew), tirePressNew.getSelection());
            dataChanged = true;
        }

        if (!tireTread.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRFTireTread), ""))) {
            editor.putString(getString(R.string.spfRFTireTread), tireTread.getSelection());
            dataChanged = true;
        }

        if (!tireTread.hasWearPattern().equalsIgnoreCase(spf.getString(getString(R.string.spfRFTireTreadWear), ""))) {
            editor.putString(getString(R.string.spfRFTireTreadWear), tireTread.hasWearPattern());
            dataChanged = true;
        }

        try {
            // A missing list is read as "[]", so the converted list is empty and only additions
            // can happen.
            String asrs = spf.getString(getString(R.string.spfArsList), "[]");
            JSONArray asrArray = new JSONArray(asrs);
            ArrayList<JSONObject> asrArrayList = converToArrayList(asrArray);
            int index;

            // Update ASR for Wiper
            index = containsObject(asrArrayList, getString(R.string.asrWipeRed));
            // The front wiper entry is shared with the left front. It is added when this wiper is
            // "R", and removed only when neither this wiper nor the saved left-front wiper is "R".
            if (-1 == index && wiper.getSelection().equals("R")) {
                asrArrayList.add(buildBaseASRJSON(getString(R.string.asrWipeRed), getString(R.string.asrWipeMsg)));
            } else if (-1 < index && !wiper.getSelection().equals("R") && !spf.getString(getString(R.string.spfLFWiper), "").equals("R")) {
                asrArrayList.remove(index);
            }

            // Update ASR for Windshield
            index = containsObject(asrArrayList, getString(R.string.asrWindRed));
            // The windshield entry depends on this screen alone: it is present exactly when the
            // windshield selection is "R" at save time.
            if (-1 == index && ws.getSelection().equals("R")) {
                asrArrayList.add(buildBaseASRJSON(getString(R.string.asrWindRed), getString(R.string.asrWindMsg)));
            } else if (-1 < index && !ws.getSelection().equals("R")) {
                asrArrayList.remove(index);
            }

            // Update ASR for Tire Tread, kept while any tire is at 3/32
            index = containsObject(asrArrayList, getString(R.string.asrTreadRed));
            // The index is looked up again after the edits above, because a removal shifts the
            // positions of later entries.
            if (-1 == index && tireTread.getSelection().equals("3/32")) {
                asrArrayList.add(buildBaseASRJSON(getString(R.string.asrTreadRed), getString(R.string.asrTreadMsg)));
            } else if (-1 < index && !tireTread.getSelection().equals("3/32")
                    && !spf.getString(getString(R.string.spfLFTireTread), "").equals("3/32")
                    && !spf.getString(getString(R.string.spfRRTireTread), "").equals("3/32")
                    && !spf.getString(getString(R.string.spfLRTireTread), "").equals("3/32")) {
                // Removed only if this widget and the three stored treads all differ from "3/32".
                // For example, a stored left-rear "3/32" keeps the entry even after this tire is
                // changed to "5/32".
                asrArrayList.remove(index);
            }

            // The rebuilt list replaces the stored string completely.
            editor.putString(getString(R.string.spfArsList), converToJSONArray(asrArrayList).toString());
        } catch (JSONException e) {
            // On a JSON failure the stored list stays unchanged, while the field edits already
            // queued on the editor are still applied.
            Log.e("Error", "RightFront.saveToPreference() " + e.getMessage());
        }

        // The flag is written only when true, which leaves an earlier true value in place.
        if (dataChanged) { editor.putBoolean(getString(R.string.spfHasMPVIChanged), dataChanged); }
        // The neighbouring tire keys read above reflect only earlier saves, because the editor's
        // pending puts are not seen through spf before this call.
        editor.apply();
    }

    protected void loadFromPreference() {
        // The windshield and wiper default to an empty string, while the pressures and tread
        // default to "NA".
        ws.setSelection(spf.getString(getString(R.string.spfWindshield), ""));
        ws.setChips(spf.getString(getString(R.string.spfWsChips), ""));
        ws.setCracks(spf.getString(getString(R.string.spfWsCracks), ""));
        wiper.setSelection(spf.getString(getString(R.string.spfRFWiper), ""));

        tirePressOld.setSelection(spf.getString(getString(R.string.spfRFTirePresOld), "NA"));
        tirePressNew.setSelection(spf.getString(getString(R.string.spfRFTirePresNew), "NA"));
        tireTread.setSelection(spf.getString(getString(R.string.spfRFTireTread), "NA"));
        tireTread.setWearPattern(spf.getString(getString(R.string.spfRFTireTreadWear), ""));

        // disable everything when the MPVI status is "c"
        if ("c".equalsIgnoreCase(spf.getString(getString(R.string.spfMpviStatus), ""))) {
            // A status of "c", in any case, disables every inspection widget on the screen.
            ws.setEnabled(false);
            wiper.setEnabled(false);
            tirePressOld.setEnabled(false);
            tirePressNew.setEnabled(false);
            tireTread.setEnabled(false);
        }
    }
}
