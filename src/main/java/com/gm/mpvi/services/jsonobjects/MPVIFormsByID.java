package com.gm.mpvi.services.jsonobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the loaded forms keyed by form ID.
 */
public class MPVIFormsByID implements Serializable {
    HashMap<String, MPVIForm> formsByID;

    public HashMap<String, MPVIForm> getFormsByID() {
        return formsByID;
    }

    public void setFormsByID(HashMap<String, MPVIForm> allFormsInput) {
        this.formsByID = allFormsInput;
    }

    /**
     * This method is used for getting the values from MPVI form which is going to be displayed within the UI for the section
     * the user is currently at
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getDisplayValuesFromForm(String formID, String sectionName, String inspectionPoint) {
        // An unknown form ID, section or inspection point yields null here and then a
        // NullPointerException. Callers must pass names that exist in the loaded form.
        MPVIForm currentFormInput = formsByID.get(formID);
        FormInspectionPoint formInspectionPoint = currentFormInput.getSectionNames().get(sectionName).get(inspectionPoint);
        ArrayList<SubInspectionValue> inspectionValues = formInspectionPoint.getSubInspectionValues();
        // The result keeps the order of the sub values, so index i here matches index i from
        // getStoreValuesFromForm.
        ArrayList<String> displayInspectionValues = new ArrayList<String>();
        for (int i = 0; i < inspectionValues.size(); i++) {
            String displayValue = inspectionValues.get(i).getDisplay();
            displayInspectionValues.add(displayValue);
        }
        return displayInspectionValues;
    }

    /**
     * This method is used for getting the values from MPVI form which is going to be stored in the DB for the selected section
     * the user is currently at
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getStoreValuesFromForm(String formID, String sectionName, String inspectionPoint) {
        MPVIForm currentFormInput = formsByID.get(formID);
        FormInspectionPoint formInspectionPoint = currentFormInput.getSectionNames().get(sectionName).get(inspectionPoint);
        ArrayList<SubInspectionValue> inspectionValues = formInspectionPoint.getSubInspectionValues();
        ArrayList<String> storeInspectionValues = new ArrayList<String>();
        for (int i = 0; i < inspectionValues.size(); i++) {
            String storeValue = inspectionValues.get(i).getStore();
            storeInspectionValues.add(storeValue);
        }
        return storeInspectionValues;
    }

    /**
     * This method is used for getting the values from MPVI form which is going to be stored in the DB for the selected section
     * the user is currently at. It is used for mapping the display to store from for the data which was previously saved
     *
     * @return HashMap<String, String>
     */
    public HashMap<String, String> getDisplaytoStoreHashMapFromForm(String formID, String sectionName, String inspectionPoint) {
        MPVIForm currentFormInput = formsByID.get(formID);
        FormInspectionPoint formInspectionPoint = currentFormInput.getSectionNames().get(sectionName).get(inspectionPoint);
        ArrayList<SubInspectionValue> inspectionValues = formInspectionPoint.getSubInspectionValues();
        // If two sub values share a display value, the later one wins.
        HashMap<String, String> displaytoStoreMap = new HashMap<String, String>();
        for (int i = 0; i < inspectionValues.size(); i++) {
            String displayValue = inspectionValues.get(i).getDisplay();
            String storeValue = inspectionValues.get(i).getStore();
            displaytoStoreMap.put(displayValue, storeValue);
        }
        return displaytoStoreMap;
    }

    /**
     * This method is used for getting the values from MPVI form which is going to be stored in the DB for the selected section
     * the user is currently at. It is used for mapping the store to display value for the data which was previously saved
     *
     * @return HashMap<String, String>
     */
    public HashMap<String, String> getStoretoDisplayHashMapFromForm(String formID, String sectionName, String inspectionPoint) {
        MPVIForm currentFormInput = formsByID.get(formID);
        FormInspectionPoint formInspectionPoint = currentFormInput.getSectionNames().get(sectionName).get(inspectionPoint);
        ArrayList<SubInspectionValue> inspectionValues = formInspectionPoint.getSubInspectionValues();
        // If two sub values share a store value, the later one wins.
        HashMap<String, String> storetoDisplayMap = new HashMap<String, String>();
        for (int i = 0; i < inspectionValues.size(); i++) {
            String displayValue = inspectionValues.get(i).getDisplay();
            String storeValue = inspectionValues.get(i).getStore();
            storetoDisplayMap.put(storeValue, displayValue);
        }
        return storetoDisplayMap;
    }

