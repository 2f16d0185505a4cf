/*
 * Decides from accessibility events when to cover the app in AppConstants.whatsAppPackage with a
 * passcode lock: for the whole app under the app_lock preference, or for single chats stored in
 * AppDatabase. It also adds the open chat to that store when AppPrefs.isWhatsAppOpened is set.
 * onAccessibilityEvent hands events to checkPackageLocked. That method filters out system,
 * keyboard, launcher and own windows and records packages, classes and tabs in AppPrefs. For a
 * Conversation window it reloads the locked chats, scans the window with iterateNodes and runs
 * MainLockerTask. AppPrefs' lock time serves as a shared quiet window, and ScreenReceiver pauses
 * event handling while the screen is off.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforwhatsapp.R;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.ui.RateUsDialog;
import com.dalsafen.lockerforwhatsapp.utils.AppDatabase;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppExecutors;
import app.locker.AppPrefs;
import app.locker.CommonUtils;
import app.locker.PasswordMode;
import app.locker.VirusNagDialog;
import app.model.ChatEntry;
import app.promo.PromoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AccessibilityServiceHandler1 extends AccessibilityService {
    /**
     * Read in onServiceConnected: when true, the lock time is reset and HomeActivity started, then
     * the flag is cleared so a later connection does not open it again.
     */
    public static boolean openHomeOnConnect;
    public static boolean pendingScreenLock;
    /**
     * Shared by both foreground lookups. Each one clears it, puts "pkg" and "cls", and returns
     * this same map, so a caller holding an earlier result sees the next lookup's values too.
     */
    public static HashMap foregroundAppInfo = new HashMap<>();
    public static AdRequest adRequest = new AdRequest.Builder().build();
    /**
     * Set from every event that has a package name, before any filtering, so showLockScreen
     * compares against the package of the latest event; it stays null until the first such event.
     */
    public String currentPackage;
    public final String systemUiPackage = "com.android.systemui";
    /**
     * Cleared once a chat lock has been shown or the lock screen closed. It is raised again by
     * events such as leaving to the launcher, a "Message from" text, a screen-on after a hidden
     * overlay, or the overlay's callback.
     */
    public boolean needsLock = true;
    /**
     * Reset to "" before each Conversation scan; iterateNodes sets it to the first TextView text
     * it meets, and MainLockerTask builds its ChatEntry from it.
     */
    public String currentChatName = "";
    /**
     * showLockScreen(false) clears it. It is set when the user leaves the messaging app for a
     * system UI window, or when an event arrives while a notification tap is still pending.
     */
    public static boolean lockRequested = false;
    public static boolean serviceActive;
    public static VirusNagDialog.SliderItem promoApp;
    /**
     * Name taken from a tapped notification. While it is non-null the Conversation scan in
     * checkPackageLocked is skipped; ClearChatNameTask sets it back to null 1 s after the tap.
     */
    public String pendingChatName;
    /**
     * True only between a SCREEN_OFF that hid a showing overlay and the next SCREEN_ON or
     * USER_PRESENT.
     */
    public boolean screenOffLocked;
    /**
     * Set at the start of MainLockerTask's add path, when the app's own lock prompt is seen, or on
     * an overlay unlock without app_lock; cleared by any com.whatsapp event whose class is not
     * Conversation.
     */
    public boolean lockDismissed;
    /**
     * Raw list of ChatEntry. onCreate loads it from the database, and each Conversation window
     * replaces it with an empty list and reloads it on the background executor. Lookups use
     * contains, so matching depends on ChatEntry.equals.
     */
    public List lockedChats;
    public AppDatabase appDatabase;
    public Context appContext;
    /**
     * Built lazily by initLockOverlay, either when a lock is about to show or on events from
     * packages other than the messaging app.
     */
    public AppLockActivityOverLay lockOverlay;
    public FingerprintManager fingerprintManager;
    /**
     * Created with the service on the main thread, so ClearChatNameTask, the window scan and
     * statusChecker, all posted through it, run on the main looper.
     */
    public Handler mainHandler = new Handler();

    /**
     * Looks chatName up in lockedChats as a locked ChatEntry. On a hit it stores the name, marks
     * the chat locked, and shows the lock unless the last lock time is under 500 ms ago. On a miss
     * it marks the chat unlocked and, unless isCall is true, runs the pending LockRunnable, which
     * clears it. The notification path calls this first with isCall true and then with false, so a
     * miss on the first name guess keeps the runnable for the second try.
     */
    public final boolean showLockForNotification(String chatName, boolean isCall) {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 49 Inside AccessibilityService isNeedLockForNotification() 559");
        ChatEntry chatEntry = new ChatEntry();
        try {
            chatEntry.setName(chatName);
            chatEntry.setLocked(true);
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 50 Inside AccessibilityService isNeedLockForNotification() 569 CHATNAME =" + chatName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // lockedChats has to be loaded by now; onCreate starts that load so a tap before any chat
        // window still has a list to search.
        boolean lockNeeded = lockedChats.contains(chatEntry);

        if (lockNeeded) {
            AppPrefs.setLockedChatName(chatName);
            AppPrefs.setChatLocked(true);
            // Example: with a stored lock time of 10,000 ms, a call at 10,400 shows nothing and
            // one at 10,600 shows the lock.
            if (System.currentTimeMillis() > AppPrefs.getLockTime() + 500) {
                if (AppConstants.debugEnabled)
                    System.out.println("LFW Test Round Step 4 case : chat lock from Notification");
                showLockScreen(false);

            }
            // Cleared after any hit, even when the 500 ms window held the lock back.
            needsLock = false;
        } else {
            if (!isCall && lockRunnable != null)
                lockRunnable.run();
            AppPrefs.setChatLocked(false);
        }

        return lockNeeded;
    }

    /**
     * True only for a list of four or more texts holding one of the exact labels Collapse, Expand,
     * COLLAPSE, EXPAND or Mark as read. The match is case-sensitive, so "collapse" does not count.
     */
    public final boolean isNotificationGroup(List event) {
        if (event == null || event.size() < 4)
            return false;

        return event.contains("Collapse") || event.contains("Expand")
                || event.contains("Mark as read")
                || event.contains("COLLAPSE")
                || event.contains("EXPAND");
    }

    /**
     * Returns the first text that passes three tests, or "" when none does. It must not be a
     * notification label, end in "new message" or equal eventText. A text of two or three
     * characters ending in "m", such as "5m", is dropped only when the list starts with
     * "Collapse", or with eventText followed by "Collapse". A non-letter text containing ":" is
     * dropped, so "10:45" is skipped while "Bob" passes. Example: ["WhatsApp", "Alice", "now",
     * "hi"] with eventText "WhatsApp" returns "Alice".
     */
    public final String getNameFromList(List list, String eventText) {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 58 Inside AccessibilityService getNamefromList() 856 ");
        // The test reads positions 0 and 1 of the list, so it needs two or more entries; the only
        // caller passes four or more.
        for (Object obj : list) {
            String name = obj.toString();
            if (!(name.equalsIgnoreCase("whatsapp") || name.equalsIgnoreCase("now") || name.equalsIgnoreCase("•")
                    || name.equalsIgnoreCase("in 3m") || name.equalsIgnoreCase("Collapse") || name.equalsIgnoreCase("Expand")
                    || name.equalsIgnoreCase("Expand button") || name.toLowerCase().endsWith("new message") || name.equalsIgnoreCase("Reply") || name.equalsIgnoreCase("Mark as read") || name.equals(eventText))
                    && (((!list.get(0).toString().equalsIgnoreCase(eventText)
                    || !list.get(1).toString().equalsIgnoreCase("Collapse")) && !list.get(0).toString().equalsIgnoreCase("Collapse"))
                    || (name.length() != 2 && name.length() != 3 || !name.endsWith("m")))
                    && (!isNonAlphaName(name) || !name.contains(":"))) {
                return name;
            }
        }

        return "";
    }

    /**
     * True for any string that is not made only of ASCII letters, including "", "Bob 2" and "Zoë";
     * "Bob" gives false.
     */
    public final boolean isNonAlphaName(String name) {
        return !Pattern.matches("[a-zA-Z]+", name);
    }

    /**
     * Used when getNameFromList's guess is not a locked chat. It finds the first text passing the
     * same label and short-time tests, without the colon test, and from there splits each later
     * text on double spaces. Example: ["WhatsApp", "Alice", "Alice  hi", "now"] with eventText
     * "WhatsApp" starts at index 1 and stores "Alice". It then meets "Alice" again inside "Alice
     * hi" and returns it. Returns "" when no start is found or nothing repeats.
     */
    public final String getNameFromDuplicates(List list, String eventText) {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 59 Inside AccessibilityService getNamefromDuplicates() 880 ");
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).toString();
            if (!(name.equalsIgnoreCase("whatsapp") || name.equalsIgnoreCase("now") || name.equalsIgnoreCase("•")
                    || name.equalsIgnoreCase("in 3m") || name.equalsIgnoreCase("Collapse") || name.equalsIgnoreCase("Expand")
                    || name.equalsIgnoreCase("Expand button") || name.toLowerCase().endsWith("new message") || name.equalsIgnoreCase("Reply") || name.equalsIgnoreCase("Mark as read") || name.equals(eventText))
                    && (((!list.get(0).toString().equalsIgnoreCase(eventText)
                    || !list.get(1).toString().equalsIgnoreCase("Collapse")) && !list.get(0).toString().equalsIgnoreCase("Collapse"))
                    || (name.length() != 2 && name.length() != 3 || !name.endsWith("m")))) {
                index = i;
                break;

            }

        }
        // The first piece of text that shows up twice is taken as the chat name
        ArrayList<String> nameList = new ArrayList<>();
        String nameText = "";
        if (index != -1) {
            // The last entry of the list is never examined, so a repeat that would appear only
            // there gives "".
            for (int i = index; i < list.size() - 1; i++) {
                String name = list.get(i).toString();
                if (!(name.equalsIgnoreCase("whatsapp") || name.equalsIgnoreCase("now") || name.equalsIgnoreCase("•")
                        || name.equalsIgnoreCase("in 3m") || name.equalsIgnoreCase("Collapse") || name.equalsIgnoreCase("Expand")
                        || name.equalsIgnoreCase("Expand button") || name.toLowerCase().endsWith("new message") || name.equalsIgnoreCase("Reply") || name.equalsIgnoreCase("Mark as read") || name.equals(eventText))) {
                    // Only two spaces split a text; "Alice hi" with a single space stays one
                    // piece.
                    String[] nameArr = name.split("  ");
                    for (String s : nameArr) {
                        if (!nameList.contains(s)) {
                            nameList.add(s);
                        } else {
                            nameText = s;
                            break;
                        }
                    }
                }
                // Stops at the first text that produced a repeat, so later duplicates are not
                // considered.
                if (!nameText.equals(""))
                    break;
            }

        }
        return nameText;
    }

    /**
     * SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime. Each call replaces the
     * receiver an earlier connection registered, and a registration failure is only printed.
     */
    public final void registerScreenReceiver() {
        IntentFilter internalReceiverFilter = new IntentFilter();
        internalReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        internalReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT is handled like SCREEN_ON, so events resume both when the screen lights and
        // when the device is unlocked.
        internalReceiverFilter.addAction(Intent.ACTION_USER_PRESENT);

        try {
            if (screenReceiver != null) this.unregisterReceiver(screenReceiver);
            screenReceiver = new ScreenReceiver();
            this.registerReceiver(screenReceiver, internalReceiverFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted 1 s after a notification tap is handled; clearing pendingChatName lets Conversation
     * windows be scanned again.
     */
    public class ClearChatNameTask implements Runnable {
        @Override
        public void run() {
            pendingChatName = null;
        }
    }

    /**
     * Two modes chosen by isWhatsAppOpened. When it is set, the current chat is added to the locked
     * list, saved, and HomeActivity is brought back. Otherwise the chat is checked against
     * lockedChats, and the lock is shown if it is there.
     */
    public class MainLockerTask implements Runnable {
        @Override
        public void run() {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 41 Inside AccessibilityService MainLocker() 406");
            appDatabase = AppDatabase.getInstance(getApplicationContext());
            final ChatEntry chatEntry = new ChatEntry();
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 42 Inside AccessibilityService MainLocker() 416 CHATNAME = " + currentChatName);
            try {
                chatEntry.setName(currentChatName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppPrefs.isWhatsAppOpened()) {

                // In this add path the lookup uses an unlocked entry, while the check path below
                // marks it locked first; whether that flag matters depends on ChatEntry.equals.
                chatEntry.setLocked(false);
                lockDismissed = true;
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 43 Inside AccessibilityService MainLocker() 450");
                if (lockedChats != null) {
                    Log.e("serializeCoo", "" + lockedChats.toString());
                }

                Log.e("serializeCo", chatEntry.toString());
                // A new chat goes to the front of the in-memory list at once. A separate entry
                // with the same name, locked, unselected and with a new random color, is inserted
                // into the database in the background.
                if (!lockedChats.contains(chatEntry)) {
                    chatEntry.setLocked(true);
                    chatEntry.setSelected(false);
                    chatEntry.setColorIndex(CommonUtils.randomIndex());
                    lockedChats.add(0, chatEntry);
                    // Example: with a lock time of 20,000 ms, a run at 20,900 adds the chat
                    // without showing the lock, and one at 21,100 shows it.
                    if (System.currentTimeMillis() > AppPrefs.getLockTime() + 1000) {
                        if (AppConstants.debugEnabled)
                            System.out.println("LFW Test Round Step 2 case : chat lock");
                        showLockScreen(false);
                    }

                    needsLock = false;

                    final ChatEntry newEntry = new ChatEntry(currentChatName, true, false, CommonUtils.randomIndex());

                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 44 Inside AccessibilityService MainLocker() 468");
                    AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("SerializableObjectAcc", newEntry.toString());
                            appDatabase.chatDao().insert(newEntry);
                        }
                    });
                    //Load Interstitial Ad
                    if (!AppPrefs.isNewUser() && !PromoHelper.isFixerBundleInstalled(appContext)
                            && !PromoHelper.isKidsBundleInstalled(appContext)) {
                        AdHelper.loadInterstitial(appContext, false);
                        long lastTime = System.currentTimeMillis();
                        if (AppPrefs.getInterstitialAdTimeInterval() == 0L)
                            AppPrefs.setInterstitialAdTimeInterval(lastTime);
                    }
                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 45 Inside AccessibilityService MainLocker() 486");
                    if (AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(appContext)
                            && !PromoHelper.isFixerBundleInstalled(appContext)) {
                        AdHelper.loadInterstitial(appContext, false);
                        long lastTime = System.currentTimeMillis();
                        if (AppPrefs.getInterstitialAdTimeInterval() == 0L)
                            AppPrefs.setInterstitialAdTimeInterval(lastTime);
                    }
                    // The toast is posted to the main looper, so it shows whichever thread runs
                    // this task.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, getResources().getString(R.string.chat_added_success), Toast.LENGTH_SHORT).show();
                        }
                    });


                } else {
                    // A chat already in the list is not added again; only the restriction flag and
                    // a notice are raised.
                    AppConstants.isRestricted = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, getResources().getString(R.string.chat_exists), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 45.1 Inside AccessibilityService MainLocker() 486");
                // Clearing the flag makes the next Conversation event check the lock instead of
                // adding the chat again. The lock time set 1 s ahead suppresses lock checks for
                // about 2 s.
                AppPrefs.setWhatsAppOpened(false);
                AppPrefs.setLockTime(System.currentTimeMillis() + 1000);

                Intent wtsappIntent = new Intent(appContext, HomeActivity.class);

                try {
                    // A Service context cannot start an activity without FLAG_ACTIVITY_NEW_TASK,
                    // so this first attempt can throw; the retry below replaces the reorder flag
                    // with NEW_TASK.
                    wtsappIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    appContext.startActivity(wtsappIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    wtsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    appContext.startActivity(wtsappIntent);
                }
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 46 Inside AccessibilityService MainLocker() 512");
                AppPrefs.setWhatsAppOpened(false);
            } else {
                if (AppConstants.debugEnabled) {
                    System.out.println("LFW Test Round Step 3.2 case : chat lock");
                    Toast.makeText(appContext, "LFW Test Round Step 3.2 case", Toast.LENGTH_SHORT).show();
                }
                // Check path: on a hit, the name and chat-locked flag go to AppPrefs whether or
                // not the lock is shown right now.
                chatEntry.setLocked(true);
                if (lockedChats.contains(chatEntry)) {
                    if (AppConstants.debugEnabled) {
                        System.out.println("LFW Test Round Step 3.1 case : chat lock - " + needsLock);

                    }
                    AppPrefs.setLockedChatName(currentChatName);
                    AppPrefs.setChatLocked(true);
                    // The lock is shown only when the last event text was "WhatsApp" and the quiet
                    // window has passed. The previous stored package moves to setSecondLastAccessPackage and
                    // the current one to setLastAccessPackage. The lock time is moved 2 s back so
                    // the next check is not held off.
                    if (System.currentTimeMillis() > AppPrefs.getLockTime() + 1000 && lastEventText.equals("WhatsApp")) {
                        if (AppConstants.debugEnabled)
                            System.out.println("LFW Test Round Step 3 case : chat lock");
                        // Example: with lastEventText "WhatsApp" and a lock time of 5,000 ms, a
                        // run at 6,200 passes the window, shows the lock and stores a lock time of
                        // 4,200.
                        AppPrefs.setSecondLastAccessPackage(AppPrefs.getLastAccessPackage());
                        AppPrefs.setLastAccessPackage(currentPackage);
                        AppPrefs.setLockTime(System.currentTimeMillis() - 2000);
                        showLockScreen(false);
                    }
                    // On devices whose Build.MANUFACTURER and Build.MODEL match the listed
                    // strings, needsLock is cleared after a hit, whether or not the lock was
                    // shown.
                    String manufacturer = Build.MANUFACTURER;
                    if (manufacturer.equalsIgnoreCase("Samsung") || manufacturer.equalsIgnoreCase("Vivo")) {
                        String name = Build.MODEL;
                        if (name.equalsIgnoreCase("SM-S908B") || name.equalsIgnoreCase("SM-S908E") || name.equalsIgnoreCase("SM-S908U") || name.equalsIgnoreCase("SM-S908U1") || name.equalsIgnoreCase("SM-S908W")) {
                            needsLock = false;
                        }

                    }
                } else {

                    // A miss clears the flag, so a later HomeActivity event has nothing left to
                    // clear.
                    AppPrefs.setChatLocked(false);
                }
            }


            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 47 Inside AccessibilityService MainLocker() 529");
        }
    }

    /**
     * Non-null from a notification tap until it runs. While it is set, launcher, home and recents
     * events only raise needsLock, and some other events mark it to hide the overlay when it runs.
     */
    public LockRunnable lockRunnable = null;

    /**
     * Runs once per tap and then clears lockRunnable. showOverlay is set by checkPackageLocked
     * when another event arrives during the tap, and it makes the run hide the overlay as well.
     */
    public class LockRunnable implements Runnable {
        public boolean showOverlay;

        public final void setShowOverlay(boolean showOverlay) {
            this.showOverlay = showOverlay;
        }

        @Override
        public void run() {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 48 Inside AccessibilityService LockRunnable() 547");
            // Without a prior setShowOverlay(true), a run only clears the field.
            if (showOverlay)
                lockOverlay.setOverlayVisibility(View.GONE);
            lockRunnable = null;
        }
    }

    /**
     * Searches the system's list of enabled services. An id counts when it starts with this app's
     * package name and ends with this class's simple name, as in
     * "package/.service.AccessibilityServiceHandler1". Returns false for a null context, a missing
     * manager, or accessibility turned off. The package name comes from UILApplication, not from
     * context.
     */
    public static boolean isAccessibilityEnabledForPackage(Context context) {
        if (context == null)
            return false;
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 57 Inside AccessibilityService isAccessibilityEnabledForPackage() 835 ");
        final String serviceCanonicalClassName = AccessibilityServiceHandler1.class.getSimpleName();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (null != enabledServices) {
                for (AccessibilityServiceInfo info : enabledServices) {
                    String id = info.getId();
                    if (!TextUtils.isEmpty(id) && id.startsWith(UILApplication.getInstance().getPackageName()) && id.endsWith(serviceCanonicalClassName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the component's enabled setting in the package manager. The default state
     * counts as enabled, and only an explicit COMPONENT_ENABLED_STATE_DISABLED gives false, so
     * this says nothing about whether the user switched the service on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 56 Inside AccessibilityService isAccessibilityEnabled() 820 ");
        return context != null && context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AccessibilityServiceHandler1.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        return super.getRootInActiveWindow();
    }

    /**
     * Depth-first search for the chat name. At each level, the first TextView child with non-null
     * text becomes currentChatName, and the chat task runs if that text is non-empty. A TextView
     * with empty text still ends the loop at its level, so its later siblings are not visited. Any
     * exception is printed and ends the search.
     */
    public void iterateNodes(AccessibilityNodeInfo root, Runnable chatScreen) {
        try {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 51 Inside AccessibilityService iterateNodes() 602 ");
            if (root == null) return;

            // The first TextView with text found in the window is taken as the chat name
            for (int i = 0; i < root.getChildCount(); i++) {

                AccessibilityNodeInfo node = root.getChild(i);
                if (node != null && node.getClassName() != null) {
                    if (node.getClassName().toString().equals("android.widget.TextView")) {
                        if (node.getText() != null) {
                            try {
                                currentChatName = node.getText().toString();
                                lastChatName = currentChatName;
                                if (AppConstants.debugEnabled)
                                    System.out.println("LFW debug step 52 Inside AccessibilityService iterateNodes() 616 Chat Name = " + currentChatName);
                                Log.e("Serialize", node.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("error", "error  " + e.getMessage());
                            }
                            if (currentChatName != null && !TextUtils.isEmpty(currentChatName)) {
                                // The task runs on the calling thread, which for the Conversation
                                // scan is the main thread through mainHandler.
                                chatScreen.run();
                            }
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(currentChatName))
                    return;
                // Reached only while no name is set, so the search goes into this child before
                // moving to its next sibling.
                iterateNodes(node, chatScreen);
            }
        } catch (Exception IgnoredExcpetion) {
            IgnoredExcpetion.printStackTrace();
        }
    }

    /**
     * Events are dropped while eventsEnabled is false, which ScreenReceiver sets on SCREEN_OFF;
     * any exception from the handling is printed and that event is lost.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 31 Inside AccessibilityService onAccessibilityEvent() 98");
            if (!eventsEnabled)
                return;
            checkPackageLocked(event);

        } catch (Exception IgnoredExcpetion) {
            IgnoredExcpetion.printStackTrace();

        }

    }

    /**
     * Once posted, polls getForegroundApp every 500 ms; the finally reposts even when the poll
     * throws, so polling goes on until its callbacks are removed from mainHandler.
     */
    public Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (AppConstants.debugEnabled)
                    System.out.println("Step 15 Casey Inside mStatusChecker = new Runnable()");
                getForegroundApp(appContext);
            } finally {
                mainHandler.postDelayed(statusChecker, 500);
            }
        }
    };

    /**
     * Every call in this class passes false, which clears lockRequested; true would set it, but
     * only for the messaging package. Nothing else happens unless currentPackage is
     * AppConstants.whatsAppPackage, so no lock is shown over another app. currentPackage must
     * already be set, which the first event does.
     */
    public final void showLockScreen(Boolean includeRecentPin) {
        if (!includeRecentPin) {

            lockRequested = false;
        }
        if (includeRecentPin && currentPackage.equalsIgnoreCase(AppConstants.whatsAppPackage)) {
            lockRequested = true;
        }

        if (!currentPackage.equalsIgnoreCase(AppConstants.whatsAppPackage)) {
            return;
        }
        // The overlay is created here as well as in checkPackageLocked, so a lock requested first
        // still has one on Android 10 and below.
        if (lockOverlay == null) {
            if (AppConstants.debugEnabled) {
                Log.e("check_pkg_entrance13", "check_pkg_entrance13");
                System.out.println("Jordan Step 9 = " + AppPrefs.getLastAccessPackage());
            }
            initLockOverlay();

        }
        if (AppConstants.debugEnabled) {
            Log.e("condition->", "ischataccess->lockvisible");
            System.out.println("Jordan Step 10 = " + currentPackage);
            System.out.println("Jordan Step 10_lastPkg = " + AppPrefs.getLastAccessPackage());
            System.out.println("Jordan Step 10_lastClass = " + AppPrefs.getLastAccessClass());
        }

        // Up to Android 10 the overlay is shown, later versions start the lock activity
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            lockOverlay.setOverlayVisibility(View.VISIBLE);
            if (AppConstants.debugEnabled)
                Log.e("accessbilityShow Q", "Acreee");
        } else {
            if (AppConstants.debugEnabled) {
                System.out.println("Jordan Step 11 = " + AppPrefs.getLastAccessPackage());
                Log.e("accessbilityShow Q abv", "Acreee");
            }
            // The lock activity gets isClearStorage false, isLock true and lock_type UNLOCK.
            // NEW_TASK is needed to start it from a service, and EXCLUDE_FROM_RECENTS keeps it out
            // of the recents list. A failed start is only logged.
            Intent i = new Intent(getApplicationContext(), PasscodeLockActivityWithBiomatric.class);
            i.putExtra("isClearStorage", false);
            i.putExtra("isLock", true);
            i.putExtra("lock_type", PasswordMode.UNLOCK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                startActivity(i);
            } catch (Exception e) {
                Log.e("accessbilityShow E ", e.getMessage());
                e.printStackTrace();
            }

        }
    }

    // Looks in the event source for texts of a system or chat unlock prompt
    public final boolean hasLockPrompt(AccessibilityEvent event) {
        if (event == null || event.getSource() == null) return false;

        AccessibilityNodeInfo rootNode = event.getSource();
        String[] patterns = {
                "Locked", "Unlock", "Locked chats", "Confirm your identity",
                "Use your fingerprint", "Use fingerprint to continue",
                "Fingerprint", "Enter your PIN", "Unlock with PIN",
                "Authentication required", "Use screen lock",
                "Use password", "Use pattern", "Verify it's you",
                "Draw pattern", "Face unlock",
                "Enter your password", "Unlock to continue",
                "Password"
        };
        for (String text : patterns) {
            // findAccessibilityNodeInfosByText matches case-insensitively on contained text, so
            // "Password" also hits "Enter your password"; the first pattern with any hit ends the
            // search.
            List<AccessibilityNodeInfo> nodes = rootNode.findAccessibilityNodeInfosByText(text);
            if (nodes != null && !nodes.isEmpty()) {
                if (AppConstants.debugEnabled)
                    System.out.println("AccessService\uD83D\uDD12 Detected lock prompt: " + text);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each event through a chain of early returns. These cover lock-prompt detection, ignored
     * windows (lists, system UI views, own layouts, installer, keyboards), a notification tap
     * handler and recording of the last class. Then comes the main branch, which handles a normal
     * app window (tabs, Conversation scan, app_lock check). For launcher, home, recents and system
     * UI windows it instead resets the stored packages and hides the overlay. Any exception is
     * printed and the rest of the event skipped.
     */
    public final void checkPackageLocked(AccessibilityEvent event) {
        try {
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 32 Inside AccessibilityService isPackageLocked() 131");
            if (event == null) return;
            if (event.getPackageName() == null) return;
            // Updated before any filter, so even events that are ignored below change what
            // showLockScreen compares against.
            currentPackage = event.getPackageName().toString();
            String className = event.getClassName().toString();
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 33 Inside AccessibilityService isPackageLocked() 142");
            String eventText = "";
            // eventText is the first text item only. lastEventText changes only when the event has
            // text, so it can hold text from an earlier event.
            if (event.getText() != null && event.getText().size() > 0) {
                eventText += String.valueOf(event.getText().get(0));
                lastEventText = eventText;
            }
            if (AppConstants.debugEnabled) {
                System.out.println("Casey Inside lock PackageName = " + currentPackage);
                System.out.println("Casey Inside lock ClassName = " + className);
                System.out.println("Casey Inside lock event = " + event);
                System.out.println("Casey Inside lock eventText = " + eventText);
                System.out.println("Casey Inside lock lastPkg = " + AppPrefs.getLastAccessPackage());
                System.out.println("Casey Inside lock seclastPkg = " + AppPrefs.getSecondLastAccessPackage());
            }
            // For the Conversation window or the chat-lock interstitial, a prompt text in the
            // source is treated as the app's own lock prompt. onLockScreenClosed then hides this
            // overlay and reports an unlock.
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                boolean ghostRiskPkg = "com.whatsapp".equals(currentPackage);
                boolean ghostRiskClass = className != null && className.startsWith("com.whatsapp");

                boolean dangerousClass = "android.view.ViewGroup".equals(className);
                boolean conversationClass = "com.whatsapp.Conversation".equals(className);
                boolean locClass = "com.whatsapp.chatlock.ChatLockRequestAuthInterstitialActivity".equals(className);

                boolean wasLocked = "com.whatsapp".equals(AppPrefs.getLastAccessPackage());
                if ((ghostRiskPkg && ghostRiskClass && wasLocked && dangerousClass)
                        || conversationClass || locClass) {

                    if (hasLockPrompt(event)) {
                        if (AppConstants.debugEnabled) {
                            System.out.println("Casey Inside lock screen detected PackageName = " + currentPackage);
                            System.out.println("Casey Inside lock screen detected ClassName = " + className);
                            System.out.println("Casey Inside lock screen detected event = " + event);
                            System.out.println("Casey Inside lock screen detected eventText = " + eventText);
                            System.out.println("Casey Inside lock screen detected lastPkg = " + AppPrefs.getLastAccessPackage());
                        }
                        onLockScreenClosed();
                    }
                }
            }

            // While the user stays inside the messaging app, its RecyclerView events end here and
            // never reach the lock checks.
            if (currentPackage.equals("com.whatsapp") && AppPrefs.getLastAccessPackage().equals("com.whatsapp") && className.equals("androidx.recyclerview.widget.RecyclerView")) {
                if (AppConstants.debugEnabled)
                    System.out.println("Casey debug log inside lock repeat");
                if (AppConstants.debugEnabled)
                    System.out.println("Return from mobile step 1");
                return;
            }


            String manufacturer = Build.MANUFACTURER;


            // On devices reporting "samsung", staying inside the messaging app after one of the
            // listed classes clears needsLock. Without the app_lock preference the event ends
            // here; with it the checks go on.
            if ("samsung".equalsIgnoreCase(manufacturer)) {
                if ("com.whatsapp".equals(currentPackage) &&
                        "com.whatsapp".equals(AppPrefs.getLastAccessPackage()) &&
                        ("com.whatsapp.Conversation".equals(AppPrefs.getLastAccessClass()) ||
                                "com.whatsapp.chatlock.ChatLockRequestAuthInterstitialActivity".equals(AppPrefs.getLastAccessClass()) ||
                                "android.view.ViewGroup".equals(AppPrefs.getLastAccessClass()) ||
                                "androidx.recyclerview.widget.RecyclerView".equals(AppPrefs.getLastAccessClass()) ||
                                "com.whatsapp.home.ui.HomeActivity".equals(AppPrefs.getLastAccessClass()) ||
                                "com.whatsapp.voipcalling.VoipActivityV2".equals(AppPrefs.getLastAccessClass()))) {
                    needsLock = false;
                    if (AppConstants.debugEnabled)
                        System.out.println("Return from mobile step 2");
                    if (!UILApplication.getInstance().getDefaultPreferences().getBoolean("app_lock", false)) {
                        return;
                    }
                }
            }
            if (eventText.startsWith("Message from")) {
                if (AppConstants.debugEnabled)
                    Log.e("isNeedLock_step_0", String.valueOf(needsLock));
                needsLock = true;
            }
            // From Android 10, system UI views under android.view and custom dialogs are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && currentPackage.equals(systemUiPackage) && (className.startsWith("android.view.") || className.contains("CustomDialog"))) {
                if (AppConstants.debugEnabled)
                    System.out.println("Return from mobile step 3");
                return;
            }
            // This app's own ViewGroup and RelativeLayout windows end here, so they do not touch
            // the stored packages, classes or tabs.
            if (currentPackage.equals(getPackageName()) && (className.equals("android.view.ViewGroup") || className.equals("android.widget.RelativeLayout"))) {
                if (AppConstants.debugEnabled)
                    System.out.println("Return from mobile step 4");
                return;
            }
            // lockDismissed lasts only while the Conversation window stays in front; any other
            // class from com.whatsapp clears it.
            if (currentPackage.equals("com.whatsapp") && !className.equals("com.whatsapp.Conversation")) {
                lockDismissed = false;
            }

            if (eventText.equalsIgnoreCase("you")) return;


            // System windows, the package installer, any android.app class and this app's
            // LinearLayout windows are ignored from here on.
            if (currentPackage.equals("android") ||
                    (currentPackage.equals(getPackageName()) && className.equals("android.widget.LinearLayout")) ||
                    currentPackage.equals("com.google.android.packageinstaller")
                    || className.startsWith("android.app.")) {
                if (AppConstants.debugEnabled)
                    System.out.println("Return from mobile step 5");

                return;
            }
            // Keyboard windows are ignored: any SoftInputWindow, and widget or input-method
            // classes from a package whose name contains Build.MANUFACTURER as written, which is a
            // case-sensitive match.
            if ((currentPackage.contains(manufacturer) && (className.startsWith("android.widget.") || className.contains("inputmethodservice") || className.contains("SoftInputWindow")))
                    || className.equals("android.inputmethodservice.SoftInputWindow")
                    || (currentPackage.equals("com.sec.android.inputmethod") && className.equals("android.inputmethodservice.SoftInputWindow"))
                    || (currentPackage.equals("com.google.android.inputmethod.latin") && className.equals("android.inputmethodservice.SoftInputWindow"))) {
                if (AppConstants.debugEnabled)
                    System.out.println("Return from mobile step 6");
                return;
            }
            String lowerManufacturer = manufacturer.toLowerCase();
            // On devices reporting "google", FrameLayout windows of the screen reader package are
            // ignored.
            if ((lowerManufacturer.equals("google")) && (currentPackage.equals("com.google.android.marvin.talkback"))
                    && (className.equals("android.widget.FrameLayout"))) return;

            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 34 Inside AccessibilityService isPackageLocked() 192");
            // A tap on a WhatsApp notification in the status bar
            if ((event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) &&
                    (currentPackage.equals(systemUiPackage)) && (eventText.equalsIgnoreCase("whatsapp") || eventText.equalsIgnoreCase("now")
                    || eventText.equalsIgnoreCase("Mark as read") || eventText.equalsIgnoreCase("Mute") || eventText.equalsIgnoreCase("•")
                    || eventText.equalsIgnoreCase("in 3m") || eventText.equalsIgnoreCase("Collapse") || isNotificationGroup(event.getText()))) {
                lockRunnable = new LockRunnable();
                Intent intent = new Intent(getApplicationContext(), PasscodeLockActivityWithBiomatric.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                List list = event.getText();
                Log.w("list", "list  " + list);
                // With fewer than four texts, the tap falls through to the general handling below
                // with the lock activity already started.
                if (list.size() >= 4) {
                    pendingChatName = getNameFromList(list, eventText);
                    Log.w("list", "list after iterate  " + pendingChatName);
                    // Example: for ["WhatsApp", "Alice", "now", "hi"], "Alice" is tried first. If
                    // it is locked the runnable runs at once; otherwise the repeated-text guess is
                    // tried, and a miss there runs the runnable.
                    if (!showLockForNotification(pendingChatName, true)) {
                        pendingChatName = getNameFromDuplicates(list, eventText);
                        Log.e("list", "list after iterate  " + pendingChatName);
                        showLockForNotification(pendingChatName, false);
                    } else {
                        if (lockRunnable != null)
                            lockRunnable.run();
                    }
                    // Returns right after scheduling the clear, so a handled tap never reaches the
                    // Conversation scan.
                    mainHandler.postDelayed(new ClearChatNameTask(), 1000);
                    return;
                } else if (list.size() >= 4) {
                    return;
                }
            }
            // Each event with text starts NewLockService again.
            if (event.getText() != null && event.getText().size() > 0) {
                System.out.println("Casey isPackageLocked STEP 6 ");
                eventText = "" + String.valueOf(event.getText().get(0));
                startService(new Intent(this, NewLockService.class));
            }

            // The last class is recorded for com.android.chrome and, on devices not reporting
            // "google", for any class outside android.widget; on "google" devices only
            // com.android.chrome updates it.
            if (currentPackage.equals("com.android.chrome")
                    || (!lowerManufacturer.equals("google") && !className.startsWith("android.widget."))) {
                AppPrefs.setLastAccessClass(className);
            }
            if (!currentPackage.equals("com.android.chrome") && !lowerManufacturer.equals("google") && className.startsWith("android.widget.")) {
                return;
            }
            if (lowerManufacturer.equals("google") && currentPackage.equals("com.google.android.apps.nexuslauncher") && eventText.equals("Recent apps")) {
                return;
            }
            if (currentPackage.equalsIgnoreCase("com.google.android.googlequicksearchbox") && className.equalsIgnoreCase("android.inputmethodservice.SoftInputWindow") && eventText.isEmpty()) {
                if (lockOverlay == null)
                    initLockOverlay();
                return;
            }
            if (AppConstants.debugEnabled)
                System.out.println("LFW debug step 35 Inside AccessibilityService isPackageLocked() 239");
            // For any package other than the messaging app the overlay is prepared. Leaving the
            // messaging app for a system UI window that is not recents, with the screen
            // interactive, requests a lock and stops here.
            if (!currentPackage.equals(AppConstants.whatsAppPackage)) {
                if (lockOverlay == null)
                    initLockOverlay();
                if (AppPrefs.getLastAccessPackage().equals(AppConstants.whatsAppPackage) && currentPackage.equals(systemUiPackage)
                        && !className.contains("recent") && !className.contains("Recent") && CommonUtils.isScreenInteractive(appContext)) {
                    if (AppConstants.debugEnabled)
                        Log.e("isNeedLock_step_1", String.valueOf(needsLock));
                    needsLock = true;
                    lockRequested = true;
                    return;
                }
            }
            if ((currentPackage != null && !currentPackage.isEmpty()) && (!currentPackage.equals("com.sec.android.inputmethod"))) {
                if (currentPackage.equals(systemUiPackage)) {
                    if (className.equals("android.app.Dialog")) {
                        return;
                    }
                }
                // With a tap pending, system UI, launcher, home and recents windows do not reset
                // state; they only raise needsLock.
                if (lockRunnable != null && ((currentPackage.equals(systemUiPackage) && !className.startsWith("android.widget.")) || currentPackage.equals("com.sec.android.app.")
                        || currentPackage.contains("launcher") ||
                        className.contains("Launcher") || className.contains("Recent")
                        || className.contains("recent") || currentPackage.contains("home"))) {
                    if (AppConstants.debugEnabled)
                        Log.e("isNeedLock_step_2", String.valueOf(needsLock));

                    needsLock = true;
                    return;
                }
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 36 Inside AccessibilityService isPackageLocked() 269");
                // Normal app window: not a non-widget system UI window, and not a launcher, home
                // or recents window.
                if ((!currentPackage.equals(systemUiPackage) || className.startsWith("android.widget.")) && !currentPackage.equals("com.sec.android.app.")
                        && !currentPackage.contains("launcher") &&
                        !className.contains("Launcher") && !className.contains("launcher") && !className.contains("Recent")
                        && !className.contains("recent") && !currentPackage.contains("home")) {
                    // The messaging app's home screen clears the chat-locked flag and raises
                    // needsLock.
                    if (currentPackage.equals("com.whatsapp") && className.equals("com.whatsapp.HomeActivity")) {
                        AppPrefs.setChatLocked(false);
                        if (AppConstants.debugEnabled)
                            Log.e("isNeedLock_step_4", String.valueOf(needsLock));
                        needsLock = true;
                    }

                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 37 Inside AccessibilityService isPackageLocked() 307");
                    // The chat-locked flag is set when a locked chat was found. Reaching WhatsApp's
                    // HomeActivity clears it once and stops.
                    if (AppPrefs.isChatLocked() && currentPackage.equals(AppConstants.whatsAppPackage)
                            && className.equals("com.whatsapp.HomeActivity")) {
                        AppPrefs.setChatLocked(false);
                        return;
                    }
                    // The current tab keeps "status" or "calls" once set, except a clicked
                    // FrameLayout whose text starts with "CHATS".
                    if (AppPrefs.isWhatsAppOpened() && (currentPackage.equals(AppConstants.whatsAppPackage) &&
                            className.equals("com.whatsapp.HomeActivity") && !AppPrefs.getCurrentTab().equalsIgnoreCase("status") && !AppPrefs.getCurrentTab().equalsIgnoreCase("calls"))) {
                        // In add mode the home screen sets the tab to "chats". In check mode the
                        // first event text is stored as the tab unless the tab is already status
                        // or calls.
                        AppPrefs.setCurrentTab("chats");
                    } else if (!AppPrefs.isWhatsAppOpened() && (currentPackage.equals(AppConstants.whatsAppPackage) &&
                            !className.equals("android.widget.RelativeLayout") && !AppPrefs.getCurrentTab().equalsIgnoreCase("status")
                            && !AppPrefs.getCurrentTab().equalsIgnoreCase("calls"))) {
                        if (!eventText.isEmpty())
                            AppPrefs.setCurrentTab(eventText);
                    }
                    if (currentPackage.equals(AppConstants.whatsAppPackage) && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                            && className.equals("android.widget.FrameLayout")) {
                        if (!eventText.isEmpty() && (eventText.startsWith("CHATS") || !AppPrefs.getCurrentTab().equalsIgnoreCase("status")
                                && !AppPrefs.getCurrentTab().equalsIgnoreCase("calls")))
                            AppPrefs.setCurrentTab(eventText);
                    }

                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 38 Inside AccessibilityService isPackageLocked() 330");

                    // lockedChats is replaced with an empty list first and refilled from the
                    // database on the I/O executor; the window scan runs on this thread once that
                    // load is done. While pendingChatName is set,
                    // that is for up to 1 s after a notification tap, this block does not run.
                    if (pendingChatName == null && currentPackage.equals(AppConstants.whatsAppPackage)
                            && className.equals("com.whatsapp.Conversation")) {
                        currentChatName = "";
                        lockedChats = new ArrayList<>();
                        appDatabase = AppDatabase.getInstance(getApplicationContext());
                        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (appDatabase.chatDao().getAll() != null) {
                                    lockedChats = appDatabase.chatDao().getAll();
                                }
                                if (lockedChats != null) {
                                    Log.e("serializeCooo", "" + lockedChats.toString());
                                    Log.e("serializeCoooo", AppPrefs.getLockedChatName() + " ---- " + lastChatName);
                                }


                                try {
                                    if (lockedChats.size() > 0) {

                                        // Each entry's name is written in turn, so the stored
                                        // locked-chat name ends as the last entry's; with three
                                        // locked chats it holds the third.
                                        for (int i = 0; i < lockedChats.size(); i++) {
                                            if (AppConstants.debugEnabled)
                                                System.out.println("LFW debug step 39 Inside AccessibilityService isPackageLocked() 349");
                                            AppPrefs.setLockedChatName(((ChatEntry) lockedChats.get(i)).getName());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The active window's root is read when this post runs on the main
                                // thread, after the load, so the scan works against the list just
                                // loaded.
                                mainHandler.post(() -> iterateNodes(getRootInActiveWindow(), new MainLockerTask()));
                            }
                        });


                    }

                    // In app_lock mode, entering a new package whose event text is "WhatsApp"
                    // records the old and new packages. For WhatsApp, once past the quiet window,
                    // the lock is shown and the lock time moved 2 s back.
                    if (UILApplication.getInstance().getDefaultPreferences().getBoolean("app_lock", false)
                            && !AppPrefs.getLastAccessPackage().equals(currentPackage) && eventText.equals("WhatsApp")) {
                        AppPrefs.setSecondLastAccessPackage(AppPrefs.getLastAccessPackage());
                        AppPrefs.setLastAccessPackage(currentPackage);
                        if (currentPackage.equalsIgnoreCase(AppConstants.whatsAppPackage)
                                && System.currentTimeMillis() > AppPrefs.getLockTime() + 1000) {
                            // The passcode-needed and main-lock flags are raised before the lock
                            // shows. Example: with a lock time of 3,000 ms, an event at 4,500
                            // passes the window and the stored time becomes 2,500.
                            AppPrefs.setPasscodeNeeded(true);
                            AppPrefs.setMainLockEnabled(true);
                            AppPrefs.setLockTime(System.currentTimeMillis() - 2000);
                            if (AppConstants.debugEnabled)
                                System.out.println("LFW Test Round Step 1 case : app lock");
                            showLockScreen(false);
                        }
                    }
                    if (AppConstants.debugEnabled)
                        System.out.println("LFW debug step 40 Inside AccessibilityService isPackageLocked() 373");
                    return;
                }
                // Reached with a tap pending. The overlay is set to be hidden when the runnable
                // runs and lockRequested is raised, and the reset below is skipped.
                LockRunnable runnable = lockRunnable;
                if (runnable != null) {
                    runnable.setShowOverlay(true);
                    lockRequested = true;
                    return;
                }
                // On "google" devices, the launcher within 500 ms of the lock time, right after
                // the messaging app, ends here so the reset below is not applied.
                if (lowerManufacturer.equals("google") && currentPackage.equals("com.google.android.apps.nexuslauncher")
                        && AppPrefs.getLastAccessPackage().equals(AppConstants.whatsAppPackage)
                        && AppPrefs.getLockTime() + 500 > System.currentTimeMillis()) {
                    return;
                }
                // Leaving to launcher, home, recents or system UI resets state. The lock time goes
                // 2 s back so the next entry is checked at once, the last package moves to
                // second-last and is cleared, and the overlay is hidden.
                AppPrefs.setLockTime(System.currentTimeMillis() - 2000);
                AppPrefs.setSecondLastAccessPackage(AppPrefs.getLastAccessPackage());
                AppPrefs.setLastAccessPackage("");
                lockOverlay.setOverlayVisibility(View.GONE);
                if (AppConstants.debugEnabled)
                    Log.e("isNeedLock_step_3", String.valueOf(needsLock));
                needsLock = true;
            }


        } catch (Exception IgnoredExcpetion) {
            IgnoredExcpetion.printStackTrace();
            if (AppConstants.debugEnabled)
                System.out.println("Exception AccessibilityServiceHandler1 =" + IgnoredExcpetion.getMessage());

        }
    }

    /**
     * Starts false. onCreate, onServiceConnected and a screen-on or unlock set it true; screen-off
     * sets it false.
     */
    public boolean eventsEnabled = false;

    /**
     * Uses the usage-stats lookup when CommonUtils.isSupported returns true and the running-tasks
     * lookup otherwise; both fill and return foregroundAppInfo.
     */
    public static HashMap getForegroundApp(Context context) {
        System.out.println("Step 1 inside isAppIsInBackground ");
        HashMap hashMap;
        if (CommonUtils.isSupported()) {
            System.out.println("Step 2 NewLockService inside Util.postLollipop() ");
            hashMap = getForegroundAppUsage(context);
        } else {
            System.out.println("Step 3 NewLockService else Util.postLollipop() ");
            hashMap = getForegroundAppPre(context);
        }

        return hashMap;
    }

    /**
     * Takes the top activity's package from getRunningTasks(1) and reads its ApplicationInfo.
     * "cls" is the application class name from that info, not the activity's. An unknown package
     * leaves both values "", and this app's own package does not overwrite AppConstants' last
     * foreground values.
     */
    public static HashMap getForegroundAppPre(Context context) {
        System.out.println("Step 4 NewLockService inside getForegroundAppPre ");
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskInfo = am
                .getRunningTasks(1);
        String foregroundAppPackageName = taskInfo.get(0).topActivity
                .getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo foregroundAppPackageInfo = null;
        try {
            foregroundAppPackageInfo = packageManager.getPackageInfo(
                    foregroundAppPackageName, 0);
            System.out.println("Step 5 foregroundAppPackageInfo.packageName =  " + foregroundAppPackageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("Step 5.1 NameNotFoundException -> " + e.getMessage());
        }
        String clsName = "";
        String pkg = "";

        if (foregroundAppPackageInfo != null) {
            pkg = foregroundAppPackageInfo.applicationInfo.packageName;
            clsName = foregroundAppPackageInfo.applicationInfo.className;
        }

        foregroundAppInfo.clear();
        foregroundAppInfo.put("pkg", pkg);
        foregroundAppInfo.put("cls", clsName);
        if (!pkg.equalsIgnoreCase("com.dalsafen.lockerforwhatsapp")) {
            AppConstants.lastForegroundPackage = pkg;
            AppConstants.lastForegroundClass = clsName;
        }

        System.out.println("Step 6  NewLockService getForegroundAppPre pkg =  " + pkg);
        System.out.println("Step 7 NewLockService getForegroundAppPre className =  " + clsName);
        return foregroundAppInfo;

    }

    public static HashMap getForegroundAppUsage(Context context) {
        System.out.println("Step 8 inside getForegroundApp()");
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        String topPackageName = "";
        String clsName = "";
        long time = System.currentTimeMillis();

        // Looks back 10 s: at now = 50,000 ms, events from 40,000 to 50,000 are read.
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 1000 * 10, time);

        UsageEvents.Event event = new UsageEvents.Event();

        // The last app moved to the foreground in the last ten seconds
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // Later MOVE_TO_FOREGROUND events overwrite earlier ones; with none in the window both
            // values stay "".
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                topPackageName = event.getPackageName();
                clsName = event.getClassName();
            }
        }
        foregroundAppInfo.clear();
        foregroundAppInfo.put("pkg", topPackageName);
        foregroundAppInfo.put("cls", clsName);
        Log.e("check_pkg_name_0", topPackageName + "- ---- " + clsName);
        // This app's own package is skipped, so its lock screen in front keeps the last foreground
        // values pointing at the app underneath.
        if (!topPackageName.equalsIgnoreCase("com.dalsafen.lockerforwhatsapp")) {
            AppConstants.lastForegroundPackage = topPackageName;
            AppConstants.lastForegroundClass = clsName;
        }
        System.out.println("Step 9 NewLockService getForegroundApp() pkg =  " + topPackageName);
        System.out.println("Step 10  NewLockService getForegroundApp() className =  " + clsName);
        return foregroundAppInfo;
    }

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(AccessibilityServiceHandler1.class.getSimpleName(), " [ScreenReceiver] " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.e(AccessibilityServiceHandler1.class.getSimpleName(), "  internal Screen ON");
                eventsEnabled = true;
                // An overlay hidden at screen-off and not shown since then requests a lock again
                // on screen-on.
                if (screenOffLocked && lockOverlay != null && !lockOverlay.isShowing()) {
                    if (AppConstants.debugEnabled)
                        Log.e("isNeedLock_step_5", String.valueOf(needsLock));
                    needsLock = true;
                }
                screenOffLocked = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e(AccessibilityServiceHandler1.class.getSimpleName(), "  internal Screen Off");

                eventsEnabled = false;
                screenOffLocked = false;
                // A showing overlay is hidden at screen-off and remembered in screenOffLocked.
                if (lockOverlay != null && lockOverlay.isShowing()) {
                    screenOffLocked = true;
                    lockOverlay.setOverlayVisibility(View.GONE);
                }


            }
        }
    }

    /**
     * Copied from currentChatName on each scan; in this class it is read only for logging.
     */
    public String lastChatName = "";

    public ScreenReceiver screenReceiver;

    /**
     * MainLockerTask shows a chat lock only when this is "WhatsApp". It can be older than the
     * current event, since events without text leave it unchanged.
     */
    public String lastEventText = "";

    /**
     * Treats the messaging app's own prompt as an unlock: needsLock and the overlay are cleared
     * and lockDismissed set. A local broadcast with isUnlock true then reaches receivers
     * registered through LocalBroadcastManager in this process.
     */
    public void onLockScreenClosed() {
        needsLock = false;
        if (lockOverlay != null) {
            lockOverlay.setOverlayVisibility(View.GONE);
        }

        lockDismissed = true;
        UILApplication.getInstance().isLockScreenRunning = false;
        Intent intent = new Intent("com.dalsafen.applocker.action.ACTION_LOCK_SCREEN_CLOSED")
                .putExtra("isUnlock", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }

    /**
     * Replaces lockOverlay with a new anonymous overlay; the lambda passed in raises needsLock
     * whenever the overlay calls it.
     */
    public void initLockOverlay() {
        if (AppConstants.debugEnabled)
            System.out.println("LFW debug step 54 Inside AccessibilityService initialzeLock() 729 ");
        lockOverlay = new AppLockActivityOverLay(this, 0, () -> {
            if (AppConstants.debugEnabled)
                Log.e("isNeedLock_step_6", String.valueOf(needsLock));
            needsLock = true;
        }) {
            @Override
            public void onWrongAttempt(int failureCount) {
                Log.e("onPinFailure", "onPinFailure ");
            }

            // After an unlock the overlay is hidden and the lock time set to now, which holds off
            // lock checks for the next second; then the rate prompt is scheduled.
            @Override
            public void onUnlocked(int failures) {
                if (AppConstants.debugEnabled)
                    System.out.println("LFW debug step 55 Inside AccessibilityService initialzeLock() 784 ");
                AccessibilityServiceHandler1.this.lockOverlay.setOverlayVisibility(View.GONE);
                if (!UILApplication.getInstance().getDefaultPreferences().getBoolean("app_lock", false)) {
                    AccessibilityServiceHandler1.this.lockDismissed = true;
                }

                AppPrefs.setLockTime(System.currentTimeMillis());
                if (AppPrefs.getRateAppTime() == 0) {
                    // On the first unlock the prompt time is set one day ahead: 24*60*60*1000 =
                    // 86,400,000 ms.
                    AppPrefs.setRateAppTime(System.currentTimeMillis() + (24 * 60 * 60 * 1000)); // One day from now
                } else {
                    // A stored -1 turns the prompt off. Once the time has passed, the next unlock
                    // moves it nine days ahead and opens RateUsDialog. The offset is
                    // 9*24*60*60*1000 = 777,600,000 ms, which stays within int range.
                    if (AppPrefs.getRateAppTime() < System.currentTimeMillis() && AppPrefs.getRateAppTime() != -1) {
                        AppPrefs.setRateAppTime(System.currentTimeMillis() + (9 * 24 * 60 * 60 * 1000));// Nine days from now
                        Intent intent = new Intent(AccessibilityServiceHandler1.this.appContext, RateUsDialog.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AccessibilityServiceHandler1.this.startActivity(intent);
                    }
                }
            }

            @Override
            public void onForgotPin() {
                CommonUtils.showActivityDialog(AccessibilityServiceHandler1.this.appContext, AccessibilityServiceHandler1.this.lockOverlay);

            }
        };

    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Assigns appContext, which the tasks and event handling use for toasts, ads and activity
     * starts. It also registers the screen receiver and opens HomeActivity once when
     * openHomeOnConnect is set, with the lock time reset so no lock follows right away.
     */
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        appContext = this;
        screenOffLocked = false;

        eventsEnabled = true;
        registerScreenReceiver();

        if (openHomeOnConnect) {
            AppPrefs.setLockTime(System.currentTimeMillis());
            Intent i = new Intent(appContext, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        openHomeOnConnect = false;
    }

    /**
     * eventsEnabled is set before super.onCreate; the database and fingerprint manager are fetched
     * here.
     */
    @Override
    public void onCreate() {
        eventsEnabled = true;
        super.onCreate();
        appDatabase = AppDatabase.getInstance(getApplicationContext());
        // The locked chats are known from the start, for a notification tapped before any chat
        // window has been seen.
        AppExecutors.getInstance().backgroundExecutor().execute(() -> lockedChats = appDatabase.chatDao().getAll());
        fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);

    }

    /**
     * An intent with action "Lock" runs MainLockerTask at once on the calling thread; other or
     * missing actions do nothing. START_STICKY asks the system to restart the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) return START_STICKY;

        switch (intent.getAction()) {
            case "Lock":
                MainLockerTask mainLockerTask = new MainLockerTask();
                mainLockerTask.run();
                break;
        }
        return START_STICKY;
    }

    /**
     * When either check reports the service off, a persistent notification is shown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (!isAccessibilityEnabled(this) || !
                isAccessibilityEnabledForPackage(this)) {
            CommonUtils.showPersistentNotification(this);
        }
    }

    /**
     * The screen receiver is unregistered, and the same persistent notification appears if either
     * check reports the service off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) unregisterReceiver(screenReceiver);
        if (!isAccessibilityEnabled(this) || !
                isAccessibilityEnabledForPackage(this)) {
            CommonUtils.showPersistentNotification(this);
        }
    }

}
