package jp.co.welvolio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.welvolio.android.util.Util;
import server.DictionaryServer;

/**
 * Starts the app as Android does, against the dictionary server replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Starts the server, waiting while another test run on this machine holds its port. */
    @BeforeClass
    public static void startServer() {
        for (long end = System.currentTimeMillis() + 600000; ; sleep(500)) {
            try {
                DictionaryServer.start(18080);
                return;
            } catch (java.io.UncheckedIOException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
    }

    /** The running server's route map: a test may put its own answer there and restore the shipped one. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Function<Object, String>> serverApi() throws ReflectiveOperationException {
        Field field = DictionaryServer.class.getDeclaredField("api");
        field.setAccessible(true);
        return (Map<String, Function<Object, String>>) field.get(DictionaryServer.start(18080));
    }

    /** Clicks the view while the server answers the route with a system error (RESULT 4), then restores the route. */
    protected static void clickWhileFailing(String route, View view) throws ReflectiveOperationException {
        Map<String, Function<Object, String>> api = serverApi();
        Function<Object, String> shipped = api.put(route, r -> "<RESULT>4</RESULT>");
        try {
            click(view);
        } finally {
            api.put(route, shipped);
        }
    }

    /** A user who chose "free" on an earlier start. */
    protected static void free() {
        XyAccountManager.setFree();
    }

    /** The paid member state, set by test code alone (no start, server or setting makes it). */
    protected static void paid() {
        XyAccountManager.setPayment("11", "member1");
        XyAccountManager.setMenuNumber("0114");
    }

    protected MainActivity start() {
        return start(null);
    }

    /** Starts the app with the intent Android hands it (null: from the launcher). */
    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper until the requests in flight have answered and nothing is left to do. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 8 && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                sleep(40);
            } else {
                quiet = 0;
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The fragment the selected tab shows now (a tab's own screen or its newest child). */
    protected Fragment current() {
        BaseTabFragment tab = (BaseTabFragment) Util.getTabCurrentFragment(activity);
        Fragment child = tab.getChildFlagment();
        return child != null ? child : tab;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The texts of the shown TextViews under the view, in order, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A tap on a link of a page, as a WebView hands it to its client. */
    protected static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    protected Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }
}
