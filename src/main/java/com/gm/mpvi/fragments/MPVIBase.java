/*
 * Shared base for the inspection fragments: it declares navigation, naming and save/load hooks
 * that each screen implements, and holds the two tire pressure pickers that subclasses assign. It
 * also supplies the JSON helpers the subclasses use to edit the ASR list: convert between
 * JSONArray and ArrayList, find an entry by its "gmOpcode", and build a new entry. Its click
 * handler serves the preset-pressure button that subclasses register.
 */
package com.gm.mpvi.fragments;

import android.app.Fragment;
import android.view.View;

import com.gm.mpvi.R;
import com.gm.mpvi.views.SimplePicker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MPVIBase extends Fragment implements View.OnClickListener {
    /**
     * Assigned by subclasses in onCreateView; onClick and the subclasses' save and load methods
     * assume they are set.
     */
    protected SimplePicker tirePressOld;
    protected SimplePicker tirePressNew;

    public abstract MPVIBase getNextFrag();

    public abstract MPVIBase getPrevFrag();

    public abstract int getRelatedBtnId();

    protected abstract String getName();

    public abstract void saveToPreference();

    protected abstract void loadFromPreference();

    /**
     * Returns the position of the first entry whose "gmOpcode" equals the code, or -1 if there is
     * none. For example, with [{gmOpcode:"A"},{gmOpcode:"B"}] and "B" it returns 1. An entry
     * without that key makes getString throw, which ends the search.
     */
    protected int containsObject(ArrayList<JSONObject> list, String gmOpCode) throws JSONException {
        int result = -1;

        for (int i = 0; i < list.size(); i++) {
            if (gmOpCode.equals(list.get(i).getString("gmOpcode"))) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Copies the objects in order; any element that is not a JSON object makes getJSONObject
     * throw.
     */
    protected ArrayList<JSONObject> converToArrayList(JSONArray array) throws JSONException {
        ArrayList<JSONObject> jsonList =  new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            jsonList.add(array.getJSONObject(i));
        }

        return jsonList;
    }

    protected JSONArray converToJSONArray(ArrayList<JSONObject> array) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < array.size(); i++) {
            jsonArray.put(array.get(i));
        }

        return jsonArray;
    }

    /**
     * Puts the code in both "opCode" and "gmOpcode", so containsObject finds entries built here.
     * Labor time starts at "0" and the other fields start empty.
     */
    protected JSONObject buildBaseASRJSON(String gmOpCode, String itemDesc) throws JSONException{
        JSONObject asr = new JSONObject();

        asr.put("opCode", gmOpCode);
        asr.put("itemDescription", itemDesc);
        asr.put("laborTime", "0");
        asr.put("laborPrice", "");
        asr.put("laborAmount", "");
        asr.put("partsAmount", "");
        asr.put("declinedReason", "");
        asr.put("itemAccepted", "");
        asr.put("gmOpcode", gmOpCode);
        asr.put("gmOpcodeFront", "");
        asr.put("gmOpcodeRear", "");
        asr.put("partsStatus", "");
        asr.put("partsTimeAvailable", "");
        asr.put("id", "");
        asr.put("notes", "");

        return asr;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the preset button is handled. It sets both pickers to "32" but does not save; the
        // values are stored at the next saveToPreference.
        if (id == R.id.btnSetPSI) {
            tirePressOld.setSelection("32");
            tirePressNew.setSelection("32");
        }
    }
}
