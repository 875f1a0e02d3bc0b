/*
 * Checks a plain start: the root menu is loaded into both the drawer and the icon list, row 1 is
 * Restaurants, HomeFragment is shown and the top bar has content.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.fragments.HomeFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    /**
     * The number of root menu rows in the data. Each list adds one footer row, giving 14.
     */
    private static final int ROOT_ROWS = 13;

    @Test
    public void startLoadsTheRootMenuIntoBothListsAndOpensHome() {
        MainActivity activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListView icons = (ListView) activity.findViewById(R.id.listview_icons);
        // the data file's root menu rows plus the "Synch Data" footer in each list
        assertEquals(ROOT_ROWS + 1, drawer.getAdapter().getCount());
        assertEquals(ROOT_ROWS + 1, icons.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for position 1, the Restaurants
        // row.
        View row = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("Restaurants", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(shown instanceof HomeFragment);
        assertTrue(MainActivity.getMenu().getChildCount() > 0);
    }
}
