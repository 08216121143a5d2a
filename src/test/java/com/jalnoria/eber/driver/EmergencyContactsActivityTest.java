/*
 * Tests emergency contacts: a stub provider under the contacts authority answers every query with
 * one contact. After READ_CONTACTS is granted and add is clicked, the test answers the pick intent
 * with a phone URI. It then expects one row with the name, the number's digits only and sharing
 * on. Toggling sharing and deleting are each checked again on a fresh launch, so the stored list
 * is tested and not only the views.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmergencyContactsActivityTest extends Harness {

    /**
     * Ignores the URI, projection, selection and order of every query and returns the same single
     * row; its other operations change nothing.
     */
    public static class PickedContact extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, Phone.NUMBER});
            // The number carries a dash and a space; the screen is expected to show "5551234",
            // with both removed.
            cursor.addRow(new Object[]{"Ann Lee", "1", "555-12 34"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactIsAddedItsShareSwitchStoredAndItCanBeDeleted() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PickedContact.class, ContactsContract.AUTHORITY);
        EmergencyContactsActivity activity = launch(EmergencyContactsActivity.class);
        click(activity, R.id.btnAddContact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        settle();
        View row = row(activity);
        assertEquals("Ann Lee", text(row, R.id.tvContactName));
        assertEquals("5551234", text(row, R.id.tvContactNumber));
        assertTrue(((SwitchCompat) row.findViewById(R.id.switchShareDetails)).isChecked());

        row.findViewById(R.id.switchShareDetails).performClick();
        settle();
        // A fresh activity has only stored state, so the unchecked switch proves the toggle was
        // saved.
        activity = launch(EmergencyContactsActivity.class);
        row = row(activity);
        assertEquals("5551234", text(row, R.id.tvContactNumber));
        assertFalse(((SwitchCompat) row.findViewById(R.id.switchShareDetails)).isChecked());

        row.findViewById(R.id.ivDeleteContact).performClick();
        settle();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // A third launch checks that the delete reached storage too.
        assertEquals(0, list(launch(EmergencyContactsActivity.class)).getAdapter().getItemCount());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.rcvEmergencyContact);
    }

    private static View row(Activity activity) {
        // Fails unless the list holds exactly one contact before returning its first row.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        return list(activity).findViewHolderForAdapterPosition(0).itemView;
    }
}
