/*
 * Holds the attribute set that the font views read from XML: the app styleable, whose first
 * attribute is fontName. The views pass it to obtainStyledAttributes and read index 0.
 */
package com.jalnoria.eber.driver;

public final class AppStyleable {
    public static final class Styleable {
        public static final int[] app = com.liber.provider.R.styleable.app;
    }
}
