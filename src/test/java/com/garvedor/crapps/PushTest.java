/*
 * Checks push messages from arrival to the screen they open. deliver turns alternating key/value
 * pairs into a message intent, starts MyGcmListenerService with it and returns the notification
 * posted under id 0. tapAndExpect fires that notification's PendingIntent, builds MainActivity
 * from the intent it recorded, and waits until the wanted detail fragment is in front with the
 * text. The tests cover each ID_type (0 location, 1 event, 2 news), a second message before a tap,
 * an unknown id, an island without its own icon and keys ending in "]". The last test follows the
 * token from RegistrationIntentService into the "gcmToken" preference and back through
 * MyInstanceIDListenerService after a refresh.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.fragments.HomeFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewEventFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewNewsFragment;
import com.garvedor.crapps.gcm.MyGcmListenerService;
import com.garvedor.crapps.gcm.MyInstanceIDListenerService;
import com.garvedor.crapps.gcm.RegistrationIntentService;
import com.garvedor.crapps.helpers.Values;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    /** Delivers a GCM message (key, value, ...) and returns the notification it posts. */
    private static Notification deliver(String... keysAndValues) {
        Intent message = new Intent();
        // The arguments are read two at a time, so an odd count throws on the missing value. For
        // example ("title", "Food", "ID_type", "0") gives the extras title=Food and ID_type=0.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // create followed by startCommand hands the intent to the service the way a start request
        // would, so its message handling runs on this message.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // Reading id 0 returns whatever notification was last posted under that id, so a later
        // delivery hides an earlier one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** Taps the notification and waits until the started MainActivity shows the detail screen. */
    private static void tapAndExpect(Notification notification, final Class<?> detail, final String text) throws Exception {
        // The content text is checked before the tap, so a wrong notification fails here and not
        // later inside the wait.
        assertEquals(text, shadowOf(notification).getContentText());
        // Under Robolectric, sending the PendingIntent only records the activity start. The next
        // two lines fetch that intent and build MainActivity from it by hand.
        notification.contentIntent.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // A back stack above one entry means the detail screen was pushed over home. The text
        // check keeps an unfinished or stale view from passing.
        waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() > 1
                && detail.isInstance(NavigationTest.front(activity))
                && shows(NavigationTest.front(activity).getView(), text));
    }

    @Test
    public void aMessageOfEachTypeEndsOnItsDetailScreen() throws Exception {
        // Each ID_type comes with its own id key: location_ID for 0, event_ID for 1 and news_ID
        // for 2.
        tapAndExpect(deliver("title", "Food", "message", "Harbour Grill", "ID_type", "0", "location_ID", "2"),
                ViewLocationFragment.class, "Harbour Grill");
        tapAndExpect(deliver("title", "Music", "message", "Jazz by the sea", "ID_type", "1", "event_ID", "53"),
                ViewEventFragment.class, "Jazz by the sea");
        tapAndExpect(deliver("title", "News", "message", "Beach clean-up a success", "ID_type", "2", "news_ID", "72"),
                ViewNewsFragment.class, "Beach clean-up a success");
    }

    @Test
    public void aSecondMessageBeforeATapOpensTheSecondItem() throws Exception {
        // This notification is never tapped. The next delivery takes the same id 0, so only the
        // news item can be opened.
        deliver("title", "Music", "message", "Jazz by the sea", "ID_type", "1", "event_ID", "53");
        tapAndExpect(deliver("title", "News", "message", "Beach clean-up a success", "ID_type", "2", "news_ID", "72"),
                ViewNewsFragment.class, "Beach clean-up a success");
    }

    @Test
    public void aMessageForAnItemThatIsNotLoadedLeavesTheAppOnHome() throws Exception {
        // Id 999 is not in the loaded data, so after the sync settles the app must still show
        // HomeFragment.
        deliver("title", "Food", "message", "Gone", "ID_type", "0", "location_ID", "999").contentIntent.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        waitForSync(activity);
        assertTrue(NavigationTest.front(activity) instanceof HomeFragment);
    }

    @Test
    public void anIslandWithoutItsOwnIconStillPostsANotificationWithASmallIcon() {
        // Values.island is static and shared by every test, so the finally block puts it back to 0
        // even when the assertion fails.
        Values.island = 2;
        try {
            assertNotNull(deliver("title", "News", "message", "Flights", "ID_type", "2", "news_ID", "71").getSmallIcon());
        } finally {
            Values.island = 0;
        }
    }

    @Test
    public void keysEndingInABracketAreReadWhenThePlainOnesAreMissing() {
        // Only the "]"-suffixed keys are given. The tap intent must still carry the plain extras
        // "type" and "id".
        Notification notification = deliver("title]", "News", "message]", "Flights", "ID_type]", "2", "news_ID]", "71");
        assertEquals("Flights", shadowOf(notification).getContentText());
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("2", tap.getStringExtra("type"));
        assertEquals("71", tap.getStringExtra("id"));
    }

    @Test
    public void launchRegistersForATokenAndARefreshObtainsItAgain() throws Exception {
        // The launch starts two services in order, registration first and then the instance-ID
        // listener. The two getNextStartedService calls depend on that order.
        MainActivity activity = startSynced();
        Intent register = shadowOf(activity).getNextStartedService();
        Intent refresh = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), register.getComponent().getClassName());
        assertEquals(MyInstanceIDListenerService.class.getName(), refresh.getComponent().getClassName());
        String sender = activity.getString(R.string.gcm_defaultSenderId);
        InstanceID iid = InstanceID.getInstance(activity);
        // handleIntent runs the IntentService's work on this thread, so the token is stored before
        // the preference is read.
        Robolectric.buildIntentService(RegistrationIntentService.class, register).create().handleIntent();
        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("gcmToken", null);
        // The stored token must be the one InstanceID returns for the same sender and scope.
        assertEquals(iid.getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), token);

        // a new token: the listener has the registration service obtain and keep it again
        iid.deleteToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        // Starting the listener with the refresh intent makes it start the registration service
        // again, and that intent is picked up next.
        MyInstanceIDListenerService listener = Robolectric.buildService(MyInstanceIDListenerService.class, refresh)
                .create().startCommand(0, 1).get();
        Intent again = shadowOf(listener).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, again).create().handleIntent();
        String renewed = PreferenceManager.getDefaultSharedPreferences(activity).getString("gcmToken", null);
        // deleteToken made InstanceID issue a new token, so the stored value must change and equal
        // the fresh one.
        assertNotEquals(token, renewed);
        assertEquals(iid.getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), renewed);
    }
}
