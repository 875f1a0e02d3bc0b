/*
 * Tests the tips and intro screens. openFirst opens a root row, waits for the list, opens its
 * first entry and waits for a location link. openLink clicks the link and waits for the location
 * detail. leaveFirst removes cached data so the entry must wait on requests, then leaves it at
 * once, and the test passes if the app keeps running. stopsWhenLeft checks that an image slider
 * stops turning pages once its screen is left.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.fragments.viewFragments.IntroFragment;
import com.garvedor.crapps.fragments.viewFragments.TipFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;

import org.junit.Test;

/** Tips by locals (root row 11) and intros (root row 12): list, detail, location link. */
public class TipsIntrosTest extends AppTestBase {

    /** Opens the root row, then the list's first entry once the list shows firstTitle. */
    private View openFirst(MainActivity activity, int row, int listId, String firstTitle, String link) {
        // The root row is opened in the drawer, and the entry in the list with listId inside the
        // fragment.
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), row);
        final View screen = activity.findViewById(R.id.fragmentContainer);
        waitFor(() -> shows(screen, firstTitle));
        // The list is only filled once firstTitle shows, so opening row 0 earlier would find no
        // entry.
        NavigationTest.openRow((ListView) activity.findViewById(listId), 0);
        waitFor(() -> shows(screen, link));
        return screen;
    }

    private static void openLink(MainActivity activity, View screen, String link) {
        find(screen, link).performClick();
        // The location detail also shows the link's name, so the text check confirms the right
        // location opened.
        waitFor(() -> NavigationTest.front(activity) instanceof ViewLocationFragment && shows(screen, link));
    }

    @Test
    public void leavingBeforeTheTipsOrIntrosArriveKeepsTheAppRunning() throws Exception {
        MainActivity activity = startSynced();
        // Opening a row and leaving it straight away must throw nothing.
        NavigationTest.leaveAtOnce(activity, 11);
        NavigationTest.leaveAtOnce(activity, 12);
    }

    @Test
    public void tipShowsAnswersImagesAndOpensItsLocations() {
        MainActivity activity = startSynced();
        View screen = openFirst(activity, 11, R.id.tips_list, "Ruben", "Tugboat");
        assertTrue(NavigationTest.front(activity) instanceof TipFragment);
        assertTrue(shows(screen, "Shaira"));
        assertTrue(shows(screen, "What is your function?\nDive instructor"));
        assertTrue(shows(screen, "What does Curaçao mean to you?\nHome, sun and the sea."));
        assertTrue(shows(screen, "Grote Knip"));
        // The slider holds two pages for this tip.
        assertEquals(2, ((ViewPager) NavigationTest.front(activity).getView().findViewById(R.id.viewPager_object_slider)).getAdapter().getCount());
        openLink(activity, screen, "Grote Knip");
    }

    @Test
    public void introShowsTextImagesAndOpensItsLocations() {
        MainActivity activity = startSynced();
        View screen = openFirst(activity, 12, R.id.intros_list, "Willemstad in a day", "Kas di Kuminda");
        assertTrue(NavigationTest.front(activity) instanceof IntroFragment);
        assertTrue(shows(screen, "Welcome to Curaçao"));
        assertTrue(shows(screen, "A short guide to the island: where to eat, swim and dive."));
        assertTrue(shows(screen, "Kura Hulanda Museum"));
        assertEquals(2, ((ViewPager) NavigationTest.front(activity).getView().findViewById(R.id.viewPager_object_slider)).getAdapter().getCount());
        openLink(activity, screen, "Kura Hulanda Museum");
    }

    /** Opens the root row's list; leaves its first entry before the answers arrive. */
    private static void leaveFirst(MainActivity activity, int row, int listId, String firstTitle, boolean itemsCached) {
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), row);
        waitFor(() -> shows(activity.findViewById(R.id.fragmentContainer), firstTitle));
        // the links' locations are not cached, the tips and intros only when itemsCached
        activity.getOfflineCollection().getLocationsByCategory().remove(0);
        if (!itemsCached) {
            // Nulling the cached lists forces the entry to fetch them before it can show anything.
            activity.getOfflineCollection().setTips(null);
            activity.getOfflineCollection().setIntros(null);
        }
        // Opens entry 0 and leaves before its answers arrive. The replies that come later must not
        // crash the app.
        openAndLeave(activity, (ListView) activity.findViewById(listId), 0);
    }

    @Test
    public void tipLeftBeforeItsLocationsArrive() {
        leaveFirst(startSynced(), 11, R.id.tips_list, "Ruben", true);
    }

    @Test
    public void tipLeftBeforeTheTipsArrive() {
        leaveFirst(startSynced(), 11, R.id.tips_list, "Ruben", false);
    }

    @Test
    public void introLeftBeforeItsLocationsArrive() {
        leaveFirst(startSynced(), 12, R.id.intros_list, "Willemstad in a day", true);
    }

    @Test
    public void introLeftBeforeTheIntrosArrive() {
        leaveFirst(startSynced(), 12, R.id.intros_list, "Willemstad in a day", false);
    }

    @Test
    public void slidersStopWithTheirScreens() {
        MainActivity activity = startSynced();
        openFirst(activity, 11, R.id.tips_list, "Ruben", "Tugboat");
        stopsWhenLeft(activity);
        openFirst(activity, 12, R.id.intros_list, "Willemstad in a day", "Kas di Kuminda");
        stopsWhenLeft(activity);
    }

    /** Leaves the front screen; its slider's pager stays on its page for more than a cycle. */
    private static void stopsWhenLeft(MainActivity activity) {
        ViewPager pager = (ViewPager) NavigationTest.front(activity).getView().findViewById(R.id.viewPager_object_slider);
        leave(activity);
        // The page is read after leaving, so any later turn of the pager would change it.
        int page = pager.getCurrentItem();
        final long end = SystemClock.uptimeMillis() + 6000;
        // waitFor keeps the loop running until six seconds of uptime pass, giving a slider timer
        // time to fire if it were still running.
        waitFor(() -> SystemClock.uptimeMillis() > end);
        assertEquals(page, pager.getCurrentItem());
    }
}
