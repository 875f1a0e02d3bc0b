/*
 * Tests data synchronisation. prefs reads the app's named preferences file. date formats today,
 * shifted, in the app's date form. startSynced stamps lastAutoSync as today so a start does not
 * sync. assertSynced checks the cache contents, and footer returns the "Synch Data" row. The tests
 * cover the first start syncing behind the splash, the footer in either list recreating the
 * activity, a failing online check, the dates checkLastSync treats as due, a sync whose requests
 * all fail, and an offline start served from the saved cache.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.helpers.Values;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class SyncTest extends AppTestBase {
    private static final String HEADS_UP = "Synchronising data, please wait…";

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("yga_curacao_app", 0);
    }

    /** dd-MM-yyyy, the app's date form, of today moved by field and amount. */
    static String date(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        // The pattern matches the strings stored in lastAutoSync and firstLoginDate. For example,
        // (Calendar.DATE, -2) gives the day before yesterday.
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /** A start whose automatic sync is not due (synced today). */
    static MainActivity startSynced(AppTestBase test) {
        prefs().edit().putString("lastAutoSync", date(Calendar.DATE, 0)).commit();
        return test.start();
    }

    private static void assertSynced(MainActivity activity) {
        OfflineCollection cache = activity.getOfflineCollection();
        // Menus 0 and 24 must be present, but other menus are allowed. The details and child
        // categories below must match exactly.
        assertTrue(cache.getAppMenus().keySet().containsAll(Arrays.asList(0, 24)));
        assertTrue(cache.getLocationsByCategory().keySet().containsAll(Arrays.asList(101, 102, 103, 104, 105)));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)), cache.getLocationDetails().keySet());
        assertEquals(new HashSet<>(Arrays.asList(101, 102, 103, 104, 105)), cache.getChildCategorys().keySet());
        assertEquals(6, cache.getMustDos().getMustDoList().size());
        assertEquals(6, cache.getMarkers().getMarkersList().size());
        assertEquals(3, cache.getAllNews().getNews().size());
        assertNotNull(cache.getAllAds());
        assertNotNull(cache.getFocusAreas());
        assertNotNull(cache.getEvents());
        assertNotNull(cache.getCurrencys());
    }

    private static View footer(MainActivity activity, int list) {
        ListView view = (ListView) activity.findViewById(list);
        // The last adapter position is the footer added after the menu rows.
        return view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view);
    }

    /** The load dialog of the sync that the start began, once the load timer has closed it. */
    private static void waitForLoadDialog() {
        Dialog load = null;
        // Scans every dialog shown so far and keeps the last one that is still showing the loading
        // text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), "Loading…")) {
                load = d;
            }
        }
        final Dialog dialog = load;
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void startSyncsBehindTheSplashAndClosesItWhenTheLoadTimerFires() {
        MainActivity activity = start();
        View content = activity.findViewById(android.R.id.content);
        // A background on the content view means the splash is up.
        assertNotNull(content.getBackground());
        waitForLoadDialog();
        assertNull(content.getBackground());
        assertSynced(activity);
        // Waits until every marker's image is in the bitmap cache, keyed by the web URL plus the
        // marker's file_url.
        waitFor(() -> activity.getOfflineCollection().getMarkers().getMarkersList().stream().allMatch(
                m -> MainActivity.bml.getBitmap(Values.getInstance().getWebUrl() + m.getFile_url()) != null));
        // After onSafe, syncState is true and lastAutoSync is today.
        activity.onSafe();
        assertTrue(prefs().getBoolean("syncState", false));
        assertEquals(date(Calendar.DATE, 0), prefs().getString("lastAutoSync", null));
    }

    @Test
    public void synchDataInEitherListSyncsAndRecreatesFromTheSavedCache() {
        MainActivity first = startSynced(this);
        footer(first, R.id.listview_icons).performClick();
        assertEquals(HEADS_UP, ShadowToast.getTextOfLatestToast());
        // A sync recreates the activity. The new instance is detected once MainActivity.getContext
        // no longer returns the first one.
        waitFor(() -> MainActivity.getContext() != first);
        MainActivity second = (MainActivity) MainActivity.getContext();
        assertSynced(second);
        assertTrue(prefs().getBoolean("syncState", false));

        // Clearing syncState first proves that the drawer footer sets it again on its own.
        prefs().edit().putBoolean("syncState", false).commit();
        footer(second, R.id.left_drawer).performClick();
        waitFor(() -> MainActivity.getContext() != second);
        assertSynced((MainActivity) MainActivity.getContext());
        assertTrue(prefs().getBoolean("syncState", false));
        assertEquals(date(Calendar.DATE, 0), prefs().getString("lastAutoSync", null));
    }

    @Test
    public void syncWithTheOnlineCheckFailingFetchesNothing() {
        MainActivity activity = startSynced(this);
        String ping = Values.getInstance().getPingCommand();
        // With the ping command "false" the online check fails. The heads-up toast must not
        // appear, and the finally block restores the command for later tests.
        Values.getInstance().setPingCommand("false");
        try {
            footer(activity, R.id.left_drawer).performClick();
            assertNotEquals(HEADS_UP, ShadowToast.getTextOfLatestToast());
        } finally {
            Values.getInstance().setPingCommand(ping);
        }
    }

    @Test
    public void automaticSyncIsDueOnTheDatesCheckLastSyncNames() {
        MainActivity activity = startSynced(this);
        // A missing lastAutoSync counts as due.
        prefs().edit().remove("lastAutoSync").commit();
        assertTrue(activity.checkLastSync());
        // Each case is {field, amount, due}. Only a sync dated today is not due, and any earlier
        // day, month or year is.
        Object[][] cases = {{Calendar.DATE, 0, false}, {Calendar.DATE, -2, true}, {Calendar.DATE, -3, true}, {Calendar.MONTH, -1, true},
                {Calendar.MONTH, -2, true}, {Calendar.YEAR, -1, true}, {Calendar.YEAR, -2, true}};
        for (Object[] c : cases) {
            prefs().edit().putString("lastAutoSync", date((Integer) c[0], (Integer) c[1])).commit();
            assertEquals(Arrays.toString(c), c[2], activity.checkLastSync());
        }
    }

    @Test
    public void aDueSyncWhoseRequestsAllFailStillClosesTheSplash() throws Exception {
        // onSafe saves a finished sync. The date two days back then makes the next start run a
        // sync, and every request of that sync fails.
        startSynced(this).onSafe();
        prefs().edit().putString("lastAutoSync", date(Calendar.DATE, -2)).commit();
        whileServerStopped(() -> {
            MainActivity activity = start();
            // The splash must be up at start and still be cleared by the time waitForSync returns.
            assertNotNull(activity.findViewById(android.R.id.content).getBackground());
            waitForSync(activity);
        });
    }

    @Test
    public void afterASyncAStartWithTheServerStoppedShowsTheMenuAndCachedScreens() throws Exception {
        // A real sync runs first, and onSafe saves its cache for the offline start below.
        MainActivity online = start();
        waitForLoadDialog();
        online.onSafe();
        whileServerStopped(() -> {
            MainActivity offline = start();
            ListView drawer = (ListView) offline.findViewById(R.id.left_drawer);
            // Each pair is a root row index and a text its screen must show from the cache.
            String[][] screens = {{"1", "Kas di Kuminda"}, {"4", "Harbour festival"}, {"5", "Beach clean-up a success"},
                    {"8", "Dive sites"}, {"9", "Euro (EUR)"}};
            for (String[] screen : screens) {
                NavigationTest.openRow(drawer, Integer.parseInt(screen[0]));
                waitFor(() -> shows(offline.findViewById(R.id.fragmentContainer), screen[1]));
            }
        });
    }
}
