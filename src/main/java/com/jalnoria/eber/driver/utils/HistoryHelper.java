/*
 * Image files for the camera, crop and upload steps. New files go in the app's own pictures
 * folder; a file path is turned into a Uri and a Uri (file, this app's FileProvider, or the media
 * store) back into a file path.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class HistoryHelper {
    private final Context context;

    public HistoryHelper(Context context) {
        this.context = context;
    }

    private File getPicturesFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * A new, not yet written file with a time-stamped name.
     */
    public File createImageFile() {
        return new File(getPicturesFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public File getImageFile() {
        return createImageFile();
    }

    /**
     * A path that names no file, such as the path part of a FileProvider Uri, is looked up by its
     * file name in the pictures folder.
     */
    public Uri getImageUri(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file = new File(getPicturesFolder(), file.getName());
        }
        return Uri.fromFile(file);
    }

    public Uri getUriFromPath(String path) {
        return getImageUri(path);
    }

    /**
     * FileProvider Uris use the package name as authority and name a file in the pictures folder.
     * Other content Uris are asked for their media-store path; without one the Uri's own path is
     * returned.
     */
    public String getRealPathFromUri(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context.getPackageName().equals(uri.getAuthority())) {
            return new File(getPicturesFolder(), uri.getLastPathSegment()).getAbsolutePath();
        }
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
