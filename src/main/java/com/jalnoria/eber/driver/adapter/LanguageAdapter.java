/*
 * Shows the names from the language_name array resource, one per row, using the city-name row
 * layout and its text view. The list is fixed at construction, and the adapter has no selection
 * handling of its own.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.liber.provider.R;

public class LanguageAdapter
        extends RecyclerView.Adapter {
    /**
     * Read once in the constructor; the row count and every row come from this array.
     */
    private TypedArray languages;

    public LanguageAdapter(Context context) {
        languages = context.getResources()
                .obtainTypedArray(R.array.language_name);
    }

    @Override
    public int getItemCount() {
        return languages.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createLanguageView(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLanguageView((LanguageViewHolder) holder, position);
    }

    public void bindLanguageView(LanguageViewHolder holder, int position) {
        // Position maps directly to the array index, with no header offset, so row n shows entry
        // n.
        holder.nameText.setText(languages.getString(position));

    }

    public LanguageViewHolder createLanguageView(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(view);
    }

    class LanguageViewHolder
            extends RecyclerView.ViewHolder {
        MyFontTextView nameText;

        LanguageViewHolder(View view) {
            super(view);
            // The view id belongs to that shared city-name layout.
            nameText = (MyFontTextView) view.findViewById(R.id.tvItemCityName);
        }
    }
}
