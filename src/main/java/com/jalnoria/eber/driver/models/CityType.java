/*
 * A service type offered in a city, with its prices.
 */
package com.jalnoria.eber.driver.models;

/**
 * Filled one setter at a time; every price starts at 0.0 and every text at null until set, so a
 * value missing from the parse stays at that default.
 */
public class CityType {
    private double basePrice;
    private String id;
    private String typeId;
    private double pricePerUnitDistance;
    private int maxSpace;
    private double cancellationFee;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    /**
     * An int, while the price per unit distance is a double, so this distance holds whole units
     * only.
     */
    private int basePriceDistance;
    /**
     * Stored apart from providerProfit; nothing here combines the two.
     */
    private double tax;
    private double providerProfit;
    private double minFare;
    private String currency;
    /**
     * An int code stored as given; nothing here converts distances by it.
     */
    private int unit;
    private String typeName;
    private String typeImageUrl;
    /**
     * An int here, unlike the String serviceType in VehicleItem.
     */
    private int serviceType;

    /**
     * Setters store exactly what they receive, with no rounding or range check, so a negative
     * price is kept as is.
     */
    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    public void setMaxSpace(int maxSpace) {
        this.maxSpace = maxSpace;
    }

    public void setCancellationFee(double cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public void setBasePriceDistance(int basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setProviderProfit(double providerProfit) {
        this.providerProfit = providerProfit;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }
}
