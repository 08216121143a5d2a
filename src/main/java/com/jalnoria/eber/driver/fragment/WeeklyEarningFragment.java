/*
 * Shows the driver's earnings for one week of the current year, with a list of that week's days.
 * onActivityCreated builds the year's week ranges, shows the first one and sends a POST with
 * request code 49. The reply goes through onResult to parseWeeklyResponse, which fills the totals
 * and refills the shared dailyEarnings list behind the recycler adapter. The calendar icon opens a
 * SelectWeekDialog whose choice goes through showWeekRange again, and tapping a day moves the
 * activity's pager to its daily page for that date.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.adapter.EarningsAdapter;
import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.SelectWeekDialog;
import com.jalnoria.eber.driver.models.DailyEarning;
import com.jalnoria.eber.driver.models.Week;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.WeekCalculator;
import com.liber.provider.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This fragment will show weekly provider earning data
 * </p>
 */
public class WeeklyEarningFragment extends Fragment implements ResultListener,
        View.OnClickListener {
    /**
     * Week ranges come from WeekCalculator for the current calendar year only, and are rebuilt
     * each time onActivityCreated runs.
     */
    private ArrayList<Week> weekRanges;
    /**
     * One list instance is created in onActivityCreated and given to the adapter;
     * parseWeeklyResponse clears and refills that same list, so it must not be replaced
     * afterwards.
     */
    private ArrayList<DailyEarning> dailyEarnings;
    private EarningActivity activity;
    private WeekCalculator weekCalculator;
    private Calendar calendar;
    private MyFontTextView weeklyDateText, weeklyTotalText, weeklyIdText, weeklyTotalEarningText, providerFeesText,
            payToProviderText, adminPaidText, remainToPayText, cashCollectedText;
    /**
     * Formatted bounds of the selected week, set in showWeekRange and sent as start_date and
     * end_date by requestWeeklyEarning.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Year read from the device calendar; it selects the weeks from WeekCalculator and is passed
     * to SelectWeekDialog, so the picker covers the same year.
     */
    private int year;
    private RecyclerView dailyRecyclerView;
    private EarningsAdapter dailyAdapter;
    private LinearLayout dailyViewLayout;
    private ImageView weekCalIcon;
    /**
     * Kept while a picker may be open; showWeekPicker checks it so that a second dialog is not
     * opened on top.
     */
    private SelectWeekDialog weekPickerDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_earning,
                container, false);
        weeklyDateText = (MyFontTextView) view.findViewById(R.id.tvWeeklyDate);
        weeklyTotalText = (MyFontTextView) view.findViewById(R.id.tvWeeklyTotal);
        weeklyIdText = (MyFontTextView) view.findViewById(R.id.tvWeeklyId);
        weeklyTotalEarningText = (MyFontTextView) view.findViewById(R.id.tvWeeklyTotalEarning);
        providerFeesText = (MyFontTextView) view.findViewById(R.id.tvWeeklyProviderFees);
        payToProviderText = (MyFontTextView) view.findViewById(R.id.tvWeeklyPayToProvider);
        adminPaidText = (MyFontTextView) view.findViewById(R.id.tvWeeklyAdminPaid);
        remainToPayText = (MyFontTextView) view.findViewById(R.id.tvWeeklyRemainToPay);
        cashCollectedText = (MyFontTextView) view.findViewById(R.id.tvWeeklyCashCollected);
        dailyRecyclerView = (RecyclerView) view.findViewById(R.id.rcvDailyEarning);
        dailyViewLayout = (LinearLayout) view.findViewById(R.id.llDailyView);
        weekCalIcon = (ImageView) view.findViewById(R.id.ivWeekCalIcon);
        return view;
    }


    @Override
    public void onResult(String result, int requestCode) {
        // Only code 49 is handled. An empty or malformed reply is not checked here; it fails
        // inside the try of parseWeeklyResponse, which still removes the dialog.
        switch (requestCode) {
            case 49:
                AppLogger.log("GET_WEEKLY_EARNING_DETAIL", result);
                parseWeeklyResponse(result);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an EarningActivity, whose response parser, session manager, pager and
        // daily fragment are used below; any other host fails this cast with a ClassCastException.
        activity = (EarningActivity) getActivity();

        weekCalculator = new WeekCalculator();
        weekRanges = new ArrayList<>();
        dailyEarnings = new ArrayList<>();

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Replaces the empty list created just above; get(0) below throws
        // IndexOutOfBoundsException if no weeks are returned.
        weekRanges = weekCalculator.getWeeksOfYear(year);


        // The first week is shown, and so requested, before setupRecycler creates the adapter;
        // parseWeeklyResponse calls that adapter, so the reply has to be handled after this method
        // finishes.
        showWeekRange(weekRanges.get(0));
        weekCalIcon.setOnClickListener(this);
        setupRecycler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivWeekCalIcon:
                showWeekPicker();
                break;
        }

    }

    /**
     * The week's dates list must hold at least two entries: index 0 is printed as the start and
     * index 1 as the end, both with the parser's dateFormat, and every call sends a new request.
     */
    private void showWeekRange(Week week) {
        startDate = activity.responseParser.dateFormat.format(week.getDates().get(0));
        endDate = activity.responseParser.dateFormat.format(week.getDates().get(1));
        weeklyDateText.setText(startDate + " - " + endDate);
        requestWeeklyEarning();
    }

    private void showWeekPicker() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps do not stack pickers.
        if (weekPickerDialog == null || !weekPickerDialog.isShowing()) {
            weekPickerDialog = new SelectWeekDialog(activity, year) {
                @Override
                public void onWeekSelected(Week week) {
                    weeklyDateText.setText(activity.responseParser.dateFormat.format(week.getDates().get(0)));
                    showWeekRange(week);
                    // Closed after showWeekRange has already sent the request for the chosen week.
                    dismissWeekPicker();
                }

                @Override
                public void onCancel() {
                    dismissWeekPicker();
                }
            };
            weekPickerDialog.show();
        }

    }

    private void dismissWeekPicker() {
        // The reference is cleared only when the dialog was still showing; a dialog closed some
        // other way stays referenced until showWeekPicker replaces it.
        if (weekPickerDialog != null) {
            if (weekPickerDialog.isShowing()) {
                weekPickerDialog.dismiss();
                weekPickerDialog = null;
            }
        }
    }

    private void setupRecycler() {
        dailyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        dailyRecyclerView.addItemDecoration(new
                DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The adapter keeps the dailyEarnings list passed here, which is why parsing changes that
        // list in place and then notifies.
        dailyAdapter = new EarningsAdapter(dailyEarnings) {
            @Override
            public void onItemSelected(String date) {
                // Moves the pager to page 0 with animation, then hands the tapped day's formatted
                // date to both the daily fragment and the activity.
                activity.viewPager.setCurrentItem(0, true);
                activity.dailyEarningFragment.setDate(date);
                activity.showDailyEarning(date);
            }
        };
        dailyRecyclerView.setAdapter(dailyAdapter);
    }

    private void parseWeeklyResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // getBoolean throws when "success" is absent; that, like any other parse error, skips
            // the rest and goes to the catch.
            if (jsonObject.getBoolean("success")) {
                JSONObject weeklyEarningObj = jsonObject.getJSONObject("weekly_earning");
                weeklyIdText.setVisibility(View.VISIBLE);
                weeklyIdText.setText(weeklyEarningObj.getString("statement_number"));
                String currency = weeklyEarningObj.getString("currency");
                // pay_to_provider fills both the headline total and the pay-to-provider row.
                weeklyTotalText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("pay_to_provider")));
                weeklyTotalEarningText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("total")));
                providerFeesText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("total_provider_service_fees")));
                cashCollectedText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("total_cash_payment")));
                payToProviderText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("pay_to_provider")));
                adminPaidText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("admin_paid")));
                remainToPayText.setText(currency + AppUtils.formatDecimal(weeklyEarningObj.getDouble("remaining_amount_to_paid")));

                dailyViewLayout.setVisibility(View.VISIBLE);
                JSONArray dailyEarningArr = jsonObject.getJSONArray("daily_earning");
                int totalDays = dailyEarningArr.length();
                // Server dates are parsed as UTC and then printed with dateFormat, so each day's
                // label follows that formatter's time zone; that label is also the date passed on
                // when the day is tapped.
                activity.responseParser.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dailyEarnings.clear();
                for (int dayNo = 0; dayNo < totalDays; dayNo++) {
                    DailyEarning dailyEarning = new DailyEarning();
                    // Each day shows its total_provider_service_fees, formatted by
                    // AppUtils.formatDecimal, with the week's currency attached.
                    dailyEarning.setEarning(AppUtils.formatDecimal(dailyEarningArr.getJSONObject(dayNo).getDouble("total_provider_service_fees")));
                    Date date = activity.responseParser.utcFormat.parse(dailyEarningArr.getJSONObject(dayNo).getString("date_server_timezone"));
                    dailyEarning.setDate(activity.responseParser.dateFormat.format(date));
                    dailyEarning.setCurrency(currency);
                    dailyEarnings.add(dailyEarning);
                }
                dailyAdapter.notifyDataSetChanged();

            } else {
                // When success is false, every total shows the default placeholder string and the
                // daily section is hidden, while dailyEarnings itself is left unchanged.
                weeklyIdText.setVisibility(View.GONE);
                weeklyTotalText.setText(getString(R.string.text_defult_string));
                weeklyTotalEarningText.setText(getString(R.string.text_defult_string));
                providerFeesText.setText(getString(R.string.text_defult_string));
                cashCollectedText.setText(getString(R.string.text_defult_string));
                payToProviderText.setText(getString(R.string.text_defult_string));
                adminPaidText.setText(getString(R.string.text_defult_string));
                remainToPayText.setText(getString(R.string.text_defult_string));
                dailyViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.handleException("WeeklyEarning", e);
        }
        // Placed after the try, so the dialog opened by requestWeeklyEarning closes on success, on
        // failure and on parse errors alike.
        AppUtils.removeCustomProgressDialog();
    }

    private void requestWeeklyEarning() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", activity.sessionManager.getProviderId());
            jsonObject.accumulate("token", activity.sessionManager.getSessionToken());
            jsonObject.accumulate("start_date", startDate);
            jsonObject.accumulate("end_date", endDate);
            AppLogger.log("WeeklyEarningFragment weekStartDate ", startDate);
            AppLogger.log("WeeklyEarningFragment weekStartDate", endDate);
            // The dialog has an empty message and is shown before the request object is created;
            // parseWeeklyResponse removes it.
            AppUtils.showCustomProgressDialog(activity,
                    "",
                    false, null);
            new ApiRequest(activity,
                    "https://rideapp.example/get_weekly_earning_detail", jsonObject,
                    49, this, "POST");

        } catch (JSONException e) {
            // An exception from accumulate skips both the dialog and the request.
            AppLogger.handleException("WeeklyEarning", e);
        }
    }
}
