/*
 * Opens the news screen from drawer row 5 and checks its top-bar title, its three rows, that the
 * news are stored in the offline collection, and the detail that a row opens. The second test
 * clears the stored news before opening a row's detail and leaving it, and expects the news title
 * in the top bar afterwards.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.fragments.NewsFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;

import org.junit.Test;

public class NewsTest extends AppTestBase {

    @Test
    public void listFromTheServerIsCachedAndARowOpensItsDetail() {
        final MainActivity activity = startSynced();
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 5);
        final ListView list = (ListView) activity.findViewById(R.id.listview_news);
        // The wait also covers the list's children, because getChildAt(0) below reads a row that
        // is laid out on screen rather than one built by the adapter.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertTrue(NavigationTest.front(activity) instanceof NewsFragment);
        assertEquals("News", NavigationTest.barTitle());
        assertEquals(3, list.getAdapter().getCount());
        assertNotNull(activity.getOfflineCollection().getAllNews());
        View row = list.getChildAt(0);
        assertEquals("New direct flights from Europe", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("10-12-2026", ((TextView) row.findViewById(R.id.news_date)).getText().toString());
        assertEquals("Two airlines add weekly flights.", ((TextView) row.findViewById(R.id.news_summary)).getText().toString());

        // Row 1's detail is recognised by a line that joins the item's date and its summary.
        NavigationTest.openRow(list, 1);
        waitFor(() -> NavigationTest.front(activity) instanceof ViewNewsFragment
                && shows(NavigationTest.front(activity).getView(), "28-11-2026: Over 300 volunteers joined."));
        // The tag must equal the back stack entry's name for NavigationTest.front to have found
        // this fragment.
        assertEquals("news72", NavigationTest.front(activity).getTag());
        assertEquals("Beach clean-up a success", NavigationTest.barTitle());
        assertTrue(shows(NavigationTest.front(activity).getView(),
                "Volunteers collected two tonnes of litter along the north coast."));
    }

    @Test
    public void detailLeftBeforeTheNewsArrive() {
        MainActivity activity = startSynced();
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 5);
        final ListView list = (ListView) activity.findViewById(R.id.listview_news);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The stored news are cleared after the list has loaded, so the detail of row 1 finds
        // nothing cached before openAndLeave leaves it.
        activity.getOfflineCollection().setAllNews(null);
        openAndLeave(activity, list, 1);
        // Leaving brings the news list back, which the top-bar title shows.
        assertEquals("News", NavigationTest.barTitle());
    }
}
