package com.gm.mpvi.database;

/**
 * One year/make/model record of the YMM table, as read by MPVIDB.getYMMData().
 */
public class YMMRecordVO {

    private String year;
    private String make;
    private String model;
    private String sysKey;

    public YMMRecordVO() {
    }

    /**
     * @return the model year
     */
    public String getYear() {
        return year;
    }

    /**
     * @param year the model year
     */
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * @return the make
     */
    public String getMake() {
        return make;
    }

    /**
     * @param make the make
     */
    public void setMake(String make) {
        this.make = make;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model the model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return the system key of this year/make/model
     */
    public String getSysKey() {
        return sysKey;
    }

    /**
     * @param sysKey the system key of this year/make/model
     */
    public void setSysKey(String sysKey) {
        this.sysKey = sysKey;
    }
}
