/*
 * Robolectric tests of the locking path. The accessibility service turns window events and the
 * chat title in the active window into a decision to start the PIN screen, adds chats while in add
 * mode, and drives an overlay with its own keypad, promo card and rate prompt. A separate polling
 * service tracks the foreground package through UsageStatsManager. The @Before method stores PIN
 * 2468, connects a fresh service, puts the last lock time 5 s in the past and drains any started
 * activities, so each test sees only the activities it causes. Helpers build fake accessibility
 * events and node trees, pass them to the service and settle the main looper.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.service.NewLockService;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.ui.RateUsDialog;
import com.dalsafen.lockerforwhatsapp.ui.ShowViewTransparent;
import com.lib.managers.AppLockActivityOverLay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.model.ChatEntry;
import common.PasscodeStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    @Rule
    public final AppRule app = new AppRule();
    /**
     * This service is built again before each test; one test replaces it so that it connects after
     * chats are stored.
     */
    private AccessibilityServiceHandler1 service;

    @Before
    public void startServiceWithAPin() throws Exception {
        AppLauncher.launch();
        PreferenceManager.getDefaultSharedPreferences(app.app).edit().putString(PasscodeStore.KEY, "2468").apply();
        AppPrefs.setRecoveryEmailSkipped(true);
        service = Robolectric.buildService(AccessibilityServiceHandler1.class).create().get();
        service.onServiceConnected();
        // A lock time 5 s in the past is the default; the add-mode test moves it 1 s into the
        // future instead.
        AppPrefs.setLockTime(System.currentTimeMillis() - 5000);
        clearStarted();
    }

    /**
     * Each getNextStartedActivity call removes one entry, so the empty loop drains the
     * started-activity queue until it returns null.
     */
    private void clearStarted() {
        while (shadowOf(app.app).getNextStartedActivity() != null) {
        }
    }

    /**
     * The event goes straight to onAccessibilityEvent and the looper is settled afterwards, so any
     * lock screen or toast the event causes is already recorded when the caller checks.
     */
    private void event(int type, String pkg, String cls, String... texts) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        event.setClassName(cls);
        for (String text : texts) {
            event.getText().add(text);
        }
        service.onAccessibilityEvent(event);
        app.settle();
    }

    private void openChatApp() {
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp", "com.whatsapp.HomeActivity", "WhatsApp");
    }

    /**
     * A root node with a single TextView child that holds the chat name is set as the active
     * window's root before the event, so the name can be reached from rootInActiveWindow while the
     * event is handled.
     */
    private void openChat(String name) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo title = AccessibilityNodeInfo.obtain();
        title.setClassName("android.widget.TextView");
        title.setText(name);
        shadowOf(root).addChild(title);
        shadowOf(service).setRootInActiveWindow(root);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.whatsapp", "com.whatsapp.Conversation", "WhatsApp");
    }

    private void leaveToLauncher() {
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.launcher3", "com.android.launcher3.Launcher", "Home");
    }

    /**
     * The next started entry is consumed in every case and is returned only if it is the PIN
     * screen; anything else, or no entry, gives null.
     */
    private Intent startedLock() {
        Intent started = shadowOf(app.app).getNextStartedActivity();
        return started != null && PasscodeLockActivityWithBiomatric.class.getName().equals(started.getComponent().getClassName()) ? started : null;
    }

    /**
     * Starts the lock intent as a real activity, types the stored PIN and waits past the 700 ms
     * reset delay; the assertion fails the test if the screen did not close.
     */
    private void unlock(Intent lock) throws Exception {
        Activity screen = AppLauncher.start(lock);
        PinScreenTest.type(screen.getWindow().getDecorView(), "2468");
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheAppLockOnTheChatAppLocksUntilItIsLeftAndReopened() throws Exception {
        AppPrefs.setMainLockEnabled(true);

        // With the main lock on, the first opening of the chat app locks. After the unlock, a
        // second window of the same app does not lock, and only going to the launcher and back
        // locks again.
        openChatApp();
        Intent lock = startedLock();
        assertTrue(lock.getBooleanExtra("isLock", false));
        unlock(lock);

        openChatApp();
        assertNull(startedLock());
        leaveToLauncher();
        openChatApp();
        assertTrue(startedLock() != null);
    }

    @Test
    public void openingALockedChatLocksItAndAnUnlockedOneDoesNot() throws Exception {
        // The first chat is stored locked and the second unlocked; opening the unlocked chat
        // starts nothing.
        app.storeChats(new ChatEntry("alice", true, false, 0), new ChatEntry("bob", false, false, 1));

        openChat("bob");
        assertNull(startedLock());
        openChat("alice");
        assertTrue(startedLock().getBooleanExtra("isLock", false));
    }

    @Test
    public void inAddModeTheOpenedChatIsAddedLockedAndHomeComesBack() throws Exception {
        app.storeChats(new ChatEntry("bob", false, false, 1));
        // The opened flag, together with a lock time in the future, is the add-mode state. Opening
        // carol should show the success toast, return home, store carol as locked and clear the
        // flag.
        AppPrefs.setWhatsAppOpened(true);
        AppPrefs.setLockTime(System.currentTimeMillis() + 1000);

        openChat("carol");

        assertEquals(service.getString(R.string.chat_added_success), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(app.app).getNextStartedActivity().getComponent().getClassName());
        // Index 1, because bob is already stored at index 0.
        ChatEntry added = app.storedChats().get(1);
        assertEquals("carol", added.getName());
        assertTrue(added.isLocked());
        assertFalse(AppPrefs.isWhatsAppOpened());

        AppPrefs.setWhatsAppOpened(true);
        // A name that is already stored only gets the exists toast, and the count stays at 2.
        openChat("bob");
        assertEquals(service.getString(R.string.chat_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.storedChats().size());
    }

    @Test
    public void tappingALockedChatsNotificationLocksItBeforeAnyChatWasOpened() throws Exception {
        app.storeChats(new ChatEntry("alice", true, false, 0));
        // The service is connected again after the chat is stored, with no chat opened yet, and
        // the launches caused by the new connection are drained.
        service = Robolectric.buildService(AccessibilityServiceHandler1.class).create().get();
        service.onServiceConnected();
        app.settle();
        clearStarted();

        // A click in the system UI whose text items include the chat name stands for tapping that
        // chat's notification. It must start the lock and record both the locked flag and the chat
        // name.
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.android.systemui", "android.widget.FrameLayout", "WhatsApp", "now", "alice", "see you at six");

        assertTrue(startedLock() != null);
        assertTrue(AppPrefs.isChatLocked());
        assertEquals("alice", AppPrefs.getLockedChatName());
    }

    @Test
    public void theOverlayTakesThePinUnlocksOnTheRightOneAndShakesOnAWrongOne() {
        // The overlay is built and shown directly, without any event.
        service.initLockOverlay();
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        View overlay = service.lockOverlay.overlayView;

        PinScreenTest.type(overlay, "1111");
        // Queued tasks are run one at a time only until the wrong PIN is cleared, so the shake
        // animation is still set when it is checked and the overlay is still visible.
        while (!AppLockActivityOverLay.enteredPin.isEmpty()) {
            shadowOf(service.getMainLooper()).runOneTask();
        }
        assertTrue(overlay.findViewById(R.id.pin_code_keyboard_view).getAnimation() != null);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The 700 ms idle lets the screen finish its reset before the right PIN is typed, which
        // hides the overlay.
        shadowOf(service.getMainLooper()).idleFor(Duration.ofMillis(700));
        PinScreenTest.type(overlay, "2468");
        shadowOf(service.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void offlineTheOverlayShowsAPromoCardWhoseInstallOpensTheStorePage() {
        // With no active network, the overlay shows its promo card, titled with entry 0 of
        // app_name_lock_screen. Once that app is installed, hiding and showing the overlay again
        // refreshes the card to entry 1.
        shadowOf(app.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        service.initLockOverlay();
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        View card = service.lockOverlay.overlayView.findViewById(R.id.adCustomView);

        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(app.app.getResources().getStringArray(R.array.app_name_lock_screen)[0],
                ((android.widget.TextView) card.findViewById(R.id.title)).getText().toString());
        card.findViewById(R.id.install).performClick();
        assertTrue(shadowOf(app.app).getNextStartedActivity().getDataString().contains("id=com.dalsafen.kidsnumbergame"));

        app.install("com.dalsafen.kidsnumbergame");
        service.lockOverlay.setOverlayVisibility(View.GONE);
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        card = service.lockOverlay.overlayView.findViewById(R.id.adCustomView);
        assertEquals(app.app.getResources().getStringArray(R.array.app_name_lock_screen)[1],
                ((android.widget.TextView) card.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theOverlayShownAfterTheDeviceTurnedIsRebuiltInPlaceAndStillClosesWhenAPageOpens() {
        service.initLockOverlay();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        // The test counts the attached views before the orientation change, so it can check that
        // showing the overlay afterwards replaces the overlay's view rather than adding another
        // window.
        int attached = windows.getViews().size();

        RuntimeEnvironment.setQualifiers("+land");
        service.lockOverlay.setOverlayVisibility(View.VISIBLE);
        assertEquals(attached, windows.getViews().size());
        assertEquals(View.VISIBLE, service.lockOverlay.overlayView.getVisibility());

        // The page-open local broadcast must still hide the rebuilt overlay view.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(AppConstants.pageOpenAction));
        app.settle();
        assertEquals(View.GONE, service.lockOverlay.overlayView.getVisibility());
    }

    /**
     * Adds a move-to-foreground event for the package at the current time and advances the clock
     * 600 ms, so the polling service gets to read it.
     */
    private void bringToFront(String pkg) {
        shadowOf(app.app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(service.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void theForegroundPollPausesWhileTheScreenIsOffAndEndsWithItsService() {
        // The service takes two start commands before polling is checked. After screen-off, the
        // poll ignores a new foreground app until user-present arrives.
        ServiceController<NewLockService> poller = Robolectric.buildService(NewLockService.class).create().startCommand(0, 1).startCommand(0, 2);
        bringToFront("com.whatsapp");
        assertEquals("com.whatsapp", AppConstants.lastForegroundPackage);

        app.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        bringToFront("com.android.chrome");
        assertEquals("com.whatsapp", AppConstants.lastForegroundPackage);
        app.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        bringToFront("com.android.chrome");
        assertEquals("com.android.chrome", AppConstants.lastForegroundPackage);

        // After destroy, neither a new foreground event nor the screen-open broadcast changes any
        // state.
        poller.destroy();
        bringToFront("com.whatsapp");
        assertEquals("com.android.chrome", AppConstants.lastForegroundPackage);
        app.app.isLockScreenRunning = true;
        LocalBroadcastManager.getInstance(app.app).sendBroadcast(new Intent(PasscodeLockActivityWithBiomatric.ACTION_ACTIVITY_SCREEN_OPEN));
        app.settle();
        assertTrue(app.app.isLockScreenRunning);
    }

    @Test
    public void theRatePromptComesOnItsScheduleAfterAnUnlockAndRateNeverAsksAgain() throws Exception {
        service.initLockOverlay();
        // The first unlock only schedules the rate time in the future and starts nothing; once
        // that time is moved into the past, the next unlock starts RateUsDialog.
        service.lockOverlay.onUnlocked(0);
        assertNull(shadowOf(app.app).getNextStartedActivity());
        assertTrue(AppPrefs.getRateAppTime() > System.currentTimeMillis());

        AppPrefs.setRateAppTime(System.currentTimeMillis() - 1);
        service.lockOverlay.onUnlocked(0);
        Intent prompt = shadowOf(app.app).getNextStartedActivity();
        assertEquals(RateUsDialog.class.getName(), prompt.getComponent().getClassName());
        long next = AppPrefs.getRateAppTime();

        Activity later = AppLauncher.start(prompt);
        // Remind-later leaves the scheduled time unchanged. Rate opens the market page and stores
        // -1, and after that an unlock, even with a zero lock time, starts nothing.
        later.findViewById(R.id.btn_remind_later).performClick();
        assertEquals(next, AppPrefs.getRateAppTime());

        Activity rate = AppLauncher.start(prompt);
        rate.findViewById(R.id.btn_rate_us).performClick();
        assertEquals("market://details?id=" + app.app.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        assertEquals(-1, AppPrefs.getRateAppTime());
        AppPrefs.setLockTime(0);
        service.lockOverlay.onUnlocked(0);
        assertNull(shadowOf(app.app).getNextStartedActivity());
    }

    @Test
    public void theAccessibilityHintClosesOnATap() throws Exception {
        // The hint screen finishes on a tap on its root layout.
        Activity hint = AppLauncher.start(new Intent(app.app, ShowViewTransparent.class));

        hint.findViewById(R.id.layout).performClick();

        assertTrue(hint.isFinishing());
    }
}
