/*
 * A city offered for registration: its name and id.
 */
package com.jalnoria.eber.driver.models;

public class CityItem {
    private String cityName;
    private String cityId;

    public CityItem(String cityName, String cityId) {
        this.cityName = cityName;
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
