/*
 * Holds the data for one service visit: vehicle, customer, consultant, technician, repair order,
 * menu and MPVI status fields. Apart from expanded, the class has only getters, so its values are
 * filled in from outside it. Two getters derive their result instead of returning a field: when a
 * menu exists but no MPVI ID has been assigned, the status comes from the menu fields. The static
 * comparator orders visits by numeric service visit ID, newest (highest) first.
 */
package com.gm.mpvi.services.jsonobjects;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The Service Visit class encompasses all data for a single service visit
 */

public class ServiceVisit {
    //*** Map the Service Visit fields to the JSON object fields ***
    private String vin;
    private String ymm;
    private String vehicleYear;
    private String serviceVisitId;
    private String menuPresentedDate;
    private String roNumber;
    private String mpviStatus;
    private String mpvitId;
    private String custVisitId;
    private String dmsFlag;
    private String dashboardViewFlag;
    private String consultantFName;
    private String consultantLName;
    private String technicianLName;
    private String custLName;
    /**
     * Customer has its own name, email, phone and ID fields; nothing here keeps them in step with
     * the flat fields of the same names on this visit.
     */
    private Customer customer;
    private String serviceUpdatedDate;
    private String mpvitStatus;
    private String declinedFlag;
    private String menuStatus;
    private String menuID;
    private String technicianName;
    private String technicianFName;
    private String cpcmFlag;
    private String appointmentId;
    private String consultantFullName;
    private String custFullName;
    private String fuelType;
    private String vehicleMake;
    private String vehicleModel;
    private String custFName;
    private String sendToDMSFlag;
    private String mileage;
    private String licenseNo;
    private String tagNumber;
    private String emailAddress;
    private String homePhone1;
    private String customerId;
    private String gmVehicleFlag;
    private String menuStatusCd;
    private String unpricedFlag;
    private String GWM_Flag;
    private ArrayList<String> mpviFormIds;

    /**
     * The only field this class can change; it starts false and is read and written through
     * isExpanded and setExpanded.
     */
    private boolean expanded = false;

    public String getTechnicianFName() {
        return technicianFName;
    }

    public String getGWM_Flag() {
        return GWM_Flag;
    }

    public String getCustLName() {
        return custLName;
    }

    public String getCustVisitId() {
        return custVisitId;
    }

    public String getUnpricedFlag() {
        return unpricedFlag;
    }

    public String getGmVehicleFlag() {
        return gmVehicleFlag;
    }

    public String getConsultantLName() {
        return consultantLName;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public String getMenuID() {
        return menuID;
    }

    public String getMenuStatus() {
        return menuStatus;
    }

    public String getMenuStatusCd() {
        return menuStatusCd;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getHomePhone1() {
        return homePhone1;
    }

    public String getRoNumber() {
        return roNumber;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getConsultantFullName() {
        return consultantFullName;
    }

    public String getMenuPresentedDate() {
        return menuPresentedDate;
    }

    public String getServiceVisitId() {
        return serviceVisitId;
    }

    public String getConsultantFName() {
        return consultantFName;
    }

    public String getDmsFlag() {
        return dmsFlag;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public String getVin() {
        return vin;
    }

    public String getServiceUpdatedDate() {
        return serviceUpdatedDate;
    }

    public String getYmm() {
        return ymm;
    }

    public String getMpvitStatus() {
        // A non-blank menuID with a blank mpvitId means the visit is still at the menu stage, so
        // menuStatus is returned. For example, menuID "12" and mpvitId " " give menuStatus, while
        // any non-blank mpvitId gives mpvitStatus. A null menuID or mpvitId throws
        // NullPointerException from trim.
        return (menuID.trim().length() > 0) && mpvitId.trim().length() == 0 ? menuStatus : mpvitStatus;
    }

    public String getMpviStatus() {
        // Uses the same menu-versus-MPVI test as getMpvitStatus but returns the code fields
        // (menuStatusCd or mpviStatus), so the two getters must keep matching conditions.
        return (menuID.trim().length() > 0) && mpvitId.trim().length() == 0 ? menuStatusCd : mpviStatus;
    }

    public String getMpvitId() {
        return mpvitId;
    }

    public String getMileage() {
        return mileage;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public String getSendToDMSFlag() {
        return sendToDMSFlag;
    }

    public String getCustFName() {
        return custFName;
    }

    public String getDeclinedFlag() {
        return declinedFlag;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public String getTechnicianLName() {
        return technicianLName;
    }

    public String getCustFullName() {
        return custFullName;
    }

    public String getCpcmFlag() {
        return cpcmFlag;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getDashBoardViewFlag() {
        return dashboardViewFlag;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public ArrayList<String> getMpviFormIds() {
        return mpviFormIds;
    }

    /**
     * Sorts in descending order of service visit ID: for IDs "12" and "30", compare returns 30 -
     * 12 = 18, so the visit with ID 30 comes first.
     */
    public static Comparator<ServiceVisit> serviceVisistComp = new Comparator<ServiceVisit>() {
        @Override
        public int compare(ServiceVisit s1, ServiceVisit s2) {
            // IDs are parsed as int on every comparison; a non-numeric or blank ID throws
            // NumberFormatException during the sort.
            int visitId1 = Integer.parseInt(s1.getServiceVisitId());
            int visitId2 = Integer.parseInt(s2.getServiceVisitId());
            return visitId2 - visitId1;
        }
    };

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
