/*
 * Drives the settings, about and feedback screens that HomeActivity swaps into its content frame
 * when a drawer row is chosen. openRow launches the app, discards the activity started during
 * launch, selects the row and advances the main looper so the fragment change completes. Tests
 * then reach preferences by key through the PreferenceFragmentCompat in R.id.content_frame, or
 * reach plain views by id. Feedback tests read what app.server recorded, and use app.waitFor to
 * wait until an asynchronous send shows its toast or snackbar.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsafen.lockerforwhatsapp.service.LogService;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasswordActivity;
import com.dalsafen.lockerforwhatsapp.ui.PurchaseScreen;
import com.dalsafen.lockerforwhatsapp.ui.Splash;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.ServerUrls;
import app.settings.FeedbackFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {
    @Rule
    public final AppRule app = new AppRule();

    private HomeActivity openRow(int row) throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        // Pops the intent started at launch, so a later getNextStartedActivity returns what the
        // test's own click started.
        shadowOf(home).getNextStartedActivity();
        home.selectDrawerItem(row);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        return home;
    }

    /**
     * The generic return lets callers assign straight to SwitchPreference or Preference; the cast
     * fails if the content frame holds a fragment that is not a preference fragment.
     */
    private static <T extends Preference> T preference(HomeActivity home, String key) {
        return ((PreferenceFragmentCompat) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    @Test
    public void turningPromotionsOffWithoutAPurchaseOpensThePurchaseScreenAndStaysOn() throws Exception {
        HomeActivity home = openRow(1);
        SwitchPreference promotions = preference(home, "show_promotion");

        // Without a purchase the switch is not turned off; the purchase screen starts instead.
        promotions.performClick();

        assertTrue(promotions.isChecked());
        assertEquals(PurchaseScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAFingerprintTheSwitchIsOffAndDisabledWithItsSummary() throws Exception {
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(app.app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        HomeActivity home = openRow(1);
        SwitchPreference fingerprint = preference(home, "fingure_auth");

        assertFalse(fingerprint.isChecked());
        assertFalse(fingerprint.isEnabled());
        assertEquals(home.getString(R.string.fingerprint_not_support), fingerprint.getSummary().toString());
    }

    @Test
    public void theRecoveryEmailRowOpensTheChangeScreenWhereAValidEmailIsSaved() throws Exception {
        HomeActivity home = openRow(1);
        Preference email = preference(home, "recovery_email");
        assertEquals(home.getString(R.string.taptosetemail), email.getSummary().toString());

        email.performClick();
        Activity change = app.next(home);
        EditText field = change.findViewById(R.id.et_email);
        // The checks run in order: empty text gives the empty-email error, a malformed address the
        // invalid-email error, and only a valid address is saved and closes the screen.
        field.setText("");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.error_empty_email), field.getError().toString());
        field.setText("not-an-email");
        change.findViewById(R.id.btn_save).performClick();
        assertEquals(change.getString(R.string.error_invalid_email), field.getError().toString());
        field.setText("me@mail.org");
        change.findViewById(R.id.btn_save).performClick();

        assertEquals(PasswordActivity.class, change.getClass());
        assertEquals("me@mail.org", AppPrefs.getRecoveryEmail());
        assertTrue(change.isFinishing());
    }

    @Test
    public void theAutoStartRowShowsOnlyOnAggressiveMakers() throws Exception {
        assertFalse(preference(openRow(1), "auto_start").isVisible());

        // Build.MANUFACTURER is overwritten by reflection; the row is hidden for the default maker
        // and shown for this one, and the screen is rebuilt so the row's visibility is checked
        // again.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        home.selectDrawerItem(1);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(preference(home, "auto_start").isVisible());
    }

    @Test
    public void choosingALanguageStoresItAndRestartsThroughSplashInThatLanguage() throws Exception {
        HomeActivity home = openRow(1);
        preference(home, "change_lang").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.listview);
        // Ten languages are listed, and the one at position 3 is applied as locale "de".
        assertEquals(10, languages.getAdapter().getCount());

        languages.getAdapter().getView(3, null, languages).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts the restart; idling runs it so the Splash intent can be read and
        // started in the new locale.
        shadowOf(home.getMainLooper()).idle();
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        Activity splash = AppLauncher.start(restart);

        assertTrue(AppPrefs.isLanguageChanged());
        assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theAccessibilitySwitchOpensTheAccessibilitySettings() throws Exception {
        HomeActivity home = openRow(1);
        SwitchPreference accessibility = preference(home, "app_lock_permission");
        assertTrue(accessibility.isChecked());

        // A tap starts the system accessibility settings screen.
        accessibility.performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsTheVersionThePlanAndTheLinks() throws Exception {
        HomeActivity home = openRow(2);
        // The label shows the version name after a " : " prefix.
        assertEquals(" : 3.1.9", ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        assertEquals(home.getString(R.string.currentplan) + home.getString(R.string.trial_user), ((TextView) home.findViewById(R.id.aboutplan)).getText().toString());
        home.findViewById(R.id.privacy_policy).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("privacy-policy"));

        // Setting the linked value marks the user premium, so reselecting About rebuilds the plan
        // text with premium_user in place of trial_user.
        AppPrefs.setLinkedEmail("purchase-token");
        home.selectDrawerItem(2);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(home.getString(R.string.currentplan) + home.getString(R.string.premium_user), ((TextView) home.findViewById(R.id.aboutplan)).getText().toString());
    }

    private static String snackbar(HomeActivity home) {
        // Idling lets the snackbar's posted show run first; null comes back when no snackbar text
        // view exists.
        shadowOf(home.getMainLooper()).idle();
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static void tickReason(HomeActivity home, int position) {
        RecyclerView reasons = home.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder row = reasons.getAdapter().createViewHolder(reasons, 0);
        reasons.getAdapter().bindViewHolder(row, position);
        // Ticks the reason at that position by binding its row and clicking rd1.
        row.itemView.findViewById(R.id.rd1).performClick();
    }

    @Test
    public void feedbackFormChecksEmailReasonAndNetwork() throws Exception {
        HomeActivity home = openRow(6);
        EditText email = home.findViewById(R.id.email_edit);

        home.findViewById(R.id.submit).performClick();
        // Each failing check stops the send, so the server records nothing across all four
        // attempts.
        assertEquals(home.getString(R.string.error_empty_email), snackbar(home));
        email.setText("not-an-email");
        home.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.error_invalid_email), snackbar(home));
        email.setText("me@mail.org");
        home.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.empty_reason), snackbar(home));
        tickReason(home, 2);
        // With no active network info, the form sees no connection even though email and reason
        // are valid.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.submit).performClick();
        assertEquals(home.getString(R.string.no_network_available), snackbar(home));
        assertTrue(app.server.feedback.isEmpty());
    }

    @Test
    public void feedbackIsSentWithTheLogAndHomeOpens() throws Exception {
        HomeActivity home = openRow(6);
        // LogService is created and started before the log file is written into
        // LogService.logPath.
        Robolectric.buildService(LogService.class).create().startCommand(0, 1);
        File log = new File(LogService.logPath, AppConstants.logFileName);
        Files.write(log.toPath(), "<enc>line</enc>".getBytes());
        ((EditText) home.findViewById(R.id.email_edit)).setText("me@mail.org");
        tickReason(home, 0);
        ((CheckBox) home.findViewById(R.id.log_chk)).setChecked(true);

        home.findViewById(R.id.submit).performClick();
        // The send is asynchronous; waiting ends at the first toast.
        app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        Map<String, String> sent = app.server.feedback.get(0);
        assertEquals("me@mail.org", sent.get("email"));
        assertTrue(sent.get("reason").startsWith(home.getString(R.string.first)));
        // The log file's contents are sent unchanged, tags included.
        assertEquals("<enc>line</enc>", sent.get("log"));
        assertEquals(home.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Idling 300 ms lets the switch back to HomeFragment happen.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof app.settings.HomeFragment);
    }

    @Test
    public void aFeedbackServerFailureShowsTheError() throws Exception {
        HomeActivity home = openRow(6);
        // An unknown path on the test server makes the send fail.
        ServerUrls.feedback = app.server.url("/no-such-service");
        ((EditText) home.findViewById(R.id.email_edit)).setText("me@mail.org");
        ((EditText) home.findViewById(R.id.other_edit)).setText("it crashes");

        // Text in other_edit alone passes the reason check, with no row ticked.
        home.findViewById(R.id.submit).performClick();
        app.waitFor(() -> home.getString(R.string.feedback_error).equals(snackbar(home)));

        // On failure the feedback form stays in place.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FeedbackFragment);
    }
}
