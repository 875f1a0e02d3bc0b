/*
 * Turns off both the GPS and the network provider in Robolectric's location manager before
 * start-up. It then looks among the shown dialogs for the app's prompt, presses its positive
 * button and expects the system location-settings screen to be started.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LocationPromptTest extends AppTestBase {

    @Test
    public void startWithBothProvidersOffOffersTheLocationSettings() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off before startSynced, so the activity already finds them
        // off when it starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = SyncTest.startSynced(this);
        AlertDialog prompt = null;
        // Scans every shown dialog and keeps the last AlertDialog whose message matches; if none
        // matches, prompt stays null and the click below throws a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Location service is not on, do you want to turn it on?".equals(
                    String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                prompt = (AlertDialog) d;
            }
        }
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
