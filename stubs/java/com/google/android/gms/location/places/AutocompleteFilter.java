/*
 * Stand-in for AutocompleteFilter of the Places API (play-services-places, not served). The
 * stand-in query answers every filter alike.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
