/*
 * Checks the place-suggestion adapter without Google Play services by handing it a stub client
 * whose connection state the test controls. Each query runs through the adapter's Filter on a
 * thread the test starts and joins. The test then reads the rows the adapter exposes: a connected
 * client gives two predictions for "terminal", and a disconnected one gives none. Running only the
 * filtering step for a second query shows that the visible rows change only when results are
 * published.
 */
package com.jalnoria.eber.driver;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.jalnoria.eber.driver.adapter.PlaceAutocompleteAdapter;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class PlaceAutocompleteAdapterTest extends Harness {

    /** A real GoogleApiClient cannot connect here (no Google Play services: SERVICE_INVALID); this one reports connected. */
    private static class ConnectedClient extends GoogleApiClient {
        public boolean isConnected() { return true; }
        public boolean hasConnectedApi(Api<?> a) { return true; }
        public ConnectionResult getConnectionResult(Api<?> a) { return null; }
        public void connect() { }
        public ConnectionResult blockingConnect() { return null; }
        public ConnectionResult blockingConnect(long t, TimeUnit u) { return null; }
        public void disconnect() { }
        public void reconnect() { }
        public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        public void stopAutoManage(FragmentActivity a) { }
        public boolean isConnecting() { return false; }
        public void registerConnectionCallbacks(ConnectionCallbacks c) { }
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return false; }
        public void unregisterConnectionCallbacks(ConnectionCallbacks c) { }
        public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        public void dump(String p, FileDescriptor f, PrintWriter w, String[] a) { }
    }

    @Test
    public void filteringPutsAffixedMatchesFirstAndDropsRepeats() throws Exception {
        // The last argument, "Bus", is the text that the prediction expected at row 0 below starts
        // with.
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(context, new ConnectedClient(), null,
                new AutocompleteFilter(), "", "Bus");
        Filter filter = adapter.getFilter();
        // Robolectric filters on the calling thread; the app's filtering runs off the main thread, where await is allowed.
        Thread filtering = new Thread(() -> filter.filter("terminal"));
        filtering.start();
        // join waits at most ten seconds and does not fail on timeout, so a stuck filter shows up
        // as a wrong row count below.
        filtering.join(10000);
        // Exactly two rows come back for "terminal": "Bus Terminal" first, then "Airport Terminal
        // 1", with no repeated entries.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("Bus Terminal", text(row, R.id.tvPlaceName));
        assertEquals("20 Station Road, Northside", text(row, R.id.tvPlaceAddress));
        // getPrimaryText takes a style argument; passing null returns the plain text.
        assertEquals("Airport Terminal 1", ((AutocompletePrediction) adapter.getItem(1)).getPrimaryText(null).toString());

        // The filter thread's work alone leaves the shown rows as they are; publishResults swaps them.
        Thread working = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "hospital")));
        working.start();
        working.join(10000);
        // After performFiltering for "hospital", the count and first row still hold the "terminal"
        // results, because no publishResults call followed.
        assertEquals(2, adapter.getCount());
        assertEquals("Bus Terminal", ((AutocompletePrediction) adapter.getItem(0)).getPrimaryText(null).toString());
    }

    @Test
    public void queryWhileDisconnectedShowsNoRows() throws Exception {
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(context, new ConnectedClient() {
            // Overriding isConnected alone is enough to leave the adapter with zero rows.
            public boolean isConnected() { return false; }
        }, null, new AutocompleteFilter(), "", "Bus");
        Filter filter = adapter.getFilter();
        Thread filtering = new Thread(() -> filter.filter("terminal"));
        filtering.start();
        filtering.join(10000);
        assertEquals(0, adapter.getCount());
    }
}
