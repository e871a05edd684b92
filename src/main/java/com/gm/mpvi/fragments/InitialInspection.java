/*
 * Shows the initial-inspection screen and keeps its inputs in the app's private SharedPreferences,
 * under string-resource keys. onCreateView binds the widgets, opens the preferences and fills the
 * widgets from stored values. saveToPreference writes back only the values that differ from what
 * is stored, and adds or removes entries in a JSON list stored under spfArsList to match the
 * current selections. It also raises the spfHasMPVIChanged flag. When the stored status is "c",
 * every input is disabled.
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
import android.widget.TextView;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GRView;
import com.gm.mpvi.views.GYRView;
import com.gm.mpvi.views.OilLifeView;
import com.gm.mpvi.views.TiresView;
import com.gm.mpvi.views.ToggleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Class for Initial Inspection portion of the MPVI
 * <p/>
 */
public class InitialInspection extends MPVIBase {

    /**
     * All widgets are bound in onCreateView, so saveToPreference and loadFromPreference must only
     * run after the view has been created.
     */
    private GYRView batCond, cableCon, acPerf;
    private GRView elPerf;
    private OilLifeView oilView;
    private TiresView tireActions;
    private ToggleView tvOnstar, tvOVD, tvDMN;
    /**
     * Opened in onCreateView; LeftFront uses the same file and the same spfArsList and
     * spfHasMPVIChanged keys, so both fragments edit one shared record.
     */
    private SharedPreferences spf;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.initialinspec,
                container, false);

        // Must be assigned before loadFromPreference runs below, because that method reads every
        // value through spf.
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey),
                Context.MODE_PRIVATE);

        batCond = (GYRView) rootView.findViewById(R.id.gvBatCond);
        cableCon = (GYRView) rootView.findViewById(R.id.gvCabConn);
        acPerf = (GYRView) rootView.findViewById(R.id.gvAcCond);
        elPerf = (GRView) rootView.findViewById(R.id.gvElCond);
        tireActions = (TiresView) rootView.findViewById(R.id.tvTires);
        oilView = (OilLifeView) rootView.findViewById(R.id.olv);
        tvOnstar = (ToggleView) rootView.findViewById(R.id.tvOnStarAct);
        tvOVD = (ToggleView) rootView.findViewById(R.id.tvOnStarOVD);
        tvDMN = (ToggleView) rootView.findViewById(R.id.tvOnStarDMN);

        // Runs after every findViewById, so no widget is null; because it runs on each view
        // creation, returning to this screen shows the last saved values.
        loadFromPreference();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        // The header view belongs to the host activity's layout, so it is looked up there; the
        // null check lets the fragment attach to an activity that has no header.
        View tv = activity.findViewById(R.id.tvFragHeader);
        if(tv != null) {
            ((TextView) tv).setText(getString(R.string.hdrInitInsp));
        }
        super.onAttach(activity);
    }

    @Override
    public MPVIBase getNextFrag() {
        // Navigation forms a loop: next is LeftFront, and previous is LeftRear, so stepping back
        // from the first screen wraps to the last; each call returns a fresh fragment instance.
        return new LeftFront();
    }

    @Override
    public MPVIBase getPrevFrag() {
        return new LeftRear();
    }

    @Override
    public int getRelatedBtnId() {
        // FragmentFactory has no branch for this id, but its default case also builds an
        // InitialInspection, so the mapping still holds.
        return R.id.btnInitIns;
    }

    @Override
    public String getName() {
        return getString(R.string.fragIniInsp);
    }

    @Override
    public void saveToPreference() {
        // The editor collects all puts; nothing reaches storage until apply() at the end.
        SharedPreferences.Editor editor = spf.edit();
        // Starts from the stored flag, so a change recorded by an earlier save is kept; this
        // method can set the flag but never clears it.
        boolean hasChanged = spf.getBoolean(getString(R.string.spfHasMPVIChanged), false);

        // Check to see whether data has changed since loading the preference
        if(!batCond.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfBatteryCond), ""))) {
            // A key is written only when the widget value differs case-insensitively from the
            // stored one; for example, stored "g" and selection "G" count as unchanged. A missing
            // key reads as "", so any non-empty selection is written on the first save.
            editor.putString(getString(R.string.spfBatteryCond), batCond.getSelection());
            hasChanged = true;
        }
        if(!cableCon.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfBatteryCables), ""))) {
            editor.putString(getString(R.string.spfBatteryCables), cableCon.getSelection());
            hasChanged = true;
        }
        if(!acPerf.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfAcCond), ""))) {
            editor.putString(getString(R.string.spfAcCond), acPerf.getSelection());
            hasChanged = true;
        }
        if(!elPerf.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfElCond), ""))) {
            editor.putString(getString(R.string.spfElCond), elPerf.getSelection());
            hasChanged = true;
        }

        // The oil widget adds four separate keys (level, remaining selection, NA and reset), and
        // each is compared and written on its own.
        if(!oilView.getOilLevel().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOilPc), ""))) {
            editor.putString(getString(R.string.spfOilPc), oilView.getOilLevel());
            hasChanged = true;
        }

        if(!oilView.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOilRemain), ""))) {
            editor.putString(getString(R.string.spfOilRemain), oilView.getSelection());
            hasChanged = true;
        }

        if(!oilView.isNA().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOilNa), ""))) {
            editor.putString(getString(R.string.spfOilNa), oilView.isNA());
            hasChanged = true;
        }

        if(!oilView.isReset().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOilReset), ""))) {
            editor.putString(getString(R.string.spfOilReset), oilView.isReset());
            hasChanged = true;
        }

        // The tire widget returns strings for its three action flags, and they are stored as
        // strings like every other value.
        if(!tireActions.isAlignReqd().equalsIgnoreCase(
                spf.getString(getString(R.string.spfTireAlignReqd), ""))) {
            editor.putString(getString(R.string.spfTireAlignReqd), tireActions.isAlignReqd());
            hasChanged = true;
        }

        if(!tireActions.isRotationReqd().equalsIgnoreCase(
                spf.getString(getString(R.string.spfTireRotationReqd), ""))) {
            editor.putString(getString(R.string.spfTireRotationReqd), tireActions.isRotationReqd());
            hasChanged = true;
        }

        if(!tireActions.isBalanceReqd().equalsIgnoreCase(
                spf.getString(getString(R.string.spfTireBalReqd), ""))) {
            editor.putString(getString(R.string.spfTireBalReqd), tireActions.isBalanceReqd());
            hasChanged = true;
        }

        if(!tvOnstar.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOnstarActive), ""))) {
            editor.putString(getString(R.string.spfOnstarActive), tvOnstar.getSelection());
            hasChanged = true;
        }

        if(!tvOVD.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfOVDActive), ""))) {
            editor.putString(getString(R.string.spfOVDActive), tvOVD.getSelection());
            hasChanged = true;
        }

        if(!tvDMN.getSelection().equalsIgnoreCase(
                spf.getString(getString(R.string.spfDMNActive), ""))) {
            editor.putString(getString(R.string.spfDMNActive), tvDMN.getSelection());
            hasChanged = true;
        }

        try {
            // The default "[]" means the first save starts from an empty list instead of failing
            // to parse.
            String temp = spf.getString(getString(R.string.spfArsList), "[]");
            JSONArray jArray = new JSONArray(temp);

            // The list form is used so that entries can be added, and removed by index, before the
            // array is rebuilt.
            ArrayList<JSONObject> jList = converToArrayList(jArray);

            // add the ASR entry if missing and flagged, remove it if present and no longer flagged
            int index = containsObject(jList, getString(R.string.asrBatRed));
            // An entry is added only when it is absent and its condition holds, which prevents
            // duplicates; it is removed when present and the condition no longer holds. For
            // example, if the battery entry sits at index 0 and the selection is now "G",
            // containsObject returns 0 and that element is removed.
            if ((-1 == index) && batCond.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrBatRed),
                        getString(R.string.asrBatMsg)));
            } else if ((-1 < index) && !batCond.getSelection().equals("R")) {
                jList.remove(index);
            }

            // The index is looked up again before each block, so a removal above cannot leave a
            // stale position for the next entry.
            index = containsObject(jList, getString(R.string.asrBatCabRed));
            if ((-1 == index) && cableCon.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrBatCabRed),
                        getString(R.string.asrBatCabMsg)));
            } else if ((-1 < index) && !cableCon.getSelection().equals("R")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrRotRed));
            // The tire entries test for "Y" and the others for "R"; these checks are
            // case-sensitive, while the change checks above ignore case.
            if ((-1 == index) && tireActions.isRotationReqd().equals("Y")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrRotRed),
                        getString(R.string.asrRotMsg)));
            } else if ((-1 < index) && !tireActions.isRotationReqd().equals("Y")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrAliRed));
            if ((-1 == index) && tireActions.isAlignReqd().equals("Y")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrAliRed),
                        getString(R.string.asrAliMsg)));
            } else if ((-1 < index) && !tireActions.isAlignReqd().equals("Y")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrBalRed));
            if ((-1 == index) && tireActions.isBalanceReqd().equals("Y")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrBalRed),
                        getString(R.string.asrBalMsg)));
            } else if ((-1 < index) && !tireActions.isBalanceReqd().equals("Y")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrOilLifeRed));
            if ((-1 == index) && oilView.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrOilLifeRed),
                        getString(R.string.asrOilLifeMsg)));
            } else if ((-1 < index) && !oilView.getSelection().equals("R")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrACRed));
            if ((-1 == index) && acPerf.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrACRed),
                        getString(R.string.asrACMsg)));
            } else if ((-1 < index) && !acPerf.getSelection().equals("R")) {
                jList.remove(index);
            }

            index = containsObject(jList, getString(R.string.asrELRed));
            if ((-1 == index) && elPerf.getSelection().equals("R")) {
                jList.add(buildBaseASRJSON(getString(R.string.asrELRed),
                        getString(R.string.asrELMsg)));
            } else if ((-1 < index) && !elPerf.getSelection().equals("R")) {
                jList.remove(index);
            }

            // The whole list is serialized and written on every save, even when no entry was added
            // or removed.
            editor.putString(getString(R.string.spfArsList),
                    converToJSONArray(jList).toString());
        } catch (JSONException e) {
            // If the stored list does not parse, the list key is left untouched, but the field
            // changes queued above are still applied below.
            Log.e("Error", "InitialException.saveToPreference() " + e.getMessage());
        }

        if(hasChanged) {
            // The flag is only ever written as true; a false value is never stored here.
            editor.putBoolean(getString(R.string.spfHasMPVIChanged), hasChanged);
        }

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    @Override
    protected void loadFromPreference() {

        // Load data
        batCond.setSelection(
                spf.getString(getString(R.string.spfBatteryCond), ""));
        cableCon.setSelection(
                spf.getString(getString(R.string.spfBatteryCables), ""));
        acPerf.setSelection(
                spf.getString(getString(R.string.spfAcCond), ""));
        elPerf.setSelection(
                spf.getString(getString(R.string.spfElCond), ""));

        oilView.setSelection(
                spf.getString(getString(R.string.spfOilRemain), ""), false);
        oilView.setOilLevel(
                spf.getString(getString(R.string.spfOilPc), ""));
        oilView.setNA(spf.getString(getString(R.string.spfOilNa), ""));
        oilView.setReset(spf.getString(getString(R.string.spfOilReset), ""));

        tireActions.setAlignReqd(
                spf.getString(getString(R.string.spfTireAlignReqd), ""));
        tireActions.setRotationReqd(
                spf.getString(getString(R.string.spfTireRotationReqd), ""));
        tireActions.setBalanceReqd(
                spf.getString(getString(R.string.spfTireBalReqd), ""));

        tvOnstar.setSelection(spf.getString(getString(R.string.spfOnstarActive), ""));
        tvOVD.setSelection(spf.getString(getString(R.string.spfOVDActive), ""));
        tvDMN.setSelection(spf.getString(getString(R.string.spfDMNActive), ""));

        // A stored status of "c", in any case, locks all nine inputs; no code path here enables
        // them again.
        if("c".equalsIgnoreCase(spf.getString(getString(R.string.spfMpviStatus), ""))) {
            batCond.setEnabled(false);
            cableCon.setEnabled(false);
            oilView.setEnabled(false);
            elPerf.setEnabled(false);
            acPerf.setEnabled(false);
            tireActions.setEnabled(false);
            tvOnstar.setEnabled(false);
            tvOVD.setEnabled(false);
            tvDMN.setEnabled(false);
        }
    }
}
