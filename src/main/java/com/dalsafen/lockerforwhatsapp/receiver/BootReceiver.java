/*
 * When any broadcast reaches it, calls CommonUtils.showPersistentNotification if accessibility is
 * off overall or not enabled for this package. The intent's action is never checked.
 */
package com.dalsafen.lockerforwhatsapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;

import app.locker.CommonUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AccessibilityServiceHandler1.isAccessibilityEnabled(context) ||
                !AccessibilityServiceHandler1.isAccessibilityEnabledForPackage(context)) {
            CommonUtils.showPersistentNotification(context);
        }
    }
}
