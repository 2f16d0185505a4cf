/*
 * Watches accessibility events from every app, drops system, installer, keyboard, launcher and
 * recents windows, and decides when to show a lock overlay over the package in
 * Constants.TARGET_PACKAGE. processEvent records the foreground package, last screen class and
 * home tab in LockState. When a conversation screen opens, it reads the chat title from the active
 * window's node tree. In add-chat mode it saves that title to the stored chat list; otherwise it
 * shows the overlay if the title is already in the list. The shouldLock flag and LockState's last
 * unlock time together stop the overlay from reappearing until the user leaves and comes back, and
 * leaving to a launcher or recents screen resets both.
 */
package com.dalsafen.lockerforwhatsapp.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.applock.core.data.Constants;
import com.applock.core.data.LockState;
import com.applock.core.data.LockUtils;
import com.applock.core.model.ChatItem;
import com.applock.core.overlay.LockOverlay;
import com.applock.core.overlay.OverlayListener;

import com.lib.managers.AppLockActivityOverLay;
import com.dalsafen.lockerforwhatsapp.UILApplication;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;

import java.util.List;

public class AccessibilityServiceHandler extends AccessibilityService {

    public static final String TAG = "AccessibilityServiceHandler";
    /**
     * Set true when a conversation is added in add-chat mode, and cleared by any com.whatsapp
     * event whose class is not the Conversation screen.
     */
    public boolean conversationActive;

    /**
     * Assigned in onServiceConnected and null before that, so the branches that pass it to Toast,
     * startActivity or LockUtils need the service to be connected first.
     */
    public Context serviceContext;
    public String currentPackage;
    /**
     * Arms the per-chat lock: a locked conversation shows the overlay only while this is true, and
     * it is cleared right afterwards, so the overlay appears once per visit.
     */
    public boolean shouldLock = true;

    /**
     * Created lazily by initOverlay.
     */
    public AppLockActivityOverLay appLockOverlay;
    /**
     * Filled by findChatTitle and reset to "" before each search, so the first TextView text found
     * wins.
     */
    public String chatTitle = "";
    /**
     * Obtained only on API 23 and above, and stays null on older versions.
     */
    public FingerprintManager fingerprintManager;

    /**
     * Static flag read once in onServiceConnected, which launches the home activity when it is set
     * and then always clears it.
     */
    public static boolean pendingHomeLaunch;


    public static Context getServiceContext(AccessibilityServiceHandler handler) {
        return handler.serviceContext;
    }

