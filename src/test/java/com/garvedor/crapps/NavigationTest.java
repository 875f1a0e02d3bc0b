/*
 * Supplies navigation helpers that other tests share, and checks drawer and icon-strip navigation,
 * the back stack, swipes on the icon strip and that screen hits are logged. front reads the name
 * of the top back stack entry and looks up the fragment with that tag. It therefore depends on
 * each screen being added with a back stack name equal to its tag. openRow and back both call
 * step() after acting.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.EventsFragment;
import com.garvedor.crapps.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NavigationTest extends AppTestBase {

    static void openRow(ListView list, int position) {
        // The position is passed as the item id too; callers whose adapters use other ids call
        // performItemClick themselves, as LocationsTest.openDetail does.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        step();
    }

    static BaseFragment front(MainActivity activity) {
        // With an empty back stack the index is -1, and the lookup fails.
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag(
                activity.getSupportFragmentManager().getBackStackEntryAt(
                        activity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
    }

    static void back(MainActivity activity) {
        activity.onBackPressed();
        step();
    }

    /**
     * Taps the drawer row and at once the home row, which takes that screen off as soon as it is
     * made, then lets the server's answers to the screen arrive.
     */
    static void leaveAtOnce(MainActivity activity, int row) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The first tap gets no step(), so the home row is tapped before any of that screen's work
        // has run.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        openRow(drawer, 0);
        settle();
    }

    static String barTitle() {
        // textView1 in the static top-bar menu holds the title of the current screen.
        return ((TextView) MainActivity.getMenu().findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void drawerRowOpensItsScreenWithTitleAndColourAndBackReturns() {
        MainActivity activity = startSynced();
        openRow((ListView) activity.findViewById(R.id.left_drawer), 4);
        assertTrue(front(activity) instanceof EventsFragment);
        assertEquals("Events", barTitle());
        // The first child of the top bar takes on the colour of the screen in front.
        assertEquals(Color.parseColor("#FB8C00"),
                ((ColorDrawable) MainActivity.getMenu().getChildAt(0).getBackground()).getColor());

        // popFragment's backing flag alternates: opening a screen sets it (its pop from
        // onBackStackChanged fails while the transaction runs), as does each pop, and the next
        // back only clears it.
        back(activity);
        assertTrue(front(activity) instanceof EventsFragment);
        back(activity);
        assertTrue(front(activity) instanceof HomeFragment);
        // At home, the first back only clears the flag set by the previous pop, and the next back
        // finishes the activity.
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iconRowsOpenTheDrawerOrTheirScreen() {
        MainActivity activity = startSynced();
        ListView icons = (ListView) activity.findViewById(R.id.listview_icons);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Icon row 4 opens Events, as drawer row 4 does, while icon row 0 opens the drawer instead
        // of a screen.
        openRow(icons, 4);
        assertTrue(front(activity) instanceof EventsFragment);
        openRow(icons, 0);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    /** A touch on the icon strip that goes down at x = from and up at x = to. */
    private static void swipe(ListView icons, float from, float to) {
        // The events are handed straight to the touch listener read from the shadow; only x
        // varies, y stays at 20, and the up event comes 100 ms after the down.
        shadowOf(icons).getOnTouchListener().onTouch(icons, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        shadowOf(icons).getOnTouchListener().onTouch(icons, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 20, 0));
        step();
    }

    @Test
    public void aRightSwipeOnTheIconStripOpensTheDrawerALeftSwipeClosesItAndATapDoesNeither() {
        MainActivity activity = startSynced();
        ListView icons = (ListView) activity.findViewById(R.id.listview_icons);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        // Down and up at the same x form a tap, which leaves the drawer GONE.
        swipe(icons, 150, 150);
        assertEquals(View.GONE, drawer.getVisibility());
        swipe(icons, 10, 200);
        // The drawer's open state is polled rather than read once.
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        swipe(icons, 200, 10);
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void screenHitsReachTheTracker() {
        startSynced();
        // The screen hit is found in the log under the Analytics tag, matched by the fragment's
        // class name.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("HomeFragment")));
    }
}
