/*
 * Stand-in for Places of the Places API (play-services-places, not served): the entry point
 * whose GeoDataApi answers autocomplete queries from the stand-in's place list.
 */
package com.google.android.gms.location.places;

public final class Places {
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
