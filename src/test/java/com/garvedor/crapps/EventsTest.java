/*
 * Tests the events list and an event's detail screen, with Play services reported as available and
 * a location fix fed in by hand. The list groups rows under date headers, shows the distance from
 * the fix and places ads. The detail opens the dialer, a mail app, the browser popup and the map.
 * Two further tests leave the list or the detail before the server answers, and the fix is cleared
 * after every test.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The shadow answers the availability check, and instrumentedPackages lets Robolectric apply it to
 * the Play services class.
 */
@Config(shadows = AppTestBase.PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class EventsTest extends AppTestBase {

    /** The last fix is static: later tests start without one. */
    @After
    public void dropTheFix() {
        ((MainActivity) MainActivity.getContext()).onLocationChanged(null);
    }

    /** The text of a shown TextView, null when it is hidden. */
    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Returning null for a hidden view lets a test tell a hidden header from one with empty
        // text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void leavingBeforeTheEventsArriveKeepsTheAppRunning() throws Exception {
        NavigationTest.leaveAtOnce(SyncTest.startSynced(this), 4);
    }

    @Test
    public void listWithHeadersDistanceAndAdsOpensDetailThatDialsMailsBrowsesAndShowsThePin() {
        final MainActivity activity = startSynced();
        Location here = new Location("test");
        here.setLatitude(12.1);
        here.setLongitude(-68.9);
        // The fix, about 12.1 N and 68.9 W, is set before the list opens so the rows can show
        // distances.
        activity.onLocationChanged(here);
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 4);
        final ListView list = (ListView) activity.findViewById(R.id.listview_events);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // by start date; rows 2 and 3 start on the same day, so only row 2 carries the header,
        // and every fourth row carries an ad
        list.getAdapter().getView(1, null, list);
        // Each row is built straight from the adapter with a fresh view, so it can be checked even
        // when it is off screen.
        View jazz = list.getAdapter().getView(2, null, list);
        View parade = list.getAdapter().getView(3, null, list);
        View kite = list.getAdapter().getView(4, null, list);
        assertEquals("07-02-27", text(jazz, R.id.event_sections));
        assertEquals("Jazz by the sea", text(jazz, R.id.event_title));
        assertEquals("07-Feb t/m 08-Feb", text(jazz, R.id.event_date));
        assertTrue(text(jazz, R.id.event_kilometers).matches("\\d.* km"));
        // The first pattern checks only the form, and the second pins the value between 1.00 and
        // 1.99 km.
        assertTrue(text(jazz, R.id.event_kilometers).matches("1\\.\\d\\d km")); // a good 1.5 km off
        assertNull(text(parade, R.id.event_sections));
        assertEquals("Carnival grand parade", text(parade, R.id.event_title));
        assertEquals("14-03-27", text(kite, R.id.event_sections));
        // Row 2 has no ad slot (height 0), while row 4 gets one 45 dp high, converted to pixels
        // the way the app converts it.
        assertEquals(0, jazz.findViewById(R.id.event_ads).getLayoutParams().height);
        assertEquals(activity.getDPInPixels(45), kite.findViewById(R.id.event_ads).getLayoutParams().height);

        // Row 0 is "Harbour festival", and its description appears once the detail has its data.
        NavigationTest.openRow(list, 0);
        waitFor(() -> NavigationTest.front(activity) instanceof ViewEventFragment
                && shows(NavigationTest.front(activity).getView(), "Three days of music and food along the harbour."));
        View detail = NavigationTest.front(activity).getView();
        assertEquals("Harbour festival", NavigationTest.barTitle());
        assertEquals("Waterfront, Willemstad", text(detail, R.id.contact_adress));

        detail.findViewById(R.id.contact_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+599 9 461 0051", dial.getDataString());

        detail.findViewById(R.id.mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address is trimmed before comparing, so spaces around it in the extra do not matter.
        assertEquals("info@harbourfest.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].trim());

        detail.findViewById(R.id.contact_website).performClick();
        PopupWindow browser = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(browser.isShowing());
        assertEquals("http://www.harbourfest.example", shadowOf(
                (WebView) browser.getContentView().findViewById(R.id.webview)).getLastLoadedUrl());
        NavigationTest.back(activity); // closes the browser

        detail.findViewById(R.id.map).performClick();
        // The map screen must come to the front showing the event's title.
        waitFor(() -> NavigationTest.front(activity) instanceof MapFragment
                && shows(NavigationTest.front(activity).getView(), "Harbour festival"));
    }

    @Test
    public void detailLeftBeforeTheEventsArrive() {
        MainActivity activity = startSynced();
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 4);
        final ListView list = (ListView) activity.findViewById(R.id.listview_events);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Events are dropped after the list is shown, so the detail has to fetch them, and it is
        // left before the answer arrives; the bar then returns to "Events".
        activity.getOfflineCollection().setEvents(null);
        openAndLeave(activity, list, 0);
        assertEquals("Events", NavigationTest.barTitle());
    }
}
