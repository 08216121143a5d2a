/*
 * Stand-in for AutocompletePrediction of the Places API (play-services-places, not served): one
 * place of the stand-in's list. A style given to a getter is set on the part of the text that
 * matched the query.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

import java.util.Locale;

/**
 * Holds a fixed id, texts and query. In this stub it is a concrete class built by its own package,
 * unlike Play services, where AutocompletePrediction is an interface.
 */
public class AutocompletePrediction implements Freezable<AutocompletePrediction> {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String match;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText, String match) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.match = match;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(primaryText + ", " + secondaryText, matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle matchStyle) {
        int start = text.toLowerCase(Locale.US).indexOf(match);
        if (matchStyle == null || match.isEmpty() || start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + match.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        // Here validity is always true, even after the buffer is released. Play services reports
        // it false once the buffer is closed.
        return true;
    }
}
