package com.iss.yimi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.backend.BackendStandIn;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.NotificationHelper2;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.b.PrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Drives the program as its host would: starts activities, runs the main looper, reads the screen. */
public final class AppRunner {

    private static BackendStandIn backend;
    private static Object application;

    private AppRunner() {
    }

    /**
     * Starts the backend stand-in once for the JVM and points the JVM at it through the proxy and
     * trust-store settings, before the app makes its first call. Each test is a new run of the
     * program with its own files: the singletons the app keeps for its process (preferences, location,
     * contacts, chat sessions, notifications) are made anew when the application changes, so they
     * hold this run's application, as its database does.
     */
    public static synchronized BackendStandIn backend() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            for (Class<?> kept : new Class<?>[] {PrefsStore.class, LocationHelper.class, ContactManager.class,
                    ChatSessionManager.class, NotificationHelper2.class}) {
                ReflectionHelpers.setStaticField(kept, "instance", null);
            }
            PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        }
        try {
            if (backend == null) {
                backend = BackendStandIn.start();
                BackendStandIn.pointJvmAtIt(backend);
            }
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app asks to start an activity, or the time runs out. */
    public static Intent waitForStartedActivity(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            sleep(50);
        }
        return null;
    }

    /** Runs the main looper for a while so that background work can post its results. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step(20);
        }
    }

    /**
     * Moves the clock on as a device's would, then runs the main looper's due tasks until none is
     * left. An animation that posts itself again at once (a gallery's fling) ends only as the clock
     * moves, so the clock moves a little every few hundred tasks.
     */
    private static void step(long millis) {
        sleep(millis);
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 1; i < 100000 && !looper.isIdle(); i++) {
            looper.runOneTask();
            if (i % 200 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        backend();
        useWifi();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Logs in through the app's own UserManager, as LoginActivity does, and waits for the answer. */
    public static void logIn(String account, String password) {
        backend();
        useWifi();
        Context context = RuntimeEnvironment.getApplication();
        UserManager.getInstance().logout(context);
        UserManager.getInstance().login(context, account, password, null);
        for (int i = 0; i < 50 && !UserManager.getInstance().hasLoginInfo(context); i++) {
            runFor(100);
        }
    }

    /** The host's network: a connected Wi-Fi, as on the machine the program runs on. */
    public static void useWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        // Robolectric leaves the names empty; a device names them, and the app reads them.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
            ReflectionHelpers.setField(info, "mSubtypeName", "");
        }
    }

    /** The page the screen's web view (R.id.webview) loaded, fetched as a web view would, through the stand-in. */
    public static String loadedPage(Activity web) throws IOException {
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts of the visible views of the activity's window, one a line, indented by depth. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                for (int i = 0; i < depth; i++) {
                    out.append("  ");
                }
                out.append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
