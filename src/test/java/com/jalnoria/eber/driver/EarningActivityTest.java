/*
 * Tests the earnings screen against the backend replacement. After sign-in and launch, the test
 * takes the request body the activity sent and sends that same body itself through post. It then
 * checks each weekly text view and each daily row against the server's reply. Next it opens the
 * busiest day and picks the previous week in the picker, expecting the daily page and a new weekly
 * request to follow. A second test walks the picker's year arrows and checks the bounds and length
 * of the week list. weekStart and range rebuild the expected week start and "start - end" label
 * with the same formatter the assertions use.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A tall screen lets all seven daily rows and the picker rows be laid out, so row finds a view
 * holder for each position; findViewHolderForAdapterPosition gives null for rows not laid out.
 */
@Config(qualifiers = "h1200dp")
public class EarningActivityTest extends Harness {
    /**
     * Zero-padded year-month-day, the form compared with start_date and the rows' date fields;
     * used only on the test thread.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

    @Test
    public void weeklyPageShowsServerFiguresOpensADayAndReloadsForPickedWeek() throws Exception {
        signIn();
        EarningActivity activity = launch(EarningActivity.class);
        Calendar start = weekStart(Calendar.getInstance());
        JSONObject sent = server.lastRequest("get_weekly_earning_detail");
        assertEquals(day.format(start.getTime()), sent.getString("start_date"));
        View root = activity.getWindow().getDecorView();
        assertEquals(range(start), text(root, R.id.tvWeeklyDate));
        // Replaying the activity's own body gives the figures the server answers that request
        // with, so the views can be compared field by field.
        JSONObject reply = post("get_weekly_earning_detail", sent);
        JSONObject week = reply.getJSONObject("weekly_earning");
        String cur = week.getString("currency");
        assertEquals(week.getString("statement_number"), text(root, R.id.tvWeeklyId));
        String[] keys = {"pay_to_provider", "total", "total_provider_service_fees", "total_cash_payment",
                "admin_paid", "remaining_amount_to_paid"};
        int[] ids = {R.id.tvWeeklyTotal, R.id.tvWeeklyTotalEarning, R.id.tvWeeklyProviderFees,
                R.id.tvWeeklyCashCollected, R.id.tvWeeklyAdminPaid, R.id.tvWeeklyRemainToPay};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the field; each view must read
            // the currency prefix followed by AppUtils.formatDecimal of the value.
            assertEquals(keys[i], cur + AppUtils.formatDecimal(week.getDouble(keys[i])), text(root, ids[i]));
        }
        JSONArray days = reply.getJSONArray("daily_earning");
        RecyclerView rows = activity.findViewById(R.id.rcvDailyEarning);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Picks the day with the highest provider fees, skipping today; the strict > keeps the
        // earliest of equal days, e.g. fees 0, 12.5, 12.5 give index 1.
        int busiest = -1;
        for (int i = 0; i < 7; i++) {
            double fees = days.getJSONObject(i).getDouble("total_provider_service_fees");
            if (!days.getJSONObject(i).getString("date").equals(day.format(new Date())) && (busiest < 0
                    || fees > days.getJSONObject(busiest).getDouble("total_provider_service_fees"))) {
                busiest = i;
            }
            assertEquals(days.getJSONObject(i).getString("date"), text(row(rows, i), R.id.tvDailyItemDate));
            assertEquals(cur + AppUtils.formatDecimal(fees), text(row(rows, i), R.id.tvDailyItemAmount));
        }

        String date = days.getJSONObject(busiest).getString("date");
        row(rows, busiest).findViewById(R.id.llDailyItem).performClick();
        settle();
        // Opening a day must switch the pager to its first page, the daily view.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(date, text(root, R.id.tvDailyDate));
        // The daily reply also nests its figures under "weekly_earning".
        JSONObject dayReply = post("get_daily_earning_detail", server.lastRequest("get_daily_earning_detail"))
                .getJSONObject("weekly_earning");
        assertEquals(date, dayReply.getString("start_date"));
        assertEquals(cur + AppUtils.formatDecimal(dayReply.getDouble("pay_to_provider")), text(root, R.id.tvDailyTotal));

        Dialog picker = openPicker(activity);
        // Row 0 is the current week (checked in the next test), so row 1 is the week before.
        row((RecyclerView) picker.findViewById(R.id.rcvDialogWeeks), 1).performClick();
        settle();
        assertCheckShows(row((RecyclerView) picker.findViewById(R.id.rcvDialogWeeks), 1), R.id.ivItemWeekCheck);
        picker.findViewById(R.id.btnWeekOk).performClick();
        settle();
        // Moves the expected start back one week to match row 1.
        start.add(Calendar.DATE, -7);
        assertEquals(day.format(start.getTime()), server.lastRequest("get_weekly_earning_detail").getString("start_date"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void weekPickerStaysWithinLastYearAndThisYearAndListsEachYearsWeeks() throws Exception {
        signIn();
        EarningActivity activity = launch(EarningActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Dialog picker = openPicker(activity);
        View root = picker.getWindow().getDecorView();
        RecyclerView weeks = picker.findViewById(R.id.rcvDialogWeeks);
        assertEquals(range(weekStart(Calendar.getInstance())), text(row(weeks, 0), R.id.tvItemWeek));
        // Selects the current week and then presses next year, which must stay on this year: the
        // picker goes no later than the current year.
        row(weeks, 0).performClick();
        picker.findViewById(R.id.ivNextYear).performClick();
        assertEquals(String.valueOf(year), text(root, R.id.tvDialogYear));

        // Two presses of previous year reach only last year, the lower bound.
        for (int press = 0; press < 2; press++) {
            picker.findViewById(R.id.ivPreviousYear).performClick();
            settle();
        }
        assertEquals(String.valueOf(year - 1), text(root, R.id.tvDialogYear));
        Calendar last = weekStart(new Calendar.Builder().setDate(year - 1, Calendar.DECEMBER, 31).build());
        Calendar first = weekStart(new Calendar.Builder().setDate(year - 1, Calendar.JANUARY, 1).build());
        // Week starts of Jan 1 and Dec 31 lie a whole number of weeks apart, e.g. 364 days give 52
        // steps and 53 rows; Math.round absorbs a daylight-saving hour in the span.
        assertEquals(Math.round((last.getTimeInMillis() - first.getTimeInMillis()) / (7 * 86400000.0)) + 1,
                weeks.getAdapter().getItemCount());
        // The list shows the latest week first.
        assertEquals(range(last), text(row(weeks, 0), R.id.tvItemWeek));

        picker.findViewById(R.id.ivNextYear).performClick();
        settle();
        assertEquals(String.valueOf(year), text(root, R.id.tvDialogYear));
        // After moving back to this year, OK must refuse with a toast and keep the dialog open, so
        // the earlier selection no longer counts.
        assertEquals(range(weekStart(Calendar.getInstance())), text(row(weeks, 0), R.id.tvItemWeek));
        picker.findViewById(R.id.btnWeekOk).performClick();
        assertEquals("Please select week", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
    }

    private Dialog openPicker(EarningActivity activity) {
        activity.findViewById(R.id.ivWeekCalIcon).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static Calendar weekStart(Calendar c) {
        // Steps back to the locale's first day of the week, e.g. first day Sunday (1) and a
        // Wednesday (4) give (4 - 1 + 7) % 7 = 3 days back; the passed calendar is changed and
        // returned.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
        return c;
    }

    private String range(Calendar start) {
        // Cloned so the caller's start is left unchanged; the end is six days later, closing a
        // seven-day week.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 6);
        return day.format(start.getTime()) + " - " + day.format(end.getTime());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        // Sends the JSON body straight to the backend replacement and reads the whole reply; the
        // "\A" delimiter makes Scanner return the entire stream as one token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Connection", "close");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
