/*
 * Drives the locations screens through the drawer under Robolectric, with
 * AppTestBase.PlayServicesAvailable as a shadow. It covers the list with its headers, ad row and
 * search; the top-bar category filter and map toggle; the detail screen and its contact actions; a
 * favourite kept across a restart; the open-state calculation; and distances from a location fix.
 * The static helpers share two readings: the front fragment, taken from NavigationTest.front, and
 * the latest popup window, taken from the application shadow. So each helper reads state right
 * after the tap that produced it.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvedor.crapps.GSON.Objects.Locations;
import com.garvedor.crapps.fragments.LocationsFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/** Locations list, detail, favourites and distances, from the drawer. */
@Config(shadows = AppTestBase.PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class LocationsTest extends AppTestBase {

    /** Waits for the start-up sync's splash to go, then opens the drawer row's list. */
    static ListView openList(final MainActivity activity, int menuRow) {
        waitForSync(activity);
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), menuRow);
        // The list is looked up by the must_do_platinum id in whatever fragment is in front after
        // the tap, so the drawer row must open a screen that has that view.
        final ListView list = (ListView) NavigationTest.front(activity).getView().findViewById(R.id.must_do_platinum);
        // The adapter may be set and filled only later, so this polls until it exists and holds at
        // least one row; otherwise the assertions could read a null or empty adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the view reflects the
        // adapter's current data even for rows that are not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View openDetail(final MainActivity activity, ListView list, int position) {
        // Passes the adapter's item id, as a real AbsListView tap does, instead of reusing the
        // position as NavigationTest.openRow does.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        waitFor(() -> NavigationTest.front(activity) instanceof ViewLocationFragment
                && NavigationTest.front(activity).getView().findViewById(R.id.contact_adress).isShown());
        return NavigationTest.front(activity).getView();
    }

    static PopupWindow popup() {
        // Only the most recent popup is returned, so callers must read it right after the tap that
        // showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view; returns the intent the app started. */
    static Intent tap(MainActivity activity, View root, int id) {
        root.findViewById(id).performClick();
        step();
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap reads its
        // own intent; it is null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view, checks the in-app browser shows the title, closes it with back. */
    static void opensBrowser(MainActivity activity, View root, int id, String title) {
        root.findViewById(id).performClick();
        assertTrue(popup().isShowing());
        assertEquals(title, text(popup().getContentView(), R.id.filter_title));
        // Back is pressed so that the detail is in front again for the next tap.
        activity.onBackPressed();
    }

    /** Opens the filter, taps its second row (Fine dining) and Done. */
    static void toggleFineDining(View filter) {
        filter.performClick();
        ListView categories = (ListView) popup().getContentView().findViewById(R.id.list_filter);
        NavigationTest.openRow(categories, 1);
        row(categories, 1); // drawn again, as the screen does after the tap
        popup().getContentView().findViewById(R.id.done).performClick();
    }

    @Test
    public void leavingBeforeTheLocationsArriveKeepsTheAppRunning() throws Exception {
        // Row 1 is the restaurants list; the test passes as long as nothing throws while the late
        // answers arrive.
        NavigationTest.leaveAtOnce(SyncTest.startSynced(this), 1);
    }

    @Test
    public void listShowsHeadersAndAdsSearchesAndOpensTheDetail() {
        MainActivity activity = start();
        ListView list = openList(activity, 1);
        // The five adapter rows include more than locations: rows 0 and 2 carry the "Recommended"
        // and "All" headers, and row 4 carries the ad, whose height is 45 dp converted by
        // getDPInPixels.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Kas di Kuminda", text(row(list, 0), R.id.location_title));
        assertEquals("Recommended", text(row(list, 0), R.id.textListItem));
        assertEquals("All", text(row(list, 2), R.id.textListItem));
        assertEquals(activity.getDPInPixels(45), row(list, 4).findViewById(R.id.location_ads).getLayoutParams().height);

        EditText search = (EditText) NavigationTest.front(activity).getView().findViewById(R.id.searchView);
        // Each of the three words leaves exactly one row; after the last word, that row is Snack
        // Kunuku.
        for (String word : new String[]{"grill", "arches", "free"}) {
            search.setText(word);
            assertEquals(1, list.getAdapter().getCount());
        }
        assertEquals("Snack Kunuku", text(row(list, 0), R.id.location_title));
        // A search that matches nothing, followed by clearing the field, must bring back all five
        // rows and a visible list.
        search.setText("zzz");
        search.setText("");
        assertTrue(list.isShown() && list.getAdapter().getCount() == 5);
        // Focus clears the placeholder and losing it puts the placeholder back: the list stays.
        search.requestFocus();
        search.clearFocus();
        assertEquals("Search in Restaurants", search.getText().toString());
        assertTrue(list.isShown() && list.getAdapter().getCount() == 5);

        row(list, 4).findViewById(R.id.location_ads).performClick();
        step();
        // Either outcome of the ad tap passes: a popup that is showing, or a screen other than the
        // list in front; back is pressed only when a popup exists.
        assertTrue(popup() != null && popup().isShowing() || !(NavigationTest.front(activity) instanceof LocationsFragment));
        if (popup() != null) {
            activity.onBackPressed();
        }
        assertTrue(shows(openDetail(activity, list, 3), "Harbour Grill"));
    }

    @Test
    public void topBarFiltersByChildCategoryAndTogglesTheMap() {
        final MainActivity activity = start();
        final ListView list = openList(activity, 1);
        View filter = MainActivity.getMenu().findViewById(R.id.filter);
        toggleFineDining(filter);
        // With Fine dining chosen the list reloads to two rows, with Harbour Grill first.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Harbour Grill", text(row(list, 0), R.id.location_title));
        // The choice is kept: toggling it again leaves none chosen, which reloads all.
        toggleFineDining(filter);
        assertEquals(5, list.getAdapter().getCount());
        // Cancel must dismiss the filter popup; the list is not checked again afterwards.
        filter.performClick();
        popup().getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(!popup().isShowing());

        // The map button swaps in the MapFragment, and the list button brings the same list view
        // back while the map view is hidden.
        MainActivity.getMenu().findViewById(R.id.map).performClick();
        waitFor(() -> NavigationTest.front(activity) instanceof MapFragment);
        View map = NavigationTest.front(activity).getView();
        waitFor(() -> shows(map, "Snack Kunuku"));
        MainActivity.getMenu().findViewById(R.id.list).performClick();
        step();
        assertTrue(!map.isShown() && list.isShown());
    }

    @Test
    public void detailShowsTheLocationAndItsRowsOpenCallWebMailRouteMapAndShare() {
        final MainActivity activity = start();
        ListView list = openList(activity, 1);
        View detail = openDetail(activity, list, 0);
        // Each string must appear somewhere in the detail; the assertion message names the string
        // that is missing.
        for (String shown : new String[]{"Kas di Kuminda", "2 Reviews", "Local dishes in an old town house",
                "Book a table with a view", "Breedestraat 12, Willemstad", "Phone: +599 9 461 0001",
                "Email: info@kasdikuminda.example", "Website: www.kasdikuminda.example",
                "Accepts: Debit Card, Credit Card, Cash", "Price: $$", "Local food\n",
                "Stoba, keshi yena and fresh fish, served in a courtyard in Punda."}) {
            assertTrue(shown, shows(detail, shown));
        }
        // The open state depends on the wall clock, so any of the four states and either of the
        // two time spans is accepted.
        assertTrue(text(detail, R.id.contact_times).matches("(Open now|Opening soon|Closing soon|Closed) (11:00 - 22:00|12:00 - 21:00)"));
        detail.findViewById(R.id.contact_times).performClick();
        // Tapping the hours shows a dialog that lists the days starting with Monday, with a blank
        // line after each day.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Monday\t\t11:00 - 22:00\n\n"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The phone tap starts an intent with a tel: URI that keeps the number's spaces.
        assertEquals(Uri.parse("tel:+599 9 461 0001"), tap(activity, detail, R.id.phone).getData());
        opensBrowser(activity, detail, R.id.browser, "Website");
        opensBrowser(activity, detail, R.id.facebook, "Facebook");
        opensBrowser(activity, detail, R.id.touracti_layout, "Kas di Kuminda");
        Intent mail = tap(activity, detail, R.id.contact_mail);
        // The mail address is expected with a leading space, exactly as the intent carries it.
        assertEquals(" info@kasdikuminda.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail also attaches a file through EXTRA_STREAM, and that file must exist on disk.
        assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        assertEquals("market://details?id=com.waze", tap(activity, detail, R.id.contact_navigation).getDataString());
        Intent correction = tap(activity, detail, R.id.correction_text_location);
        assertEquals("info@company.example", correction.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The correction mail's body carries the location's id, which is 1 for the first row.
        assertTrue(correction.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Location ID: 1"));
        Intent share = tap(activity, MainActivity.getMenu(), R.id.share);
        // Share wraps its intent in a chooser, so the subject is read from the inner EXTRA_INTENT.
        assertEquals("Kas di Kuminda", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 1);
        detail = openDetail(activity, list, 3);
        opensBrowser(activity, detail, R.id.twitter, "Twitter");
        // The map shows the pin; the pin's detail shows that same map again.
        detail.findViewById(R.id.map).performClick();
        waitFor(() -> NavigationTest.front(activity) instanceof MapFragment && shows(NavigationTest.front(activity).getView(), "Harbour Grill"));
        final MapFragment map = (MapFragment) NavigationTest.front(activity);
        ((ViewGroup) ((ViewGroup) map.getView().findViewById(R.id.mapView)).getChildAt(0)).getChildAt(0).performClick();
        // !map.isVisible() means the map fragment was hidden rather than removed, since the same
        // instance is visible again below.
        waitFor(() -> NavigationTest.front(activity) instanceof ViewLocationFragment && !map.isVisible()
                && shows(NavigationTest.front(activity).getView(), "Waterfort Arches 5, Willemstad"));
        NavigationTest.front(activity).getView().findViewById(R.id.map).performClick();
        step();
        assertTrue(map.isVisible());
        // Exactly one MapFragment is held by the fragment manager, so going back to the map reused
        // it rather than adding another.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MapFragment).count());
    }

    @Test
    public void detailShowsBothSocialProfiles() {
        MainActivity activity = startSynced();
        View detail = openDetail(activity, openList(activity, 1), 0);
        assertTrue(detail.findViewById(R.id.facebook).isShown());
        assertTrue(detail.findViewById(R.id.twitter).isShown());
    }

    @Test
    public void detailLeftBeforeItsAnswerArrives() {
        MainActivity activity = startSynced();
        ListView list = openList(activity, 1);
        // The cached location details are emptied before the tap, so row 0's detail has no stored
        // entry when openAndLeave leaves it.
        activity.getOfflineCollection().getLocationDetails().clear();
        openAndLeave(activity, list, 0);
        // After the detail is left, the list screen must be in front again.
        assertTrue(NavigationTest.front(activity) instanceof LocationsFragment);
    }

    @Test
    public void favouriteIsKeptAcrossARestart() {
        // The first activity is built through its own controller so the test can pause, stop and
        // destroy it before the second start.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        final ListView drawer = (ListView) first.get().findViewById(R.id.left_drawer);
        // Row 1 can only be tapped once the drawer has more than one row.
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getCount() > 1);
        openDetail(first.get(), openList(first.get(), 1), 0);
        MainActivity.getMenu().findViewById(R.id.favorite).performClick();
        // The full teardown runs before the second start, so the favourite has to outlive the
        // first activity.
        first.pause().stop().destroy();

        MainActivity second = start();
        // getFavorites is static; the stored favourite is the location with id 1, which is the
        // first row.
        assertEquals(1, MainActivity.getFavorites().get(0).getId());
        openDetail(second, openList(second, 1), 0);
        ImageView favourite = (ImageView) MainActivity.getMenu().findViewById(R.id.favorite);
        // The favourite icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.img_favorite_selected, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }

    /** The current hour in the locations' time zone on the app's half-hour grid. */
    private static double gridNow() {
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("GMT-04:00"));
        int minute = local.get(Calendar.MINUTE);
        // Minutes 16 through 44 count as the half hour and all other minutes as the whole hour, so
        // 9:30 gives 9.5 and 9:50 gives 9.0.
        return local.get(Calendar.HOUR_OF_DAY) + (minute > 15 && minute < 45 ? 0.5 : 0);
    }

    /** requestOpenState's state for hours, every day, that open and close so many hours from now. */
    private static int openState(MainActivity activity, double openIn, double closeIn) {
        double now;
        Object state;
        // The loop repeats when the grid hour changed while the state was being computed, so the
        // hours and the state share one now. For example, a call that starts at 9:44 gives 9.5,
        // and if it ends at 9:46 it gives 9.0, so it runs again.
        do {
            now = gridNow();
            String day = String.format("{\"open\":\"%s\",\"close\":\"%s\"}", clock(now + openIn), clock(now + closeIn));
            // Seven identical days give the same hours on every weekday, so the day the test runs
            // on does not matter.
            String json = "{\"business_hours\":[" + String.join(",", Collections.nCopies(7, day)) + "]}";
            state = activity.requestOpenState(new Gson().fromJson(json, Locations.Location.class)).get(0);
        } while (now != gridNow());
        return (Integer) state;
    }

    /** "HH:MM"; an hour past midnight stays past 24, as the hours' parser reads it. */
    private static String clock(double hours) {
        // For example, 9.4 gives "09:24", because 0.4 × 60 rounds to 24, and 24.5 gives "24:30".
        return String.format("%02d:%02d", (int) hours, Math.round(hours % 1 * 60));
    }

    @Test
    public void openStateReportsOpeningSoonAndAfterMidnightASpanThatStartedTheDayBefore() {
        MainActivity activity = start();
        // Hours that open in one hour and close in three give state 2. For the second call at grid
        // 9.5, the hours read open "09:54" and close "09:42", so the close comes before the open.
        assertEquals(2, openState(activity, 1, 3));
        // opens in 24 minutes and closes the next day 12 minutes from now: yesterday's span runs
        assertEquals(1, openState(activity, 0.4, 0.2));
    }

    @Test
    public void locationFixFeedsTheDistances() {
        MainActivity activity = start();
        Location fix = new Location("fused");
        fix.setLatitude(12.1);
        fix.setLongitude(-68.9);
        // The fix is handed straight to onLocationChanged before the list opens, so the distances
        // are worked out from it.
        activity.onLocationChanged(fix);
        // Drawer row 3 lists Grote Knip first, at 38.79km from the fix, and its detail shows the
        // same distance.
        ListView list = openList(activity, 3);
        assertEquals("Grote Knip", text(row(list, 0), R.id.location_title));
        assertEquals("38.79km", text(row(list, 0), R.id.location_distance));
        assertTrue(shows(openDetail(activity, list, 0), "38.79km"));
    }
}
