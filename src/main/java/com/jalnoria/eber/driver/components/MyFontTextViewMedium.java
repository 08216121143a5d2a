/*
 * Gives a TextView an asset-based typeface when it is built from XML with attributes. The two
 * attribute constructors read the styleable attributes and then call loadFont, which creates the
 * typeface from the app assets once, holds it in a field and applies it. When the view is built
 * with only a context, no attributes are read and no font is loaded, so the default typeface
 * stays.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.liber.provider.R;

/**
 * The Class MyFontTextViewMedium.
 */
public class MyFontTextViewMedium extends TextView {
    /**
     * Stays null until the first successful load; later calls reuse it rather than opening the
     * asset again.
     */
    private Typeface typeface;

    /**
     * Instantiates a new my font text view medium.
     *
     * @param context the context
     */
    public MyFontTextViewMedium(Context context) {
        super(context);
    }

    /**
     * Instantiates a new my font text view medium.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttributes(context, attrs);
    }

    /**
     * Instantiates a new my font text view medium.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MyFontTextViewMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readFontAttributes(context, attrs);
    }

    /**
     * Read font attributes.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    private void readFontAttributes(Context context, AttributeSet attrs) {
        // Obtains the attribute values for the app styleable set; getString(app_fontName) reads its
        // fontName attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String fontName = a.getString(R.styleable.app_fontName);
        loadFont(context, fontName);
        // The TypedArray goes back to the framework pool here, so every read from it must happen
        // before this call.
        a.recycle();
    }

    /**
     * Load font.
     *
     * @param context  the context
     * @param fontName the font name
     * @return true, if successful
     */
    private boolean loadFont(Context context, String fontName) {
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto_Regular_0.ttf");
        } catch (Exception e) {
            // A missing or unreadable asset is logged and reported as false, and setTypeface is
            // skipped, so the view keeps its previous typeface.
            AppLogger.handleException("MyFontTextViewMedium" ,e);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
