/*
 * Holds one inspection form: its ID and its sections, each mapping inspection-point names to
 * FormInspectionPoint objects.
 */
package com.gm.mpvi.services.jsonobjects;

import java.io.Serializable;
import java.util.HashMap;

public class MPVIForm implements Serializable
{
    /**
     * Keyed by section name, then inspection-point name; getSectionNames and setSectionNames read
     * and replace this whole map.
     */
    HashMap<String, HashMap<String, FormInspectionPoint>> sectionWithInpspectionPoints;
    private String formID; //holds the form ID

    public String getformID() {
        return formID;
    }

    public void setFormID(String formIDInput) {
        this.formID = formIDInput;
    }

    public HashMap<String, HashMap<String, FormInspectionPoint>> getSectionNames() {
        return sectionWithInpspectionPoints;
    }

    public void setSectionNames(HashMap<String, HashMap<String, FormInspectionPoint>> fullFormSectionsInput) {
        this.sectionWithInpspectionPoints = fullFormSectionsInput;
    }
}
