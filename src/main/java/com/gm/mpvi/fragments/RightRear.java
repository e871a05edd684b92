/*
 * Backs the right-rear inspection screen with the same layout of data as LeftRear: a rear wiper
 * rating, old and new pressures, and tread with a wear pattern. onCreateView finds the widgets and
 * loads them from shared preferences; saveToPreference writes back the fields that changed and
 * updates the shared ASR JSON list. The rear wiper value and its ASR entry use the same key and
 * code as LeftRear, so each rear screen overwrites what the other last saved.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightRear extends MPVIBase {
    /**
     * Only valid after onCreateView has assigned it; saving or loading earlier would use a null
     * field.
     */
    private SharedPreferences spf;

    private TireTread   tireTread;
    private GYRView     wiper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.rightrear, container, false);
        // The same preferences file all the wheel screens use, so values saved by other tires can
        // be read back here.
        spf = this.getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        wiper = (GYRView) rootView.findViewById(R.id.gvWiperBlade);
        tirePressOld = (SimplePicker) rootView.findViewById(R.id.pvPSIOld);
        tirePressNew = (SimplePicker) rootView.findViewById(R.id.pvPSINew);
        tireTread = (TireTread) rootView.findViewById(R.id.ttTread);

        Button setPSI = (Button) rootView.findViewById(R.id.btnSetPSI);
        // Clicks go to MPVIBase.onClick, which sets both pressure pickers to "32" without saving
        // them.
        setPSI.setOnClickListener(this);

        // Comes after the widget lookups, because loading sets a value on each widget.
        loadFromPreference();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Without a header view in the activity, this step is skipped.
        if (activity.findViewById(R.id.tvFragHeader) != null) {
            ((TextView) activity.findViewById(R.id.tvFragHeader)).setText(getString(R.string.hdrRightRear));
        }
        super.onAttach(activity);
    }

    // Override frag nav status
    @Override
    public MPVIBase getNextFrag() {
        // RightRear sits between RightFront and LeftRear in the forward and back chain.
        return new LeftRear();
    }

    @Override
    public MPVIBase getPrevFrag() {
        return new RightFront();
    }

    @Override
    public int getRelatedBtnId() {
        return R.id.btnRightRear;
    }

    @Override public String getName() {return getString(R.string.fragRightRear);}

    public void saveToPreference() {
        SharedPreferences.Editor editor = spf.edit();

        // Seeded from the stored value, so a true flag left by an earlier save stays true.
        boolean dataChanged = spf.getBoolean(getString(R.string.spfHasMPVIChanged), false);

        // This is the same rear wiper key LeftRear writes. The comparison ignores case, so "R"
        // against a stored "r" causes no write.
        if (!wiper.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRearWiper), ""))) {
            editor.putString(getString(R.string.spfRearWiper), wiper.getSelection());
            dataChanged = true;
        }

        // The pressures are saved under right-rear keys only when their text differs, ignoring
        // case, from what is stored.
        if (!tirePressOld.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRRTirePresOld), ""))) {
            editor.putString(getString(R.string.spfRRTirePresOld), tirePressOld.getSelection());
            dataChanged = true;
        }

        if (!tirePressNew.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRRTirePresNew), ""))) {
            editor.putString(getString(R.string.spfRRTirePresNew), tirePressNew.getSelection());
            dataChanged = true;
        }

        if (!tireTread.getSelection().equalsIgnoreCase(spf.getString(getString(R.string.spfRRTireTread), ""))) {
            editor.putString(getString(R.string.spfRRTireTread), tireTread.getSelection());
            dataChanged = true;
        }

        if (!tireTread.hasWearPattern().equalsIgnoreCase(spf.getString(getString(R.string.spfRRTireTreadWear), ""))) {
            editor.putString(getString(R.string.spfRRTireTreadWear), tireTread.hasWearPattern());
            dataChanged = true;
        }

        try {
            // Defaults to "[]" so that a first save works on an empty list.
            String asrs = spf.getString(getString(R.string.spfArsList), "[]");
            JSONArray asrArray = new JSONArray(asrs);
            ArrayList<JSONObject> asrArrayList = converToArrayList(asrArray);
            int index;

            // Update ASR for Rear Wiper
            index = containsObject(asrArrayList, getString(R.string.asrRWipeRed));
            // The rear wiper entry is added when this wiper is "R" and missing, and removed when
            // present and not "R". The other rear screen's value is not consulted.
            if (-1 == index && wiper.getSelection().equals("R")) {
                asrArrayList.add(buildBaseASRJSON(getString(R.string.asrRWipeRed), getString(R.string.asrRWipeMsg)));
            } else if (-1 < index && !wiper.getSelection().equals("R")) {
                asrArrayList.remove(index);
            }

            // Update ASR for Tire Tread, kept while any tire is at 3/32
            index = containsObject(asrArrayList, getString(R.string.asrTreadRed));
            // A new lookup is needed here, because a removal above moves later entries down one
            // position.
            if (-1 == index && tireTread.getSelection().equals("3/32")) {
                asrArrayList.add(buildBaseASRJSON(getString(R.string.asrTreadRed), getString(R.string.asrTreadMsg)));
            } else if (-1 < index && !tireTread.getSelection().equals("3/32")
                    && !spf.getString(getString(R.string.spfLFTireTread), "").equals("3/32")
                    && !spf.getString(getString(R.string.spfLRTireTread), "").equals("3/32")
                    && !spf.getString(getString(R.string.spfRFTireTread), "").equals("3/32")) {
                // Removal requires that this widget and the stored left-front, left-rear and
                // right-front treads all differ from "3/32". Any one of them at "3/32" keeps the
                // entry.
                asrArrayList.remove(index);
            }

            editor.putString(getString(R.string.spfArsList), converToJSONArray(asrArrayList).toString());
        } catch (JSONException e) {
            // After a failure the ASR list keeps its previous stored text, but the field edits are
            // still applied.
            Log.e("Error", "RightRear.saveToPreference() " + e.getMessage());
        }

        if (dataChanged) { editor.putBoolean(getString(R.string.spfHasMPVIChanged), dataChanged); }
        // Queued edits, including the flag, become visible in spf only after this call.
        editor.apply();
    }

    protected void loadFromPreference() {
        wiper.setSelection(spf.getString(getString(R.string.spfRearWiper), ""));

        // "NA" is what the pickers receive when no value has been stored for this tire.
        tirePressOld.setSelection(spf.getString(getString(R.string.spfRRTirePresOld), "NA"));
        tirePressNew.setSelection(spf.getString(getString(R.string.spfRRTirePresNew), "NA"));
        tireTread.setSelection(spf.getString(getString(R.string.spfRRTireTread), "NA"));
        tireTread.setWearPattern(spf.getString(getString(R.string.spfRRTireTreadWear), ""));

        // disable everything when the MPVI status is "c"
        if ("c".equalsIgnoreCase(spf.getString(getString(R.string.spfMpviStatus), ""))) {
            // When the stored status is "c", in any case, the loaded values are shown but cannot
            // be changed.
            wiper.setEnabled(false);
            tirePressOld.setEnabled(false);
            tirePressNew.setEnabled(false);
            tireTread.setEnabled(false);
        }
    }
}
