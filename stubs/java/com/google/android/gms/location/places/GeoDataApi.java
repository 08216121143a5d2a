/*
 * Stand-in for GeoDataApi of the Places API (play-services-places, not served). Autocomplete
 * answers from a small list of places held here: a place matches when its name or address
 * contains the query text, ignoring case and surrounding spaces. The bounds and the filter are
 * not used. The answer is a real PendingResult of play-services-base, ready at once.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    private static final String[][] PLACES = {
            {"place-1", "Central Station", "1 Station Square, City Centre"},
            {"place-2", "City Hospital", "40 Park Road, Northside"},
            {"place-3", "Airport Terminal 1", "Airport Road, Eastfield"},
            {"place-4", "Harbour Market", "12 Quay Street, Harbourside"},
            {"place-5", "University Main Gate", "2 College Avenue, Westend"},
            {"place-6", "Riverside Mall", "88 River Lane, Southbank"},
            {"place-7", "Park Hotel", "5 Garden Street, City Centre"},
            {"place-8", "Bus Terminal", "20 Station Road, Northside"},
    };

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String match = query == null ? "" : query.trim().toLowerCase(Locale.US);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] place : PLACES) {
            if ((place[1] + ", " + place[2]).toLowerCase(Locale.US).contains(match)) {
                predictions.add(new AutocompletePrediction(place[0], place[1], place[2], match));
            }
        }
        return PendingResults.immediatePendingResult(
                new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
    }
}
