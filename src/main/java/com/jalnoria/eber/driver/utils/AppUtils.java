/*
 * Static helpers shared by the screens: toasts for plain text, server messages and error codes,
 * one progress dialog at a time (every hide name closes the same dialog), network, GPS and
 * foreground checks, image conversions and a few display formats.
 */
package com.jalnoria.eber.driver.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.Toast;

import com.jalnoria.eber.driver.net.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class AppUtils {

    private static ProgressDialog progressDialog;

    private AppUtils() {
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageToast(String message, Context context) {
        showToast(message, context);
    }

    public static void showMessage(String message, Context context) {
        showToast(message, context);
    }

    /**
     * Shows the string resource error_code_<code> when the app has one, otherwise the code itself.
     */
    public static void showErrorToast(String errorCode, Context context) {
        int resId = context.getResources().getIdentifier("error_code_" + errorCode, "string",
                context.getPackageName());
        if (resId != 0) {
            showToast(context.getString(resId), context);
        } else {
            showToast(errorCode, context);
        }
    }

    public static void showError(String errorCode, Context context) {
        showErrorToast(errorCode, context);
    }

    /**
     * A dialog still showing is closed first, so only the newest one is on screen.
     */
    public static void showProgressDialog(Context context, String message, boolean isCancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void showCustomProgressDialog(Context context, String message,
                                                boolean isCancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        showProgressDialog(context, message, isCancelable, cancelListener);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void dismissProgressDialog() {
        hideProgressDialog();
    }

    public static void hideCustomProgressDialog() {
        hideProgressDialog();
    }

    public static void removeCustomProgressDialog() {
        hideProgressDialog();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isInternetConnected(context);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * JPEG at full quality, Base64 encoded.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Draws the drawable at its own size, so vector drawables work as well as bitmaps.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Uses the parser's shared "#.##" format, so 3.456 gives "3.46" and 2.50 gives "2.5".
     */
    public static String formatDecimal(double value) {
        return ResponseParser.getInstance().decimalFormat.format(value);
    }

    /**
     * Unit 1 is kilometres; any other unit is miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        return unit == 1 ? "km" : "mile";
    }

    public static String getUnitName(Context context, int unit) {
        return getDistanceUnit(context, unit);
    }

    /**
     * 1 gives "1st", 2 "2nd", 3 "3rd", 4 "4th"; 11, 12 and 13 take "th".
     */
    public static String getDayWithSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * From Nougat on, a file shared with the camera app must go through FileProvider.
     */
    public static boolean shouldUseFileProvider() {
        return isNougatOrAbove();
    }
}
