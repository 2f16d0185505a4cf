/*
 * Robolectric tests of the PIN screen in its modes: creating and confirming a first PIN, unlocking
 * with the stored PIN or with a biometric prompt, and changing the PIN. They also cover the
 * forgot-PIN dialog, which sends the PIN to a recovery address through the rule's test server. The
 * PIN is kept in default shared preferences under PasscodeStore.KEY, and storePin and storedPin
 * write and read it there directly. The static type helper is shared with LockServiceTest, which
 * drives the overlay keypad the same way. Most entries are followed by a 700 ms idle so that the
 * screen's delayed reset runs before the next check.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.ui.PasswordActivity;
import com.lib.views.KeyboardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.locker.AppPrefs;
import app.locker.PasswordMode;
import common.PasscodeStore;
import enums.KeyboardKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {
    @Rule
    public final AppRule app = new AppRule();

    /** The lock screen as the accessibility service starts it, once the app has been started. */
    private Activity lockScreen() throws Exception {
        AppLauncher.launch();
        // With no PIN stored, this same UNLOCK intent opens in create mode, as the first test
        // shows.
        Intent lock = new Intent(app.app, PasscodeLockActivityWithBiomatric.class)
                .putExtra("isClearStorage", false).putExtra("isLock", true).putExtra("lock_type", PasswordMode.UNLOCK);
        return AppLauncher.start(lock);
    }

    private static void storePin(String pin) {
        PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance()).edit().putString(PasscodeStore.KEY, pin).apply();
    }

    private static String storedPin() {
        // An empty string means no PIN is stored.
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance()).getString(PasscodeStore.KEY, "");
    }

    /** Taps the digits on the keypad under the root view. */
    static void type(View root, String pin) {
        KeyboardView keypad = root.findViewById(R.id.pin_code_keyboard_view);
        for (char digit : pin.toCharArray()) {
            // Each digit maps to a key tag by name, so the character 5 gives KeyboardKey.BUTTON_5;
            // a character that is not a digit makes valueOf throw IllegalArgumentException.
            keypad.findViewWithTag(KeyboardKey.valueOf("BUTTON_" + digit)).performClick();
        }
    }

    /** Types the PIN, then lets the screen's reset delay pass. */
    private static void enter(Activity screen, String pin) {
        type(screen.getWindow().getDecorView(), pin);
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static boolean forgotDialogShown(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts only while it is showing and its title view holds the forgot-dialog
        // title, so other dialogs that have a title view do not count.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title) != null
                && screen.getString(R.string.activity_dialog_title).equals(((TextView) dialog.findViewById(R.id.title)).getText().toString());
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titleText)).getText().toString();
    }

    private static boolean shook(Activity screen) {
        // A shake is detected by an animation set on the keyboard layout.
        return screen.findViewById(R.id.keyboardLayout).getAnimation() != null;
    }

    @Test
    public void theFirstPinIsCreatedConfirmedAndStored() throws Exception {
        Activity screen = lockScreen();
        assertEquals(screen.getString(R.string.create_passcode), title(screen));

        // The first entry switches the title to confirm; the matching second entry stores the PIN
        // and shows the passcode_set toast.
        enter(screen, "1234");
        assertEquals(screen.getString(R.string.confirm_passcode), title(screen));
        enter(screen, "1234");

        assertEquals("1234", storedPin());
        assertEquals(screen.getString(R.string.passcode_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMismatchedConfirmationShakesAndAsksAgain() throws Exception {
        Activity screen = lockScreen();
        enter(screen, "1234");
        // The mismatch is typed without an idle so the shake is checked while its animation is
        // still set. After the delay the screen stays in confirm mode with nothing stored, and the
        // next matching entry stores the first PIN.
        type(screen.getWindow().getDecorView(), "9999");
        assertTrue(shook(screen));
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(screen.getString(R.string.confirm_passcode), title(screen));
        assertEquals("", storedPin());
        enter(screen, "1234");
        assertEquals("1234", storedPin());
    }

    @Test
    public void theRightPinClosesTheLockAndStampsTheLockTime() throws Exception {
        storePin("2468");
        // The skip flag keeps the recovery prompt that follows an unlock from interfering with the
        // closing check.
        AppPrefs.setRecoveryEmailSkipped(true);
        Activity screen = lockScreen();
        // This time is taken before the right PIN is entered, so the stamped lock time must be at
        // least this value.
        long before = System.currentTimeMillis();

        enter(screen, "2468");

        assertTrue(screen.isFinishing());
        assertTrue(AppPrefs.getLockTime() >= before);
    }

    @Test
    public void aWrongPinShakesAndEveryThirdOneOpensTheForgotDialog() throws Exception {
        storePin("2468");
        Activity screen = lockScreen();

        // Three wrong entries: the first is checked for the shake, the second must not open the
        // dialog, and the third must.
        type(screen.getWindow().getDecorView(), "1111");
        assertTrue(shook(screen));
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(screen.isFinishing());
        enter(screen, "1111");
        assertFalse(forgotDialogShown(screen));
        enter(screen, "1111");

        assertTrue(forgotDialogShown(screen));
    }

    @Test
    public void changingThePinTakesTheOldThenTheNewPinTwice() throws Exception {
        storePin("2468");
        AppPrefs.setRecoveryEmailSkipped(true);
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        shadowOf(home).getNextStartedActivity();
        // Row 9 is selected directly rather than clicked, and app.next(home) supplies the screen
        // that home started.
        home.selectDrawerItem(9);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity screen = app.next(home);

        // Change mode asks for the old PIN first, then for the new PIN twice.
        assertEquals(screen.getString(R.string.enter_passcode), title(screen));
        enter(screen, "2468");
        assertEquals(screen.getString(R.string.create_passcode), title(screen));
        enter(screen, "1357");
        enter(screen, "1357");

        assertEquals("1357", storedPin());
        assertEquals(screen.getString(R.string.passcode_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFingerprintPromptStartsByItselfAndASuccessClosesTheLock() throws Exception {
        storePin("2468");
        AppPrefs.setRecoveryEmailSkipped(true);
        Activity screen = lockScreen();
        // The prompt is already current before any tap, so the screen starts it on its own; a
        // successful authentication then closes the screen once the looper runs.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(screen.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPinSendsThePinToTheRecoveryEmailAndShowsTheResult() throws Exception {
        storePin("2468");
        AppPrefs.setRecoveryEmail("me@mail.org");
        Activity screen = lockScreen();
        ((PasscodeLockActivityWithBiomatric) screen).showForgotPasswordDialog();

        // The send completes asynchronously, so waitFor polls until the server holds a mail and
        // the result dialog names the address.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        app.waitFor(() -> !app.server.mails.isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.txtOk) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleMessage)).getText().toString().contains("me@mail.org"));

        Map<String, String> mail = app.server.mails.get(0);
        assertEquals("me@mail.org", mail.get("email"));
        assertEquals("2468", mail.get("passowrd"));
    }

    @Test
    public void forgotPinWithoutARecoveryEmailSaysSo() throws Exception {
        storePin("2468");
        Activity screen = lockScreen();
        ((PasscodeLockActivityWithBiomatric) screen).showForgotPasswordDialog();

        // With no recovery address set, OK shows unable_to_send at once and nothing reaches the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();

        assertEquals(screen.getString(R.string.unable_to_send), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleMessage)).getText().toString());
        assertTrue(app.server.mails.isEmpty());
    }

    @Test
    public void afterTheFirstUnlockTheRecoveryPromptsSetupOpensTheEmailScreenAndSkipGoesHome() throws Exception {
        storePin("2468");
        // The counter is kept in an array so the anonymous receiver can change it, and only close
        // broadcasts marked as unlocks are counted.
        int[] unlocks = new int[1];
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isUnlock", false)) unlocks[0]++;
            }
        }, new IntentFilter(PasscodeLockActivityWithBiomatric.ACTION_LOCK_SCREEN_CLOSED));
        Activity screen = lockScreen();
        enter(screen, "2468");
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.txtSetup).performClick();
        assertEquals(PasswordActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The skip flag is cleared so that the recovery prompt appears again after the second
        // unlock, where Skip leads home after a short delay.
        AppPrefs.setRecoveryEmailSkipped(false);
        screen = lockScreen();
        enter(screen, "2468");
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSkip).performClick();
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Each of the two lock screens sends one unlock close broadcast.
        assertEquals(2, unlocks[0]);
    }

    @Test
    public void aClosedLockScreenNoLongerAnswersAnotherScreenOpening() throws Exception {
        AppLauncher.launch();
        Intent lock = new Intent(app.app, PasscodeLockActivityWithBiomatric.class).putExtra("isLock", true);
        // The screen is taken through its whole lifecycle up to destroy. After that, the
        // screen-open broadcast leaves isLockScreenRunning true, so the destroyed screen no longer
        // responds to it.
        Robolectric.buildActivity(PasscodeLockActivityWithBiomatric.class, lock).setup().pause().stop().destroy();
        app.app.isLockScreenRunning = true;

        LocalBroadcastManager.getInstance(app.app).sendBroadcast(new Intent(PasscodeLockActivityWithBiomatric.ACTION_ACTIVITY_SCREEN_OPEN));
        app.settle();

        assertTrue(app.app.isLockScreenRunning);
    }
}
