/*
 * Turns each incoming push message into a system notification that opens MainActivity with the
 * item type and id as extras. onMessageReceived reads the message, type and id from the data
 * bundle, falling back to a key spelled with a trailing "]" whenever the plain key is missing or
 * empty, and then calls sendNotification. sendNotification builds the notification. Its title
 * comes from the Values singleton's location name, and its small icon from the static
 * Values.island switch.
 */
package com.garvedor.crapps.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.R;
import com.garvedor.crapps.helpers.Values;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String title = data.getString("title");
        // The bracketed key is read only when the plain key gave null or "". If both are absent,
        // the value stays null.
        if (title == null || title.equals("")) {
            title = data.getString("title]");
        }
        String message = data.getString("message");
        if (message == null || message.equals("")) {
            message = data.getString("message]");
        }

        String type = data.getString("ID_type");
        if (type == null || type.equals("")) {
            type = data.getString("ID_type]");
        }

        // The id defaults to "" and is replaced only for type "0" (location_ID), "1" (event_ID) or
        // "2" (news_ID). For example, type "2" with news_ID "17" gives id "17". A null or other
        // type keeps "", while a known type whose keys are both absent yields null.
        String id = "";
        if (type != null) {
            if (type.equals("0")) {
                id = data.getString("location_ID");
                if (id == null || id.equals("")) {
                    id = data.getString("location_ID]");
                }
            } else if (type.equals("1")) {
                id = data.getString("event_ID");
                if (id == null || id.equals("")) {
                    id = data.getString("event_ID]");
                }
            } else if (type.equals("2")) {
                id = data.getString("news_ID");
                if (id == null || id.equals("")) {
                    id = data.getString("news_ID]");
                }
            }


        }

        sendNotification(title, message, type, id);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String title, String message, String type, String id) {
        Intent intent = new Intent(this, MainActivity.class);

        // If MainActivity is already in the task, the activities above it are cleared, so the tap
        // lands on that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        intent.putExtra("id", id);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the latest type and id. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(Values.getInstance().getLocationNameUpper() + " App")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // Island 0 gets the Curacao icon and 1 gets the Bonaire icon. Any other value, including 2
        // and 3, falls back to the launcher icon.
        switch (Values.island) {
            case 0:
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_curacao);
                break;
            case 1:
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_bonaire);
                break;
            default:
                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                break;
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification ID 0 makes each new message replace the previous notification
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
