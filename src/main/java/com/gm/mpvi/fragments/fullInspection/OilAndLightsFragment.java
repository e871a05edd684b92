/*
 * Drives the oil-life and lights screen: a typed remaining-oil-life percentage picks the rating
 * band, a rating tap clears a percentage outside the chosen band, and the "not applicable"
 * checkbox disables the oil-life inputs. Values are saved and loaded by the base class's tree
 * walk; the load override then reapplies the disabled state when the stored "not applicable" box
 * is checked. The bands are shared by both directions: above 20 is G, 6 to 20 is Y, below 6 is R.
 */
package com.gm.mpvi.fragments.fullInspection;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gm.mpvi.R;
import com.gm.mpvi.views.GYRNoLabel;

public class OilAndLightsFragment extends FullMPVIFragmentBase
        implements View.OnClickListener
{
    private GYRNoLabel remOilLife, exteriorLights;
    private EditText remOilLifePercent;
    private CheckBox resetRemOilLife, notAppRemOilLife;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Sets spf through the base onCreate before the view and its listeners are wired up.
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_oil_lights, container, false);
        remOilLife = (GYRNoLabel) rootView.findViewById(R.id.remOilLife);
        exteriorLights = (GYRNoLabel) rootView.findViewById(R.id.exteriorLights);
        remOilLifePercent = (EditText) rootView.findViewById(R.id.remOilLifePercent);
        resetRemOilLife = (CheckBox) rootView.findViewById(R.id.resetRemOilLife);
        notAppRemOilLife = (CheckBox) rootView.findViewById(R.id.notAppRemOilLife);
        remOilLifePercent.addTextChangedListener(oilPercentWatcher);
        notAppRemOilLife.setOnClickListener(this);
        remOilLife.setActivityFrag(this);
        return rootView;
    }

    /**
     * Used when oil life is marked not applicable; emptying the percentage fires the watcher,
     * which leaves the rating alone because it only acts on non-empty text.
     */
    private void disableControls(){
        remOilLife.disableSelection();
        remOilLifePercent.setText("");
        remOilLifePercent.setEnabled(false);
        resetRemOilLife.setChecked(false);
        resetRemOilLife.setEnabled(false);
    }

    /**
     * Re-enables the oil-life inputs with an empty percentage and both boxes unchecked.
     */
    private void resetControls(){
        remOilLife.enableSelection();
        remOilLifePercent.setText("");
        remOilLifePercent.setEnabled(true);
        resetRemOilLife.setChecked(false);
        resetRemOilLife.setEnabled(true);
        notAppRemOilLife.setChecked(false);

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.notAppRemOilLife) {
            if (notAppRemOilLife.isChecked()) {
                disableControls();
            } else {
                resetControls();
            }
        }else if(view.getId() == R.id.remOilLife){
            if(remOilLifePercent.getText()!=null)
                try {
                    String oilPercent = remOilLifePercent.getText().toString().trim();
                    if(oilPercent.length()>0) {
                        int mOilPercentVal = Integer.parseInt(remOilLifePercent.getText().toString().trim());
                        String remOilLifeVal = remOilLife.getSelection();
                        if(remOilLifeVal.equals("G")){
                            if(mOilPercentVal>20) {
                                //don't need empty the text
                            }
                            else{
                                remOilLifePercent.setText("");
                            }
                        }else if(remOilLifeVal.equals("Y")){
                            if (mOilPercentVal > 20 || mOilPercentVal < 6) {
                                remOilLifePercent.setText("");
                            }
                        }else if(remOilLifeVal.equals("R")) {
                            if (mOilPercentVal >= 6) {
                                remOilLifePercent.setText("");
                            }
                        }
                    }
                } catch (Exception e) {
                    remOilLifePercent.setText("");
                    Log.e("Error", "ParseInt error: " + e);
                }

        }

    }

    private TextWatcher oilPercentWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Sets the rating from the typed value, e.g. "25" gives G, "15" Y and "3" R; negative
            // numbers also give R, and text that is not a whole number leaves the rating
            // unchanged.
            if(remOilLifePercent.length()>0) {
                try {
                    int val = Integer.parseInt(remOilLifePercent.getText().toString().trim());
                    if(val > 20)
                        remOilLife.setSelection("G",true);
                    else if(val >= 6 && val <=20)
                        remOilLife.setSelection("Y",true);
                    else
                        remOilLife.setSelection("R",true);
                } catch (Exception e) {
                    Log.e("Error", "ParseInt error: " + e);
                }
            }
        }
    };

    @Override
    public void loadFromPreference() {
        super.loadFromPreference();
        // The base load has already restored this box, so a stored "not applicable" disables the
        // inputs, clearing the percentage and reset box on screen.
        if(notAppRemOilLife.isChecked()){
            disableControls();
        }
    }
}
