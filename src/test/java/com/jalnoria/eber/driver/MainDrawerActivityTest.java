package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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

    private void tapRow(MainDrawerActivity drawer, int position) {
        RecyclerView menu = drawer.findViewById(R.id.rcvDrawerMenu);
        menu.scrollToPosition(position);
        settle();
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void menuRowsOpenTheirScreensAndLogoutSignsOutThroughServer() throws Exception {
        signIn();
        SessionManager.getInstance(context).setDocumentUploadStatus(1);
        MainDrawerActivity drawer = launch(MainDrawerActivity.class);
        assertNull(shadowOf(drawer).getNextStartedActivity());
        tapRow(drawer, 1);
        nextActivity(drawer, ProfileActivity.class);
        tapRow(drawer, 2);
        assertTrue(nextActivity(drawer, DocumentActivity.class).getBooleanExtra("is_click_inside_drawer", false));
        tapRow(drawer, 3);
        assertTrue(nextActivity(drawer, SelectVehicleActivity.class).getBooleanExtra("isEnable", false));
        tapRow(drawer, 10);
        nextActivity(drawer, TermsActivity.class);
        tapRow(drawer, 11);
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
