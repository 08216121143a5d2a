/*
 * Shows the terms and conditions page in a WebView under a toolbar, with a progress dialog open
 * while each page loads. Connectivity and GPS callbacks only show or dismiss their dialogs; the
 * page is not reloaded when the network comes back.
 */
package com.jalnoria.eber.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

public class TermsActivity extends BaseActivity {

    private WebView webView;

    /**
     * All settings and the client are set before loadUrl, so the first load already uses them.
     */
    private void loadTermsPage(){
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The progress dialog opens at each page start and closes at each finish, including links
        // followed inside the view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.showProgressDialog(TermsActivity.this,"",false,null);
            }
        });
        // The terms address goes through ApiRequest.serverUrl before it is loaded.
        webView.loadUrl(ApiRequest.serverUrl("https://rides.example/terms"));
    }

    @Override
    public void onClick(View view){
    }
    @Override
    public void onConnectivityChanged(boolean isAvailable) {
        if (isAvailable) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.title_terms_condition));
        // webView must be bound here before loadTermsPage, which dereferences it.
        webView = (WebView) findViewById(R.id.webViewTerms);
        loadTermsPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected boolean isValid() {
        return false;
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }
    @Override
    public void onAdminApproved() {
        restartDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSession();
    }
}
