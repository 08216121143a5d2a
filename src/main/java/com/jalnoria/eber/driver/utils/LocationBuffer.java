/*
 * The [latitude, longitude] points not yet delivered to the server. They are kept in
 * SharedPreferences, so points gathered before a service restart are still sent.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class LocationBuffer {
    private static final String PREF_NAME = "location_buffer";
    private static final String POINTS = "points";

    private final SharedPreferences preferences;
    private JSONArray points;

    public LocationBuffer(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            points = new JSONArray(preferences.getString(POINTS, "[]"));
        } catch (JSONException e) {
            AppLogger.logException("LocationBuffer", e);
            points = new JSONArray();
        }
    }

    /**
     * Adds one point as a [latitude, longitude] array of numbers.
     */
    public void update(String latitude, String longitude) {
        JSONArray point = new JSONArray();
        try {
            point.put(Double.parseDouble(latitude));
            point.put(Double.parseDouble(longitude));
        } catch (JSONException e) {
            AppLogger.logException("LocationBuffer", e);
        }
        points.put(point);
        save();
    }

    /**
     * A copy of the points, oldest first.
     */
    public JSONArray toJson() {
        JSONArray copy = new JSONArray();
        for (int index = 0; index < points.length(); index++) {
            copy.put(points.opt(index));
        }
        return copy;
    }

    public void clear() {
        points = new JSONArray();
        save();
    }

    private void save() {
        preferences.edit().putString(POINTS, points.toString()).apply();
    }
}
