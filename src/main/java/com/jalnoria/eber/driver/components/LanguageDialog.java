/*
 * Lists the app's languages (the language_name array, shown through LanguageAdapter) and reports
 * the one that is tapped. The language_code array is read by the same index, so the two arrays must
 * keep the same order. A tap hands the row's name and code to the subclass's onLanguageSelected,
 * which decides whether to dismiss the dialog.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnoria.eber.driver.adapter.LanguageAdapter;
import com.jalnoria.eber.driver.interfaces.ItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemTouchListener;
import com.liber.provider.R;

/**
 * The Class LanguageDialog.
 */
public abstract class LanguageDialog extends Dialog {
    private RecyclerView languageList;
    private TypedArray languageNames, languageCodes;

    /**
     * Instantiates a new language dialog.
     *
     * @param context the context
     */
    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageList = (RecyclerView) findViewById(R.id.rcvLanguage);
        languageList.setLayoutManager(new LinearLayoutManager(context));
        languageList.setAdapter(new LanguageAdapter(context));
        languageList.addOnItemTouchListener(new RecyclerItemTouchListener(context, languageList,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onLanguageSelected(languageNames.getString(position),
                                languageCodes.getString(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * On language selected.
     *
     * @param name the language name
     * @param code the language code
     */
    public abstract void onLanguageSelected(String name, String code);
}
