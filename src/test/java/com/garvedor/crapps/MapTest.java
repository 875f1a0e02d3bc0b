package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvedor.crapps.GSON.Objects.AllMarkers;
import com.garvedor.crapps.fragments.MapFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.helpers.Values;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The map (root row 6) on a device with Play services, on a start after a saved sync. */
@Config(shadows = AppTestBase.PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
public class MapTest extends AppTestBase {

    /**
     * A first start runs the automatic sync; the user leaves once it is done (onPause saves the
     * cache and syncState) and starts the app again, which reloads the cache and the marker icons.
     */
    static MainActivity startAfterSync() {
        final ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> first.get().getOfflineCollection().getMustDos() != null
                && first.get().findViewById(android.R.id.content).getBackground() == null);
        first.pause().stop().destroy();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            for (AllMarkers.Marker marker : activity.getOfflineCollection().getMarkers().getMarkersList()) {
                if (MainActivity.bml.getBitmap(Values.getInstance().getWebUrl() + marker.getFile_url()) == null) {
                    return false;
                }
            }
            return ((ListView) activity.findViewById(R.id.left_drawer)).getCount() > 1;
        });
        return activity;
    }

    @Test
    public void everyLocationIsAPinWithItsCategoryIconAndATapOpensIt() {
        final MainActivity activity = startAfterSync();
        NavigationTest.openRow((ListView) activity.findViewById(R.id.left_drawer), 6);
        waitFor(() -> NavigationTest.front(activity) instanceof MapFragment
                && NavigationTest.front(activity).getView().findViewWithTag("Kas di Kuminda") != null);
        View map = NavigationTest.front(activity).getView();
        TextView localFood = (TextView) map.findViewWithTag("Kas di Kuminda");
        assertEquals(11, ((ViewGroup) localFood.getParent()).getChildCount());

        // Local food has marker 1, drawn at double size; clubs have no marker and keep the pin.
        Bitmap marker = MainActivity.bml.getBitmap(Values.getInstance().getWebUrl() + "images/marker_1.png");
        Bitmap icon = ((BitmapDrawable) localFood.getCompoundDrawables()[0]).getBitmap();
        assertTrue(Bitmap.createScaledBitmap(marker, 32, 32, false).sameAs(icon));
        assertNull(((TextView) map.findViewWithTag("Club Pietermaai")).getCompoundDrawables()[0]);

        localFood.performClick();
        step();
        assertTrue(NavigationTest.front(activity) instanceof ViewLocationFragment);
        waitFor(() -> shows(NavigationTest.front(activity).getView(), "Kas di Kuminda"));
    }
}
