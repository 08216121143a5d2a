/*
 * Fare details of the trip last parsed by ResponseParser.parseFareDetails, shared as one
 * instance. The setters carry the parser's names and the getters the invoice screen's; each pair
 * shares one field (for example setPromoPayment and getPromoBonus).
 */
package com.jalnoria.eber.driver.models;

/**
 * Every getInstance call returns the same object, so a later parse overwrites the values the
 * invoice screen reads; no method here clears the fields, so any field not set again keeps the
 * previous trip's value.
 */
public class CurrentTrip {
    /**
     * Built when the class loads, so getInstance never returns null and needs no lazy check.
     */
    private static CurrentTrip instance = new CurrentTrip();

    /**
     * tax, userTax and providerTax are three separate fields; setting one leaves the others
     * unchanged.
     */
    private double tax;
    /**
     * An int, while basePrice and the per-unit prices are doubles, so this distance holds whole
     * units.
     */
    private int basePriceDistance;
    private double basePrice;
    private double pricePerUnitDistance;
    private double priceForTotalTime;
    private double priceForWaitingTime;
    /**
     * Stored apart from surgeFee; nothing here derives one from the other, so a multiplier of 1.5
     * does not change the fee.
     */
    private double surgeMultiplier;
    private double userTax;
    private double providerTax;
    /**
     * Stored beside isMinFareUsed; nothing here checks total against it.
     */
    private double minFare;
    /**
     * distanceCost and timeCost are stored as given, not derived from totalDistance, totalTime and
     * the unit prices.
     */
    private double distanceCost;
    private double timeCost;
    private double surgeFee;
    private double referralPayment;
    private double promoPayment;
    private double totalDistance;
    /**
     * total and totalAfterTaxFees are kept separately; setTotal(20) leaves totalAfterTaxFees as it
     * was.
     */
    private double total;
    /**
     * A double, unlike SessionStore's int totalTime, so fractional time survives here.
     */
    private double totalTime;
    private double totalWaitingTime;
    private String currency;
    private int unit;
    /**
     * Read back through getTaxCost, not getTax or getUserTaxFee, which return other fields.
     */
    private double taxFee;
    /**
     * A String, so any leading zeros or letters in the number survive.
     */
    private String invoiceNumber;
    private double totalAfterTaxFees;
    /**
     * An int code stored as parsed; this class does not interpret it.
     */
    private int paymentMode;
    /**
     * Not recomputed here from the price and the waiting time: a price of 2 and 3 minutes does not
     * set it to 6.
     */
    private double waitingTimeCost;
    /**
     * walletPayment, cardPayment, cashPayment and remainingPayment are independent fields; nothing
     * here checks that they add up to total.
     */
    private double walletPayment;
    private double remainingPayment;
    private double cardPayment;
    private double cashPayment;
    /**
     * tipAmount and tollAmount are stored apart from total, which is not updated when either is
     * set.
     */
    private double tipAmount;
    private double tollAmount;
    /**
     * User and provider each have their own miscellaneous fee and tax fee; setting the user's
     * leaves the provider's unchanged.
     */
    private double userMiscellaneousFee;
    private double userTaxFee;
    private double providerMiscellaneousFee;
    private double providerTaxFee;
    /**
     * tripType and tripTypeAmount are stored independently as given, with no link enforced between
     * them.
     */
    private int tripType;
    private double tripTypeAmount;
    /**
     * An int rather than a boolean, kept as the parser set it; callers compare it to a number.
     */
    private int isMinFareUsed;

    /**
     * Private so the shared instance is the only one.
     */
    private CurrentTrip() {
    }

    public static CurrentTrip getInstance() {
        return instance;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public int getBasePriceDistance() {
        return basePriceDistance;
    }

    public void setBasePriceDistance(int basePriceDistance) {
        this.basePriceDistance = basePriceDistance;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public void setPricePerUnitDistance(double pricePerUnitDistance) {
        this.pricePerUnitDistance = pricePerUnitDistance;
    }

    /**
     * Returns priceForTotalTime; the getter's name differs from the field's.
     */
    public double getPricePerUnitTime() {
        return priceForTotalTime;
    }

    public void setPriceForTotalTime(double priceForTotalTime) {
        this.priceForTotalTime = priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public void setPriceForWaitingTime(double priceForWaitingTime) {
        this.priceForWaitingTime = priceForWaitingTime;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public double getUserTax() {
        return userTax;
    }

    public void setUserTax(double userTax) {
        this.userTax = userTax;
    }

    public double getProviderTax() {
        return providerTax;
    }

    public void setProviderTax(double providerTax) {
        this.providerTax = providerTax;
    }

    public double getMinFare() {
        return minFare;
    }

    public void setMinFare(double minFare) {
        this.minFare = minFare;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(double distanceCost) {
        this.distanceCost = distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(double timeCost) {
        this.timeCost = timeCost;
    }

    public double getSurgeFee() {
        return surgeFee;
    }

    public void setSurgeFee(double surgeFee) {
        this.surgeFee = surgeFee;
    }

    /**
     * Reads the field setReferralPayment writes.
     */
    public double getReferralBonus() {
        return referralPayment;
    }

    public void setReferralPayment(double referralPayment) {
        this.referralPayment = referralPayment;
    }

    public double getPromoBonus() {
        return promoPayment;
    }

    public void setPromoPayment(double promoPayment) {
        this.promoPayment = promoPayment;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Total waiting time in minutes.
     */
    public double getWaitingTime() {
        return totalWaitingTime;
    }

    public void setTotalWaitingTime(double totalWaitingTime) {
        this.totalWaitingTime = totalWaitingTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Stored as given; getTotalDistance is not converted by it.
     */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getTaxCost() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setTotalAfterTaxFees(double totalAfterTaxFees) {
        this.totalAfterTaxFees = totalAfterTaxFees;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public void setWaitingTimeCost(double waitingTimeCost) {
        this.waitingTimeCost = waitingTimeCost;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(double walletPayment) {
        this.walletPayment = walletPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public void setRemainingPayment(double remainingPayment) {
        this.remainingPayment = remainingPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public void setCardPayment(double cardPayment) {
        this.cardPayment = cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public void setCashPayment(double cashPayment) {
        this.cashPayment = cashPayment;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(double tollAmount) {
        this.tollAmount = tollAmount;
    }

    public double getUserMiscellaneousFee() {
        return userMiscellaneousFee;
    }

    public void setUserMiscellaneousFee(double userMiscellaneousFee) {
        this.userMiscellaneousFee = userMiscellaneousFee;
    }

    public double getUserTaxFee() {
        return userTaxFee;
    }

    public void setUserTaxFee(double userTaxFee) {
        this.userTaxFee = userTaxFee;
    }

    public double getProviderMiscellaneousFee() {
        return providerMiscellaneousFee;
    }

    public void setProviderMiscellaneousFee(double providerMiscellaneousFee) {
        this.providerMiscellaneousFee = providerMiscellaneousFee;
    }

    public double getProviderTaxFee() {
        return providerTaxFee;
    }

    public void setProviderTaxFee(double providerTaxFee) {
        this.providerTaxFee = providerTaxFee;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public void setTripTypeAmount(double tripTypeAmount) {
        this.tripTypeAmount = tripTypeAmount;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    /**
     * Stores any int, not only 0 or 1.
     */
    public void setIsMinFareUsed(int isMinFareUsed) {
        this.isMinFareUsed = isMinFareUsed;
    }
}
