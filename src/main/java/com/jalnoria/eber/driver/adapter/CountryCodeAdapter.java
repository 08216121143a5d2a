/*
 * Shows country codes and names in a RecyclerView and filters them by a name prefix. The filter
 * copies the list on the first getFilter call and always searches that copy. publishResults runs
 * on the main thread, replaces the adapter's `countries` reference and refreshes. Positions and
 * getCountries therefore follow the subset currently shown.
 */
package com.jalnoria.eber.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.Country;
import com.liber.provider.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryCodeAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The list currently rendered; after filtering, this is the filter's result list rather than
     * the constructor's argument.
     */
    private ArrayList<Country> countries;
    private Filter filter;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createCountryView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountryView((CountryViewHolder) holder, position);
    }

    /**
     * The code and the name come from the same element, so both texts always describe one country.
     */
    public void bindCountryView(CountryViewHolder holder, int position) {
        holder.codeText.setText(countries.get(position).getCountryCode());
        holder.nameText.setText(countries.get(position).getCountryName());
    }

    public CountryViewHolder createCountryView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    /**
     * Created once, so later changes to the adapter's list never reach the filter's copy.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new CountryFilter(countries);
        return filter;
    }

    protected class CountryViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView codeText;
        MyFontTextView nameText;
        View divider;

        public CountryViewHolder(View itemView) {
            super(itemView);
            this.codeText = (MyFontTextView) itemView.findViewById(R.id.tvCountryCodeDigit);
            this.nameText = (MyFontTextView) itemView.findViewById(R.id.tvCountryName);
            this.divider = itemView.findViewById(R.id.viewDiveCountry);
        }
    }

    private class CountryFilter extends Filter {
        /**
         * The full snapshot that every filter run searches.
         */
        private ArrayList<Country> countries = new ArrayList();

        public CountryFilter(ArrayList<Country> countries) {
            synchronized (this) {
                this.countries.addAll(countries);
            }
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            String filteredString = constraint.toString();
            FilterResults results = new FilterResults();
            // Empty input shows the full snapshot, and the adapter then holds this very list
            // object.
            if (filteredString == null || filteredString.length() <= 0) {
                synchronized (this) {
                    results.values = this.countries;
                    results.count = this.countries.size();
                }
            } else {
                ArrayList<Country> filteredCountry = new ArrayList();
                Iterator<Country> iterator = this.countries.iterator();
                while (iterator.hasNext()) {
                    Country country = iterator.next();
                    // This is a case-insensitive prefix match on the name only: "in" keeps "India"
                    // and "INDONESIA". Typing code digits matches nothing unless a name begins
                    // with them.
                    if (country.getCountryName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filteredCountry.add(country);
                    }
                }
                // count mirrors the list size, so publishResults can tell an empty match from a
                // non-empty one.
                results.count = filteredCountry.size();
                results.values = filteredCountry;
            }
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matches the previous list stays on screen instead of going empty.
            if (results.count != 0) {
                CountryCodeAdapter.this.countries = (ArrayList) results.values;
                CountryCodeAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
