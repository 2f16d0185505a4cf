/*
 * Declares a broadcast receiver whose constructor and onReceive both do nothing, so every
 * broadcast delivered to it is ignored.
 */
package com.dalsafen.lockerforwhatsapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomReceiver extends BroadcastReceiver {

    public CustomReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
