/*
 * Shows a list of CityItem names in a RecyclerView and narrows it by a typed prefix. The adapter
 * draws whatever list `cities` points to at the moment. The filter keeps its own full copy, taken
 * on the first getFilter call, and every filter run searches that copy. On the main thread it then
 * swaps the adapter's list for the result and refreshes. Because of that swap, getCities and item
 * positions refer to the list on screen, not to the one passed to the constructor.
 */
package com.jalnoria.eber.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.CityItem;
import com.liber.provider.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter
        implements Filterable {
    /**
     * The list being displayed; publishResults replaces it wholesale, so it may be a filtered
     * subset.
     */
    private ArrayList<CityItem> cities;
    private Filter filter;

    public CityAdapter(ArrayList<CityItem> cities) {
        this.cities = cities;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int type) {
        return createCityView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCityView((CityViewHolder) holder, position);
    }

    /**
     * Sets only the name text; the divider view looked up by the holder is not changed here.
     */
    public void bindCityView(CityViewHolder holder, int position) {
        holder.nameText.setText(cities.get(position).getCityName());
    }

    public CityViewHolder createCityView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_name_code, parent, false);
        return new CityViewHolder(view);
    }

    public ArrayList<CityItem> getCities() {
        return cities;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily, so its snapshot is the list as it stands at the first
        // getFilter call.
        if (filter == null) {
            filter = new CityFilter(cities);
        }
        return filter;
    }

    protected class CityViewHolder
            extends RecyclerView.ViewHolder {
        MyFontTextView nameText;
        View divider;

        public CityViewHolder(View itemView) {
            super(itemView);
            this.nameText = (MyFontTextView) itemView
                    .findViewById(R.id.tvItemCountryName);
            this.divider = itemView.findViewById(R.id.viewDiveCity);
        }
    }

    private class CityFilter extends Filter {
        private ArrayList<CityItem> cities = new ArrayList<CityItem>();

        public CityFilter(ArrayList<CityItem> cities) {
            // Copies the caller's list, so later swaps of the adapter's list do not shrink the set
            // that is searched.
            synchronized (this) {
                this.cities.addAll(cities);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filteredString = constraint.toString();
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive prefix test: "de" keeps "Delhi" and "DENVER" but not
            // "New Delhi".
            if (filteredString != null && filteredString.length() > 0) {
                ArrayList<CityItem> filteredCities =
                        new ArrayList<CityItem>();
                for (CityItem city : cities) {
                    if (city.getCityName().toUpperCase().startsWith(
                            filteredString.toString()
                                    .toUpperCase())) {
                        filteredCities.add(city);
                    }
                }
                results.count = filteredCities.size();
                results.values = filteredCities;
            } else {
                synchronized (this) {
                    // An empty constraint restores the full copy, and the adapter then shares this
                    // same list instance.
                    results.values = cities;
                    results.count = cities.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // When nothing matches, count is 0 and the list keeps showing its previous entries.
            if (results.count != 0) {
                CityAdapter.this.cities =
                        (ArrayList<CityItem>) results.values;
                CityAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
