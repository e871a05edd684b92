/*
 * Saves and restores the engine-oil screen's green/yellow/red ratings, each paired with an
 * optional "Filled" checkbox, as one combined string per rating. Both overrides walk the view tree
 * from rootView, recursing into plain ViewGroups and treating each GYRNewView as a leaf. A
 * rating's checkbox is found by appending "Filled" to the widget's full resource name. The base
 * class starts the save through saveToPreference and the load through onResume, so these overrides
 * replace its per-widget handling for this screen, and widgets other than GYRNewView are not saved
 * or restored by them.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNewView;

public class EngineOilFragment extends FullMPVIFragmentBase
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // spf is assigned by the base onCreate; calling it here makes sure it is set before the
        // loads and saves that use it.
        super.onCreate(savedInstanceState);

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_engine_oil, container, false);

        GYRNewView brakeFluid = (GYRNewView)rootView.findViewById(R.id.brakeFluid);
        String n = getResources().getResourceName(brakeFluid.getId());
        int id = getResources().getIdentifier(n + "Filled","id","");
        CheckBox cc = (CheckBox)rootView.findViewById(id);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // super.onResume() already runs loadFromPreference(), so this repeats the load from the
        // same preferences once the framework resume has finished.
        loadFromPreference();
    }

    @Override
    protected void saveDataToPreference(ViewGroup vg)
    {
        SharedPreferences.Editor spfEditor = spf.edit();
        boolean dataChanged = false;

        for(int i=0;i<vg.getChildCount();i++)
        {
            View childView = vg.getChildAt(i);

            // GYRNewView is itself a ViewGroup, so it is excluded here and read as a single value
            // instead of having its inner children walked.
            if((childView instanceof ViewGroup) && !(childView instanceof GYRNewView))
            {
                ViewGroup vc = (ViewGroup) childView;

                if(vc.getChildCount() > 0)
                    saveDataToPreference(vc);
            }
            else
            {
                // Views without an id (View.NO_ID is -1) have no resource name and are skipped.
                if(childView.getId()>0) {
                    String n = getResources().getResourceName(childView.getId());
                    if(n!=null && n.split("\\/").length>1) {
                        // rn is the entry part after the slash, e.g. "pkg:id/brakeFluid" gives
                        // "brakeFluid", and is used as the preference key.
                        String rn = n.split("\\/")[1];
                        Class childClass = childView.getClass();
                        if (childClass == GYRNewView.class) {
                            GYRNewView gyr = (GYRNewView) childView;
                            String v = gyr.getSelection();
                            StringBuffer svb = new StringBuffer("");
                            // n is the full "package:id/entry" name, so n + "Filled" is already
                            // fully qualified and getIdentifier resolves it despite the empty
                            // package argument; when no such id exists it returns 0, no view
                            // matches, and cc is null, which the checks below allow for.
                            int id = getResources().getIdentifier(n + "Filled", "id", "");
                            CheckBox cc = (CheckBox) rootView.findViewById(id);
                            // Rating and fill flag are stored together: G gives "OK" or
                            // "OK,Filled", R gives "R" or "Filled,R", and any other selection,
                            // including Y or none, stores only "Filled" or "".
                            if (v.equals("G")) {
                                svb.append("OK");
                                if (cc != null && cc.isChecked()) {
                                    svb.append(",Filled");
                                }
                            } else if (v.equals("R")) {
                                if (cc != null && cc.isChecked()) {
                                    svb.append("Filled,");
                                    svb.append(v);
                                } else {
                                    svb.append(v);
                                }
                            } else {
                                if (cc != null && cc.isChecked()) {
                                    svb.append("Filled");
                                }
                            }
                            v = svb.toString();
                            // The comparison ignores case, so a key is written and the screen
                            // marked changed only when the value really differs.
                            if (!v.equalsIgnoreCase(spf.getString(rn, ""))) {
                                spfEditor.putString(rn, v);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // The changed flag is only ever set to true here, and apply() writes all collected keys
        // asynchronously in one batch.
        if(dataChanged)
            spfEditor.putBoolean(getString(R.string.spfHasMPVIChanged),dataChanged);

        spfEditor.apply();
    }

    @Override
    protected void loadFromPreference(ViewGroup vg)
    {
        for(int i=0;i<vg.getChildCount();i++)
        {
            View childView = vg.getChildAt(i);

            if((childView instanceof ViewGroup) && !(childView instanceof GYRNewView))
            {
                ViewGroup vc = (ViewGroup) childView;

                if(vc.getChildCount() > 0)
                    loadFromPreference(vc);
            }
            else
            {
                if(childView.getId()>0) {
                    String n = getResources().getResourceName(childView.getId());
                    if (n != null && n.split("\\/").length > 1) {
                        Class childClass = childView.getClass();
                        if (childClass == GYRNewView.class) {
                            GYRNewView gyr = (GYRNewView) childView;
                            int id = getResources().getIdentifier(n + "Filled", "id", "");
                            CheckBox cc = (CheckBox) rootView.findViewById(id);
                            // Reads the combined string written by saveDataToPreference; an empty
                            // or missing value leaves the rating and checkbox as they are.
                            String v = spf.getString(n.split("\\/")[1], "");
                            if (!v.equals("")) {
                                // Substring checks decode it: "OK,Filled" checks the box and
                                // selects G, "Filled,R" checks it and selects R, and "Filled"
                                // alone only checks it because "FILLED" contains no R; a stored
                                // value never unchecks the box or clears a selection.
                                if (v.toLowerCase().contains("filled"))
                                    cc.setChecked(true);
                                if (v.toUpperCase().contains("OK"))
                                    gyr.setSelection("G");
                                else if (v.toUpperCase().contains("R"))
                                    gyr.setSelection("R");
                            }
                        }
                    }
                }
            }
        }
    }
}