    /**
     * Returns the inspection code for the selected value of an inspection point, or an empty string if none applies.
     */
    public String getInspectionCodeForValue(String formID, String sectionName, String inspectionPoint, String inspectionCodeValue) {
        MPVIForm currentFormInput = formsByID.get(formID);
        // Section and point names are trimmed before lookup, unlike in the other methods. formID
        // is used as given, and null arguments throw.
        String section=sectionName.trim();
        String inspectionPt=inspectionPoint.trim();
        String inspectionCd=inspectionCodeValue.trim();
        String inspectionCode = "";
        if(section.isEmpty()||inspectionPt.isEmpty()||inspectionCd.isEmpty())
            return inspectionCode;
        FormInspectionPoint formInspectionPoint = currentFormInput.getSectionNames().get(section).get(inspectionPt);
        ArrayList<String> inspectionCodesArray = formInspectionPoint.getInspectionCodes();

        if ((inspectionCd.equalsIgnoreCase("Y") || inspectionCd.equalsIgnoreCase("R"))) {
            // An empty code list, or a single code "0", gives an empty code.
            if (inspectionCodesArray.isEmpty() || (inspectionCodesArray.size() == 1 && inspectionCodesArray.get(0).equalsIgnoreCase("0")))
                return inspectionCode;
            inspectionCode = inspectionCodesArray.get(0);
            // These five codes are returned as they are, with no letter added.
            if (inspectionCode.equalsIgnoreCase("XROTR") || inspectionCode.equalsIgnoreCase("XALGN") ||
                    inspectionCode.equalsIgnoreCase("XBALR") || inspectionCode.equalsIgnoreCase("XLAGR") ||
                    inspectionCode.equalsIgnoreCase("XDASH")) {
                //do nothing
            } else if (inspectionCodesArray.size() == 1 && !inspectionCodesArray.get(0).equalsIgnoreCase("0")) {
                if (!formID.equalsIgnoreCase("999999999")) {
                    // The selected letter is appended as given, so code "A1" with "Y" gives "A1Y".
                    inspectionCode = (inspectionCodesArray.get(0) + "" + inspectionCd);
                } else {
                    // For form 999999999 the single code is returned without the letter.
                    if (inspectionCd.equalsIgnoreCase("Y") || inspectionCd.equalsIgnoreCase("R"))
                        inspectionCode = inspectionCodesArray.get(0);
                }
            } else if (inspectionCodesArray.size() > 1) {
                // With two or more codes, Y takes the first code and R takes the second, so
                // ["C1","C2"] with "R" gives "C2".
                if (inspectionCd.equalsIgnoreCase("Y"))
                    inspectionCode = inspectionCodesArray.get(0);
                else if (inspectionCd.equalsIgnoreCase("R"))
                    inspectionCode = inspectionCodesArray.get(1);
            }
        } else {
            // Any other value is matched against each sub value's store or display text, ignoring
            // case, and takes the code at the same index. An empty list, a first code of "0", or
            // no match returns "". A match past the end of the code list throws.
            if (inspectionCodesArray.size() != 0 && !inspectionCodesArray.get(0).equalsIgnoreCase("0")) {
                ArrayList<SubInspectionValue> subInspectionArray = formInspectionPoint.getSubInspectionValues();
                for (int i = 0; i < subInspectionArray.size(); i++) {
                    if (subInspectionArray.get(i).getStore().equalsIgnoreCase(inspectionCd) || subInspectionArray.get(i).getDisplay().equalsIgnoreCase(inspectionCd)) {
                        inspectionCode = inspectionCodesArray.get(i);
                        break;
                    }
                }

            }

        }
        return inspectionCode;
    }
}
