/*
 * State of the trip in progress and the request shown to the provider, shared as one instance
 * for the app's lifetime (not persisted).
 */
package com.jalnoria.eber.driver.models;

/**
 * Every field starts at its Java default (false, 0 or null) and changes only through its setter;
 * no method here clears them, so a finished trip's values stay until the next setter call
 * overwrites them.
 */
public class SessionStore {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static SessionStore instance = new SessionStore();

    /**
     * isTip and isToll are booleans, while the other is-prefixed flags below are ints.
     */
    private boolean isTip;
    private boolean isToll;
    /**
     * An int flag stored as given, not limited to 0 or 1.
     */
    private int isTripEnd;
    private String sourceAddress;
    private String destinationAddress;
    private String userId;
    private int paymentMode;
    /**
     * isProviderStatus, isTripCancelled and isProviderAccepted are ints stored as given; nothing
     * here checks them against each other.
     */
    private int isProviderStatus;
    private int isTripCancelled;
    private int isProviderAccepted;
    /**
     * currency and unit here are separate from those in CurrentTrip; setting one store does not
     * update the other.
     */
    private String currency;
    private int unit;
    private String uniqueId;
    private int tripType;
    private String scheduleStartTime;
    /**
     * Coordinates are kept as the Strings received; callers must parse them to numbers.
     */
    private String sourceLatitude;
    private String sourceLongitude;
    private String destinationLatitude;
    private String destinationLongitude;
    /**
     * An int, while waitingTimeStartAfterMinute is a String, so the two need conversion before
     * being compared.
     */
    private int totalWaitTime;
    private String waitingTimeStartAfterMinute;
    /**
     * Separate from CurrentTrip's priceForWaitingTime; each is set by its own setter.
     */
    private double priceForWaitingTime;
    private String mapPinImageUrl;
    private String userFirstName;
    private String userLastName;
    private String userProfileImage;
    private String userPhone;
    private String userCountryPhoneCode;
    /**
     * Stored once as given; nothing here counts it down.
     */
    private int timeLeftToRespondTrip;
    /**
     * totalDistance is a double but totalTime an int, so any fraction of time must be dropped
     * before it is stored.
     */
    private double totalDistance;
    private int totalTime;
    private String vehicleId;

    /**
     * Private so the shared instance is the only one.
     */
    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public void setIsTip(boolean isTip) {
        this.isTip = isTip;
    }

    public void setIsToll(boolean isToll) {
        this.isToll = isToll;
    }

    public void setIsTripEnd(int isTripEnd) {
        this.isTripEnd = isTripEnd;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public void setIsTripCancelled(int isTripCancelled) {
        this.isTripCancelled = isTripCancelled;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    /**
     * Kept as a String and not parsed, so no time format is checked here.
     */
    public void setScheduleStartTime(String scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public void setSourceLatitude(String sourceLatitude) {
        this.sourceLatitude = sourceLatitude;
    }

    public void setSourceLongitude(String sourceLongitude) {
        this.sourceLongitude = sourceLongitude;
    }

    public void setDestinationLatitude(String destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public void setDestinationLongitude(String destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public void setTotalWaitTime(int totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public void setWaitingTimeStartAfterMinute(String waitingTimeStartAfterMinute) {
        this.waitingTimeStartAfterMinute = waitingTimeStartAfterMinute;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    /**
     * Phone code and phone are stored in separate fields and not joined here.
     */
    public void setUserCountryPhoneCode(String userCountryPhoneCode) {
        this.userCountryPhoneCode = userCountryPhoneCode;
    }

    public void setTimeLeftToRespondTrip(int timeLeftToRespondTrip) {
        this.timeLeftToRespondTrip = timeLeftToRespondTrip;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Independent of any VehicleItem; nothing here checks that it matches one.
     */
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
