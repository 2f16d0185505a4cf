/*
 * Polls every 500 ms on the main thread to find which app is in the foreground and records it in
 * AppConstants.lastForegroundPackage and lastForegroundClass, skipping this app's own package. The
 * lookup uses recent usage events when CommonUtils.isSupported() holds and the running-task list
 * otherwise; both paths fill one shared static map. onStartCommand must set appContext before
 * polling starts, because the first check runs at once and reads it. Screen on, unlock and screen
 * off broadcasts start and stop polling, while local action broadcasts feed ActionReceiver.
 * onDestroy stops polling, unregisters both receivers and quits the handler thread that onCreate
 * started.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalsafen.lockerforwhatsapp.UILApplication;

import app.locker.AppConstants;
import app.locker.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NewLockService extends Service {

    /**
     * Passed to doLock when the lock screen closes or an activity screen opens; it starts as an
     * empty string.
     */
    private String lockTarget = "";
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Raw list that onCreate clears; no element type is enforced.
     */
    private List chatList = new ArrayList();
    private HandlerThread handlerThread;

    /**
     * Receives the app-local broadcasts that registerReceivers subscribes through
     * LocalBroadcastManager.
     */
    class ActionReceiver extends BroadcastReceiver {


        ActionReceiver() {
        }

        /**
         * Three actions return early, and all other actions reach the reset at the bottom. For
         * MODIFY_APPS: at t=5000 with lastModifyTime 0, it is set to 6000 and returns; a second
         * one at t=5500 fails 6000 < 5500, falls through and resets to 0; a third at t=5600 sets
         * 6600 again. Other subscribed actions, such as unlock success or closing system dialogs,
         * also reset it to 0.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED")) {
                NewLockService.this.doLock(NewLockService.this.lockTarget, 8);
                return;
            } else if (intent.getAction().equals("com.dalsafen.applocker.action.MODIFY_APPS")) {
                if (lastModifyTime < System.currentTimeMillis()) {
                    lastModifyTime = System.currentTimeMillis() + 1000;
                    return;
                }

            } else if (intent.getAction().equals("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN")) {
                // A broadcast without the isActivity extra reads false and takes the else branch.
                boolean status = intent.getBooleanExtra("isActivity", false);
                if (status) {
                    NewLockService.this.doLock(NewLockService.this.lockTarget, 8);
                } else {
                    // The flag is cleared only once messageHandler exists, that is after onCreate
                    // has run startHandlerThread.
                    if (messageHandler != null)
                        UILApplication.getInstance().isLockScreenRunning = false;
                }
                return;

            }
            lastModifyTime = 0;
        }

    }

    /**
     * Registered directly on the service, not through LocalBroadcastManager, so it gets the system
     * screen broadcasts.
     */
    class ScreenReceiver extends BroadcastReceiver {


        ScreenReceiver() {

        }

        public void onReceive(Context context, Intent intent) {
            System.out.println( "Step 14 Inside ScreenReceiver() extends BroadcastReceiver" );
            // A screen-off event stops the status checker; screen on or unlock starts it again.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // A typical unlock delivers both screen-on and user-present; each call restarts
                // polling with an immediate check instead of adding a second chain.
                NewLockService.this.startChecking();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                NewLockService.this.startChecking();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                NewLockService.this.stopChecking();
            }
        }



    }

    /**
     * Runs on handlerThread's looper rather than the main thread, so its work stays off the thread
     * that polls.
     */
    class MessageHandler extends Handler {
        public MessageHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        public void handleMessage(Message message) {

            // On API 29 and below every message is dropped, including the default dispatch below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                return;
            }

            if (message.what == firstCode) {
                Log.e(tag, "Robin_Inside_handleMessage");
                System.out.println( "Step 11 inside handleMessage" );
            }
            super.handleMessage(message);
        }


    }

    /**
     * Null until startHandlerThread runs in onCreate; ActionReceiver tests it before clearing the
     * lock-screen flag.
     */
    public MessageHandler messageHandler;
    /**
     * Created with no looper argument, so it binds to the thread that builds the service, which is
     * where statusChecker reposts run.
     */
    private Handler mainHandler = new Handler();
    private final int firstCode = 2;
    private final int secondCode = 3;
    /**
     * Static and set on each onStartCommand; checkAppStatus passes it to the foreground lookup.
     */
    public static Context appContext;
    /**
     * Debounce deadline in epoch milliseconds, where 0 means no MODIFY_APPS broadcast is pending.
     */
    private long lastModifyTime = 0;

    /**
     * The same instance is cleared, refilled and returned by both lookup paths, so a map a caller
     * got earlier changes on the next lookup.
     */
    private static HashMap foregroundInfo = new HashMap();

    /**
     * Returns null without usage access. Otherwise it reads the last 10 s of usage events and
     * keeps the package and class of the latest MOVE_TO_FOREGROUND. If the window holds none, both
     * entries are empty strings, and that empty package still overwrites lastForegroundPackage,
     * since only this app's own package is skipped.
     */
    public static HashMap getForegroundAppUsage(Context context) {

        System.out.println( "Step 8 inside getForegroundApp()" );

        String pkgName = "";
        String className = "";

        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_10", "prmi -> " + CommonUtils.needsUsageAccess(context));
        }

        if (CommonUtils.needsUsageAccess(context)) {
            // We don't have the Usage Stats permission so we can't get the
            // current running package reliably.
            AppConstants.log( "Step 8.1 inside getForegroundApp needsUsageStatsPermission" );

            return null;
        }

        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_11", "service -> ");
        }
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        AppConstants.log( "Step 8.2 inside getForegroundApp mUsageStatsManager" );
        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_12", "" + mUsageStatsManager.toString());
        }

        long time = System.currentTimeMillis();

        // With time = 100000 the query covers events from 90000 to 100000.
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 10000, time);
        // One Event is reused; getNextEvent overwrites its fields on each call, so the needed
        // strings are copied out inside the loop.
        UsageEvents.Event event = new UsageEvents.Event();
        AppConstants.log( "Step 8.3 inside getForegroundApp usageEvents = " + event );

        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_13", "service -> ");
        }
        while (usageEvents.hasNextEvent()) {
            if (AppConstants.debugEnabled) {
                Log.e("check_lock_screen_coming_14", "service -> ");
            }
            AppConstants.log( "Step 8.4 inside getForegroundApp usageEvents.hasNextEvent()" );
            usageEvents.getNextEvent(event);

            // Later events overwrite earlier ones, so the most recent foreground move in the
            // window wins.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (AppConstants.debugEnabled) {
                    Log.e("check_lock_screen_coming_15", event.getPackageName() + " -> service -> ");
                }
                pkgName = event.getPackageName();
                className = event.getClassName();
            }
        }
        // Clearing before the puts drops any keys another caller added to the shared map.
        foregroundInfo.clear();
        foregroundInfo.put("pkg", pkgName);
        foregroundInfo.put("cls", className);
        AppConstants.log( "Step 8.5 inside getForegroundApp After hashMap.put " );

        Log.e("check_pkg_name_0",pkgName+"- ---- "+className);

        AppConstants.log("Robin Step_5.1 PackageName " + pkgName);
        AppConstants.log("Robin Step_5.2 className Robin Step_5.2 className " + className);

        // The comparison ignores case. When the top package matches this name, the previously
        // stored lastForegroundPackage and lastForegroundClass are kept.
        if (!pkgName.equalsIgnoreCase("com.dalsafen.lockerforwhatsapp")) {
            AppConstants.lastForegroundPackage = pkgName;
            AppConstants.lastForegroundClass = className;
        }

        System.out.println( "Step 9 NewLockService getForegroundApp() pkg =  " + pkgName );
        System.out.println("Step 10  NewLockService getForegroundApp() className =  " + className);

        return foregroundInfo;
    }

    /**
     * Takes the package of the top task's top activity and looks it up in PackageManager. The cls
     * entry here is ApplicationInfo.className, the package's Application class, not the activity
     * as in the usage path.
     */
    public static HashMap getForegroundAppPre(Context context) {
        System.out.println( "Step 4 NewLockService inside getForegroundAppPre " );
        PackageInfo foregroundAppPackageInfo = null;

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo topTask = runningTaskInfos.get(0);
        String foregroundTaskPackageName = topTask.topActivity.getPackageName();

        PackageManager pm = context.getPackageManager();

        try {
            foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
            System.out.println( "Step 5 foregroundAppPackageInfo.packageName =  " + foregroundAppPackageInfo.packageName );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println( "Step 5.1 NameNotFoundException -> " + e.getMessage() );
        }

        String pkgName = "";
        String className = "";

        if (foregroundAppPackageInfo != null) {

            ApplicationInfo appInfo = foregroundAppPackageInfo.applicationInfo;
            pkgName = appInfo.packageName;
            className = appInfo.className;
        }
        AppConstants.log("Step_5 backgroundPre -> ");

        foregroundInfo.clear();

        foregroundInfo.put("pkg", pkgName);
        foregroundInfo.put("cls", className);

        AppConstants.log("Robin Pre Step_5.1 PackageName " + pkgName);
        AppConstants.log("Robin Pre Step_5.2 className " + className);


        if (!pkgName.equalsIgnoreCase("com.dalsafen.lockerforwhatsapp")) {
            AppConstants.lastForegroundPackage = pkgName;
            AppConstants.lastForegroundClass = className;
        }

        System.out.println( "Step 6  NewLockService getForegroundAppPre pkg =  " + pkgName );
        System.out.println("Step 7 NewLockService getForegroundAppPre className =  " + className);

        return foregroundInfo;
    }

    /**
     * The returned map is discarded; each check matters for its updates to the AppConstants
     * foreground fields.
     */
    private void checkAppStatus() {
        Log.e(tag, "Robin Inside checkAppStatus ");
        getTopAppInfo(appContext);
    }

    /**
     * May return null on the usage path when access is missing; the older path always returns the
     * shared map.
     */
    public static HashMap getTopAppInfo(Context context) {

        System.out.println( "Step 1 inside isAppIsInBackground " );

        HashMap topAppInfo = null;

        if (CommonUtils.isSupported()) {
            System.out.println( "Step 2 NewLockService inside Util.postLollipop() " );
            if (AppConstants.debugEnabled) {
                Log.e("check_lock_screen_coming_9", "service -> ");
            }
            topAppInfo = getForegroundAppUsage(context);
        } else {
            System.out.println( "Step 3 NewLockService else Util.postLollipop() " );
            if (AppConstants.debugEnabled) {
                Log.e("check_lock_screen_coming_9.1", "service -> ");
            }
            topAppInfo = getForegroundAppPre(context);
        }
        return topAppInfo;

    }


    /**
     * Any exception from the version-specific clearing is caught, so startHandlerThread below
     * still runs.
     */
    public void onCreate() {
        super.onCreate();
        Log.e("TAG", "onCreate chatList.size() : " + chatList.size());
        try {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.e(tag, "onClick: 29 or above");
                chatList.clear();

            } else {
                Log.e(tag, "onClick: 29 below");
                // appContext is set only by onStartCommand, so on a first start this check sees
                // whatever an earlier instance stored.
                if (CommonUtils.isServiceRunning(appContext, NewLockService.class)) {
                    this.chatList.clear();
                    Log.e(tag, "onClick listdata.size() : " + this.chatList.size());
                }
            }
        } catch (Exception e) {

            if (AppConstants.debugEnabled)
                Log.e(tag, "onClick Exception : " + e.getMessage());

        }
        startHandlerThread();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    private void doLock(String str, int i) {
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            Log.e("Service destroyed", "Service destroyed");
            // Failures while unregistering or leaving the foreground are caught, so destruction
            // always completes. Polling, the action receiver and the handler thread end with the
            // service.
            stopChecking();
            LocalBroadcastManager.getInstance(NewLockService.this).unregisterReceiver(actionReceiver);
            handlerThread.quit();
            this.unregisterScreenReceiver();
            stopForeground(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Repeated start commands keep single registrations, because startChecking and
     * registerReceivers both remove the previous entry first.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println( "Step 11 Inside onStartCommand()" );

        Log.e(tag, "Robin Inside onStartCommand ");
        // Must precede startChecking, since the first status check runs synchronously and reads
        // appContext.
        appContext = this;
        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_4", "service -> ");
        }

        this.startChecking();
        this.registerReceivers();
        // The system may recreate the service after killing it.
        return START_STICKY;
    }


    /**
     * Drops the previous screen receiver first, so a later start command does not register a
     * second one alongside it.
     */
    private void registerReceivers() {
        this.unregisterScreenReceiver();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        actionFilter.addAction("com.dalsafen.applocker.action.MODIFY_APPS");
        actionFilter.addAction("com.dalsafen.applocker.action.ACTION_ACTIVITY_SCREEN_OPEN");

        actionFilter.addAction("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED");

        actionFilter.addAction("com.dalsafen.applocker.action.ACTION_LOCK_UNLOCK_SUCCESS");

        actionFilter.addAction("ACTION_FINGERPRINT_NOT_WORKING");


        // The action receiver goes through LocalBroadcastManager, while the screen receiver below is
        // registered directly on the service. Like the screen receiver, one is registered at a
        // time.
        LocalBroadcastManager.getInstance(NewLockService.this).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(NewLockService.this).registerReceiver(actionReceiver, actionFilter);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For App installed and uninstall from outside system.
            // This filter is built but not registered.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
        }


        // For screen off.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // A fresh receiver on every call; the field always holds the one that is currently
        // registered.
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);

    }

    ScreenReceiver screenReceiver;
    final ActionReceiver actionReceiver = new ActionReceiver();

    /**
     * The null check covers the first call, made before any screen receiver has been registered.
     */
    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            this.unregisterReceiver(screenReceiver);
        }
    }


    /**
     * Runs once synchronously, then reposts itself every 500 ms from the finally block, so polling
     * continues even when checkAppStatus throws. stopChecking removes only the pending repost, and
     * startChecking removes it before it runs, so one chain polls at a time.
     */
    private Runnable statusChecker = new Runnable() {
        public void run() {
            try {
                System.out.println( "Step 15 Inside mStatusChecker = new Runnable()" );
                if (AppConstants.debugEnabled) {
                    Log.e("check_lock_screen_coming_7", "service -> ");
                }
                NewLockService.this.checkAppStatus();
            } finally {
                NewLockService.this.mainHandler.postDelayed(statusChecker, 500L);
            }
        }
    };

    /**
     * Removing the pending repost first means a restart replaces the running chain; the check then
     * runs right away on the calling thread.
     */
    public void startChecking() {
        stopChecking();
        runStatusCheck();
    }


    /**
     * Calls run directly instead of posting it, so the first check happens before this method
     * returns and later ones come from mainHandler.
     */
    void runStatusCheck() {
        if (AppConstants.debugEnabled) {
            Log.e("check_lock_screen_coming_6", "service -> ");
        }
        statusChecker.run();
    }

    /**
     * The thread has to be started before the handler is built, because getLooper returns null for
     * a thread that is not alive.
     */
    void startHandlerThread() {
        handlerThread = new HandlerThread("ServiceThread");
        handlerThread.start();
        messageHandler = new MessageHandler(handlerThread);
    }

    /**
     * Removes every queued post of statusChecker; a check that is already running still queues one
     * repost from its finally block.
     */
    public void stopChecking() {
        this.mainHandler.removeCallbacks(this.statusChecker);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Sent with sendBroadcast to the whole system, unlike the local action broadcasts; the extra
     * is the Configuration orientation value, for example 1 for portrait or 2 for landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println( "Step 12 Inside onConfigurationChanged()" );
        super.onConfigurationChanged(newConfig);
        Intent intent = new Intent("ACTION_ORIENTATION_CHANGE");
        intent.putExtra("orientation", newConfig.orientation);
        sendBroadcast(intent);
    }


}
