/*
 * One day's row of the weekly earning list: the date as shown, the currency and the amount
 * (set with setEarning, read with getAmount).
 */
package com.jalnoria.eber.driver.models;

public class DailyEarning {
    private String date;
    private String currency;
    private String earning;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }
}
