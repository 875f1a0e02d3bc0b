/*
 * Covers the home screen: the version text, the slide pager whose slides open events, news and
 * locations, the tiles, and the search box that filters locations and shows ads among the results.
 * frontTag, toHome and tile are helpers shared with other tests. tap sends a real down and up
 * touch, so the pager's own click handling runs. One test empties the cache through the drawer's
 * last row and leaves home before its content returns.
 */
package com.garvedor.crapps;

import static com.garvedor.crapps.NavigationTest.back;
import static com.garvedor.crapps.NavigationTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvedor.crapps.GSON.Objects.LocationsByCategorys;
import com.garvedor.crapps.fragments.EventsFragment;
import com.garvedor.crapps.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeTest extends AppTestBase {

    /** The front screen's tag, as the app names it (e.g. "location1", "event52"). */
    static String frontTag(MainActivity activity) {
        // Tests compare these tags to tell which item a slide or an ad opened.
        return front(activity).getTag();
    }

    static void toHome(MainActivity activity) {
        // Back is pressed once per pass, so a stack several screens deep is unwound one screen at
        // a time.
        while (!(front(activity) instanceof HomeFragment)) {
            back(activity);
        }
    }

    /** The tile image above the title text, found under root. */
    static View tile(View root, String title) {
        if (root instanceof TextView && root.getId() == R.id.title && title.equals(((TextView) root).getText().toString())) {
            // The image is a sibling of the title in the same parent, which is why the parent is
            // searched instead of the title itself.
            return ((View) root.getParent()).findViewById(R.id.image);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tile(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the up comes 50 ms later at the same point, so
        // the pager sees a short tap instead of a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        step();
    }

    @Test
    public void versionSlidesAndTilesOpenTheirScreens() {
        final MainActivity activity = startSynced();
        final View home = activity.findViewById(R.id.fragmentContainer);
        waitFor(() -> shows(home, "Taste the island") && tile(home, "Events") != null);
        assertTrue(shows(home, "Version: 1.0 (build 1)"));
        assertTrue(shows(home, "Local food in the heart of Punda."));

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_object_slider);
        String[][] slides = {{"Carnival is coming", "The grand parade on 7 February.", "event52", "Carnival grand parade"},
                {"More flights", "Getting here gets easier.", "news71", "New direct flights from Europe"}};
        for (final String[] slide : slides) {
            pager.beginFakeDrag();
            // Dragging left by 60 percent of the width passes the halfway mark, so the pager
            // settles on the next slide: first the event slide, then the news slide.
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            waitFor(() -> shows(home, slide[0]) && shows(home, slide[1]));
            tap(pager);
            waitFor(() -> shows(activity.findViewById(R.id.fragmentContainer), slide[3]));
            // The tag confirms that the slide opened the right item, e.g. event52 for the carnival
            // slide.
            assertEquals(slide[2], frontTag(activity));
            toHome(activity);
        }
        // Going back to the first slide without animation, whose tap opens location1.
        pager.setCurrentItem(0, false);
        tap(pager);
        waitFor(() -> shows(activity.findViewById(R.id.fragmentContainer), "Kas di Kuminda"));
        assertEquals("location1", frontTag(activity));
        toHome(activity);

        tile(home, "Events").performClick();
        step();
        assertTrue(front(activity) instanceof EventsFragment);
    }

    private static List<String> results(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((LocationsByCategorys.LocationsByCategory) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static ListView searchReady(MainActivity activity) {
        final ListView list = (ListView) activity.findViewById(R.id.list_home);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void searchMatchesTitleAddressAndTypeAndOpensResultsAndAds() {
        final MainActivity activity = startSynced();
        ListView list = searchReady(activity);
        EditText search = (EditText) activity.findViewById(R.id.main_search);
        search.setText("KAS");
        // Matching ignores case: "KAS" finds "Kas di Kuminda" by its title.
        assertEquals(Arrays.asList("Kas di Kuminda"), results(list));
        search.setText("willemstad");
        // "willemstad" appears in none of these titles, so these four match on their addresses.
        assertEquals(Arrays.asList("Kas di Kuminda", "Kura Hulanda Museum", "Club Pietermaai", "Harbour Grill"), results(list));
        assertTrue(list.isShown());
        assertFalse(activity.findViewById(R.id.menu_home).isShown());
        // Row 3 is Harbour Grill, whose screen is tagged location2.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, list.getAdapter().getItemId(3));
        waitFor(() -> shows(activity.findViewById(R.id.fragmentContainer), "Grilled dishes under the arches of the old fort."));
        assertEquals("location2", frontTag(activity));
        toHome(activity);

        // premium: five rows, so row 4 carries an ad, picked at random from the published ones
        search.setText("premium");
        assertEquals(5, list.getAdapter().getCount());
        Set<String> opened = new HashSet<>();
        // The ad is picked at random, so it is tapped up to 200 times until all four targets have
        // been seen. A web ad opens the popup, which back closes; any other ad opens an app
        // screen, which toHome leaves.
        for (int n = 0; n < 200 && opened.size() < 4; n++) {
            list.getAdapter().getView(4, null, list).findViewById(R.id.location_ads).performClick();
            step();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                opened.add(shadowOf((WebView) popup.getContentView().findViewById(R.id.webview)).getLastLoadedUrl());
                back(activity);
                assertFalse(popup.isShowing());
            } else {
                opened.add(frontTag(activity));
                toHome(activity);
            }
        }
        // The expected set holds one link and three app items: a location, an event and a news
        // item.
        assertEquals(new HashSet<>(Arrays.asList("http://www.example.com/rent", "location1", "event52", "news71")), opened);
    }

    @Test
    public void homeTakenOffBeforeItsContentArrivesKeepsTheAppRunning() throws Exception {
        MainActivity activity = SyncTest.startSynced(this);
        // Synch Data (the drawer's last row) empties the cache, so the next home asks the server
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The last row is tapped through its own view, and then home is opened and left at once.
        drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).performClick();
        NavigationTest.leaveAtOnce(activity, 0);
    }

    @Test
    public void searchWithoutMatchHidesTheListAndClearingRestoresHome() {
        MainActivity activity = startSynced();
        ListView list = searchReady(activity);
        EditText search = (EditText) activity.findViewById(R.id.main_search);
        search.setText("nowhere at all");
        // With no match the list hides, and the home menu stays hidden too until the text is
        // cleared.
        assertFalse(list.isShown());
        assertFalse(activity.findViewById(R.id.menu_home).isShown());
        search.setText("");
        assertFalse(list.isShown());
        // Clearing the text restores the menu and the slider but keeps the empty list hidden.
        assertTrue(activity.findViewById(R.id.menu_home).isShown());
        assertTrue(activity.findViewById(R.id.image_slider_menu).isShown());
    }
}
