/*
 * Builds MyFirebaseMessagingService under Robolectric and checks the notification channel that
 * exists once the app and the service are created. It then feeds the service broadcast intents in
 * FCM's wire format through handleIntent, not through onMessageReceived. Robolectric's shadow
 * NotificationManager then shows what was posted.
 */
package com.dravitro.predictionsfootballtips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A notification message, handed to the service the way FCM's runtime does, is posted. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void eachMessageIsPostedOnTheHighImportanceChannel() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Null if nothing registered channel_id during creation, and getImportance would then
        // throw.
        NotificationChannel channel = manager.getNotificationChannel("channel_id");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(service.getString(R.string.channel_name), channel.getName());
        assertEquals(service.getString(R.string.channel_description), channel.getDescription());

        service.handleIntent(message("1", "Aujourd'hui", "Trois nouveaux pronostics"));
        service.handleIntent(message("2", "Demain", "Cinq nouveaux pronostics"));
        // Without gcm.n.e this message carries only data, and the check below expects it to post
        // nothing.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "3").putExtra("from", "tips").putExtra("tip", "1X"));

        // The shadow counts active notifications, so a repost under the same id replaces the
        // earlier one rather than adding another.
        assertEquals("a second message replaces the first; a data-only one posts nothing", 1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        // The title is the app name and the message title joined by " - ", so "Demain" becomes
        // app_name + " - Demain". The body passes through unchanged.
        assertEquals(service.getString(R.string.app_name) + " - Demain",
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cinq nouveaux pronostics", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_id", notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
    }

    private static Intent message(String id, String title, String body) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", id)
                .putExtra("from", "tips")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", title)
                .putExtra("gcm.n.body", body);
    }
}
