/*
 * Inflates a screen of three vehicle-type buttons and makes their selection exclusive. A click on
 * any one of them selects it and deselects the other two, so after the first click exactly one is
 * selected. The fragment gets its shared preferences in onCreateView. onResume loads saved data
 * through loadFromPreference before the base onResume runs, and load and save otherwise defer to
 * the base class.
 */
package com.gm.mpvi.fragments.expresscheckin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gm.mpvi.R;

public class VehicleTypeFragment extends ExpressCheckinFragmentBase {

    /**
     * Bound only in onCreateView, so they are null until the view is created; each click handler
     * below reads all three.
     */
    Button car, truck, van;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_express_vehicle_type, container, false);
        spf = getActivity().getSharedPreferences(getString(R.string.sharedPrefKey), Context.MODE_PRIVATE);

        car = (Button) rootView.findViewById(R.id.carType);
        // Each button carries a tag string; the van button is tagged "suv", not "van".
        car.setTag("car");
        truck = (Button) rootView.findViewById(R.id.truckType);
        truck.setTag("truck");
        van = (Button) rootView.findViewById(R.id.vanType);
        van.setTag("suv");

        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                car.setSelected(true);
                truck.setSelected(false);
                van.setSelected(false);
            }
        });
        truck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                car.setSelected(false);
                truck.setSelected(true);
                van.setSelected(false);
            }
        });
        van.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                car.setSelected(false);
                truck.setSelected(false);
                van.setSelected(true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        loadFromPreference();
        super.onResume();
    }

    /**
     * Load the data from preference
     */
    @Override
    public void loadFromPreference() {
        super.loadFromPreference();
    }


    /**
     * Save the data to preference
     */
    @Override
    public void saveToPreference() {
        super.saveToPreference();

        spf.getString(getString(R.string.spfArsList), "[]");

    }
}
