package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.locker.CommonUtils;
import app.locker.VirusNagDialog.SliderItem;
import app.promo.PromoHelper;
import com.dalsafen.lockerforwhatsapp.receiver.OnPowerChanged;

/**
 * The application: holds the two preference stores, the activity in front, the promo app lists and the
 * flags that screens share.
 */
public class UILApplication extends Application {

    private static UILApplication instance;
    public static Context appContext;

    public Activity currentActivity;
    /** Set when the installed version differs from the one saved at the last start. */
    public boolean appUpdated;
    /** Gates the recommend-app-lock dialog on the home screen; cleared once the dialog has run. */
    public boolean appLockDialogEnabled = true;
    /** True while a lock screen is in front. */
    public boolean isLockScreenRunning;

    public static UILApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("my_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Power changes reach only receivers registered in code, for as long as the app runs.
        IntentFilter powerChanges = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerChanges.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new OnPowerChanged(), powerChanges);
    }

    /** The PreferenceManager default store, which the settings screen's switches write. */
    public SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** The app's own store. */
    public SharedPreferences getAppPreferences() {
        return getSharedPreferences("app_preferences", MODE_PRIVATE);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Promo apps of the slider and the chat-list rows: the shown ones that are not installed yet. */
    public List<SliderItem> getSliderItems() {
        List<SliderItem> items = new ArrayList<>();
        for (SliderItem item : getPromoApps()) {
            if (!PromoHelper.isPackageInstalled(this, item.getPackageName())) {
                items.add(item);
            }
        }
        return items;
    }

    /** Promo apps that are shown, installed or not. */
    public List<SliderItem> getPromoApps() {
        return shown((List<SliderItem>) CommonUtils.getAppList(this));
    }

    /** Promo apps of the lock screen's card. */
    public List<SliderItem> getTrackedPromoApps() {
        return shown((List<SliderItem>) CommonUtils.getLockScreenApps(this));
    }

    private static List<SliderItem> shown(List<SliderItem> apps) {
        List<SliderItem> shown = new ArrayList<>();
        for (SliderItem item : apps) {
            if (item.visible) {
                shown.add(item);
            }
        }
        return shown;
    }
}
