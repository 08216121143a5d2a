/*
 * One of the provider's vehicles as listed by the vehicle screen.
 */
package com.jalnoria.eber.driver.data;

/**
 * Plain holder with no logic: each getter returns what its setter last stored, and a field never
 * set reads back as null, or false for the selection flag.
 */
public class VehicleItem {
    private String id;
    private String name;
    private String model;
    private String plateNo;
    /**
     * Read through isSelected() and written through setSelected, so a new item starts unselected
     * until a caller sets it.
     */
    private boolean isSelected;
    /**
     * Kept as a String, unlike the int serviceType of CityType, so the two cannot be compared
     * without conversion.
     */
    private String serviceType;
    private String typeImageUrl;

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }
}
