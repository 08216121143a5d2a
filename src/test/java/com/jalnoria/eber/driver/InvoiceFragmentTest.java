package com.jalnoria.eber.driver;

import android.content.Intent;
import android.view.View;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InvoiceFragmentTest extends Harness {

    private MainDrawerActivity drawerAtTripEnd(String tripId) throws Exception {
        signIn();
        SessionManager.getInstance(context).setTripId(tripId);
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        Robolectric.buildService(FcmMessagingService.class, new Intent(context, FcmMessagingService.class)
                .putExtra("from", "sender").putExtra("message", "241")).create().startCommand(0, 1);
        settle();
        return drawer;
    }

    private static View invoice(MainDrawerActivity drawer) {
        return drawer.getSupportFragmentManager().findFragmentByTag("InvoiceFragment").getView();
    }

    @Test
    public void tripEndPushShowsTheInvoiceOnTheDrawerAndSubmittingItHandsBack() throws Exception {
        MainDrawerActivity drawer = drawerAtTripEnd("trip-1");
        assertEquals("trip-1", server.lastRequest("getproviderinvoice").getString("trip_id"));
        assertEquals("$16.39", text(invoice(drawer), R.id.tvTotalCost));
        assertFalse(drawer.canGoBack);

        click(drawer, R.id.btnToolBar);
        settle();
        assertEquals("trip-1", server.lastRequest("provider_submit_invoice").getString("trip_id"));
        assertNull(drawer.getSupportFragmentManager().findFragmentByTag("InvoiceFragment"));
        assertTrue(drawer.canGoBack);
    }

    @Test
    public void minimumFareNoteShowsOnlyWhenTheServerSaysTheMinimumFareWasUsed() throws Exception {
        View invoice = invoice(drawerAtTripEnd("trip-3"));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.tvInvoiceMinFareApplied).getVisibility());
        assertEquals("Minimum fare $6.0 applied", text(invoice, R.id.tvInvoiceMinFareApplied));
        assertEquals(View.GONE, invoice(drawerAtTripEnd("trip-1")).findViewById(R.id.tvInvoiceMinFareApplied)
                .getVisibility());
    }
}
