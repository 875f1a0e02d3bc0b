package com.garvedor.crapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.server.ContentServer;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the content-server replacement once, points Values at it (web URL and the online
 * check) and launches MainActivity as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static ContentServer server;

    @Before
    public void pointAtContentServer() throws Exception {
        if (server == null) {
            server = ContentServer.start(0, Paths.get("stubs/server/data/content.json"));
            Values.getInstance().setWebUrl("http://127.0.0.1:" + server.port() + "/");
            Values.getInstance().setPingCommand("ping -c 1 127.0.0.1");
        }
    }

    protected static ContentServer server() {
        return server;
    }

    /** Runs body with the content server stopped, then starts it again on the same port. */
    protected static void whileServerStopped(Runnable body) throws Exception {
        int port = server.port();
        server.stop();
        try {
            body.run();
        } finally {
            server = ContentServer.start(port, Paths.get("stubs/server/data/content.json"));
        }
    }

    /** Launches MainActivity and waits until the menu from the server fills the drawer. */
    protected MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
                return drawer.getAdapter() != null && drawer.getAdapter().getCount() > 1;
            }
        });
        return activity;
    }

    /** Launches MainActivity and waits until the start's automatic sync has closed its splash. */
    protected MainActivity startSynced() {
        MainActivity activity = start();
        waitForSync(activity);
        return activity;
    }

    /** Waits until the start's automatic sync has closed its splash. */
    protected static void waitForSync(final MainActivity activity) {
        waitFor(() -> activity.findViewById(android.R.id.content).getBackground() == null);
    }

    /** A device whose Play services report themselves available (ConnectionResult.SUCCESS). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesAvailable {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    /** Idles the main looper until the condition holds (network and timers run on real threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                step();
                Thread.sleep(10);
            }
            step();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for a second, so network answers already on their way arrive. */
    protected static void settle() {
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Taps the list's row and, before any network answer can arrive, leaves the screen it opened;
     * then lets the answers arrive.
     */
    protected static void openAndLeave(MainActivity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        activity.getSupportFragmentManager().executePendingTransactions();
        leave(activity);
        settle();
    }

    /** Leaves the front screen with back, pressed twice at most: popFragment's flag may swallow one. */
    protected static void leave(MainActivity activity) {
        android.support.v4.app.Fragment shown = NavigationTest.front(activity);
        for (int i = 0; i < 2 && shown.isAdded(); i++) {
            activity.onBackPressed();
        }
        if (shown.isAdded()) {
            throw new AssertionError("back did not leave " + shown);
        }
    }

    /** Runs the main looper 50 ms on, so animations and delayed posts move too. */
    protected static void step() {
        // At most 2000 tasks: an open drawer's lists lay each other out again without end.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + 50;
        for (int i = 0; i < 2000; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > until) {
                break;
            }
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < until) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
        }
    }

    /** True when a shown TextView under root holds the text. */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The shown TextView under root with the text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
