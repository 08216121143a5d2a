/*
 * Drives the driver's drawer screen against the Harness test server: it signs in, sets the stored
 * document and approval flags through SessionManager, launches the activity, then checks which
 * screen, service, request or dialog follows. The flags are set before each launch because the
 * start-up check reads them. With no upload it redirects to documents, with an upload but no
 * approval it shows the under-review dialog, and with an upload on the signed-in account it stays
 * put. The trip-end test instead signs in through the form and opens the drawer from the intent
 * the sign-in screen started.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainDrawerActivityTest extends Harness {

    @Test
    public void menuRowsOpenTheirScreensAndLogoutSignsOutThroughServer() throws Exception {
        signIn();
        // An upload status of 1 keeps the drawer from redirecting to the documents screen on
        // start, so any started activity comes from the taps below.
        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        RecyclerView menu = drawer.findViewById(R.id.rcvDrawerMenu);
        // Nothing started on launch proves the start-up check let the drawer stay with these
        // flags.
        assertNull(shadowOf(drawer).getNextStartedActivity());
        // Rows are addressed by adapter position: 1 profile, 2 documents, 3 vehicles, 10 terms and
        // 11 logout, so reordering the menu shifts these numbers.
        tapRow(menu, 1);
        nextActivity(drawer, ProfileActivity.class);
        tapRow(menu, 2);
        // Opened from the menu, the documents screen is told it came from a drawer tap, unlike the
        // start-up redirect checked in the next test.
        assertTrue(nextActivity(drawer, DocumentActivity.class).getBooleanExtra("is_click_inside_drawer", false));
        tapRow(menu, 3);
        assertTrue(nextActivity(drawer, SelectVehicleActivity.class).getBooleanExtra("isEnable", false));
        tapRow(menu, 10);
        nextActivity(drawer, TermsActivity.class);
        // Logout must reach the server's providerlogout path and wipe the stored token before the
        // app returns to the entry screen.
        tapRow(menu, 11);
        assertTrue(server.paths().contains("providerlogout"));
        assertNull(SessionManager.getInstance(context).getSessionToken());
        nextActivity(drawer, MainActivity.class);
    }

    @Test
    public void startStartsUpdateServiceAndSendsDriverToDocumentsOrUnderReview() throws Exception {
        signIn();
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        Intent service = shadowOf(drawer).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // With no upload recorded, launch redirects to documents with the extra explicitly false;
        // the default of true makes the check fail if the extra is missing.
        assertFalse(nextActivity(drawer, DocumentActivity.class).getBooleanExtra("is_click_inside_drawer", true));

        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        SessionManager.getInstance(context).setIsApproved(0);
        drawer = launch(MainDrawerActivity.class);
        // Upload done but not approved: no screen is started, and the under-review text appears in
        // the latest dialog instead.
        assertNull(shadowOf(drawer).getNextStartedActivity());
        assertEquals(context.getString(R.string.msg_under_review),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }

    @Test
    public void logoutReplyWithoutSuccessTakesTheWaitDialogAwayOnDrawerAndDocuments() throws Exception {
        signIn();
        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        // The next reply is an empty JSON object with no success flag, yet the wait dialog must
        // still be dismissed.
        serve("{}");
        tapRow((RecyclerView) drawer.findViewById(R.id.rcvDrawerMenu), 11);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DocumentActivity documents = launch(DocumentActivity.class, new Intent(context, DocumentActivity.class)
                .putExtra("is_click_inside_drawer", false));
        // Back on a documents screen not opened from the drawer brings up a dialog whose Yes
        // button is tapped; its reply must also leave no wait dialog showing.
        documents.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Signs in on the sign-in screen, opens the drawer it starts (which fetches the trip in
     * progress) and delivers the trip-end push through the messaging service.
     */
    @Test
    public void tripEndPushShowsTheCurrentTripsInvoiceOnTheDrawerAndSubmittingItHandsBack() throws Exception {
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.etSignInEmail, "driver@example.com");
        type(signIn, R.id.etSignInPassword, "secret123");
        click(signIn, R.id.btnSignIn);
        settle();
        MainDrawerActivity drawer = launch(MainDrawerActivity.class, nextActivity(signIn, MainDrawerActivity.class));
        Robolectric.buildService(FcmMessagingService.class, new Intent(context, FcmMessagingService.class)
                .putExtra("from", "sender").putExtra("message", "241")).create().startCommand(0, 1);
        settle();

        // The invoice request names trip-10, the trip fetched when the drawer opened.
        assertEquals("trip-10", server.lastRequest("getproviderinvoice").getString("trip_id"));
        View invoice = drawer.getSupportFragmentManager().findFragmentByTag("InvoiceFragment").getView();
        assertEquals("$6.92", text(invoice, R.id.tvTotalCost));
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.tvInvoiceMinFareApplied).getVisibility());
        assertEquals("Minimum fare $6.0 applied", text(invoice, R.id.tvInvoiceMinFareApplied));
        // While the invoice is up, back navigation is blocked; it is allowed again only after a
        // successful submit removes the fragment.
        assertFalse(drawer.canGoBack);

        // An empty reply only takes the wait dialog away, so Submit can be tapped again.
        serve("");
        click(drawer, R.id.btnToolBar);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Only after the eber.server property points at the local server's port does the second
        // Submit reach provider_submit_invoice.
        System.setProperty("eber.server", "http://127.0.0.1:" + server.port());
        click(drawer, R.id.btnToolBar);
        settle();
        assertEquals("trip-10", server.lastRequest("provider_submit_invoice").getString("trip_id"));
        assertNull(drawer.getSupportFragmentManager().findFragmentByTag("InvoiceFragment"));
        assertTrue(drawer.canGoBack);
    }
}
