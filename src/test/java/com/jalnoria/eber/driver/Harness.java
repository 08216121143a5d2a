package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.liber.provider.R;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend replacement per test, the eber.server setting pointed
 * at it, and waits for the app's background requests to come back on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected BackendServer server;
    protected Context context;
    private HttpServer replies;

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        System.setProperty("eber.server", "http://127.0.0.1:" + server.port());
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The support library's LocalBroadcastManager, and FileProvider's roots (this test's own
     * folders), outlive the test's application: drop them.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        if (replies != null) {
            replies.stop(0);
        }
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Points the app at a local server that answers every path with the given body. */
    protected void serve(final String body) throws IOException {
        if (replies != null) {
            replies.stop(0);
        }
        replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replies.start();
        System.setProperty("eber.server", "http://127.0.0.1:" + replies.getAddress().getPort());
    }

    /** Runs the main looper until no request of the app is in flight and nothing is queued. */
    protected void settle() {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!requestInFlight() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep();
        }
        fail("requests did not settle");
    }

    /**
     * The app's request threads are unnamed ("Thread-N"); one counts while it has not reached its
     * runnable yet (an empty stack, or only Thread's own frames) or runs the app's net code.
     * Thread.enumerate lists a thread from the moment start() is called, before its stack shows.
     */
    private static boolean requestInFlight() {
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (!threads[i].getName().startsWith("Thread-")) {
                continue;
            }
            boolean running = false;
            for (StackTraceElement frame : threads[i].getStackTrace()) {
                if (frame.getClassName().startsWith("com.jalnoria.eber.driver.net.")) {
                    return true;
                }
                running |= !frame.getClassName().equals(Thread.class.getName());
            }
            if (!running) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity the way the app would with the given intent and lets its requests settle. */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(context, activityClass));
    }

    /** The next activity the given one started, asserted to be of the given class. */
    protected static Intent nextActivity(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return intent;
    }

    /** Signs the seeded driver in through the app's own request and profile parser. */
    protected void signIn() throws Exception {
        JSONObject body = new JSONObject();
        body.put("email", "driver@example.com");
        body.put("password", "secret123");
        account("providerslogin", 70, body);
    }

    /** Registers a new driver, who has no trip, the same way. */
    protected void registerDriver() throws Exception {
        JSONObject body = new JSONObject();
        body.put("first_name", "Sam");
        body.put("last_name", "Hale");
        body.put("email", "sam@example.com");
        body.put("password", "secret456");
        body.put("country_phone_code", "+1");
        body.put("phone", "5550111222");
        account("providerregister", 71, body);
    }

    private void account(String path, int requestCode, JSONObject body) throws Exception {
        body.put("device_type", "android");
        body.put("login_by", "manual");
        final String[] reply = new String[1];
        ResponseParser.getInstance().init(context);
        new ApiRequest(context, "https://app.example/" + path, body, requestCode, new ResultListener() {
            @Override
            public void onResult(String response, int requestCode) {
                reply[0] = response;
            }
        }, "POST");
        settle();
        if (!ResponseParser.getInstance().parseProviderProfile(reply[0], requestCode)) {
            fail(path + " refused: " + reply[0]);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps a list row as a finger would, so the list's own touch listener sees it. */
    protected void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Taps a row of the language dialog that the given view opens, then follows the app's restart
     * through the splash to the entry screen, which it returns.
     */
    protected MainActivity chooseLanguage(Activity screen, int openerId, int row) {
        click(screen, openerId);
        settle();
        tapRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcvLanguage), row);
        assertTrue(screen.isFinishing());
        SplashScreenActivity splash = launch(SplashScreenActivity.class, nextActivity(screen, SplashScreenActivity.class));
        return launch(MainActivity.class, nextActivity(splash, MainActivity.class));
    }

    /** Taps the toolbar's check icon and confirms with the password in the dialog it opens. */
    protected void saveWithPassword(Activity screen, String password) {
        ShadowDialog.reset();
        click(screen, R.id.ivToolbarIcon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText(password);
        dialog.findViewById(R.id.btnEnablePassword).performClick();
        settle();
    }

    /**
     * A shown check mark, in its tint (SRC_IN, ImageView's default mode) or else in its own
     * colours, must stand out from its theme's background at 3:1 somewhere.
     */
    protected static void assertCheckShows(View row, int checkId) {
        ImageView check = row.findViewById(checkId);
        assertEquals(View.VISIBLE, check.getVisibility());
        TypedValue background = new TypedValue();
        check.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        Bitmap image = ((BitmapDrawable) check.getDrawable()).getBitmap();
        ColorStateList tint = check.getImageTintList();
        double best = 1;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                if (tint != null) {
                    pixel = ColorUtils.setAlphaComponent(tint.getDefaultColor(), Color.alpha(pixel));
                }
                best = Math.max(best, ColorUtils.calculateContrast(
                        ColorUtils.compositeColors(pixel, background.data), background.data));
            }
        }
        assertTrue("check mark contrast " + best, best >= 3);
    }
}
