/*
 * Exercises the document upload screen, where tapping a row opens an upload dialog. The helpers
 * fill the dialog's picture, code and expiry date by clicking its own views, and submitting sends
 * an uploaddocument request that the tests read back from the test server. The tests cover a full
 * upload across rows, state carried over from a cancelled dialog, the camera permission path, and
 * the order in which the dialog reports missing inputs.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentActivityTest extends Harness {

    /**
     * Launches with is_click_inside_drawer set to false, the mode in which the first test's final
     * submit leads to MainDrawerActivity.
     */
    private DocumentActivity open() {
        return launch(DocumentActivity.class, new Intent(context, DocumentActivity.class)
                .putExtra("is_click_inside_drawer", false));
    }

    /**
     * Returns the latest dialog, which is the upload dialog the tap opened.
     */
    private Dialog tapRow(DocumentActivity screen, int position) {
        tapRow((RecyclerView) screen.findViewById(R.id.rcvDocumentList), position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * month is zero-based, as in DatePicker.updateDate, so (2030, 0, 15) shows as 2030-01-15. The
     * positive button applies the date, and settle lets the dialog update before the checks.
     */
    private void pickDate(Dialog upload, int year, int month, int day) {
        upload.findViewById(R.id.etExpireDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void submit(Dialog upload) {
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        settle();
    }

    /** Picks a small picture through the dialog's gallery path. */
    private void pickFromGallery(DocumentActivity screen, Dialog upload) throws Exception {
        // Opens the source chooser and picks gallery. It then writes an 8x8 JPEG to app storage
        // and answers the gallery request with that file's Uri as the result data.
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceGallery).performClick();
        File picture = new File(context.getExternalFilesDir(null), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static String row(DocumentActivity screen, int position, int id) {
        // The row's view holder exists only once the row is laid out.
        RecyclerView list = screen.findViewById(R.id.rcvDocumentList);
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void uploadsPictureCodeAndExpiryThenSubmitOpensDrawer() throws Exception {
        signIn();
        DocumentActivity screen = open();
        // The test server's list holds three documents.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rcvDocumentList)).getAdapter().getItemCount());
        // With nothing uploaded yet, submit shows a toast and starts no activity.
        click(screen, R.id.btnSubmitDocument);
        assertEquals(context.getString(R.string.msg_upload_all_document), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        Dialog upload = tapRow(screen, 1);
        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("VR-778");
        // Both permissions are granted up front, so choosing the camera starts capture at once
        // instead of asking.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera intent names the file to write. The test writes the JPEG under that name in
        // the pictures folder and returns RESULT_OK with no data intent.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        submit(upload);
        JSONObject sent = server.lastRequest("uploaddocument");
        // Row 1 is sent as doc-2, matching the server's order.
        assertEquals("doc-2", sent.getString("document_id"));
        assertEquals("VR-778", sent.getString("unique_code"));
        assertTrue(row(screen, 1, R.id.tvIdNumber).endsWith("VR-778"));
        // A successful upload stores document status 1 in the session.
        assertEquals(1, SessionManager.getInstance(context).getDocumentUploadStatus());

        upload = tapRow(screen, 0);
        pickDate(upload, 2030, 0, 15);
        assertEquals("2030-01-15", ((EditText) upload.findViewById(R.id.etExpireDate)).getText().toString());
        submit(upload);
        assertEquals("doc-1", server.lastRequest("uploaddocument").getString("document_id"));
        assertTrue(row(screen, 0, R.id.tvExpireDate).endsWith("2030-01-15"));
        // Reopening row 0 and changing only the code must keep the expiry picked before, both on
        // the row and after resubmitting.
        upload = tapRow(screen, 0);
        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("DL-9000");
        submit(upload);
        assertTrue(row(screen, 0, R.id.tvIdNumber).endsWith("DL-9000"));
        assertTrue(row(screen, 0, R.id.tvExpireDate).endsWith("2030-01-15"));

        // After these uploads, submit opens the drawer screen instead of showing the toast.
        click(screen, R.id.btnSubmitDocument);
        nextActivity(screen, MainDrawerActivity.class);
    }

    @Test
    public void cancelledDialogLeavesNoPictureOrExpiryDateToTheNextDocument() throws Exception {
        signIn();
        DocumentActivity screen = open();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog upload = tapRow(screen, 0);
        // A gallery picture is picked in row 0's dialog, which is then cancelled.
        pickFromGallery(screen, upload);
        upload.findViewById(R.id.btnDialogDocumentCancel).performClick();

        upload = tapRow(screen, 1);
        ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText("VR-778");
        submit(upload);
        // Row 1's dialog must not inherit row 0's picture: submit is refused for lack of one and
        // nothing is sent.
        assertEquals(context.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("uploaddocument"));
        pickFromGallery(screen, upload);
        submit(upload);
        // No date was picked for row 1, so no expired_date key is sent.
        assertFalse(server.lastRequest("uploaddocument").has("expired_date"));
    }

    @Test
    public void cameraChoiceWithStorageAloneAsksForTheCameraAndADeniedCameraIsNoSuccess() throws Exception {
        signIn();
        DocumentActivity screen = open();
        // Only storage is granted, so choosing the camera must first request the camera
        // permission.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(screen, 1).findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceCamera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // A denied camera result must lead to the permission notification dialog.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(context.getString(R.string.msg_permission_notification),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogMessageEnable));
    }

    @Test
    public void uploadDialogAsksForExpiryThenCodeThenPicture() throws Exception {
        signIn();
        // A one-document list that demands both an expiry date and a unique code and has no
        // picture, so every check in the dialog applies.
        final String list = new JSONObject().put("success", true).put("providerdocument", new org.json.JSONArray()
                .put(new JSONObject().put("_id", "doc-9").put("name", "Permit").put("document_picture", "")
                        .put("is_uploaded", 0).put("is_expired_date", true).put("is_unique_code", true)
                        .put("option", 1).put("unique_code", "").put("expired_date", ""))).toString();
        // A one-element array lets the handler lambda increment the counter.
        final int[] hits = new int[1];
        // Binding loopback on port 0 lets the system pick a free port, which is read back below.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            hits[0]++;
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
        // Sets the eber.server property to this local server's address.
        System.setProperty("eber.server", "http://127.0.0.1:" + local.getAddress().getPort());
        try {
            DocumentActivity screen = open();
            Dialog upload = tapRow(screen, 0);
            // Each row gives the input to add before submitting (null means none) and the toast
            // expected afterwards. The order checked is expiry first, then code, then picture.
            Object[][] steps = {
                    {null, R.string.msg_plz_enter_document_expire_date},
                    {"date", R.string.msg_plz_enter_document_unique_code},
                    {"PR-1", R.string.msg_plz_select_document_image},
            };
            for (Object[] step : steps) {
                if ("date".equals(step[0])) {
                    pickDate(upload, 2031, 5, 1);
                } else if (step[0] != null) {
                    ((EditText) upload.findViewById(R.id.etDocumentNumber)).setText((String) step[0]);
                }
                submit(upload);
                assertEquals(context.getString((Integer) step[1]), ShadowToast.getTextOfLatestToast());
                // A refused submit leaves the dialog open.
                assertTrue(upload.isShowing());
            }
            // Exactly one request reached this server, so no refused submit sent an upload.
            assertEquals(1, hits[0]);
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            local.stop(0);
        }
    }
}
