package com.gm.mpvi.services.jsonobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FuelTypes implements Serializable {
    /**
     * Keys are the display values and the mapped values are the store values.
     */
    HashMap<String, String> fuelTypeDescriptions; //maps the localized fuel type name (the display value)
    //to the fuel type value that is saved (the store value)

    public void setFuelTypeDescriptions(HashMap<String, String> fuelTypeInput) {
        this.fuelTypeDescriptions = fuelTypeInput;
    }

    /**
     * This method is used for getting the fuel types to display in the UI
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getLocalizedFuelTypes() {
        // Order follows HashMap iteration, so the UI order is not fixed and not the insertion
        // order.
        ArrayList<String> fuelTypesList = new ArrayList<>();
        for (String storefuelType : fuelTypeDescriptions.keySet())
            fuelTypesList.add(storefuelType);
        return fuelTypesList;
    }

    /**
     * This method is used for getting the fuel type value to save for a localized fuel type.
     *
     * @param displayText Display Text value of button
     * @return the fuel type value to save
     */
    public String getFuelTypeForSave(String displayText) {
        // Returns null when displayText is not one of the display keys.
        return fuelTypeDescriptions.get(displayText);
    }
}
