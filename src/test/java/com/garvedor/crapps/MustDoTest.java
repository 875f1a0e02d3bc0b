/*
 * Opens the must-do screen from drawer row 7 on a second start prepared by MapTest.startAfterSync,
 * and checks its two lists: must_do_database with the synced entries and must_do_platinum with
 * favourites. Helpers read each row's title through the adapter, tap a row by its title, and after
 * checking what opened press back until the must-do screen is in front again. One test covers
 * search, favourites and the map. The other checks that each kind of row opens its location,
 * event, locations list or button screen.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.fragments.ButtonFragment;
import com.garvedor.crapps.fragments.LocationsFragment;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.MustDoFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Must do (root row 7) on a start after a saved sync, on a device with Play services. */
@Config(shadows = AppTestBase.PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class MustDoTest extends AppTestBase {

    private static View openMustDo(final MainActivity activity) {
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 7);
        // The wait also covers the fragment's view, because getView stays null until that view is
        // created.
        waitFor(() -> NavigationTest.front(activity) instanceof MustDoFragment
                && NavigationTest.front(activity).getView() != null);
        return NavigationTest.front(activity).getView();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh with a null convertView, so the titles include rows that are
            // not laid out on screen.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.location_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row with the title as AbsListView does: its position and the adapter's item id. */
    private static void tap(ListView list, String title) {
        // indexOf returns -1 for a title that is not there, and the adapter calls below then fail.
        int position = titles(list).indexOf(title);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        step();
    }

    /** The screen the tap opened shows the text; back then returns to the must-do screen. */
    private static void opened(final MainActivity activity, Class<?> screen, final String text) {
        assertEquals(screen, NavigationTest.front(activity).getClass());
        waitFor(() -> shows(NavigationTest.front(activity).getView(), text));
        // Presses back at most four times, stopping as soon as the must-do screen is in front; the
        // assertion after the loop fails if four backs were not enough.
        for (int i = 0; i < 4 && !(NavigationTest.front(activity) instanceof MustDoFragment); i++) {
            NavigationTest.back(activity);
        }
        assertTrue(NavigationTest.front(activity) instanceof MustDoFragment);
    }

    @Test
    public void listsFromTheSyncSearchTapsAndFavouritesOnTheMap() {
        final MainActivity activity = MapTest.startAfterSync();
        View screen = openMustDo(activity);
        ListView mustDo = (ListView) screen.findViewById(R.id.must_do_database);
        assertEquals(Arrays.asList("Kas di Kuminda", "Grote Knip", "Tugboat", "Carnival grand parade",
                "Restaurants", "Explore"), titles(mustDo));
        // No favourite has been set yet, so the favourites list starts out empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.must_do_platinum)).getAdapter().getCount());

        tap(mustDo, "Tugboat");
        MainActivity.getMenu().findViewById(R.id.favorite).performClick();
        // The screen is opened again so both lists are read with the new favourite included.
        screen = openMustDo(activity);
        mustDo = (ListView) screen.findViewById(R.id.must_do_database);
        ListView favourites = (ListView) screen.findViewById(R.id.must_do_platinum);
        assertEquals(Arrays.asList("Tugboat"), titles(favourites));

        EditText search = (EditText) screen.findViewById(R.id.searchView);
        search.requestFocus();
        // Search reaches text beyond the titles: neither "caracas" nor "otrobanda" appears in the
        // title of the row it finds.
        search.setText("caracas");
        assertEquals(Arrays.asList("Tugboat"), titles(favourites));
        assertEquals(Arrays.asList("Tugboat"), titles(mustDo));
        search.setText("otrobanda");
        assertEquals(Arrays.asList("Carnival grand parade"), titles(mustDo));
        // When no favourite matches, the favourites list is hidden rather than shown empty.
        assertTrue(favourites.getVisibility() != View.VISIBLE);
        // "tug" keeps Tugboat in the favourites list so it can be tapped there.
        search.setText("tug");
        tap(favourites, "Tugboat");
        opened(activity, ViewLocationFragment.class, "Tugboat");

        // Leaving the emptied field puts the placeholder back, which filters nothing away.
        search.requestFocus();
        search.setText("");
        search.clearFocus();
        assertEquals("Search", search.getText().toString());
        assertTrue(favourites.isShown() && mustDo.isShown());
        assertEquals(6, mustDo.getAdapter().getCount());

        // The map opened from this screen must show Tugboat.
        MainActivity.getMenu().findViewById(R.id.map).performClick();
        waitFor(() -> NavigationTest.front(activity) instanceof MapFragment
                && shows(NavigationTest.front(activity).getView(), "Tugboat"));
    }

    @Test
    public void mustDoRowsOpenTheirLocationEventAndMenu() {
        final MainActivity activity = MapTest.startAfterSync();
        ListView mustDo = (ListView) openMustDo(activity).findViewById(R.id.must_do_database);
        tap(mustDo, "Kas di Kuminda");
        opened(activity, ViewLocationFragment.class, "Kas di Kuminda");
        // Each opened call ends back on the must-do screen, so each tap reads the same list.
        tap(mustDo, "Carnival grand parade");
        opened(activity, ViewEventFragment.class, "Carnival grand parade");
        tap(mustDo, "Restaurants");
        // The Restaurants row opens the locations list, which is recognised by its first location.
        opened(activity, LocationsFragment.class, "Kas di Kuminda");
        tap(mustDo, "Explore");
        opened(activity, ButtonFragment.class, "Dive sites");
    }
}
