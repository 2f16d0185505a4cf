/*
 * Robolectric tests of the home screen: the prompts shown on launch (accessibility permission,
 * maker permission guide, upgrade offer, recommend dialog), the navigation drawer rows and what
 * each one opens, the back-press exit and the promotional install card. Each test works through
 * the shared AppRule, whose helpers such as settle, install and pastFirstPrompts set up state, and
 * through AppLauncher, which starts HomeActivity. The helper tapDrawer launches a fresh home
 * screen for each tap, so a test reads only the activity or fragment that this tap produced.
 * Dialogs are read back with ShadowDialog.getLatestDialog, so each check applies to the most
 * recently shown dialog.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.PasscodeLockActivityWithBiomatric;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeInstallApps;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.locker.AppPrefs;
import app.locker.PasswordMode;
import app.settings.AboutFragment;
import app.settings.FeedbackFragment;
import app.settings.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePromptsAndDrawerTest {
    /**
     * As a JUnit rule, it wraps every test method and gives the tests the application as app.app
     * along with the helpers used below.
     */
    @Rule
    public final AppRule app = new AppRule();

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and a
     * missing view gives a NullPointerException, so either case fails the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row at the given position straight from the ListView's adapter rather than from
     * the laid-out list, so rows that are not drawn can still be clicked and checked. Passing a
     * null convertView makes the adapter build a new view on each call, so a row's visibility
     * reflects the preferences at the time of the call.
     */
    private static View drawerRow(HomeActivity home, int position) {
        ListView drawer = home.findViewById(R.id.listView_drawer_item);
        return drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.rootView);
    }

    /**
     * The first getNextStartedActivity discards whatever the launch itself started, so a later
     * read on the returned activity yields only the result of the tap. The 300 ms idle lets
     * main-looper work posted with a delay run before settle.
     */
    private HomeActivity tapDrawer(int position) throws Exception {
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        shadowOf(home).getNextStartedActivity();
        drawerRow(home, position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        return home;
    }

    /**
     * This is the fragment in the content frame, which the settings, about and feedback rows
     * replace.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void withAccessibilityOffThePermissionDialogNeedsItsBoxBeforeOpeningSettings() throws Exception {
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The first OK, with the box unchecked, must start nothing; only after the box is ticked
        // does OK start the system accessibility settings.
        dialog.findViewById(R.id.txtOk).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.txtOk).performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void onAnAggressiveMakerThePermissionGuideComesFirst() throws Exception {
        // Build.MANUFACTURER is a static final field, so it is set through reflection. With
        // accessibility already enabled, the dialog being checked is identified as the permission
        // guide by its OK label.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        app.enableAccessibility();
        AppLauncher.launch();

        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertEquals(app.app.getString(R.string.enable_permission), text(guide, R.id.txtOk));
    }

    @Test
    public void aFreeUserIsOfferedTheUpgradeOnce() throws Exception {
        app.enableAccessibility();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        // The upgrade screen is started after a delay, so the clock is advanced 500 ms before the
        // started activity is read. The test then checks the preference that records that the
        // offer was shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(UpgradeOption.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.isUpgradeScreenShown());
    }

    @Test
    public void theRecommendDialogsOkTurnsTheAppLockOnAndHomeShowsIt() throws Exception {
        app.enableAccessibility();
        // Marking the upgrade screen as already shown takes that step out of the way, so the
        // latest dialog after settling is the recommend dialog.
        AppPrefs.setUpgradeScreenShown(true);
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();

        Dialog recommend = ShadowDialog.getLatestDialog();
        recommend.findViewById(R.id.txtOk).performClick();
        app.settle();

        // One OK must both set the main-lock preference and hide the enable-app-lock layout on the
        // home screen that is already open.
        assertTrue(AppPrefs.isMainLockEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.enable_appLockLayout).getVisibility());
    }

    @Test
    public void drawerRowsOpenSettingsAboutAndFeedback() throws Exception {
        // The first prompts are passed before any launch so that they do not cover the drawer.
        app.pastFirstPrompts();
        assertTrue(shown(tapDrawer(1)) instanceof SettingsFragment);
        assertTrue(shown(tapDrawer(2)) instanceof AboutFragment);
        HomeActivity home = tapDrawer(6);
        assertTrue(shown(home) instanceof FeedbackFragment);
        // The action bar title must be entry 6 of name_array, the same index as the tapped drawer
        // position.
        assertEquals(app.app.getResources().getStringArray(R.array.name_array)[6], home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void drawerShareRateAndPrivacyRowsOpenTheirLinks() throws Exception {
        app.pastFirstPrompts();
        // Row 4 starts a chooser, so the share intent is read from its EXTRA_INTENT using the
        // typed getParcelableExtra overload. Row 5 opens the store page for this package, and row
        // 10 opens a privacy-policy link.
        Intent share = shadowOf(tapDrawer(4)).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.app.getPackageName(),
                shadowOf(tapDrawer(5)).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(tapDrawer(10)).getNextStartedActivity().getDataString().contains("privacy-policy"));
    }

    @Test
    public void drawerMoreAppsShowsTheSliderOrTheInstalledAllMessage() throws Exception {
        app.pastFirstPrompts();
        // With none of the listed packages installed, row 7 shows a dialog that contains a
        // ViewPager slider.
        tapDrawer(7);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.viewpager) != null);

        // Once all six of these packages are installed, the same row shows a message dialog with
        // the installed_all_apps_msg text instead.
        for (String pkg : new String[]{"com.duplicatefilefixer", "com.dalsafen.cleaner", "com.dalsafen.lockerforinstagram",
                "com.dalsafen.photosrecovery", "com.dalsafen.lockerforsnapappchat", "com.dalsafen.duplicatephotosfixer"}) {
            app.install(pkg);
        }
        tapDrawer(7);
        assertEquals(app.app.getString(R.string.installed_all_apps_msg), text(ShadowDialog.getLatestDialog(), R.id.titleMessage));
    }

    @Test
    public void drawerCompanionRowOpensTheCompanionAppOrItsStorePage() throws Exception {
        app.pastFirstPrompts();
        // Without the companion package, row 8 opens its market page; once the package is
        // installed, the row starts an activity inside that package.
        assertEquals("market://details?id=com.tweaking.message_to_unknownnumber", shadowOf(tapDrawer(8)).getNextStartedActivity().getDataString());

        app.install("com.tweaking.message_to_unknownnumber");
        assertEquals("com.tweaking.message_to_unknownnumber", shadowOf(tapDrawer(8)).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void drawerBatteryRowShowsTheAccessibilityStepsDialog() throws Exception {
        app.pastFirstPrompts();
        tapDrawer(11);

        Dialog steps = ShadowDialog.getLatestDialog();
        // Row 11 shows a dialog whose message is the lock_app string.
        assertEquals(app.app.getString(R.string.lock_app), text(steps, R.id.tv_message));
    }

    @Test
    public void aFreeUserWhoAskedForMoreSeesThePromoSliderLast() throws Exception {
        app.pastFirstPrompts();
        // With the earlier prompts passed and the virus nag dismissed, the latest dialog after
        // launch is the slider.
        AppPrefs.setVirusNagDismissed(true);
        AppLauncher.launch();

        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.viewpager) != null);
    }

    @Test
    public void drawerChangePasscodeOpensThePinScreenInChangeMode() throws Exception {
        app.pastFirstPrompts();
        // Row 9 starts the PIN screen with lock_type set to CHANGE_PASSWORD; PinScreenTest follows
        // that mode through to a stored new PIN.
        Intent pin = shadowOf(tapDrawer(9)).getNextStartedActivity();

        assertEquals(PasscodeLockActivityWithBiomatric.class.getName(), pin.getComponent().getClassName());
        assertEquals(PasswordMode.CHANGE_PASSWORD, pin.getSerializableExtra("lock_type"));
    }

    @Test
    public void drawerUpgradeOpensTheUpgradeScreenAndHidesForPremium() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = tapDrawer(12);
        assertEquals(UpgradeOption.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // For this free user, row 3 is hidden and row 12 opens the upgrade screen. After a linked
        // email is stored, row 12 is hidden, and this shows without a relaunch because drawerRow
        // builds a new view.
        assertEquals(View.GONE, drawerRow(home, 3).getVisibility());

        AppPrefs.setLinkedEmail("purchase-token");
        assertEquals(View.GONE, drawerRow(home, 12).getVisibility());
    }

    @Test
    public void backAtHomeAsksForASecondPressToExit() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();

        // The first back press only shows the toast and keeps the activity alive; the second press
        // finishes it.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theInstallCardStandsWhenNoAdLoadsAndOpensThePickedAppsStorePage() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();

        // With no ad loaded, the bottom banner is gone and the install card shows. Its button
        // opens the store page of duplicatefilefixer; after that package is installed and onResume
        // is called directly to refresh the card, the same button points at cleaner instead.
        assertEquals(View.GONE, home.findViewById(R.id.banner_bottom).getVisibility());
        assertTrue(home.findViewById(R.id.install).isShown());
        home.findViewById(R.id.install).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.duplicatefilefixer"));

        app.install("com.duplicatefilefixer");
        home.onResume();
        home.findViewById(R.id.install).performClick();
        store = shadowOf(home).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.dalsafen.cleaner"));
    }

    @Test
    public void aNewUserWithTheKidsBundleKeepsTheCardAndItsInstallOpensAStorePage() throws Exception {
        app.pastFirstPrompts();
        // The test opens UpgradeInstallApps once before home and installs the three kids-bundle
        // packages. The card still shows, and its button still points at duplicatefilefixer.
        AppLauncher.start(new Intent(app.app, UpgradeInstallApps.class));
        for (String pkg : new String[]{"com.dalsafen.kidsnumbergame", "com.dalsafen.countryapi", "com.dalsafen.privatebrowsercare"}) {
            app.install(pkg);
        }
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();

        assertTrue(home.findViewById(R.id.install).isShown());
        home.findViewById(R.id.install).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("id=com.duplicatefilefixer"));
    }

    @Test
    public void theInstallCardStaysHiddenForPremiumOrWithTheFixerBundle() throws Exception {
        app.pastFirstPrompts();
        // With these three packages installed the card stays hidden. After one of them is removed
        // and a linked email is stored, the card is still hidden, so the linked email alone keeps
        // it hidden.
        for (String pkg : new String[]{"com.duplicatefilefixer", "com.dalsafen.photosrecovery", "com.dalsafen.cleaner"}) {
            app.install(pkg);
        }
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        assertFalse(home.findViewById(R.id.adCustomView).isShown());

        shadowOf(app.app.getPackageManager()).deletePackage("com.dalsafen.cleaner");
        AppPrefs.setLinkedEmail("purchase-token");
        home = (HomeActivity) AppLauncher.launch();
        app.settle();
        assertFalse(home.findViewById(R.id.adCustomView).isShown());
    }
}
