/*
 * Stands in for a driver at a device: the start command's tour (README, "Start"). Not a test:
 * its name matches none of surefire's test patterns, so only -Dtest=AppTour runs it. It starts
 * the backend stand-in, launches the app under Robolectric from the manifest's launcher entry
 * and goes through it: splash, entry screen, sign-in, the missing documents, the drawer (with the
 * invoice of the trip in progress, after the trip-end push) and each screen its menu opens (bank details entered and read back, one trip opened), logout last. Each
 * screen is built from the intent the app started; what it shows is printed with the server
 * paths it asked. -Demail / -Dpassword choose the driver (default: the seeded one).
 */
package backend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnoria.eber.driver.BankDetailActivity;
import com.jalnoria.eber.driver.FcmMessagingService;
import com.jalnoria.eber.driver.TripHistoryActivity;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTour {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String email = System.getProperty("email", "driver@example.com");
    private final String password = System.getProperty("password", "secret123");
    private BackendServer server;
    private int pathsShown;
    private int toastsShown;
    private final Set<Dialog> dialogsShown = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    @Test
    public void tour() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("eber.server", "http://127.0.0.1:" + server.port());
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + ", driver " + email);
        try {
            Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Activity main = open(next(splash));
            main.findViewById(R.id.tvSingIn).performClick();
            Activity signIn = open(next(main));
            ((EditText) signIn.findViewById(R.id.etSignInEmail)).setText(email);
            ((EditText) signIn.findViewById(R.id.etSignInPassword)).setText(password);
            signIn.findViewById(R.id.btnSignIn).performClick();
            settle();
            show(signIn);
            // peekNextStartedActivity leaves the started intent in the queue, so next(signIn)
            // below can still take it. An empty queue means the sign-in screen stayed open.
            if (shadowOf(signIn).peekNextStartedActivity() == null) {
                System.out.println("Sign-in refused; the tour ends here.");
                return;
            }
            Activity drawer = open(next(signIn));
            // This takes a second screen the drawer started at once, if there is one. When it
            // exists, that screen (the documents list) is worked through, and the drawer it ends
            // on replaces the first one.
            Intent started = shadowOf(drawer).getNextStartedActivity();
            if (started != null) {
                Activity first = drawer;
                drawer = uploadMissing(open(started));
                // The new drawer's intent clears the task's top: the first one closes, as on a device.
                controllers.get(first).pause().stop().destroy();
            }
            if (!SessionManager.getInstance(app).getTripId().isEmpty()) {
                // On a trip (the drawer fetched it at start): the trip-end push opens its invoice.
                Robolectric.buildService(FcmMessagingService.class, new Intent(app, FcmMessagingService.class)
                        .putExtra("from", "tour").putExtra("message", "241")).create().startCommand(0, 1);
                settle();
                show(drawer.getWindow().getDecorView(), "MainDrawerActivity, invoice");
                drawer.findViewById(R.id.btnToolBar).performClick();
                settle();
                show(drawer);
            }
            // The toolbar's only image button is its navigation (menu) button.
            for (View button : views(drawer.findViewById(R.id.myToolbar), ImageButton.class)) {
                button.performClick();
            }
            frames(drawer);
            show(drawer.getWindow().getDecorView(), "MainDrawerActivity, menu open");
            for (int row = 1; row <= 11; row++) {
                Activity screen = openRow(drawer, row);
                if (screen instanceof BankDetailActivity && text(screen, R.id.etAccountNumber).isEmpty()) {
                    enterBankDetail(screen);
                    // Opening the same row again builds a fresh screen, which shows the saved
                    // details as the server now returns them.
                    openRow(drawer, row);
                } else if (screen instanceof TripHistoryActivity) {
                    RecyclerView trips = screen.findViewById(R.id.history_recycler_view);
                    for (int i = 0; i < trips.getAdapter().getItemCount(); i++) {
                        View trip = rowView(trips, i);
                        if (trip.hasOnClickListeners()) {
                            trip.performClick();
                            open(next(screen));
                            break;
                        }
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Taps a drawer row; the screen it started, or the drawer again when it started none. */
    private Activity openRow(Activity drawer, int row) throws Exception {
        tap(drawer.findViewById(R.id.rcvDrawerMenu), row);
        Intent started = shadowOf(drawer).getNextStartedActivity();
        if (started == null) {
            show(drawer);
            return drawer;
        }
        return open(started);
    }

    /** Fills in the documents whose required number or date is empty, through each row's upload dialog. */
    private Activity uploadMissing(Activity documents) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = documents.findViewById(R.id.rcvDocumentList);
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            tap(list, row);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText code = dialog.findViewById(R.id.etDocumentNumber);
            EditText expiry = dialog.findViewById(R.id.etExpireDate);
            // A row is skipped with Cancel unless one of its visible fields is still empty. For
            // example, a shown number field holding text and a hidden expiry field make the whole
            // test false.
            if (!(code.isShown() && code.length() == 0 || expiry.isShown() && expiry.length() == 0)) {
                dialog.findViewById(R.id.btnDialogDocumentCancel).performClick();
                continue;
            }
            if (code.isShown()) {
                code.setText("TOUR-" + (row + 1));
            }
            dialog.findViewById(R.id.ivDocumentImage).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceGallery).performClick();
            File picture = new File(app.getExternalFilesDir(null), "document-" + (row + 1) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
            }
            Intent pick = shadowOf(documents).getNextStartedActivityForResult().intent;
            shadowOf(documents).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            shadowOf(documents).getNextStartedActivity();
            show(dialog.getWindow().getDecorView(), "DocumentActivity, upload dialog");
            dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            settle();
        }
        show(documents);
        documents.findViewById(R.id.btnSubmitDocument).performClick();
        return open(next(documents));
    }

    private void enterBankDetail(Activity bank) throws Exception {
        int[] fields = {R.id.etAccountHolderName, R.id.etAccountNumber, R.id.etBankName, R.id.etBankBranch,
                R.id.etBankUniqueCode, R.id.etBankSwiftCode, R.id.etBankBeneficiaryAddress};
        String[] values = {"Dana Reyes", "000123456789", "First Prairie Bank", "Springfield Main",
                "FPB0001", "FPBKUS44", "12 Elm Street, Springfield"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) bank.findViewById(fields[i])).setText(values[i]);
        }
        bank.findViewById(R.id.ivToolbarIcon).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.etCurrentPassword)).setText(password);
        show(verify.getWindow().getDecorView(), "BankDetailActivity, password dialog");
        verify.findViewById(R.id.btnEnablePassword).performClick();
        settle();
        show(bank);
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        settle();
        show(activity);
        return activity;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " started no screen");
        }
        return intent;
    }

    /** A list row laid out at its position (scrolled to, as a finger would). */
    private static View rowView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Before the first layout the list's height is 0. In that case UNSPECIFIED lets the list
        // measure to its content, so rows still get laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), list.getHeight() > 0
                        ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A tap on a list row as a finger gives it: the app's row listeners read touches. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rowView(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Lets a second of frames pass, drawn, so that sliding views (the drawer) move as on a device. */
    private static void frames(Activity activity) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private void show(Activity activity) {
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // dialogsShown is an identity set, so add returns false for a dialog already printed.
            // Each dialog is therefore printed once, even though ShadowDialog keeps returning it.
            if (dialog.isShowing() && dialogsShown.add(dialog)) {
                show(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + ", dialog");
            }
        }
    }

    private void show(View root, String title) {
        System.out.println();
        System.out.println("== " + title);
        List<String> paths = server.paths();
        // pathsShown marks how much of the server's path log has been printed. Only paths asked
        // since the previous show appear under this title.
        if (paths.size() > pathsShown) {
            System.out.println("  (asked the server: " + String.join(", ", paths.subList(pathsShown, paths.size())) + ")");
            pathsShown = paths.size();
        }
        dump(root, "  ");
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The visible texts, fields, buttons and web pages under a view; every row of a list. */
    private static void dump(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            String kind = view instanceof EditText ? "field: " : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : view instanceof Button
                    ? "button: " : "";
            System.out.println(indent + kind + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                dump(rowView(list, i), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Runs the main looper until, for 100 ms on end, no request of the app is in flight and
     * nothing is queued (a request thread just started may not show its frames yet).
     */
    private static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any running request or queued message restarts the quiet timer. The loop therefore
            // returns only after 100 ms with neither, or throws after 15 s.
            if (requestInFlight() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 100) {
                return;
            }
            Thread.sleep(5);
        }
        throw new IllegalStateException("requests did not settle");
    }

    private static boolean requestInFlight() {
        // A request counts as in flight while any thread has a frame from the app's net package on
        // its stack. This catches threads the looper cannot see.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.jalnoria.eber.driver.net.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
