/*
 * Shows a full-screen, searchable list of countries and reports the one that is tapped. The
 * constructor inflates the layout, connects a CountryCodeAdapter to the RecyclerView and sizes the
 * window. onCreate runs when the dialog is first created: it links the search field to the
 * adapter's filter and links taps on list items to onCountrySelected. Subclasses implement
 * onCountrySelected and decide what to do with the choice, including whether to dismiss the
 * dialog.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnoria.eber.driver.adapter.CountryCodeAdapter;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.interfaces.ItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemTouchListener;
import com.liber.provider.R;

import java.util.ArrayList;

/**
 * The code Country Code Dialog.
 */
public abstract class CountryCodeDialog extends Dialog {

    /**
     * Stored so that the touch listener built later in onCreate has a context to use.
     */
    private Context context;
    private CountryCodeAdapter adapter;

    private ArrayList<Country> countries;

    private RecyclerView recyclerView;
    private MyFontEdittextView searchField;
    private MyFontTextView titleText;

    /**
     * Instantiates a new country code dialog.
     *
     * @param context   the context
     * @param countries the countries
     */
    public CountryCodeDialog(Context context, ArrayList<Country> countries) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        this.countries = countries;
        // These lookups work only because setContentView has already inflated the dialog layout.
        recyclerView = (RecyclerView) findViewById(R.id.rcvCountryCode);
        searchField = (MyFontEdittextView) findViewById(R.id.etCountrySearch);
        titleText = (MyFontTextView) findViewById(R.id.tvDialogTitle);
        titleText.setText(context.getResources().getString(R.string.text_country_codes));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the same list that was passed in, and its filter narrows what it
        // shows as the search text changes.
        adapter = new CountryCodeAdapter(countries);
        recyclerView.setAdapter(adapter);
        this.context = context;
        // Both dimensions are set to MATCH_PARENT so the dialog fills the screen instead of
        // wrapping its content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Method run when country selected.
     *
     * @param position  the position
     * @param countries the countries
     */
    public abstract void onCountrySelected(int position,
                                           ArrayList<Country> countries);

    /*
     * (non-Javadoc)
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change reruns the filter with the whole current text; typing "i" then "n"
                // filters by "in", not by "n".
                if (adapter != null) {
                    // When user changed the Text
                    adapter.getFilter().filter(s);
                } else {
                    Log.d("filter", "no filter availible");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(
                context, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is a row of the adapter, and the list passed along is the one the
                // adapter currently returns, not the countries field, so the position is read
                // against the adapter's list.
                onCountrySelected(position, adapter.getCountries());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
}
