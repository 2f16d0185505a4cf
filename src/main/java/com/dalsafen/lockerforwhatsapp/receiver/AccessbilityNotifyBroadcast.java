/*
 * On each broadcast, checks on a worker thread whether AccessibilityServiceHandler1 appears among
 * the running services. If it does not, it flips a stored permission flag and posts a
 * high-priority warning notification that opens HomeActivity. onReceive builds the tap target
 * first. An AsyncTask then decodes the launcher bitmap and calls isServiceRunning off the main
 * thread. onPostExecute, back on the main thread, reads that result and the bitmap field the task
 * wrote. The notification uses the platform builder and a channel on Android O and later, and
 * NotificationCompat before that.
 */
package com.dalsafen.lockerforwhatsapp.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;

import app.locker.AppPrefs;

public class AccessbilityNotifyBroadcast extends BroadcastReceiver {

    /**
     * Fixed id, so a new warning replaces the one already shown instead of stacking.
     * WaterReminderReceiver posts under the same value, so a warning from either receiver replaces
     * the other's.
     */
    public int notificationId = 3658;
    /**
     * Scans every running-service entry and returns true if any has the class name of cls. The
     * loop does not stop at the first match, so one match or several give the same true. An empty
     * list, or a SecurityException from the lookup, leaves the result false.
     */
    public boolean isServiceRunning(Class<?> cls, Context context) {
        boolean isServiceExists = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (cls.getName().equals(service.service.getClassName())) {
                    isServiceExists = true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return isServiceExists;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Launcher-style intent for HomeActivity, wrapped with request code 0 and FLAG_IMMUTABLE.
        // The intent and code are the same on every broadcast, so each call yields an equivalent
        // PendingIntent.
        Intent appIntent = new Intent(context, HomeActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                appIntent, PendingIntent.FLAG_IMMUTABLE);
        new AsyncTask<Void, Void, Boolean>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
            // only after doInBackground returns, so the decoded bitmap is in place when the
            // notification is built.
            private Bitmap largeIcon;

            @Override
            protected Boolean doInBackground(Void... voids) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                // Any exception from the lookup falls through to return false. The post step
                // treats that as a stopped service and shows the warning.
                try {
                   return isServiceRunning(AccessibilityServiceHandler1.class,context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean serviceRunning) {
                super.onPostExecute(serviceRunning);
                if (!serviceRunning) {
                    // Stores the negation of what isPermissionGrantedAlt returns: a true read
                    // stores false, and a false read stores true.
                    AppPrefs.setPermissionGranted(!AppPrefs.isPermissionGrantedAlt());
                    Notification notification;
                    NotificationManager notificationManager;
                    // On O and later, a channel must be registered before notify. Registering the
                    // same id again on later broadcasts does not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel notificationChannel = new NotificationChannel("WaterReminder", context.getString(R.string.app_name), importance);

                        Notification.Builder builder = new Notification.Builder(context, notificationChannel.getId());
                        builder.setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(largeIcon)
                                .setContentTitle("Accessbility service is off!")
                                .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                                .setStyle(new Notification.BigTextStyle().bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                                .setContentIntent(pendingNotificationIntent);
                        // A tap launches HomeActivity through the PendingIntent and also dismisses
                        // the notification.
                        builder.setAutoCancel(true);
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(notificationChannel);
                        notification = builder.build();
                    } else {
                        // Before O there is no channel. The single-argument compat builder posts
                        // without one.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(largeIcon)
                                .setContentTitle("Accessbility service is off!")
                                .setContentText(context.getResources().getString(R.string.accessibility_service_des))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.message_accessbility_restart)))
                                .setContentIntent(pendingNotificationIntent);
                        builder.setAutoCancel(true);
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        notification = builder.build();
                    }
                    // Max priority plus default sound and vibration set the alert's prominence
                    // before O. From O on, the channel's high importance governs that instead.
                    notification.priority = Notification.PRIORITY_MAX;
                    notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    notificationManager.notify(notificationId, notification);
                }
            }
        }.execute();


    }
}