    /**
     * Counts the default state as enabled, since only an explicit disabled setting returns false;
     * a null context also gives false.
     */
    public static boolean isComponentEnabled(Context context) {
        return context != null && context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, AccessibilityServiceHandler.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Returns the value it stores, so a caller can set the flag and test it in one expression.
     */
    public static boolean setShouldLock(AccessibilityServiceHandler handler, boolean shouldLock) {
        handler.shouldLock = shouldLock;
        return shouldLock;
    }

    /**
     * Matches an enabled service by id prefix (this app's package name) and suffix (this class's
     * simple name) rather than by exact ComponentName, and returns false whenever accessibility is
     * off globally.
     */
    public static boolean isServiceEnabled(Context context) {
        if (context == null)
            return false;
        String componentName = AccessibilityServiceHandler.class.getSimpleName();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            List<AccessibilityServiceInfo> serviceInfos = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            if (serviceInfos != null) {
                for (AccessibilityServiceInfo info : serviceInfos) {
                    String id = info.getId();
                    if (!TextUtils.isEmpty(id) && id.startsWith(UILApplication.getInstance().getPackageName()) && id.endsWith(componentName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean setConversationActive(AccessibilityServiceHandler handler, boolean conversationActive) {
        handler.conversationActive = conversationActive;
        return conversationActive;
    }

    /**
     * Each call builds a new overlay and replaces any existing one, so callers guard it with a
     * null check.
     */
    public void initOverlay() {
        appLockOverlay = new LockOverlay(this, this, 0, new OverlayListener(this));
    }


    /**
     * Order matters: ignore filters run first, then the record of the last class, then relock
     * checks, then home-tab tracking, conversation handling and the whole-app lock.
     */
    public final void processEvent(AccessibilityEvent event) {

        if (event == null) {
            return;
        } else if (event.getPackageName() == null) {
            return;
        }
        currentPackage = event.getPackageName().toString();
        String className = event.getClassName().toString();
        String eventText = "";

        // Only the first text item is used, and eventText stays "" when the event has none.
        if (event.getText() != null && event.getText().size() > 0) {
            eventText += String.valueOf(event.getText().get(0));
        }

        //ignore own app screen
        if (currentPackage.equals(getPackageName()) && (className.equals("android.view.ViewGroup") || className.equals("android.widget.RelativeLayout"))) {
            return;
        }

        //whatsapp conversation close
        if (currentPackage.equals("com.whatsapp") && !className.equals("com.whatsapp.Conversation")) {
            conversationActive = false;
        }

        //ignore own text event
        if (eventText.equalsIgnoreCase("you")) {
            // Text "you" in any case is ignored. So are the android package, installer and
            // android.app.* classes, and keyboard windows, including widget or input-method
            // classes from packages whose name contains the device manufacturer.
            return;
        } else if (currentPackage.equals("android") || (currentPackage.equals(getPackageName()) && className.equals("android.widget.LinearLayout")) ||
                currentPackage.equals("com.google.android.packageinstaller") || className.startsWith("android.app.") ||
                (currentPackage.contains(Build.MANUFACTURER) && (className.startsWith("android.widget.") || className.contains("inputmethodservice") || className.contains("SoftInputWindow")) ||
                        className.equals("android.inputmethodservice.SoftInputWindow")) ||
                (currentPackage.equals("com.sec.android.inputmethod") && className.equals("android.inputmethodservice.SoftInputWindow")) ||
                (currentPackage.equals("com.google.android.inputmethod.latin") && className.equals("android.inputmethodservice.SoftInputWindow"))) {
            //ignore system, installer and keyboard windows
            return;
        }

        // Widget-level events from apps other than com.android.chrome neither overwrite the
        // recorded class nor go any further.
        if (currentPackage.equals("com.android.chrome") || !className.startsWith("android.widget.")) {
            LockState.setLastClassName(className);
        }
        if (!currentPackage.equals("com.android.chrome") && className.startsWith("android.widget.")) {
            return;
        }

        // A text-free keyboard window from com.google.android.googlequicksearchbox shows the
        // overlay at once, with no chat or package check.
        if (currentPackage.equalsIgnoreCase("com.google.android.googlequicksearchbox") && className.equalsIgnoreCase("android.inputmethodservice.SoftInputWindow") && eventText.isEmpty()) {
            if (appLockOverlay == null) {
                initOverlay();
            }
            appLockOverlay.setOverlayVisibility(View.VISIBLE);
            return;
        }

        if (!currentPackage.equals(Constants.TARGET_PACKAGE)) {
            if (appLockOverlay == null) {
                initOverlay();
            }
            // Moving from the target to a non-recents systemui window lets LockUtils.shouldRelock
            // re-arm shouldLock and end processing of this event.
            if (LockState.getForegroundPackage().equals(Constants.TARGET_PACKAGE) && currentPackage.equals("com.android.systemui") && !className.contains("recent") && !className.contains("Recent")) {
                if (LockUtils.shouldRelock(serviceContext)) {
                    shouldLock = true;
                    return;
                }
            }
        }

        // Ordinary app windows go on to tab tracking, conversation handling and app lock.
        // Launcher, home and recents windows, and systemui windows that are not widgets, fall into
        // the final branch, which treats the user as having left.
        if (currentPackage != null && !currentPackage.isEmpty()) {
            if (currentPackage.equals("com.sec.android.inputmethod")) {
                return;
            } else if (currentPackage.equals("com.android.systemui") && className.equals("android.app.Dialog")) {
                return;
            } else if ((!currentPackage.equals("com.android.systemui") || className.startsWith("android.widget."))
                    && !currentPackage.equals("com.sec.android.app.")
                    && !currentPackage.contains("launcher")
                    && !className.contains("Launcher")
                    && !className.contains("Recent") && !className.contains("recent")
                    && !currentPackage.contains("home")) {

                //whatsapp home screen
                if (currentPackage.equals("com.whatsapp") && className.equals("com.whatsapp.HomeActivity")) {
                    // Reaching this home activity clears the chat lock and re-arms shouldLock, so
                    // the next locked conversation opened from it asks again.
                    LockState.setChatLocked(false);
                    shouldLock = true;
                }
                // With shouldSkipHomeScreen set, the target's home activity only clears the chat
                // lock and skips every step below.
                if (LockState.shouldSkipHomeScreen() && currentPackage.equals(Constants.TARGET_PACKAGE) && className.equals("com.whatsapp.HomeActivity")) {
                    LockState.setChatLocked(false);
                    return;
                } else if (LockState.isAddChatMode() && currentPackage.equals(Constants.TARGET_PACKAGE) && className.equals("com.whatsapp.HomeActivity")) {
                    if (!LockState.getCurrentTab().equalsIgnoreCase("status") && !LockState.getCurrentTab().equalsIgnoreCase("calls")) {
                        LockState.setCurrentTab("chats");
                    }
                } else if (!LockState.isAddChatMode() && currentPackage.equals(Constants.TARGET_PACKAGE) && !className.equals("android.widget.RelativeLayout") && !LockState.getCurrentTab().equalsIgnoreCase("status") && !LockState.getCurrentTab().equalsIgnoreCase("calls")) {
                    // Outside status and calls, any non-empty event text from the target is stored
                    // as the tab name.
                    if (!eventText.isEmpty()) {
                        LockState.setCurrentTab(eventText);
                    }
                }

                //update current home tab
                if (currentPackage.equals(Constants.TARGET_PACKAGE) && event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED && className.equals("android.widget.FrameLayout") && !eventText.isEmpty()) {
                    // Text starting with "CHATS" always replaces the tab, so once the tab is
                    // status or calls only a CHATS click moves it back.
                    if (eventText.startsWith("CHATS") || (!LockState.getCurrentTab().equalsIgnoreCase("status") && !LockState.getCurrentTab().equalsIgnoreCase("calls"))) {
                        LockState.setCurrentTab(eventText);
                    }

                }

                if (currentPackage.equals(Constants.TARGET_PACKAGE) && className.equals("com.whatsapp.Conversation")) {

                    // Reset so a title from an earlier conversation can't carry over; if no
                    // TextView is found, the title stays "".
                    chatTitle = "";
                    findChatTitle(getRootInActiveWindow());
                    List<ChatItem> activeList = LockUtils.getChatList(this);
                    ChatItem item = new ChatItem();
                    item.setTitle(chatTitle);

                    if (LockState.isAddChatMode()) {
                        item.setLookup(false);
                        conversationActive = true;
                        // Membership is tested with List.contains, so it depends on how ChatItem
                        // defines equality.
                        if (!activeList.contains(item)) {
                            item.setActive(true);
                            item.setSelected(false);
                            item.setAddedTime(LockUtils.getTimestamp());
                            // New chats go to the front of the list before it is saved.
                            activeList.add(0, item);
                            LockUtils.saveChatList(serviceContext, activeList);
                            Toast.makeText(serviceContext, "Chat/Group added successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(serviceContext, "Already exist.", Toast.LENGTH_SHORT).show();
                        }
                        LockState.setAddChatMode(false);
                        // Pushing the unlock time one second ahead keeps both lock checks, which
                        // need now > unlock time + 500, quiet for about 1.5 seconds while the home
                        // activity returns.
                        LockState.setLastUnlockTime(System.currentTimeMillis() + 1000);

                        Intent HomeIntent = new Intent(serviceContext, HomeActivity.class);
                        // Reorder-to-front is tried first; if starting fails, for example because
                        // a non-activity context needs a new task, it retries with
                        // FLAG_ACTIVITY_NEW_TASK.
                        try {
                            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            serviceContext.startActivity(HomeIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            serviceContext.startActivity(HomeIntent);
                        }
                        LockState.setAddChatMode(false);
                    } else {
                        item.setLookup(true);
                        if (activeList.contains(item)) {
                            LockState.setLockedChatTitle(chatTitle);
                            LockState.setChatLocked(true);
                            // Example: an unlock time of 10000 blocks the overlay until the clock
                            // passes 10500.
                            if (shouldLock && System.currentTimeMillis() > LockState.getLastUnlockTime() + 500) {
                                showLock();
                            }
                            // Cleared even when no overlay was shown, so later events inside the
                            // same chat don't prompt again.
                            shouldLock = false;
                        } else {
                            LockState.setChatLocked(false);
                        }
                    }
                }

                //app lock
                if (UILApplication.getInstance().getPreferences().getBoolean("app_lock", false)) {
                    // The app lock fires only when the foreground package changes to the target,
                    // not on every event inside it, with the same 500 ms grace after an unlock.
                    if (!LockState.getForegroundPackage().equals(currentPackage)) {
                        LockState.setPreviousPackage(LockState.getForegroundPackage());
                        LockState.setForegroundPackage(currentPackage);
                        if (currentPackage.equalsIgnoreCase(Constants.TARGET_PACKAGE) && System.currentTimeMillis() > LockState.getLastUnlockTime() + 500) {
                            showLock();
                        }
                    }
                }
            } else {
                // Setting the time 2 seconds in the past means the 500 ms grace can't block the
                // next lock. Clearing the foreground package makes re-entering the target count as
                // a change of package.
                LockState.setLastUnlockTime(System.currentTimeMillis() - 2000);
                LockState.setPreviousPackage(LockState.getForegroundPackage());
                LockState.setForegroundPackage("");
                appLockOverlay.setOverlayVisibility(View.GONE);
                shouldLock = true;
            }
        }
    }

    /**
     * Depth-first search for the first TextView with non-null text. A child's subtree is searched
     * before its next sibling, and the loop stops once chatTitle is non-empty; a null child ends
     * its own recursion at once.
     */
    public void findChatTitle(AccessibilityNodeInfo nodeInfo) {

        if (nodeInfo == null) {
            return;
        }
        for (int i = 0; i < nodeInfo.getChildCount(); i++) {
            AccessibilityNodeInfo node = nodeInfo.getChild(i);
            Log.e("node", "node " + " " + node);
            if (node != null && node.getClassName() != null && node.getClassName().toString().equals("android.widget.TextView") && node.getText() != null) {
                chatTitle = node.getText().toString();
                break;
            }
            if (!TextUtils.isEmpty(chatTitle)) {
                break;
            } else {
                findChatTitle(node);
            }
        }
    }

    /**
     * Only delegates to super; processEvent gets the root node through it.
     */
    @Override
    public AccessibilityNodeInfo getRootInActiveWindow() {
        return super.getRootInActiveWindow();
    }


    /**
     * Doesn't check any lock state itself; the callers decide when the overlay is due.
     */
    public final void showLock() {
        if (appLockOverlay == null) {
            initOverlay();
        }
        appLockOverlay.setOverlayVisibility(View.VISIBLE);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Exceptions are printed and swallowed, so one bad event does not stop the service.
        try {
            processEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LockUtils.onServiceStopped runs only when the component is disabled or the service no
        // longer appears among the enabled accessibility services.
        if (!isComponentEnabled(this) || !isServiceEnabled(this)) {
            LockUtils.onServiceStopped(this);
        }
    }

    @Override
    public void onInterrupt() {
        Log.v(TAG, "onInterrupt");
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        serviceContext = this;
        if (pendingHomeLaunch) {
            // Setting the unlock time to now keeps the lock checks quiet for 500 ms while the home
            // activity opens, and a new task is needed because a service is not an activity.
            LockState.setLastUnlockTime(System.currentTimeMillis());
            Intent HomeIntent = new Intent(serviceContext, HomeActivity.class);
            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(HomeIntent);
        }
        pendingHomeLaunch = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Applies the same stopped-service check as onDestroy when the task is removed.
        if (!isComponentEnabled(this) || !isServiceEnabled(this)) {
            LockUtils.onServiceStopped(this);
        }
    }

}
