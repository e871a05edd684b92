package com.gm.mpvi.services.jsonobjects;

/**
 * The Customer class encompases all data for a customer
 */
public class Customer {
    //*** Map the Customer fields to the JSON object fields ***

    private String emailAddress;
    /**
     * The field keeps the upper-case name VIN to match the JSON field it is filled from, while the
     * getter is getVin.
     */
    private String VIN;
    private String customerId;
    private String homePhone1;
    private String custLName;
    private String custFName;
    /**
     * Defaults to false and has no setter in this class.
     */
    private boolean expanded=false;

    public String getCustLName() {
        return custLName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getHomePhone1() {
        return homePhone1;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getVin() {
        return VIN;
    }

    public String getCustFName() {
        return custFName;
    }

}
