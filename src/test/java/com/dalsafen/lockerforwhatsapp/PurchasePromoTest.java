/*
 * Exercises the paid-upgrade path and the in-app promotions under Robolectric. This covers the
 * purchase screen's plan choice, trial text and store prices, and the upgrade-option hub that
 * leads either to a purchase or to a free upgrade by installing partner apps. It also covers the
 * drawer's promo slider dialog, the promo row in the chat list and the ad helper. Most tests start
 * the app through AppLauncher and call app.settle so posted main-looper work runs before they
 * assert. The billing store's offered prices live in a static map shared by every test, which is
 * why the @After hook empties it.
 */
package com.dalsafen.lockerforwhatsapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dalsafen.lockerforwhatsapp.ui.HomeActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.dalsafen.lockerforwhatsapp.ui.PurchaseScreen;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeInstallApps;
import com.dalsafen.lockerforwhatsapp.ui.UpgradeOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.locker.AdHelper;
import app.locker.AppPrefs;
import app.locker.BillingHandler;
import app.model.ChatEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchasePromoTest {
    @Rule
    public final AppRule app = new AppRule();

    @After
    public void closeStore() {
        // An empty price map puts BillingClient back where startConnection, queryPurchasesAsync
        // and queryProductDetailsAsync all answer BILLING_UNAVAILABLE. Without this, prices opened
        // by one test would leak into the next through the static map.
        BillingClient.openStoreForTest(Collections.emptyMap());
    }

    /**
     * Launches through the normal entry and settles first, so the app is initialized before the
     * purchase screen is started on top and returned.
     */
    private Activity purchaseScreen() throws Exception {
        AppLauncher.launch();
        app.settle();
        return AppLauncher.start(new Intent(app.app, PurchaseScreen.class));
    }

    /**
     * Casts the found view to TextView, so the id must name a text view on that screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void thePurchaseScreenOpensWithYearlyPreselectedAndATapBuysNothingUnpaid() throws Exception {
        Activity screen = purchaseScreen();

        assertTrue(screen.findViewById(R.id.yealyLayout).isSelected());
        // The resource string carries HTML tags; the regex removes everything between angle
        // brackets (for example "<b>x</b>" becomes "x") to compare with the rendered plain text.
        assertEquals(screen.getString(R.string.upgrade_des_new_user).replaceAll("<[^>]+>", ""), text(screen, R.id.txt_des));
        screen.findViewById(R.id.monthlyLayout).performClick();
        app.settle();
        assertTrue(screen.findViewById(R.id.monthlyLayout).isSelected());
        assertFalse(screen.findViewById(R.id.yealyLayout).isSelected());
        assertFalse(screen.isFinishing());
        // Choosing a plan buys nothing, so the linked value that marks a purchase stays unset.
        assertFalse(AppPrefs.hasLinkedEmail());
    }

    @Test
    public void theDescriptionFollowsTheTrial() throws Exception {
        // Three days minus one minute ahead leaves just under 72 hours, and the expected "3 days"
        // shows the count is not truncated down to 2.
        AppPrefs.setAdShownTime(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L - 60_000);
        Activity running = purchaseScreen();
        assertEquals("Your trial ends in 3 days", text(running, R.id.txt_des));

        // A time one second in the past counts as an ended trial, so a freshly started screen
        // shows the expired-trial message.
        AppPrefs.setAdShownTime(System.currentTimeMillis() - 1000);
        Activity expired = AppLauncher.start(new Intent(app.app, PurchaseScreen.class));
        assertEquals(expired.getString(R.string.trialexpired_payment_msg).replaceAll("<[^>]+>", ""), text(expired, R.id.txt_des));
    }

    @Test
    public void pricesShowWhenTheStoreGivesThem() throws Exception {
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put("lfw_subs_yearly", "€19.99");
        prices.put("lfw_subs_monthly", "€2.99");
        prices.put("lfw_subs_halfyearly", "€11.99");
        // With a non-empty map, setup reports OK, and product queries return details only for the
        // ids listed here, each with its price string.
        BillingClient.openStoreForTest(prices);

        Activity screen = purchaseScreen();

        assertEquals("€19.99", text(screen, R.id.yearly_price));
        // The half-yearly price is not shown raw but filled into the buyforsixmonths template.
        assertEquals(screen.getString(R.string.buyforsixmonths, "€11.99"), text(screen, R.id.buyforsixmonths));
        assertEquals("€2.99", text(screen, R.id.month_price));
    }

    @Test
    public void skipAndBackReturnFromThePurchaseScreen() throws Exception {
        Activity screen = purchaseScreen();
        screen.findViewById(R.id.skipTxt).performClick();
        assertTrue(screen.isFinishing());
        // Skip returns RESULT_OK, the same code a completed purchase returns below.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Activity again = AppLauncher.start(new Intent(app.app, PurchaseScreen.class));
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPurchaseTheStoreReportsMakesTheUserPremiumAndClosesTheScreen() throws Exception {
        Activity screen = purchaseScreen();

        // reportPurchase only posts onPurchasesUpdated (OK result, one-item list) to the main
        // looper, so nothing changes until app.settle runs it; the JSON marks the purchase as
        // purchased and acknowledged.
        BillingHandler.getInstance(screen).billingClient.reportPurchase(
                new Purchase("{\"productId\":\"lfw_subs_yearly\",\"purchaseToken\":\"token-1\",\"purchaseState\":0,\"acknowledged\":true}", ""));
        app.settle();

        assertTrue(AppPrefs.hasLinkedEmail());
        // The purchase token itself is what gets stored as the linked value.
        assertEquals("token-1", AppPrefs.getLinkedEmail());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FrameLayout banner = new FrameLayout(screen);
        // For a premium user loadBanner adds no child to the container.
        AdHelper.loadBanner(banner, screen, 0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void upgradeOptionOpensBothUpgradesAndClosesOnTheirSuccess() throws Exception {
        // The first button leads to the free install route, the second to the paid PurchaseScreen.
        Activity options = AppLauncher.start(new Intent(app.app, UpgradeOption.class));

        options.findViewById(R.id.upgradenowBtn).performClick();
        Intent free = shadowOf(options).getNextStartedActivity();
        assertEquals(UpgradeInstallApps.class.getName(), free.getComponent().getClassName());
        options.findViewById(R.id.upgradenowBtn1).performClick();
        Intent paid = shadowOf(options).getNextStartedActivity();
        assertEquals(PurchaseScreen.class.getName(), paid.getComponent().getClassName());

        // receiveResult delivers the result as onActivityResult would: a cancelled purchase keeps
        // the options open, while RESULT_OK from the free route closes them.
        shadowOf(options).receiveResult(paid, Activity.RESULT_CANCELED, null);
        assertFalse(options.isFinishing());
        shadowOf(options).receiveResult(free, Activity.RESULT_OK, null);
        assertTrue(options.isFinishing());
    }

    @Test
    public void installingThePartnerAppsUpgradesForFree() throws Exception {
        // One partner app is already present before the screen opens, so its row must read as
        // installed.
        app.install("com.dalsafen.cleaner");
        Activity install = AppLauncher.start(new Intent(app.app, UpgradeInstallApps.class));
        RecyclerView list = install.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows are created and bound through the adapter directly so each item view can be reached
        // without relying on layout.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 0);
        RecyclerView.ViewHolder second = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(second, 1);
        // Row 0 is missing and row 1 is the package installed above, which fixes the adapter
        // order.
        assertEquals(install.getString(R.string.tap_to_install_app), ((TextView) first.itemView.findViewById(R.id.alreadyInstalled)).getText().toString());
        assertEquals(install.getString(R.string.alreadyInstalled), ((TextView) second.itemView.findViewById(R.id.alreadyInstalled)).getText().toString());
        // The done button stays disabled while any partner app is missing.
        assertFalse(install.findViewById(R.id.upgraded_successfully).isEnabled());

        // A missing app's row opens its store page, whose URL names the package as id=; an
        // installed app's row only shows a toast.
        first.itemView.findViewById(R.id.view).performClick();
        assertTrue(shadowOf(install).getNextStartedActivity().getDataString().contains("id=com.duplicatefilefixer"));
        second.itemView.findViewById(R.id.view).performClick();
        assertEquals(install.getString(R.string.alreadyInstalled_msg), ShadowToast.getTextOfLatestToast());

        app.install("com.duplicatefilefixer");
        app.install("com.dalsafen.photosrecovery");
        install.getWindow().getDecorView();
        // onResume is called by reflection after the remaining two installs, so the screen
        // rechecks installed packages and enables the button without being restarted.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(install, "onResume");
        install.findViewById(R.id.upgraded_successfully).performClick();
        assertTrue(install.isFinishing());
        // With all three apps present, the free upgrade finishes with RESULT_OK, the result
        // UpgradeOption closes on.
        assertEquals(Activity.RESULT_OK, shadowOf(install).getResultCode());
    }

    @Test
    public void skippingTheInstallScreenReturns() throws Exception {
        Activity install = AppLauncher.start(new Intent(app.app, UpgradeInstallApps.class));
        install.findViewById(R.id.skipTxt).performClick();
        assertTrue(install.isFinishing());
    }

    @Test
    public void thePromoSliderPagesTheAppsNotInstalledAndKnowMoreOpensThePageShown() throws Exception {
        app.pastFirstPrompts();
        app.install("com.duplicatefilefixer");
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        // Drawer row 7 opens the slider; advancing the looper 300 ms runs the posted and delayed
        // work so the dialog exists before it is fetched.
        home.selectDrawerItem(7);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog slider = ShadowDialog.getLatestDialog();
        ViewPager pager = slider.findViewById(R.id.viewpager);
        // With one partner app installed, five pages and five dots appear, one dot per page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) slider.findViewById(R.id.layout_dot)).getChildCount());

        // Idling after the page change lets the pager settle, so Know more targets page 2 and then
        // dismisses the dialog.
        pager.setCurrentItem(2);
        shadowOf(home.getMainLooper()).idle();
        slider.findViewById(R.id.btn_know_more).performClick();

        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("id=com.dalsafen.photosrecovery"));
        assertFalse(slider.isShowing());

        // A reopened slider starts on page 0, so Know more targets the first slider item, read
        // from the app's own list.
        home.selectDrawerItem(7);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know_more).performClick();
        String first = app.app.getSliderItems().get(0).getPackageName();
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("id=" + first));
    }

    @Test
    public void aLoadedInterstitialShowsOnlyOnce() throws Exception {
        // A one-element array lets the anonymous ad count its shows, since a captured local must
        // be effectively final.
        int[] shows = new int[1];
        // As the ad network's load callback hands a loaded ad over.
        AdHelper.interstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shows[0]++;
            }
        };
        Activity install = AppLauncher.start(new Intent(app.app, UpgradeInstallApps.class));
        install.findViewById(R.id.skipTxt).performClick();

        // Exactly one show for the single skip.
        assertEquals(1, shows[0]);
    }

    @Test
    public void skipClosesThePromoSlider() throws Exception {
        app.pastFirstPrompts();
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        home.selectDrawerItem(7);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog slider = ShadowDialog.getLatestDialog();

        slider.findViewById(R.id.tv_skip).performClick();

        assertFalse(slider.isShowing());
    }

    @Test
    public void freeUsersSeeAPromoRowInTheChatListThatOpensItsStorePage() throws Exception {
        app.pastFirstPrompts();
        app.storeChats(new ChatEntry("a", true, false, 0), new ChatEntry("b", true, false, 1),
                new ChatEntry("c", false, false, 2), new ChatEntry("d", false, false, 3));
        HomeActivity home = (HomeActivity) AppLauncher.launch();
        app.settle();
        ListView list = home.findViewById(R.id.listView);

        // Views are built fresh (null convertView): position 3 carries the visible promo, while
        // position 2 is an ordinary row with it gone.
        View promo = list.getAdapter().getView(3, null, list).findViewById(R.id.adnag);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.adnag).getVisibility());
        promo.performClick();

        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains("id=com.duplicatefilefixer"));
    }

    @Test
    public void adsThatNeverLoadLeaveTheirContainersHidden() throws Exception {
        Activity screen = purchaseScreen();
        FrameLayout banner = new FrameLayout(screen);

        // No ad ever loads here, so the banner container must end up GONE and the interstitial
        // call must leave the screen running.
        AdHelper.loadBanner(banner, screen, 0);
        AdHelper.showInterstitial(screen, false);
        app.settle();

        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(screen.isFinishing());
    }
}
