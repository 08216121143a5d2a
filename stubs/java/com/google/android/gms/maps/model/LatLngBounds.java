/*
 * Stand-in for LatLngBounds of Google Maps (play-services-maps), which is served only in AndroidX
 * versions: the rectangle between a south-west and a north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
