/*
 * One trip of the provider's history, or a date header row when only headerDate is set. Several
 * values are written under the parser's names and read under the screens' names (setTotal and
 * getTotalCost, setSourceAddress and getSource, ...); each pair shares one field.
 */
package com.jalnoria.eber.driver.models;

public class TripItem {
    /**
     * The server's trip id, kept apart from uniqueId, which getTripNumber returns.
     */
    private String tripId;
    /**
     * Nothing here keeps header rows and trip rows apart, so setting headerDate and trip values
     * gives one item that has both.
     */
    private String headerDate;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * Distance, total, date and times are stored as the exact text given to the setters; nothing
     * here parses or formats them.
     */
    private String totalDistance;
    private String total;
    private String date;
    /**
     * time is read through getCreateTime and totalTime through getTripTime, and the names cross,
     * so check which one a screen needs.
     */
    private String time;
    private String totalTime;
    private String currency;
    /**
     * AppUtils.getDistanceUnit reads 1 as "km" and any other value, including the default 0, as
     * "mile".
     */
    private int unit;
    /**
     * The int flags hold whatever number the setter gets; the class does not limit them to 0 and
     * 1, and an unset flag reads 0.
     */
    private int isTripCancelledByProvider;
    /**
     * Kept as a number, unlike total, and returned by getProviderEarning; through
     * AppUtils.formatDecimal, 12.345 would read "12.35".
     */
    private double providerServiceFees;
    private int isCancellationFee;
    private int isTripCompleted;
    private String uniqueId;
    private int isUserRated;
    private int isTripCancelled;
    private String userFirstName;
    private String userLastName;
    private String userProfileImage;
    private String userPhone;
    /**
     * Image addresses, for the user's profile and the map, are kept as the strings set; nothing
     * here checks or loads them.
     */
    private String mapImage;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public void setHeaderDate(String headerDate) {
        this.headerDate = headerDate;
    }

    public String getSource() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestination() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTotalCost() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTripDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreateTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTripTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }

    public void setIsTripCancelledByProvider(int isTripCancelledByProvider) {
        this.isTripCancelledByProvider = isTripCancelledByProvider;
    }

    public double getProviderEarning() {
        return providerServiceFees;
    }

    public void setProviderServiceFees(double providerServiceFees) {
        this.providerServiceFees = providerServiceFees;
    }

    /**
     * A trip that charged a cancellation fee has been paid for, and so has an invoice.
     */
    public int getIsPaid() {
        // Returns the cancellation-fee flag unchanged, so setIsCancellationFee(1) makes the trip
        // read as paid.
        return isCancellationFee;
    }

    public void setIsCancellationFee(int isCancellationFee) {
        this.isCancellationFee = isCancellationFee;
    }

    /**
     * A completed trip has an invoice.
     */
    public int getIsInvoiceAvailable() {
        return isTripCompleted;
    }

    public void setIsTripCompleted(int isTripCompleted) {
        this.isTripCompleted = isTripCompleted;
    }

    public String getTripNumber() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public int getRatedFlag() {
        return isUserRated;
    }

    public void setIsUserRated(int isUserRated) {
        this.isUserRated = isUserRated;
    }

    /**
     * A cancelled trip takes no feedback.
     */
    public int getFeedbackFlag() {
        // Returns isTripCancelled as it stands, so a trip set as cancelled with 1 gives 1 here.
        return isTripCancelled;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public String getClientFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getClientLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getPhotoUrl() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getMapUrl() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }
}
