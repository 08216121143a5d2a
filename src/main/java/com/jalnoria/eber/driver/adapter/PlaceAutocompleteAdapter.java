/*
 * Supplies place suggestions to a list from the Places autocomplete API. Each filter run, on the
 * filter's background thread, sends two blocking queries for the typed text: one with the stored
 * prefix and suffix, and one without. It joins the two result lists and keeps the first prediction
 * for each trimmed primary text. publishResults then stores that list in filteredPredictions on
 * the main thread, where getCount, getItem and getView read it. convertResultToString turns a
 * chosen prediction into its full text.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.liber.provider.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter
        extends BaseAdapter
        implements Filterable {
    /**
     * One shared span, used to bold the matched parts of the primary and secondary text in every
     * row.
     */
    private static final CharacterStyle boldStyle =
            new StyleSpan(Typeface.BOLD);
    private Context context;
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter autocompleteFilter;
    /**
     * Each filter run clears and refills this set to record the primary texts already kept.
     */
    private Set<String> seenTexts;
    private LayoutInflater inflater;
    /**
     * The two query results of the latest run joined together, before repeated texts are dropped.
     */
    private ArrayList<AutocompletePrediction> predictions;
    /**
     * The list the views show; only publishResults replaces it.
     */
    private ArrayList<AutocompletePrediction> filteredPredictions;
    private PlaceViewHolder holder;
    /**
     * Both default to empty, so unset affixes add only spaces to the query text.
     */
    private String suffix = "", prefix = "";

    public PlaceAutocompleteAdapter(Context context,
                                    GoogleApiClient apiClient,
                                    LatLngBounds bounds,
                                    AutocompleteFilter filter, String prefix, String suffix) {
        this.context = context;
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.autocompleteFilter = filter;
        this.seenTexts = new TreeSet<>();
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // TextUtils.isEmpty is true for null and for "", so either leaves the default in place.
        if (!TextUtils.isEmpty(prefix)) {
            this.prefix = prefix;
        }
        if (!TextUtils.isEmpty(suffix)) {
            this.suffix = suffix;
        }

    }

    /**
     * Blocks the calling thread for up to 60 seconds; must run off the main thread, as filtering
     * does. Returns an empty list when the client is not connected or the call fails.
     */
    private ArrayList<AutocompletePrediction> queryPredictions(
            CharSequence query, String queryPrefix) {
        // Returned for both the disconnected case and the failed case.
        ArrayList<AutocompletePrediction> emptyPredictions = new ArrayList<>();

        // Queries only when the client reports itself connected; otherwise the method logs and
        // returns the empty list.
        if (this.apiClient.isConnected()) {
            AppLogger.log("PlaceAutocompleteAdapter",
                    "Starting autocomplete query for: "
                            + query);
            // The query text is the prefix argument, a space, then the typed text. With prefix "P
            // S" and input "park", the API receives "P S park"; with an empty prefix it receives "
            // park". The bounds and filter given at construction are passed with every query.
            AutocompletePredictionBuffer autocompletePredictions =
                    Places.GeoDataApi.getAutocompletePredictions(this.apiClient,
                            queryPrefix + " " + query.toString(), this.bounds,
                            this.autocompleteFilter)
                            .await(60L
                                    , TimeUnit.SECONDS);
            Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                AppLogger.log("PlaceAutocompleteAdapter",
                        "Error getting autocomplete prediction API call: "
                                + status.toString());
                // Releases the failed buffer before returning the empty list.
                autocompletePredictions.release();
            } else {
                AppLogger.log("PlaceAutocompleteAdapter",
                        "Query completed. Received "
                                + autocompletePredictions
                                .getCount() +
                                " predictions.");
                // freezeAndClose copies each prediction into an ArrayList and closes the buffer,
                // so the returned items stay usable afterwards.
                return DataBufferUtils
                        .freezeAndClose(autocompletePredictions);
            }
        } else {
            AppLogger.log("PlaceAutocompleteAdapter",
                    "Google API client is not connected for autocomplete query.");
        }
        return emptyPredictions;
    }

    public AutocompletePrediction getPrediction(int position) {
        return filteredPredictions.get(position);
    }

    /**
     * As in the constructor, only non-empty values replace the current affixes, so this method
     * cannot set an affix back to empty.
     */
    public void setQueryAffixes(String prefix, String suffix) {
        if (!TextUtils.isEmpty(prefix)) {
            this.prefix = prefix;
        }
        if (!TextUtils.isEmpty(suffix)) {
            this.suffix = suffix;
        }
    }

    @Override
    public int getCount() {
        return filteredPredictions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text placed in the input when a suggestion is picked: the prediction's
                // full text with no styling.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue)
                            .getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            // Runs two queries per constraint: one with the affixes, one without. Results from the
            // affixed query come first, so they win when texts repeat. This runs on the filter
            // thread, so it builds a new list; publishResults hands it to the list on the main
            // thread, where getCount and getView read it.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips both queries and returns results whose values are null
                // and whose count is 0.
                if (constraint != null) {
                    predictions = queryPredictions(constraint,
                            prefix + " " + suffix);
                    // This local list shadows the field of the same name. It first holds the plain
                    // query's results. Once they are copied into predictions and the list is
                    // cleared, it is reused to collect the unique ones.
                    ArrayList<AutocompletePrediction> filteredPredictions = queryPredictions(constraint,
                            "");
                    predictions.addAll(filteredPredictions);
                    filteredPredictions.clear();
                    seenTexts.clear();
                    // Keep only the first prediction for each distinct text.
                    for (int i = 0; i < predictions.size(); i++) {
                        // Set.add returns false for a text already seen. So "Central Park" from
                        // the affixed query keeps its place, and a later "Central Park " from the
                        // plain query is dropped after trimming.
                        if (seenTexts.add(
                                predictions.get(i).getPrimaryText(null)
                                        .toString()
                                        .trim())) {
                            filteredPredictions.add(predictions.get(i));
                        }
                    }
                    if (filteredPredictions != null) {
                        filterResults.values = filteredPredictions;
                        filterResults.count = filteredPredictions.size();
                    }

                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The list is replaced only when values is set, so a null constraint leaves the
                // previous suggestions in place.
                if (results != null && results.values != null) {
                    filteredPredictions = (ArrayList<AutocompletePrediction>) results.values;
                }
                // An empty result invalidates the list instead of refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its holder as the view's tag, and a recycled row gets the holder back
        // from that tag, avoiding repeated lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_autocomplete_list,
                    parent, false);
            holder = new PlaceViewHolder();
            holder.nameText =
                    (MyFontTextView) convertView.findViewById(R.id.tvPlaceName);
            holder.addressText =
                    (MyFontTextView) convertView.findViewById(R.id.tvPlaceAddress);
            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }
        AutocompletePrediction item = getPrediction(position);
        // The bold span marks the parts of each text that matched the query.
        holder.nameText.setText(item.getPrimaryText(boldStyle));
        holder.addressText.setText(item.getSecondaryText(boldStyle));
        return convertView;

    }

    private class PlaceViewHolder {
        MyFontTextView nameText, addressText;
    }
}
