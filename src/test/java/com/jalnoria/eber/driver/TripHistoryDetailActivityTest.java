/*
 * Tests the trip detail screen, opened with the extras the history list sends. For trip-1 it shows
 * the rider and cost, and the toolbar button opens an invoice with the same total. A rating sends
 * providergiverating and hides the rate row, and the row stays hidden when the trip is opened
 * again. Unreadable replies must still take the wait dialog away. A local proxy in front of the
 * harness server rewrites the trip type to check which invoice rows each type shows.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.liber.provider.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TripHistoryDetailActivityTest extends Harness {

    /**
     * These are the same extras the history list sends: trip id, currency "$" and unit 1.
     */
    private TripHistoryDetailActivity open(String tripId) {
        return launch(TripHistoryDetailActivity.class, new Intent(context, TripHistoryDetailActivity.class)
                .putExtra("trip_id", tripId).putExtra("currency", "$").putExtra("unit", 1));
    }

    /**
     * Taps the toolbar button and returns the root view of the newest dialog, which is the
     * invoice.
     */
    private static View invoiceOf(TripHistoryDetailActivity activity) {
        click(activity, R.id.btnToolBar);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Returns the view's visibility constant, such as View.GONE or View.VISIBLE.
     */
    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void detailShowsTheTripAndItsInvoiceAndRatingMarksTheTripRated() throws Exception {
        signIn();
        TripHistoryDetailActivity activity = open("trip-1");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Alice Moreau", text(screen, R.id.tvHistoryDetailClientName));
        assertEquals("$16.39", text(screen, R.id.tvHistoryDetailCost));
        assertEquals("$16.39", text(invoiceOf(activity), R.id.tvTotalCost));

        click(activity, R.id.llHistoryRate);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        settle();
        assertEquals("trip-1", server.lastRequest("providergiverating").getString("trip_id"));
        assertEquals(context.getString(R.string.text_succesfully_rated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(screen, R.id.llHistoryRate));
        // A fresh screen for the same trip also hides the row, so the rated state survives
        // reopening and does not rest on the first screen alone.
        assertEquals(View.GONE, shown(open("trip-1").getWindow().getDecorView(), R.id.llHistoryRate));
    }

    @Test
    public void unreadableTripDetailReplyTakesTheWaitDialogAway() throws Exception {
        signIn();
        // The first reply says success but holds no trip, and the second is not JSON. Each is
        // given to serve before the screen opens, and the reply text is the failure message.
        for (String reply : new String[]{"{\"success\":true}", "<html>"}) {
            serve(reply);
            open("trip-1");
            assertFalse(reply, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void fixedPriceTripTypesShowTheFlatFareAndOnlyAMeteredTripShowsTheMinimumFareNote() throws Exception {
        signIn();
        // A one-element array lets the handler lambda, which may only capture effectively final
        // variables, see the type each loop round sets.
        final int[] tripType = new int[1];
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The proxy forwards each request's path and query, with its body, to the harness server.
        // It then returns that server's JSON reply with only the trip type and fixed amount
        // changed.
        local.createContext("/", exchange -> {
            try {
                HttpURLConnection backend = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                        + exchange.getRequestURI()).openConnection();
                // With setDoOutput, writing the body makes HttpURLConnection send the copied
                // request as a POST.
                backend.setDoOutput(true);
                backend.getOutputStream().write(exchange.getRequestBody().readAllBytes());
                JSONObject reply = new JSONObject(new String(backend.getInputStream().readAllBytes(),
                        StandardCharsets.UTF_8));
                // Every other trip field, including the minimum fare, comes unchanged from the
                // harness server's trip-3.
                reply.getJSONObject("trip").put("trip_type", tripType[0]).put("trip_type_amount", 25.5);
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } catch (Exception e) {
                // The handler may throw only IOException, and JSONException is checked, so any
                // failure is wrapped.
                throw new IOException(e);
            }
        });
        local.start();
        // Screens opened from here send their requests through the proxy.
        System.setProperty("eber.server", "http://127.0.0.1:" + local.getAddress().getPort());
        String[] labels = {"Airport trip", "Zone trip", "City trip"};
        // Type 0 is metered, and 11, 12 and 13 are fixed-price types labelled at index type - 11.
        // For example, 12 maps to labels[1], Zone trip.
        for (int type : new int[] {0, 11, 12, 13}) {
            tripType[0] = type;
            View invoice = invoiceOf(open("trip-3"));
            // A fixed-price type shows the trip-type row and hides the base price, other tax and
            // minimum-fare rows. Type 0 does the reverse.
            int fixed = type == 0 ? View.GONE : View.VISIBLE;
            int metered = type == 0 ? View.VISIBLE : View.GONE;
            assertEquals(fixed, shown(invoice, R.id.llTripType));
            assertEquals(metered, shown(invoice, R.id.llInvoiceBasePriceBox));
            assertEquals(metered, shown(invoice, R.id.llInvoiceOtherTax));
            assertEquals(metered, shown(invoice, R.id.tvInvoiceMinFareApplied));
            if (type == 0) {
                assertEquals("Minimum fare $6.0 applied", text(invoice, R.id.tvInvoiceMinFareApplied));
            } else {
                assertEquals(labels[type - 11], text(invoice, R.id.tvInvoiceTripType));
                assertEquals("$25.5", text(invoice, R.id.tvFixedTripValue));
            }
        }
        local.stop(0);
    }
}
