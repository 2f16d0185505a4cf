/*
 * Receives Firebase Cloud Messaging callbacks. A message with a data map goes to
 * handleDataPayload, and one with a notification part is shown as a local notification that opens
 * HomeActivity in a fresh task. New registration tokens go to sendRegistrationToServer.
 * showNotification takes each post's id from the current time, so separate messages appear as
 * separate notifications, and it registers a low-importance channel on Android O and later.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;

import java.util.Date;

public class FBC_Service extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // The two checks are independent, so a message carrying both a data map and a notification
        // part takes both paths.
        if (message.getData().size() > 0) {
            handleDataPayload();
        }

        if (message.getNotification() != null) {
            showNotification(message.getNotification());
        }
    }

    @Override
    public void onNewToken(String token) {

        sendRegistrationToServer(token);
    }

    public final void handleDataPayload() {

    }

    public final void sendRegistrationToServer(String token) {
        // Logs only a fixed message; the token value itself is not written to the log.
        Log.e("token","sendRegistrationToServer token received");
    }

    public final void showNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK makes a tap start HomeActivity in a fresh task, clearing
        // whatever the app's task held before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The cast keeps the low 32 bits of the millisecond clock, so the id can wrap or go
        // negative: 4,294,967,301 ms becomes 5. It is used as both request code and notification
        // id. Messages arriving in different milliseconds therefore neither share a PendingIntent
        // nor replace each other's notification.
        int fid = (int) new Date().getTime();

        PendingIntent contentIntent = PendingIntent.getActivity(this, fid,
                intent, PendingIntent.FLAG_IMMUTABLE);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The app name string doubles as the channel id, while the channel's user-visible name is
        // the fixed "Reminder".
        String channelId = getString(R.string.app_name);

        Notification mNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance lets the channel post its notifications without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Reminder", importance);
            Notification.Builder builder = new Notification.Builder(this, channelId);

            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setContentIntent(contentIntent);

            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));

            builder.setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setSmallIcon(R.drawable.lfw_notification)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new Notification.BigTextStyle());

            notificationManager.createNotificationChannel(notificationChannel);

            mNotification = builder.build();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        } else {

            // Before O the compat builder ignores the channel id, so this branch creates no
            // channel.
            NotificationCompat.Builder compatBuilder =
                    new NotificationCompat.Builder(this, channelId);

            compatBuilder.setAutoCancel(true);
            compatBuilder.setOngoing(false);
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setContentIntent(contentIntent);

            compatBuilder.setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setSmallIcon(R.drawable.lfw_notification);

            compatBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mNotification = compatBuilder.build();
        }

        notificationManager.notify(fid, mNotification);
    }

}
