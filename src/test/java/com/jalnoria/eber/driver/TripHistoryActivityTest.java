/*
 * Tests the trip history list for a signed-in driver. HOURS_AGO and RIDERS mirror the trips the
 * harness server holds: nine trips, newest first, with riders in turn. The list is laid out tall
 * enough that every row is bound, then read back as day headers and rider names. The search button
 * filters by a day range from the screen's two date pickers, and a range needs both dates.
 */
package com.jalnoria.eber.driver;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TripHistoryActivityTest extends Harness {
    /**
     * Trip i was taken HOURS_AGO[i] hours ago with rider RIDERS[i % 3]. So the trips at 27, 100
     * and 360 hours are Ben Okafor's, and those at 30, 190 and 530 are Chen Li's.
     */
    private static final int[] HOURS_AGO = {3, 27, 30, 52, 100, 190, 215, 360, 530};
    private static final String[] RIDERS = {"Alice Moreau", "Ben Okafor", "Chen Li"};

    private TripHistoryActivity open() throws Exception {
        signIn();
        return launch(TripHistoryActivity.class);
    }

    /**
     * Calendar.add carries into the date. For example, 27 hours back from 02:00 gives 23:00 two
     * calendar days earlier.
     */
    private static Calendar hoursAgo(int hours) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, -hours);
        return day;
    }

    private static RecyclerView list(TripHistoryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        // A 20000-pixel-tall layout binds every row, so findViewHolderForAdapterPosition gives a
        // holder for each position read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Header rows as "# label", trip rows as the rider's name. */
    private static List<String> rows(TripHistoryActivity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Header rows are plain TextViews, and trip rows hold the client name view.
            rows.add(row instanceof TextView ? "# " + ((TextView) row).getText()
                    : text(row, R.id.tvHistoryClientName));
        }
        return rows;
    }

    /**
     * Opens the picker from the given row, sets the day and confirms. Idling the main looper lets
     * the chosen date reach the screen before the next click.
     */
    private static void pick(TripHistoryActivity activity, int id, Calendar day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripsAreGroupedNewestFirstUnderTodayYesterdayAndDateHeadersAndARowOpensItsDetail() throws Exception {
        TripHistoryActivity activity = open();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(hoursAgo(0).getTime());
        String yesterday = day.format(hoursAgo(24).getTime());
        List<String> expected = new ArrayList<>();
        String last = null;
        // A header is added whenever the day changes. Computing this at run time keeps the
        // expected list right at any hour. For example, 3 hours ago is today except shortly after
        // midnight, when it falls under Yesterday.
        for (int i = 0; i < HOURS_AGO.length; i++) {
            String date = day.format(hoursAgo(HOURS_AGO[i]).getTime());
            if (!date.equals(last)) {
                expected.add("# " + (date.equals(today) ? "Today" : date.equals(yesterday) ? "Yesterday" : date));
                last = date;
            }
            expected.add(RIDERS[i % 3]);
        }
        assertEquals(expected, rows(activity));

        // The last Ben Okafor row is the trip 360 hours ago, the eighth entry in HOURS_AGO, whose
        // id is trip-8.
        list(activity).findViewHolderForAdapterPosition(expected.lastIndexOf("Ben Okafor")).itemView.performClick();
        Intent detail = nextActivity(activity, TripHistoryDetailActivity.class);
        assertEquals("trip-8", detail.getStringExtra("trip_id"));
        // The currency and distance unit are passed on with the trip id for the detail screen.
        assertEquals("$", detail.getStringExtra("currency"));
        assertEquals(1, detail.getIntExtra("unit", -1));
    }

    @Test
    public void dateFilterNeedsBothDatesKeepsTripsOnItsFirstAndLastDayAndCanBeEmpty() throws Exception {
        TripHistoryActivity activity = open();
        // Searching with no from date asks for a valid date. With only a from date, it asks for a
        // to date.
        click(activity, R.id.ivSearchHistory);
        assertEquals(context.getString(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.rlFromDate, hoursAgo(530));
        click(activity, R.id.ivSearchHistory);
        assertEquals(context.getString(R.string.msg_plz_select_to_date), ShadowToast.getTextOfLatestToast());

        // The range from 530 to 360 hours back keeps the trips on both end days, Chen Li at 530
        // and Ben Okafor at 360. No trip falls on the days between them.
        pick(activity, R.id.rlToDate, hoursAgo(360));
        click(activity, R.id.ivSearchHistory);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(Arrays.asList("# " + day.format(hoursAgo(360).getTime()), "Ben Okafor",
                "# " + day.format(hoursAgo(530).getTime()), "Chen Li"), rows(activity));

        // 440 hours back lies on a day between those two trips, so a one-day range there gives no
        // rows, not even a header.
        pick(activity, R.id.rlFromDate, hoursAgo(440));
        pick(activity, R.id.rlToDate, hoursAgo(440));
        click(activity, R.id.ivSearchHistory);
        assertEquals(Collections.emptyList(), rows(activity));
    }
}
