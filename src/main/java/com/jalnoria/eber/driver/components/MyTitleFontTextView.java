/*
 * Loads a typeface from the app assets and sets it on a TextView that is inflated with attributes.
 * The two attribute constructors read the app styleable attributes and pass on to loadFont.
 * loadFont builds the typeface from a fixed asset path, keeps it in a field and applies it. The
 * constructor that takes only a context leaves the framework's default typeface in place.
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
 * The Class MyTitleFontTextView.
 */
public class MyTitleFontTextView extends TextView {
    /**
     * Null before the first successful load; once set, it is reused so the asset is not read a
     * second time.
     */
    private Typeface typeface;
    /**
     * Instantiates a new my title font text view.
     *
     * @param context the context
     */
    public MyTitleFontTextView(Context context) {
        super(context);
    }
    /**
     * Instantiates a new my title font text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttributes(context, attrs);
    }
    /**
     * Instantiates a new my title font text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MyTitleFontTextView(Context context, AttributeSet attrs, int defStyle) {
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
        // Resolves the view's attributes against the app styleable set; app_fontName is the index
        // of its fontName attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String fontName = a.getString(R.styleable.app_fontName);
        loadFont(context, fontName);
        // Recycling hands the TypedArray back to the framework pool, so it must follow the last
        // getString call.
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
            // When the asset cannot be opened, the exception is logged and false is returned
            // before setTypeface, so the old typeface stays.
            AppLogger.handleException("MyTitleFontTextView" ,e);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
