package com.dalsafen.lockerforwhatsapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.locker.AppConstants;
import app.locker.CommonUtils;

/**
 * The Allow and Deny buttons of the "accessibility service is off" notification: Allow opens the
 * accessibility settings, Deny removes the notification.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.actionAllowKey.equals(intent.getAction())) {
            CommonUtils.openAccessibilitySettings(context, false);
        } else if (AppConstants.actionDenyKey.equals(intent.getAction())) {
            CommonUtils.cancelNotification(context);
        }
    }
}
