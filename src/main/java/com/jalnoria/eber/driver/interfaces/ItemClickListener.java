/*
 * Tap and long press on a list row, with the row's view and adapter position.
 */
package com.jalnoria.eber.driver.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
