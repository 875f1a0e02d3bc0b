/*
 * Drives the browser popup through MainActivity. The Explore screen's ad opens it with a coloured
 * header and the page loaded. Back first walks the page's history and then closes the popup, and
 * its Close label closes it too. A second test opens an event detail whose website link is empty
 * and checks that a toast appears instead of a showing popup.
 */
package com.garvedor.crapps;

import static com.garvedor.crapps.ButtonTest.explore;
import static com.garvedor.crapps.ButtonTest.latestPopup;
import static com.garvedor.crapps.NavigationTest.back;
import static com.garvedor.crapps.NavigationTest.front;
import static com.garvedor.crapps.NavigationTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvedor.crapps.GSON.Objects.Events;
import com.garvedor.crapps.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class BrowserTest extends AppTestBase {

    @Test
    public void popupShowsTheColouredTitleAndPageBackWalksHistoryAndCloseCloses() {
        MainActivity activity = startSynced();
        explore(activity);
        // The ad button sits on the Explore screen; step lets the work the click posts run and
        // create the popup before latestPopup reads it.
        activity.findViewById(R.id.buttonAd).performClick();
        step();
        PopupWindow popup = latestPopup();
        View browser = popup.getContentView();
        assertEquals("Website", ((TextView) browser.findViewById(R.id.filter_title)).getText().toString());
        assertEquals(Color.parseColor("#3949AB"),
                ((ColorDrawable) browser.findViewById(R.id.filter_header).getBackground()).getColor());
        ShadowWebView web = shadowOf((WebView) browser.findViewById(R.id.webview));
        assertEquals("http://www.example.com/explore", web.getLastLoadedUrl());

        // While the page reports history, back goes back one page and leaves the popup open; once
        // it reports none, the next back closes it.
        web.setCanGoBack(true);
        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(popup.isShowing());
        web.setCanGoBack(false);
        back(activity);
        assertFalse(popup.isShowing());

        // The popup is opened a second time to check the Close label, because the first one was
        // already dismissed by back.
        activity.findViewById(R.id.buttonAd).performClick();
        step();
        PopupWindow again = latestPopup();
        assertTrue(again.isShowing());
        TextView close = (TextView) again.getContentView().findViewById(R.id.done);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertFalse(again.isShowing());
        // after Close, back acts on the screen (the first press clears popFragment's backing flag)
        back(activity);
        back(activity);
        assertTrue(front(activity) instanceof HomeFragment);
    }

    @Test
    public void anEmptyUrlGivesTheNotAvailableToast() {
        MainActivity activity = startSynced();
        // Drawer row 4 is the events list; the row whose event has id 53 is opened next, and its
        // detail shows "Jazz by the sea".
        openRow((ListView) activity.findViewById(R.id.left_drawer), 4);
        final ListView events = (ListView) activity.findViewById(R.id.listview_events);
        waitFor(() -> events.getAdapter() != null);
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            if (((Events.Event) events.getAdapter().getItem(i)).getId() == 53) {
                openRow(events, i);
            }
        }
        final View screen = activity.findViewById(R.id.fragmentContainer);
        // Waiting until the list is hidden as well makes sure the browser button clicked next
        // belongs to the detail screen.
        waitFor(() -> shows(screen, "Jazz by the sea") && !events.isShown());
        activity.findViewById(R.id.browser).performClick();
        step();
        // The toast is the only visible result of the empty link, and no popup may be showing
        // after the tap.
        assertEquals("This page is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(latestPopup().isShowing());
    }
}
