package com.gm.mpvi.services.jsonobjects;

import java.io.Serializable;

/**
 * One choice of an inspection point: the text shown to the technician (display) and the value
 * saved to the server (store). It is Serializable because it is cached with the forms
 * (MPVIFormsByID -> MPVIForm -> FormInspectionPoint).
 */
public class SubInspectionValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String store; //holds the value that is saved
    private String display; //holds the localized value shown in the UI

    public SubInspectionValue() {
    }

    /**
     * @return the value that is saved
     */
    public String getStore() {
        return store;
    }

    /**
     * @param store the value that is saved
     */
    public void setStore(String store) {
        this.store = store;
    }

    /**
     * @return the value shown in the UI
     */
    public String getDisplay() {
        return display;
    }

    /**
     * @param display the value shown in the UI
     */
    public void setDisplay(String display) {
        this.display = display;
    }
}
