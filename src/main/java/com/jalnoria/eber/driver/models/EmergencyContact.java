/*
 * An emergency contact and whether ride details are always shared with it (set with
 * setIsAlwaysShareRideDetail, read with getShareDetails; 1 means shared).
 */
package com.jalnoria.eber.driver.models;

public class EmergencyContact {
    private String id;
    private String name;
    private String phone;
    private int isAlwaysShareRideDetail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getShareDetails() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }
}
