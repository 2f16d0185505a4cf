/*
 * Runs the app's background and entry-point work under Robolectric. It covers the alarm-driven
 * reminder and its warning notification, boot and power broadcasts, push messages, shared text
 * turned into a chat link, the store-page version check, the manage-space screen, install tracking
 * and the log service. Each test starts from AppRule, which points the app's server URLs at a
 * local vendor server and clears singletons afterwards, so a server sees only the current test's
 * calls. Work that leaves the main thread is awaited in one of two ways: app.waitFor polls for an
 * observable result, or, where a test checks that nothing appears, a fixed sleep is followed by
 * app.settle.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsafen.lockerforwhatsapp.receiver.AccessbilityNotifyBroadcast;
import com.dalsafen.lockerforwhatsapp.receiver.WaterReminderReceiver;
import com.dalsafen.lockerforwhatsapp.service.AccessibilityServiceHandler1;
import com.dalsafen.lockerforwhatsapp.service.FBC_Service;
import com.dalsafen.lockerforwhatsapp.service.LogService;
import com.dalsafen.lockerforwhatsapp.service.TrackingService;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.MainActivity;
import com.dalsafen.lockerforwhatsapp.ui.ManageSpaceActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.locker.AppConstants;
import app.locker.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * A new rule instance per test method, so the server and the rewritten URL fields never carry
     * over between tests.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Looked up on each call, so it reads the notifications of the application the current test's
     * rule holds.
     */
    private NotificationManager notifications() {
        return app.app.getSystemService(NotificationManager.class);
    }

    /**
     * Peeking leaves the alarm scheduled, so fireAlarm can still trigger the same alarm later.
     */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        return shadowOf(app.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void startingTheAppArmsTheReminderAndItsFiringWarnsWhileTheServiceIsOff() throws Exception {
        // Read before launch so the lower bound below holds whenever during launch the alarm is
        // set.
        long start = System.currentTimeMillis();
        AppLauncher.launch();
        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        // The bound is twenty minutes after start (20 * 60 * 1000 = 1,200,000 ms), less one second
        // of slack.
        assertTrue(alarm.getTriggerAtMs() >= start + 20 * 60 * 1000 - 1000);
        assertEquals(WaterReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing runs the receiver, whose warning may be posted off the main thread, so
        // notification 3658 is polled for rather than checked at once.
        shadowOf(app.app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        app.waitFor(() -> shadowOf(notifications()).getNotification(3658) != null);

        Notification warning = shadowOf(notifications()).getNotification(3658);
        assertEquals(HomeActivity.class.getName(), shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing also reschedules the alarm, at least 59 minutes from now, well past the first
        // twenty-minute delay.
        assertTrue(reminder().getTriggerAtMs() >= System.currentTimeMillis() + 59 * 60 * 1000);
    }

    @Test
    public void theReminderStaysQuietWhileTheServiceRuns() throws Exception {
        AppLauncher.launch();
        // Makes the activity manager report the accessibility service as running, the state in
        // which the reminder must stay quiet.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app.app, AccessibilityServiceHandler1.class);
        shadowOf(app.app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // Sends the reminder's broadcast straight to the receiver with its action string, instead
        // of firing an alarm.
        app.app.sendBroadcast(new Intent(app.app, WaterReminderReceiver.class).setAction("sytweak.accessbility"));
        // The alarm being rescheduled more than 59 minutes out shows the receiver has run. Only
        // after that does the missing warning prove anything.
        app.waitFor(() -> reminder().getTriggerAtMs() > System.currentTimeMillis() + 59 * 60 * 1000);

        assertNull(shadowOf(notifications()).getNotification(3658));
    }

    @Test
    public void afterBootWithTheServiceOffThePersistentNotificationOffersAllowAndDeny() throws Exception {
        // Nothing is launched first, so the boot receiver alone must post the persistent
        // notification.
        app.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.app.getMainLooper()).idle();
        Notification persistent = shadowOf(notifications()).getNotification(android.R.attr.id);
        assertNotNull(persistent);

        // The first action, allow, opens the accessibility settings.
        persistent.actions[0].actionIntent.send();
        shadowOf(app.app.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app.app).getNextStartedActivity().getAction());

        // The second action, deny, removes the persistent notification.
        persistent.actions[1].actionIntent.send();
        shadowOf(app.app.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(android.R.attr.id));
    }

    @Test
    public void aPowerChangeOrTheWarningBroadcastWarnsWhileTheServiceIsOff() throws Exception {
        // A power change posts the same persistent notification as boot does.
        app.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(app.app.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications()).getNotification(android.R.attr.id));

        // A broadcast to the warning receiver must yield notification 3658, the same warning the
        // reminder posts. The wait itself is the assertion.
        app.app.sendBroadcast(new Intent(app.app, AccessbilityNotifyBroadcast.class));
        app.waitFor(() -> shadowOf(notifications()).getNotification(3658) != null);
    }

    @Test
    public void aPushMessageWithANotificationBecomesANotificationThatOpensHome() {
        // The title and body go in the extras that the messaging library reads as a notification
        // payload.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "New feature").putExtra("gcm.notification.body", "Lock chats faster");
        // startCommand hands the intent to the service as the system would, so it is dispatched as
        // an incoming message.
        Robolectric.buildService(FBC_Service.class, push).create().startCommand(0, 1);

        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New feature", shadowOf(shown).getContentTitle().toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A token refresh through the same service must post nothing, so the count stays at one.
        Robolectric.buildService(FBC_Service.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t"))
                .create().startCommand(0, 2);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    /**
     * Launches the app first so normal startup has run. It then opens MainActivity with a
     * plain-text ACTION_SEND, as another app sharing text would.
     */
    private MainActivity share(String text) throws Exception {
        AppLauncher.launch();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setComponent(new ComponentName(app.app, MainActivity.class));
        return (MainActivity) AppLauncher.start(send);
    }

    @Test
    public void sharedTextWithAPlusOpensTheChatForTheNumberAfterIt() throws Exception {
        // With two plus signs, the link uses the digits after the last one. +4915112345678 gives
        // 4915112345678, and the earlier spaced number is ignored.
        MainActivity screen = share("call me on +44 7700 900123 or +4915112345678");
        assertEquals("http://api.whatsapp.com/send?phone=4915112345678&text=Hello", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void anElevenDigitNumberStartingWithZeroGetsTheCountryCode() throws Exception {
        // An eleven-digit number starting with 0 has the zero dropped and 91 put in front, so
        // 09876543210 becomes 919876543210.
        MainActivity screen = share("09876543210");
        assertEquals("http://api.whatsapp.com/send?phone=919876543210&text=Hello", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherSharedTextOnlyFillsTheFieldAndSendOpensTheChat() throws Exception {
        MainActivity screen = share("12345");
        // Five plain digits match neither rule, so no chat opens on arrival.
        assertNull(shadowOf(screen).getNextStartedActivity());
        EditText number = screen.findViewById(R.id.phonenumber);
        assertEquals("12345", number.getText().toString());

        screen.findViewById(R.id.sendmsg1).performClick();
        // Send uses the field's text as it stands: 12345 becomes phone=12345.
        assertEquals("http://api.whatsapp.com/send?phone=12345&text=Hello", shadowOf(screen).getNextStartedActivity().getDataString());
        // Whitespace alone counts as empty, so the toast appears instead of a link.
        number.setText("  ");
        screen.findViewById(R.id.sendmsg1).performClick();
        assertEquals("please enter phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionOnTheStorePageShowsTheUpdateDialogWhoseUpdateOpensTheStore() throws Exception {
        // The local store page lists 3.2, which the app must read as newer than the installed
        // version.
        app.server.publish(app.app.getPackageName(), "3.2");
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        // The version fetch runs off the main thread, so the test polls until a dialog with an OK
        // button exists and is showing.
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null
                && ShadowDialog.getLatestDialog().isShowing());

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.youAreNotUpdatedTitle), ((TextView) update.findViewById(R.id.title)).getText().toString());
        // OK opens the store page for the app's own package.
        update.findViewById(R.id.txtOk).performClick();
        assertEquals("market://details?id=" + app.app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSameVersionOnTheStorePageShowsNothing() throws Exception {
        // 3.1.9 is treated as equal to the installed version, so no update dialog may appear.
        app.server.publish(app.app.getPackageName(), "3.1.9");
        app.pastFirstPrompts();
        AppLauncher.launch();
        // When nothing should appear there is no event to wait for. A fixed sleep gives the fetch
        // time to finish before settle drains queued work.
        Thread.sleep(500);
        app.settle();

        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes with no dialog, a dialog without a title view, or one whose title is not the
        // update title, since other startup dialogs may be showing.
        assertTrue(latest == null || latest.findViewById(R.id.title) == null
                || !app.app.getString(R.string.youAreNotUpdatedTitle).equals(((TextView) latest.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void storeTextThatIsNoVersionShowsNothingAtHomeOrOnTheShareScreen() throws Exception {
        // Store text that does not parse as a version must be ignored rather than compared.
        app.server.publish(app.app.getPackageName(), "Varies with device");
        app.pastFirstPrompts();
        MainActivity screen = share("12345");
        Thread.sleep(500);
        app.settle();

        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.title) == null
                || !app.app.getString(R.string.youAreNotUpdatedTitle).equals(((TextView) latest.findViewById(R.id.title)).getText().toString()));
        // The share screen stays open: the ignored version text does not finish it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void manageSpaceShowsTheSizesClearsTheCacheAndClearsAllData() throws Exception {
        AppLauncher.launch();
        // Writes 2048 bytes to the cache; the cache size label is then expected to contain a 2.
        Files.write(new File(app.app.getCacheDir(), "thumb.bin").toPath(), new byte[2048]);
        AppPrefs.setRecoveryEmail("me@mail.org");
        File saved = new File(app.app.getFilesDir(), "notes.txt");
        Files.write(saved.toPath(), new byte[16]);
        ManageSpaceActivity screen = (ManageSpaceActivity) AppLauncher.start(new Intent(app.app, ManageSpaceActivity.class));
        // The sizes are computed away from the main thread, so the cache label is polled.
        app.waitFor(() -> ((TextView) screen.findViewById(R.id.clear_cache)).getText().toString().contains("2"));
        assertTrue(((TextView) screen.findViewById(R.id.clear_data)).getText().toString().startsWith(screen.getString(R.string.data_size_label)));

        // Clearing the cache deletes the file and finishes the screen.
        screen.findViewById(R.id.ll_clear_cache).performClick();
        app.waitFor(screen::isFinishing);
        assertFalse(new File(app.app.getCacheDir(), "thumb.bin").exists());

        // A second screen is opened, since the first has finished.
        ManageSpaceActivity again = (ManageSpaceActivity) AppLauncher.start(new Intent(app.app, ManageSpaceActivity.class));
        again.findViewById(R.id.ll_clear_data).performClick();
        app.waitFor(again::isFinishing);
        // Clearing all data resets the recovery address to the empty string and deletes files in
        // the files directory.
        assertEquals("", AppPrefs.getRecoveryEmail());
        assertFalse(saved.exists());
    }

    @Test
    public void theFirstLaunchAsksForTheReferrerAndTheTrackingServiceSendsItOnce() throws Exception {
        AppLauncher.launch();
        // The first launch records that the app has opened but sends no install report by itself.
        // The 300 ms sleep gives a stray call time to reach the server.
        assertTrue(AppPrefs.isAppOpenedBefore());
        Thread.sleep(300);
        assertTrue(app.server.installs.isEmpty());

        TrackingService tracking = Robolectric.buildService(TrackingService.class).create().get();
        // The referrer is a string of URL query parameters, passed directly to onHandleIntent.
        tracking.onHandleIntent(new Intent().putExtra("referrer", "utm_source=partner&utm_medium=banner"));
        app.waitFor(() -> !app.server.installs.isEmpty());

        Map<String, String> install = app.server.installs.get(0);
        // The report carries a fixed product id plus the referrer's parameters split into separate
        // fields.
        assertEquals("39", install.get("productId"));
        assertEquals("partner", install.get("utm_source"));
        // Exactly one report reaches the server.
        assertEquals(1, app.server.installs.size());
    }

    @Test
    public void theLogServiceStartsWithTheAppAndKeepsItsLogFile() throws Exception {
        AppLauncher.launch();
        // The launch starts LogService. The same intent is reused below, so the service receives
        // the start it was given.
        Intent started = shadowOf(app.app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());

        LogService log = Robolectric.buildService(LogService.class, started).create().startCommand(0, 1).get();

        // The log file exists under logPath after the first start command.
        assertTrue(new File(LogService.logPath, AppConstants.logFileName).isFile());
        // logcat can't run here, so the dumper ends at once; a later start command starts another.
        LogService.LogDumper first = log.dumper;
        // Waits up to ten seconds for the first dumper thread to end, so the next start command
        // finds it finished.
        first.join(10_000);
        log.onStartCommand(started, 0, 2);
        assertNotSame(first, log.dumper);
    }
}
