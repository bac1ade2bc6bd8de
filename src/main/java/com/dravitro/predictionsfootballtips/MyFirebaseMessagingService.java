package com.dravitro.predictionsfootballtips;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Builds and posts incoming notification messages itself, with the app name prefixed to the title,
 * on a high-importance channel.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "channel_id";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A data-only message has no notification part to show.
        if (message.getNotification() == null) {
            return;
        }
        // Récupère le titre et le corps de la notification
        String title = message.getNotification().getTitle();
        String msg = message.getNotification().getBody();

        // Ajoute le nom de l'application au titre
        String appName = getString(R.string.app_name); // Nom de l'application défini dans les strings
        // For example, app name "Tips" and title "Today" give "Tips - Today"; no title gives "Tips".
        String fullTitle = title != null ? appName + " - " + title : appName;

        // Crée une notification personnalisée avec le titre modifié
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(fullTitle)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_notification); // Icône personnalisée pour la notification

        // Envoie la notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each new message replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before a notification is posted to CHANNEL_ID. Creating it again
        // with the same id only updates its name and description.
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        String channelName = getString(R.string.channel_name);
        String channelDescription = getString(R.string.channel_description);
        // On channel-based Android versions, IMPORTANCE_HIGH decides heads-up display. The
        // builder's priority only matters on older versions.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDescription);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
