/*
 * Checks that the terms screen's web view loads the terms path on the harness server, at the
 * loopback port that server reports.
 */
package com.jalnoria.eber.driver;

import android.webkit.WebView;

import com.liber.provider.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TermsActivityTest extends Harness {

    @Test
    public void loadsTheTermsPage() {
        WebView page = launch(TermsActivity.class).findViewById(R.id.webViewTerms);
        assertEquals("http://127.0.0.1:" + server.port() + "/terms", shadowOf(page).getLastLoadedUrl());
    }
}
