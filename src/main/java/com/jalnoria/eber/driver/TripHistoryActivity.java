/*
 * Shows the driver's trip history, grouped by day with a header row before each day, and lets the
 * list be narrowed to a picked date range. onCreate binds views, builds the date listeners and
 * requests the history (request 19). The reply is parsed into trips, and groupByDate rebuilds the
 * shared filteredTrips, uniqueDates and dateHeaderPositions, which go to a new TripHistoryAdapter.
 * The search icon filters trips by the two picked dates and regroups them. The refresh icon clears
 * the picks and regroups all loaded trips. Both need a history already loaded.
 */
package com.jalnoria.eber.driver;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnoria.eber.driver.adapter.TripHistoryAdapter;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.models.TripItem;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.HistoryHelper;
import com.liber.provider.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends BaseActivity {
    private ImageView searchImage;
    private RecyclerView historyRecyclerView;
    private TripHistoryAdapter adapter;
    private RelativeLayout fromDateLayout, toDateLayout;
    private MyFontTextView fromDateText, toDateText;
    /**
     * Full parsed history; search and refresh both start from it, so filtering never loses trips.
     */
    private ArrayList<TripItem> trips;
    /**
     * Output of groupByDate, reused on every call: the same list object is cleared and refilled
     * and handed to each new adapter.
     */
    private ArrayList<TripItem> filteredTrips;
    private ArrayList<Date> uniqueDates;
    /**
     * Indices in filteredTrips that hold header items; sorted, and passed to the adapter with the
     * list.
     */
    private TreeSet<Integer> dateHeaderPositions;
    public HistoryHelper historyHelper;
    private MyTitleFontTextView noItemText;
    /**
     * Today's date at onCreate, used as the initial date of both pickers; later picks do not
     * change it.
     */
    private int dayOfMonth, month, year;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;
    /**
     * Shared by both listeners, so it holds whichever date was picked last.
     */
    private String selectedDate;
    /**
     * Reused by both listeners; clear() before set() zeroes the time fields, so the stored millis
     * are the picked day's midnight.
     */
    private Calendar calendar;
    private boolean fromDateSelected, toDateSelected;
    private long fromDateMillis, toDateMillis;
    private void showFromDatePicker() {
        // After a to-date is set the from picker cannot go past it.
        DatePickerDialog dateDialog = new DatePickerDialog(this, fromDateListener, year,
                month, dayOfMonth);
        // Without a to-date the from picker is capped at the current moment.
        if (toDateSelected) {
            dateDialog.getDatePicker().setMaxDate(toDateMillis);
        } else {
            dateDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        dateDialog.show();
    }
    private void showToDatePicker() {
        DatePickerDialog dateDialog = new DatePickerDialog(this, toDateListener, year,
                month, dayOfMonth);
        // The to picker never goes past now, and once a from-date is chosen it cannot go before
        // it.
        if (fromDateSelected) {
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dateDialog.getDatePicker().setMinDate(fromDateMillis);
        } else {
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dateDialog.show();
    }
    // Sorts the trips and inserts a date header item before each day's trips.
    private ArrayList<TripItem> groupByDate(ArrayList<TripItem> inputItems) {
        // The shared outputs are emptied first, so the previous grouping is replaced, including in
        // any adapter still holding filteredTrips.
        filteredTrips.clear();
        uniqueDates.clear();
        dateHeaderPositions.clear();
        SimpleDateFormat simpleDateFormat = responseParser.dateFormat;
        Calendar calendar = Calendar.getInstance();
        try {
            // compareDates swaps its arguments, so the sort puts the newest trip first.
            Collections.sort(inputItems, new Comparator<TripItem>() {
                public int compareTrips(TripItem t1, TripItem t2) {
                    return compareDates(t1.getTripDate(), t2.getTripDate());
                }
                @Override
                public int compare(TripItem o1, TripItem o2) {
                    return compareTrips(o1, o2);
                }
            });
            // The set drops repeats, and uniqueDates keeps each distinct parsed date once, in the
            // sorted order.
            HashSet<Date> seenDates = new HashSet<>();
            for (int i = 0; i < inputItems.size(); i++) {
                AppLogger.log("TripHistoryActivity", inputItems.get(i)
                        .getTripDate());
                if (seenDates.add(simpleDateFormat.parse(inputItems.get(i).getTripDate()))) {
                    uniqueDates.add(simpleDateFormat.parse(inputItems.get(i).getTripDate()));
                }
            }
            // Example: two trips on day A and one on day B give [header A, a1, a2, header B, b1],
            // with headers at positions 0 and 3.
            for (int i = 0; i < uniqueDates.size(); i++) {
                calendar.setTime(uniqueDates.get(i));
                TripItem item = new TripItem();
                item.setHeaderDate(simpleDateFormat.format(uniqueDates.get(i)));
                filteredTrips.add(item);
                dateHeaderPositions.add(filteredTrips.size() - 1);
                // Every date rescans all trips and parses each again, so the work grows with the
                // number of dates times the number of trips.
                for (int j = 0; j < inputItems.size(); j++) {
                    Calendar itemDate = Calendar.getInstance();
                    itemDate.setTime(simpleDateFormat.parse(inputItems.get(j).getTripDate()));
                    if (calendar.getTime().compareTo(itemDate.getTime()) == 0) {
                        filteredTrips.add(inputItems.get(j));
                    }
                }
            }
            return filteredTrips;
        } catch (ParseException e) {
            AppLogger.handleException("TripHistoryActivity", e);
        }
        // Reached only when a trip date fails to parse; the error is logged and null is returned
        // to the caller.
        return null;
    }
    /**
     * Both bounds are inclusive. The picked dates are built as "y-M-d" without zero padding, so
     * the parse depends on responseParser.dateFormat accepting that form.
     */
    private ArrayList<TripItem> filterByDateRange(ArrayList<TripItem> filterItems, String
            fromDate, String toDate) {
        SimpleDateFormat simpleDateFormat = responseParser.dateFormat;
        try {
            ArrayList<TripItem> items = new ArrayList<>();
            Date from = simpleDateFormat.parse(fromDate);
            Date to = simpleDateFormat.parse(toDate);
            for (int i = 0; i < filterItems.size(); i++) {
                Date tripDate = simpleDateFormat.parse(filterItems.get(i).getTripDate());
                // compareTo of 0 on either side keeps the trip, so a trip whose parsed date equals
                // a bound is included.
                if (tripDate.compareTo(from) >= 0 && tripDate.compareTo(to) <= 0) {
                    items.add(filterItems.get(i));
                }
            }
            return items;
        } catch (ParseException e) {
            AppLogger.handleException("TripHistoryActivity", e);
        }
        // On a parse failure of a bound or a trip date, null is returned after logging.
        return null;
    }
    /**
     * Parses with dateTimeFormat and compares date2 to date1, so a later date1 gives a negative
     * result and sorts first. A parse failure counts as equal.
     */
    private int compareDates(String date1, String date2) {
        SimpleDateFormat simpleDateFormat = responseParser.dateTimeFormat;
        try {
            return simpleDateFormat.parse(date2).compareTo(simpleDateFormat.parse(date1));
        } catch (ParseException e) {
            AppLogger.handleException("TripHistoryActivity", e);
        }
        return 0;
    }
    private void handleHistoryResponse(String response) {
        // Emptied before parsing, so a repeated fetch replaces the list instead of adding to it.
        trips.clear();
        if (responseParser.parseTripHistory(response, trips)) {
            adapter = new TripHistoryAdapter(this, groupByDate(trips), dateHeaderPositions);
            historyRecyclerView.setAdapter(adapter);
            // The list shows only when the parse succeeded and found at least one trip; the
            // progress dialog is closed on both branches.
            setTripListVisible(trips.size() > 0);
            AppUtils.hideProgressDialog();
        } else {
            setTripListVisible(false);
            AppUtils.hideProgressDialog();
        }
    }

    private void setTripListVisible(boolean visible) {
        if (visible) {
            noItemText.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    private void fetchTripHistory() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the stored provider id and session token; the reply comes back through
            // onResult as request 19.
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getSessionToken());

            new ApiRequest(TripHistoryActivity.this, "https://rides.example/providerhistory",
                    jsonObject, 19, this, "POST");

            // The progress dialog opens only after the request is built; on a JSONException
            // neither happens and only a log entry is made.
            AppUtils.showProgressDialog(TripHistoryActivity.this, getResources().getString(R.string
                    .msg_waiting_for_history), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("TripHistoryActivity", e);
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        // Empty replies are ignored, which leaves the progress dialog open.
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {

                case 19:
                    AppLogger.log("PROVIDER_HISTORY", response);
                    handleHistoryResponse(response);
                    break;
            }
        }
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out animation when leaving, on both the back key and the toolbar
        // navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_trip_history));
        // The toolbar's refresh icon resets the range; groupByDate then runs on the full trips
        // list.
        setToolbarIcon(new BitmapDrawable(getResources(), AppUtils.getBitmapFromDrawable
                (this, R.drawable.refresh)), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDateText.setText(getResources().getString(R.string
                        .text_select_date));
                toDateText.setText(getResources().getString(R.string
                        .text_select_date));
                fromDateSelected = false;
                toDateSelected = false;
                // Refresh clears the picked dates (labels and picker bounds) and regroups the
                // trips already loaded; nothing is fetched from the server again.
                adapter = new TripHistoryAdapter(TripHistoryActivity.this, groupByDate(trips),
                        dateHeaderPositions);
                historyRecyclerView.setAdapter(adapter);

            }
        });
        historyHelper = new HistoryHelper(TripHistoryActivity.this);
        noItemText = (MyTitleFontTextView) findViewById(R.id.tvNoItemHistory);
        fromDateLayout = (RelativeLayout) findViewById(R.id.rlFromDate);
        toDateLayout = (RelativeLayout) findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        searchImage = (ImageView) findViewById(R.id.ivSearchHistory);
        searchImage.setOnClickListener(this);
        fromDateText = (MyFontTextView) findViewById(R.id.tvFromDate);
        toDateText = (MyFontTextView) findViewById(R.id.tvToDate);
        historyRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(TripHistoryActivity.this));
        trips = new ArrayList<>();
        filteredTrips = new ArrayList<>();
        dateHeaderPositions = new TreeSet<>();
        uniqueDates = new ArrayList<>();
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // monthOfYear is zero-based, so it gets +1: picking day 5 of the third month labels it
        // "year-3-5" with no padding.
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                fromDateText.setText(selectedDate);
                fromDateMillis = calendar.getTimeInMillis();
                fromDateSelected = true;
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                toDateText.setText(selectedDate);
                toDateMillis = calendar.getTimeInMillis();
                toDateSelected = true;
            }
        };
        // Called last, because the reply handling uses the lists and views set up above.
        fetchTripHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlFromDate:
                showFromDatePicker();
                break;
            case R.id.rlToDate:
                showToDatePicker();
                break;
            case R.id.ivSearchHistory:
                // Filtering runs only when neither label still shows the placeholder; the label
                // text itself is parsed as the range.
                if (!TextUtils.equals(fromDateText.getText().toString(), getResources().getString
                        (R.string.text_select_date)) && !TextUtils.equals(toDateText.getText()
                        .toString(), getResources().getString(R.string.text_select_date))) {
                    // The filtered list is regrouped, so headers appear only for days inside the
                    // range.
                    adapter = new TripHistoryAdapter(TripHistoryActivity.this, groupByDate
                            (filterByDateRange(trips, fromDateText.getText().toString(),
                                    toDateText.getText().toString())), dateHeaderPositions);
                    historyRecyclerView.setAdapter(adapter);
                } else if (TextUtils.equals(fromDateText.getText().toString(), getResources()
                        .getString(R.string.text_select_date)) && TextUtils.equals(toDateText
                        .getText().toString(), getResources().getString(R.string.text_select_date
                ))) {
                    // With both dates missing one general message is shown; otherwise the message
                    // names the date still missing.
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_valid_date),
                            TripHistoryActivity.this);
                } else if (TextUtils.equals(fromDateText.getText().toString(), getResources()
                                .getString(R.string.text_select_date)
                )) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_from_date),
                            TripHistoryActivity.this);
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_to_date),
                            TripHistoryActivity.this);

                }
                break;
        }
    }
}
