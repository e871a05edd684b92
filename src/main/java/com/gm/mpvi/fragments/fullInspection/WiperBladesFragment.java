/*
 * Shows the windshield and wiper page: a condition indicator, chip and crack checkboxes, and left,
 * right and rear wiper indicators. onResume restores saved values before the base onResume runs.
 * saveToPreference adds a wiper entry to the JSON list stored under spfArsList when the left or
 * right wiper is set to "R". The rear wiper plays no part in that test.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.utils.JsonUtil;
import com.gm.mpvi.views.GYRNoLabel;

import org.json.JSONArray;
import org.json.JSONException;

public class WiperBladesFragment extends FullMPVIFragmentBase {

    private GYRNoLabel windshieldCondition;
    private CheckBox chipsPresent;
    private CheckBox cracksPresent;

    private GYRNoLabel wiperLeft;
    private GYRNoLabel wiperRight;
    private GYRNoLabel rearWiper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.frag_wiper_blades, container, false);


        wiperLeft = (GYRNoLabel) rootView.findViewById(R.id.wiperLeft);
        wiperRight = (GYRNoLabel) rootView.findViewById(R.id.wiperRight);
        rearWiper = (GYRNoLabel) rootView.findViewById(R.id.rearWiper);

        windshieldCondition = (GYRNoLabel) rootView.findViewById(R.id.windshieldCondition);

        chipsPresent = (CheckBox) rootView.findViewById(R.id.chipsPresent);
        cracksPresent = (CheckBox) rootView.findViewById(R.id.cracksPresent);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        loadFromPreference();
        super.onResume();
    }


    /**
     * Gives "Y" when checked and an empty string otherwise. setCracks accepts the same "Y" in
     * either case.
     */
    public String hasCracks() {
        return cracksPresent.isChecked() ? "Y" : "";
    }

    public String hasChips() {
        return chipsPresent.isChecked() ? "Y" : "";
    }

    /**
     * Any flag other than "Y" or "y" leaves the box unchanged, so a box already checked is never
     * cleared here.
     */
    public void setCracks(String flag) {
        if ("Y".equalsIgnoreCase(flag)) {
            cracksPresent.setChecked(true);
        }
    }

    public void setChips(String flag) {
        if ("Y".equalsIgnoreCase(flag)) {
            chipsPresent.setChecked(true);
        }
    }

    @Override
    public void saveToPreference() {
        super.saveToPreference();
        String serviceRequest = spf.getString(getString(R.string.spfArsList), "[]");
        // The shared list is cleared first. If parsing fails below, it stays null rather than
        // keeping an earlier list.
        asrArrayList = null;
        try {
            JSONArray jsAsr = new JSONArray(serviceRequest);
            asrArrayList = JsonUtil.converToArrayList(jsAsr);
            // The test ignores case, so "r" also counts. getSelection() must not return null here.
            if (wiperLeft.getSelection().equalsIgnoreCase("R") ||
                    wiperRight.getSelection().equalsIgnoreCase("R")) {
                if (JsonUtil.containsObject(asrArrayList, getString(R.string.asrWipeRed)) < 0) {
                    asrArrayList.add(JsonUtil.buildBaseASRJSON(
                            getString(R.string.asrWipeRed), getString(R.string.asrWipeMsg)));
                    // The list is written only when a new entry was added. In every other case the
                    // stored string stays exactly as read.
                    spf.edit().putString(getString(R.string.spfArsList), JsonUtil.converToJSONArray(asrArrayList).toString()).apply();
                }
            }

        } catch (JSONException e) {
            // When parsing fails, nothing is written and asrArrayList remains null.
            Log.e("Error", "WiperBladesFragment.saveToPreference() "
                    + e.getMessage());
        }
    }

}
