/*
 * Checks the button screen opened from drawer row 8. The checks cover leaving it at once, matching
 * tile sizes with the home screen, the ad opening its link in the browser popup, and a tile
 * opening a list of locations. explore and latestPopup are shared with the other tests.
 */
package com.garvedor.crapps;

import static com.garvedor.crapps.HomeTest.tile;
import static com.garvedor.crapps.NavigationTest.back;
import static com.garvedor.crapps.NavigationTest.front;
import static com.garvedor.crapps.NavigationTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvedor.crapps.fragments.ButtonFragment;
import com.garvedor.crapps.fragments.LocationsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ButtonTest extends AppTestBase {

    /** Opens the Explore row (a button screen with an ad) and waits for its tiles. */
    static View explore(MainActivity activity) {
        openRow((ListView) activity.findViewById(R.id.left_drawer), 8);
        final View screen = activity.findViewById(R.id.fragmentContainer);
        // The tiles are filled in after the row opens, so the screen counts as ready only once all
        // three are present.
        waitFor(() -> tile(screen, "Dive sites") != null && tile(screen, "Museums") != null && tile(screen, "News") != null);
        assertTrue(front(activity) instanceof ButtonFragment);
        return screen;
    }

    static PopupWindow latestPopup() {
        // Robolectric records popups on the application, so this finds the browser popup whichever
        // view opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void leavingBeforeTheTilesArriveKeepsTheAppRunning() throws Exception {
        // Row 8 is tapped and left before its tiles come back from the server.
        NavigationTest.leaveAtOnce(SyncTest.startSynced(this), 8);
    }

    @Test
    public void tilesScaleWithTheScreenAsTheHomeTilesDo() {
        MainActivity activity = startSynced();
        // The Restaurants tile on home sets the expected height, and the Museums tile on Explore
        // must match it exactly.
        int home = tile(activity.findViewById(R.id.fragmentContainer), "Restaurants").getLayoutParams().height;
        assertEquals(home, tile(explore(activity), "Museums").getLayoutParams().height);
    }

    @Test
    public void subMenuTilesOpenTheirScreensAndTheAdOpensTheLink() {
        final MainActivity activity = startSynced();
        final View screen = explore(activity);
        activity.findViewById(R.id.buttonAd).performClick();
        step();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals("http://www.example.com/explore",
                shadowOf((WebView) popup.getContentView().findViewById(R.id.webview)).getLastLoadedUrl());
        back(activity);
        assertFalse(popup.isShowing());

        tile(screen, "Museums").performClick();
        // Museums lists the museum locations: two are expected, and Tugboat, a location from
        // another category, must not appear.
        waitFor(() -> shows(screen, "Kura Hulanda Museum") && shows(screen, "Landhuis Bloemhof"));
        assertTrue(front(activity) instanceof LocationsFragment);
        assertFalse(shows(screen, "Tugboat"));
    }
}
