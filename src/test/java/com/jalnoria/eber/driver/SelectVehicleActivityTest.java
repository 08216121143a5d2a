/*
 * Tests the vehicle list opened the way the drawer opens it, with isEnable true, using the
 * signed-in account's vehicles. Rows are made to exist by measuring and laying out the list by
 * hand. A return from another screen is simulated by stepping the controller through stop and
 * restart, after which the list shows the new data. An unapproved vehicle is refused without a
 * request. An approved one sends change_current_vehicle and moves the check mark. Adding or
 * editing through AddVehicleDetailActivity shows up in the list.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SelectVehicleActivityTest extends Harness {

    private ActivityController<SelectVehicleActivity> openFromDrawer() throws Exception {
        signIn();
        ActivityController<SelectVehicleActivity> controller = Robolectric.buildActivity(
                SelectVehicleActivity.class, new Intent(context, SelectVehicleActivity.class)
                        .putExtra("isEnable", true)).setup();
        settle();
        return controller;
    }

    private static View row(SelectVehicleActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcvSelectVehicle);
        // Without a measure and layout pass the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; a 1080x1920 area gives rows 0 to 3 their
        // holders here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void backTo(ActivityController<SelectVehicleActivity> controller) {
        // Steps through pause, stop, restart, start and resume, as when a child screen closes;
        // settle lets any request made on resume complete.
        controller.pause().stop().restart().start().resume();
        settle();
    }

    @Test
    public void choosingApprovedVehicleMakesItCurrentOnServerAndUnapprovedOneIsRefused() throws Exception {
        ActivityController<SelectVehicleActivity> controller = openFromDrawer();
        SelectVehicleActivity activity = controller.get();
        assertEquals("Honda Pilot", text(row(activity, 1), R.id.tvVehicleName));
        assertCheckShows(row(activity, 0), R.id.ivVehicleSelected);

        // Row 2 is not approved: the toast appears and change_current_vehicle is never requested.
        row(activity, 2).performClick();
        settle();
        assertEquals(context.getString(R.string.message_vehicle_not_approved), ShadowToast.getTextOfLatestToast());
        assertFalse(server.paths().contains("change_current_vehicle"));

        row(activity, 1).performClick();
        settle();
        // Row 1 maps to vehicle id veh-2; after resuming, its check shows while row 0's turns
        // INVISIBLE, so the row keeps its layout space.
        assertEquals("veh-2", server.lastRequest("change_current_vehicle").getString("vehicle_id"));
        backTo(controller);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.ivVehicleSelected).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.ivVehicleSelected).getVisibility());
    }

    @Test
    public void addedAndEditedVehiclesShowInTheRefetchedList() throws Exception {
        ActivityController<SelectVehicleActivity> controller = openFromDrawer();
        SelectVehicleActivity activity = controller.get();
        click(activity, R.id.btnAddVehicle);
        Intent add = nextActivity(activity, AddVehicleDetailActivity.class);
        // The add button opens the detail screen in add mode; saving a name, model and plate
        // finishes it, and the new vehicle appears at position 3 after the existing rows.
        assertTrue(add.getBooleanExtra("is_add_vehicle", false));
        AddVehicleDetailActivity detail = launch(AddVehicleDetailActivity.class, add);
        type(detail, R.id.etVehicleName, "Kia Rio");
        type(detail, R.id.etVehicleModel, "2022");
        type(detail, R.id.etVehiclePlateNo, "SPR-2222");
        click(detail, R.id.ivToolbarIcon);
        settle();
        assertTrue(detail.isFinishing());
        backTo(controller);
        assertEquals("Kia Rio", text(row(activity, 3), R.id.tvVehicleName));

        // The edit icon on row 0 opens the detail screen prefilled with that vehicle's plate,
        // SPR-1234, and saving a new name replaces row 0's name.
        row(activity, 0).findViewById(R.id.ivEditVehicle).performClick();
        Intent edit = nextActivity(activity, AddVehicleDetailActivity.class);
        detail = launch(AddVehicleDetailActivity.class, edit);
        assertEquals("SPR-1234", text(detail.getWindow().getDecorView(), R.id.etVehiclePlateNo));
        type(detail, R.id.etVehicleName, "Toyota Corolla");
        click(detail, R.id.ivToolbarIcon);
        settle();
        assertTrue(detail.isFinishing());
        backTo(controller);
        assertEquals("Toyota Corolla", text(row(activity, 0), R.id.tvVehicleName));
    }
}
