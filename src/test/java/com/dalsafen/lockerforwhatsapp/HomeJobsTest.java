/*
 * Exercises the home screen. It covers the chat list built from stored chats, locking from a row,
 * the add-chat button, the whole-app lock switch and menu item, the message tab, the accessibility
 * help dialog and removing chats in select mode. Each test puts the user past the first prompts
 * through AppRule, stores chats through the same DAO the app uses, and opens home through the
 * launcher activity. It then reads list rows, dialogs, toasts and started activities. Database
 * work goes through the app's background executor, so app.settle follows each action whose effect
 * is checked in storage.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.model.ChatEntry;
import app.settings.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Launches to home and lets startup work finish. It then pops any activity that startup
     * queued, so later getNextStartedActivity calls return only what the test caused.
     */
    private HomeActivity openHome() throws Exception {
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /**
     * The list fragment sits in content_frame; its chatList is the list the screen shows.
     */
    private static HomeFragment homeFragment(FragmentActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Asks the adapter for a fresh row view with no recycled view, so a row can be read without
     * the list having laid out any children.
     */
    private static View row(FragmentActivity home, int position) {
        ListView list = home.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void storedChatsShowAsRowsWithInitialColourAndLockBox() throws Exception {
        app.pastFirstPrompts();
        // The last constructor argument picks the colour, so alice with 2 must get
        // random_colors[2]. The second argument marks the chat locked, which ticks its box.
        app.storeChats(new ChatEntry("alice", true, false, 2), new ChatEntry("bob", false, false, 4));
        HomeActivity home = openHome();

        View first = row(home, 0);
        assertEquals("alice", ((TextView) first.findViewById(R.id.textView_name)).getText().toString());
        // The initial is the name's first letter in upper case: alice gives A.
        assertEquals("A", ((TextView) first.findViewById(R.id.apphabet_text)).getText().toString());
        int[] colours = home.getResources().getIntArray(R.array.random_colors);
        assertEquals(colours[2], ((GradientDrawable) first.findViewById(R.id.apphabet_text).getBackground()).getColor().getDefaultColor());
        assertTrue(((CheckBox) first.findViewById(R.id.lock)).isChecked());
        assertFalse(((CheckBox) row(home, 1).findViewById(R.id.lock)).isChecked());
        // With chats stored, the empty text is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.textView_not_apps).getVisibility());
    }

    @Test
    public void withNoChatsTheEmptyTextShows() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        assertEquals(View.VISIBLE, home.findViewById(R.id.textView_not_apps).getVisibility());
        // With no chats, the empty text shows and the list is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void tickingALockBoxSavesTheChatAndSaysSo() throws Exception {
        app.pastFirstPrompts();
        app.storeChats(new ChatEntry("alice", false, false, 0));
        HomeActivity home = openHome();

        // Uses a click rather than setChecked, so the box's click handler performs the save.
        row(home, 0).findViewById(R.id.lock).performClick();
        // The save runs on the background executor. settle lets it and the toast land before
        // anything is read.
        app.settle();

        assertTrue(app.storedChats().get(0).isLocked());
        assertEquals("Locked successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeUserLockingAThirdChatAfterTheTrialIsSentToUpgrade() throws Exception {
        app.pastFirstPrompts();
        // Two chats are already locked; locking a third is refused for this free user.
        app.storeChats(new ChatEntry("a", true, false, 0), new ChatEntry("b", true, false, 1), new ChatEntry("c", false, false, 2));
        HomeActivity home = openHome();

        row(home, 2).findViewById(R.id.lock).performClick();
        app.settle();

        assertEquals(UpgradeOption.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The refused chat stays unlocked in storage.
        assertFalse(app.storedChats().get(2).isLocked());
    }

    @Test
    public void addChatWithoutTheChatAppShowsTheNotInstalledDialog() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        // No chat app is installed here, so the button must show the dialog and launch nothing.
        home.findViewById(R.id.fab).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void addChatSetsAddModeAndLaunchesTheChatApp() throws Exception {
        app.pastFirstPrompts();
        // Registers the package with a launcher activity, so the app can build a launch intent for
        // it.
        app.install(AppConstants.whatsAppPackage);
        HomeActivity home = openHome();

        home.findViewById(R.id.fab).performClick();

        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals(AppConstants.whatsAppPackage, launched.getComponent().getPackageName());
        // Add mode is the opened flag plus the restricted flag; AppRule resets the restricted flag
        // after each test.
        assertTrue(AppPrefs.isWhatsAppOpened());
        assertTrue(AppConstants.isRestricted);
    }

    @Test
    public void aFreeUserWithTwoChatsAfterTheTrialIsSentToUpgradeInsteadOfAdding() throws Exception {
        app.pastFirstPrompts();
        app.install(AppConstants.whatsAppPackage);
        // With two locked chats, the add button goes to upgrade and leaves add mode off.
        app.storeChats(new ChatEntry("a", true, false, 0), new ChatEntry("b", true, false, 1));
        HomeActivity home = openHome();

        home.findViewById(R.id.fab).performClick();

        assertEquals(UpgradeOption.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppPrefs.isWhatsAppOpened());
    }

    @Test
    public void theWholeAppLockSwitchStoresTheFlagAndHidesItsRow() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        ((SwitchCompat) home.findViewById(R.id.switchAppLock)).setChecked(true);

        // setChecked fires the switch's listener, which stores the flag and hides the prompt row.
        assertTrue(AppPrefs.isMainLockEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.enable_appLockLayout).getVisibility());
    }

    @Test
    public void theMainLockMenuItemTogglesTheAppLockFlag() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        shadowOf(home).clickMenuItem(R.id.mainlock);
        assertTrue(AppPrefs.isMainLockEnabled());
        // Lets work posted by the first toggle run before the second, so the second toggle sees
        // the stored state.
        shadowOf(home.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.mainlock);
        assertFalse(AppPrefs.isMainLockEnabled());
    }

    @Test
    public void theMessageTabOpensTheChatLinkForATypedNumber() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();
        // Switches to the message tab, where the number field lives.
        home.findViewById(R.id.llMtun).performClick();

        ((EditText) home.findViewById(R.id.phonenumber)).setText(" 4915112345678 ");
        // The typed number has spaces around it; the link carries it trimmed.
        home.findViewById(R.id.sendmsg1).performClick();

        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://api.whatsapp.com/send?phone=4915112345678&text=Hello", chat.getDataString());
    }

    @Test
    public void theMessageTabWithABlankNumberShowsTheToast() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        // The field is still empty on a fresh home screen, so sending gives the toast and opens
        // nothing.
        home.findViewById(R.id.sendmsg1).performClick();

        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void accessibilityHelpOpensTheStepsDialogWhoseButtonOpensTheSettings() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = openHome();

        home.findViewById(R.id.tv_refreshaccessbility).performClick();
        Dialog steps = ShadowDialog.getLatestDialog();
        // The button both dismisses the dialog and opens the accessibility settings.
        steps.findViewById(R.id.give_permission).performClick();

        assertFalse(steps.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void removingTickedChatsDeletesThemFromTheDatabaseAndTheHomeList() throws Exception {
        app.pastFirstPrompts();
        app.storeChats(new ChatEntry("alice", true, false, 0), new ChatEntry("bob", true, false, 1));
        HomeActivity home = openHome();

        // Select mode gives each row a checkbox; settle lets the list rebuild before a row is
        // read.
        shadowOf(home).clickMenuItem(R.id.select);
        app.settle();
        ListView list = home.findViewById(R.id.listView);
        // Ticks only alice, the first row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox).performClick();
        home.findViewById(R.id.btn_unlock).performClick();
        // Removal asks for confirmation; OK deletes the ticked chats.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOk).performClick();
        app.settle();

        List<ChatEntry> left = app.storedChats();
        assertEquals(1, left.size());
        assertEquals("bob", left.get(0).getName());
        // The fragment's list loses the removed chat too, not only the database.
        assertEquals(1, homeFragment(home).chatList.size());
    }

    @Test
    public void removingWithNothingTickedSaysNoChatSelected() throws Exception {
        app.pastFirstPrompts();
        app.storeChats(new ChatEntry("alice", true, false, 0));
        HomeActivity home = openHome();

        shadowOf(home).clickMenuItem(R.id.select);
        app.settle();
        home.findViewById(R.id.btn_unlock).performClick();

        // With no box ticked, the toast shows and nothing is deleted.
        assertEquals("No chat selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.storedChats().size());
    }
}
