/*
 * Applies a typeface loaded from an app asset to a TextView when it is inflated from XML. Both
 * constructors that take attributes read the styleable attributes and then call loadFont. loadFont
 * creates the typeface from the assets, keeps it in a field and sets it on the view. The
 * constructor that takes only a context skips all of this, so the view keeps the platform default
 * typeface.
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
 * The Class MyFontTextView.
 */
public class MyFontTextView extends TextView {
    /**
     * Null until loadFont first succeeds; after that it is reused instead of reading the asset
     * again.
     */
    private Typeface typeface;
    /**
     * Instantiates a new my font text view.
     *
     * @param context the context
     */
    public MyFontTextView(Context context) {
        super(context);
    }
    /**
     * Instantiates a new my font text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttributes(context, attrs);
    }
    /**
     * Instantiates a new my font text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MyFontTextView(Context context, AttributeSet attrs, int defStyle) {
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
        // Reads the view's attributes against the app styleable set; app_fontName is the index of
        // its fontName attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String fontName = a.getString(R.styleable.app_fontName);
        loadFont(context, fontName);
        // Recycling returns the TypedArray to the framework pool, so it has to come after the last
        // read from it.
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
            // If the asset is missing or cannot be read, the error is logged, false is returned
            // and the view keeps its current typeface.
            AppLogger.handleException("MyFontTextView" ,e);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
