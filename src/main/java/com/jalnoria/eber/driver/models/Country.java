/*
 * A country with its phone code and the allowed phone number lengths. The phone code is read as
 * getCountryPhoneCode and getCountryCode, the lengths as getMaxPhoneLength and getMinPhoneLength.
 */
package com.jalnoria.eber.driver.models;

public class Country {
    private String countryPhoneCode;
    private String countryName;
    private int phoneNumberLength;
    private int phoneNumberMinLength;

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCountryCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getMaxPhoneLength() {
        return phoneNumberLength;
    }

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getMinPhoneLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }
}
