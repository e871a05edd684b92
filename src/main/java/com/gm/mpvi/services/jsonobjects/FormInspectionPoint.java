package com.gm.mpvi.services.jsonobjects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class stores all of the data associated with the given inspection point:
 * its name, its display name, the list of display and store values the technician can choose from,
 * and the inspection codes for the inspection point.
 */
public class FormInspectionPoint implements Serializable {
    private String inspectionPointName;  //holds the name of the inspection point
    private String displayName; //holds display name for the inspection point
    /**
     * Each sub value lines up by index with the code at the same index in inspectionCodes.
     * getInspectionCodeForValue relies on that order.
     */
    private ArrayList<SubInspectionValue> subInspectionValues; //holds a list of corresponding display names and store names for the inspection points
    private ArrayList<String> inspectionCodes; //holds the inspection codes for this inspection point
    public String getInspectionPointName() {
        return inspectionPointName;
    }

    public void setInspectionPointName(String inspectionPointName) {
        this.inspectionPointName = inspectionPointName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<SubInspectionValue> getSubInspectionValues() {
        return subInspectionValues;
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes made by the caller show up here.
     */
    public void setSubInspectionValues(ArrayList<SubInspectionValue> subInspectionValuesInput) {
        this.subInspectionValues = subInspectionValuesInput;
    }

    public ArrayList<String> getInspectionCodes() {
        return inspectionCodes;
    }

    public void setInspectionCodes(ArrayList<String> inspectionCodesInput)
    {
        this.inspectionCodes=inspectionCodesInput;
    }
}
