package com.jalnoria.eber.driver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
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
        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        RecyclerView menu = drawer.findViewById(R.id.rcvDrawerMenu);
        assertNull(shadowOf(drawer).getNextStartedActivity());
        tapRow(menu, 1);
        nextActivity(drawer, ProfileActivity.class);
        tapRow(menu, 2);
        assertTrue(nextActivity(drawer, DocumentActivity.class).getBooleanExtra("is_click_inside_drawer", false));
        tapRow(menu, 3);
        assertTrue(nextActivity(drawer, SelectVehicleActivity.class).getBooleanExtra("isEnable", false));
        tapRow(menu, 10);
        nextActivity(drawer, TermsActivity.class);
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
        assertFalse(nextActivity(drawer, DocumentActivity.class).getBooleanExtra("is_click_inside_drawer", true));

        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        SessionManager.getInstance(context).setIsApproved(0);
        drawer = launch(MainDrawerActivity.class);
        assertNull(shadowOf(drawer).getNextStartedActivity());
        assertEquals(context.getString(R.string.msg_under_review),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
    }
}
