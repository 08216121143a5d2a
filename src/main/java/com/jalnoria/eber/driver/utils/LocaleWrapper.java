/*
 * Gives a screen a context whose configuration carries the stored language, so its resources
 * load in that language.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper extends ContextWrapper {

    private LocaleWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String languageCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return new LocaleWrapper(context.createConfigurationContext(configuration));
    }
}
