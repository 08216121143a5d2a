/*
 * Shows the driver's earnings in two swipeable tabs backed by a TabPagerAdapter and lets callers
 * switch back to the first tab. The daily fragment is created here and kept in a public field, so
 * the same instance the pager shows can be reached from outside.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalnoria.eber.driver.adapter.TabPagerAdapter;
import com.jalnoria.eber.driver.fragment.DailyEarningFragment;
import com.jalnoria.eber.driver.fragment.WeeklyEarningFragment;
import com.liber.provider.R;

/**
 * Hosts the daily earning page (0) and the weekly one (1) in tabs. A day tapped on the weekly page
 * is shown on the daily page.
 */
public class EarningActivity extends BaseActivity {
    public ViewPager viewPager;
    public DailyEarningFragment dailyEarningFragment;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        initToolbar();
        showToolbarTitle(getString(R.string.text_earnings));
        viewPager = (ViewPager) findViewById(R.id.vpEarning);
        tabLayout = (TabLayout) findViewById(R.id.tabEarning);
        dailyEarningFragment = new DailyEarningFragment();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these two calls fixes the page indices that showDailyEarning relies on;
        // swapping them would make it open the weekly page.
        adapter.addFragment(dailyEarningFragment, getString(R.string.text_daily));
        adapter.addFragment(new WeeklyEarningFragment(), getString(R.string.text_weekly));
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are built from the adapter's pages and titles, and
        // tapping a tab and swiping stay in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Brings the daily page forward; the date was already handed to it with setDate.
     */
    public void showDailyEarning(String date) {
        // The true argument scrolls to the page with the swipe animation instead of jumping.
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    protected boolean isValid() {
        return false;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Connectivity and GPS changes show or dismiss the shared dialogs from BaseActivity.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        restartDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSession();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the listeners point back at this screen whenever it returns to
        // the front.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
