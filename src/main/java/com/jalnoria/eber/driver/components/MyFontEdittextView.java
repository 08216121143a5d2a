/*
 * Applies a typeface loaded from an app asset to an edit text when it is inflated from XML, in the
 * same way as MyFontTextView. The attribute constructors read the app styleable attributes and
 * call loadFont, which creates the typeface once, keeps it in a field and sets it on the view.
 * Built with only a context, the field keeps the platform default typeface.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.liber.provider.R;

/**
 * The Class MyFontEdittextView.
 */
public class MyFontEdittextView extends AppCompatEditText {
    private Typeface typeface;

    /**
     * Instantiates a new my font edit text view.
     *
     * @param context the context
     */
    public MyFontEdittextView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new my font edit text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFontAttributes(context, attrs);
    }

    /**
     * Instantiates a new my font edit text view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readFontAttributes(context, attrs);
    }

    private void readFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        String fontName = a.getString(R.styleable.app_fontName);
        loadFont(context, fontName);
        a.recycle();
    }

    private boolean loadFont(Context context, String fontName) {
        try {
            if (typeface == null)
                typeface = Typeface.createFromAsset(context.getAssets(),
                        "fonts/Roboto_Regular_0.ttf");
        } catch (Exception e) {
            AppLogger.handleException("MyFontEdittextView", e);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
