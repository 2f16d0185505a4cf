/*
 * Shows the subscription plans, fills in their prices from the billing handler and starts a
 * purchase for whichever plan row is selected. onCreate registers the screen as the BillingHandler
 * listener. Price updates come back through onSkuDetailsReceived, and a completed purchase comes
 * back through onTokenReceived, which clears the passcode requirement and closes with RESULT_OK.
 * Each plan row's tag carries its ProductDetails: updateProductPrices writes it and
 * purchaseSelectedPlan reads it. The purchaseInProgress flag and the purchase lock time stored in
 * onPause decide in onResume whether returning to the screen requires the passcode again.
 */
package com.dalsafen.lockerforwhatsapp.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.lockerforwhatsapp.R;

import app.locker.AdHelper;
import app.locker.AppConstants;
import app.locker.AppPrefs;
import app.locker.BillingHandler;
import app.locker.CommonUtils;
import app.promo.PromoHelper;

import java.util.List;

public class PurchaseScreen extends AppCompatActivity implements BillingHandler.PurchaseCallback, View.OnClickListener
{

    public BillingHandler billingManager;
    public LinearLayout        monthlyLayout,yearlyLayout,halfYearlyLayout;
    public TextView            descriptionText;
    public TextView            skipText;
    public TextView            yearlyPrice, halfYearlyPrice;
    public Button upgradeButton;
    public FrameLayout backgroundFrame;
    public TextView            monthlyPrice;
    public TextView            buyForMonth, buyForYear,buyForSixMonths;
    /**
     * Set just before the billing UI is launched and cleared on the next onResume, so coming back
     * from the billing flow does not count as having left the screen.
     */
    public boolean            purchaseInProgress;

    /**
     * Tapping a row first marks it as the only selected one, so at most one branch runs, and with
     * no row selected nothing is launched. The tag is the ProductDetails stored by
     * updateProductPrices. Until that method has seen the matching product id, the tag is still
     * null, and null is what gets passed.
     */
    public final void purchaseSelectedPlan() {
        if (monthlyLayout.isSelected()) {
            billingManager.launchPurchaseFlow(false, (ProductDetails) monthlyLayout.getTag());
        } else if (halfYearlyLayout.isSelected()) {
            billingManager.launchPurchaseFlow(false, (ProductDetails)  halfYearlyLayout.getTag());
        } else if (yearlyLayout.isSelected()) {
            billingManager.launchPurchaseFlow(false, (ProductDetails)  yearlyLayout.getTag());
        }
    }

    /**
     * Maps each known product id to its row and price labels. Ids not in the switch are ignored,
     * and a null list leaves the labels as the layout set them. The price used is the formatted
     * price of the first pricing phase of the first offer. For the monthly product, that string
     * goes both into monthlyPrice and, through the buyfor format string, into buyForMonth.
     */
    public final void updateProductPrices() {
        List<ProductDetails> productDetails = billingManager.getSkuDetails();
        if (productDetails == null) {
            return;
        }

        for (ProductDetails product : productDetails) {
            String productId = product.getProductId();
            switch (productId) {
                case "lfw_subs_monthly":
                    monthlyLayout.setTag(product);
                    monthlyPrice.setText(product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    buyForMonth.setText(getString(R.string.buyfor, product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                    break;
                case "lfw_subs_yearly":
                    yearlyLayout.setTag(product);
                    yearlyPrice.setText(product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    buyForYear.setText(getString(R.string.buyforyear, product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                    break;
                case "lfw_subs_halfyearly":
                    halfYearlyLayout.setTag(product);
                    halfYearlyPrice.setText(product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    buyForSixMonths.setText(getString(R.string.buyforsixmonths, product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                    break;
            }
        }
    }

    /**
     * Called by the billing handler with the token of a completed purchase. The analytics event is
     * logged at most once across launches, guarded by a stored flag. Then the passcode requirement
     * is turned off, the purchase lock time is set to now and RESULT_OK is returned to the caller.
     */
    @Override
    public void onTokenReceived(String purchaseToken) {
        if(!AppPrefs.isFirebaseLogWritten()) {
            Bundle eventParams = new Bundle();
            eventParams.putString("UPGRADE_BY_MONEY", "UPGRADE BY MONEY");
            FirebaseAnalytics.getInstance(this).logEvent("UPGRADE_BY_MONEY", eventParams);
            AppPrefs.setFirebaseLogWritten(true);
        }
        AppPrefs.setPasscodeNeeded(false);
        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSkuDetailsReceived(List skuDetails) {
        // Ignores the passed list and rereads the details from the handler, so the labels show
        // whatever the handler holds at this moment.
        updateProductPrices();
    }

    @Override
    public void onLaunchPurchaseFlow(BillingClient billingClient, BillingFlowParams billingFlowParams) {
        try {
            // Set before launching, so the pause and resume caused by the billing sheet do not
            // turn the passcode requirement back on.
            purchaseInProgress = true;

            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
            Log.w("responseCode1", "responseCode1 " + billingResult);

            System.out.println("Alex responseCode1 "+billingResult.getResponseCode());
            System.out.println("Alex responseCode2 "+billingResult.toString());
            System.out.println("Alex responseCode3 "+billingResult.getDebugMessage());
            // Response code 7 is the billing library's ITEM_ALREADY_OWNED. In that case, the
            // existing purchases are queried and handed to handlePurchases instead of starting a
            // new purchase.
            if (billingResult.getResponseCode() == 7) {
                billingManager.handlePurchases(billingManager.queryPurchases(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Stores the lock time 500 ms in the past when the passcode is still needed, and at the
        // current time otherwise, before the screen closes.
        AppPrefs.setLockTime(AppPrefs.isPasscodeNeeded() ? System.currentTimeMillis() - 500 : System.currentTimeMillis());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.skipTxt:
                // Requests an interstitial for users with no linked email and neither bundle
                // installed. The block below requests one again for those same users when
                // promotions are enabled.
                if (!AppPrefs.hasLinkedEmail()&&!PromoHelper.isFixerBundleInstalled(this)&&!PromoHelper.isKidsBundleInstalled(this)) {
                    AdHelper.showInterstitial(this,false);
                }else {
                    System.out.println("Paid User");
                }
                if (!AppPrefs.hasLinkedEmail()&&AppPrefs.isShowPromotion()) {
                    if(!PromoHelper.isKidsBundleInstalled(this)&&!PromoHelper.isFixerBundleInstalled(this)) {
                        AdHelper.showInterstitial(this,false);
                    }
                }
                // Uses the same lock-time rule as onBackPressed, but skipping returns RESULT_OK to
                // the caller.
                AppPrefs.setLockTime(AppPrefs.isPasscodeNeeded() ? System.currentTimeMillis() - 500 : System.currentTimeMillis());
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Each plan row both selects itself and starts its purchase at once. The upgrade
            // button reuses the current selection.
            case R.id.monthlyLayout:
                monthlyLayout.setSelected(true);
                halfYearlyLayout.setSelected(false);
                yearlyLayout.setSelected(false);
                purchaseSelectedPlan();
                break;
            case R.id.yealyLayout:
                monthlyLayout.setSelected(false);
                halfYearlyLayout.setSelected(false);
                yearlyLayout.setSelected(true);
                purchaseSelectedPlan();
                break;
            case R.id.halfyearlyLayout:
                monthlyLayout.setSelected(false);
                halfYearlyLayout.setSelected(true);
                yearlyLayout.setSelected(false);
                purchaseSelectedPlan();
                break;
            case R.id.upgrade_btn:
                purchaseSelectedPlan();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.purchase_screen);
            // Applies the same interstitial conditions as the skip action.
            if (!AppPrefs.hasLinkedEmail()&&!PromoHelper.isFixerBundleInstalled(this)&&!PromoHelper.isKidsBundleInstalled(this)) {
                AdHelper.showInterstitial(this,false);
            }else {
                System.out.println("Paid User");
            }
            if (!AppPrefs.hasLinkedEmail()&&AppPrefs.isShowPromotion()) {
                if(!PromoHelper.isKidsBundleInstalled(this)&&!PromoHelper.isFixerBundleInstalled(this)) {
                    AdHelper.showInterstitial(this,false);
                }
            }
            // The listener is registered before any price lookup, so callbacks from the shared
            // handler reach this screen.
            billingManager = BillingHandler.getInstance(this);
            billingManager.setListener(this);

            monthlyLayout = findViewById(R.id.monthlyLayout);
            halfYearlyLayout = findViewById(R.id.halfyearlyLayout);
            yearlyLayout = findViewById(R.id.yealyLayout);
            monthlyPrice = findViewById(R.id.month_price);
            halfYearlyPrice = findViewById(R.id.six_month_price);
            yearlyPrice = findViewById(R.id.yearly_price);
            skipText = findViewById(R.id.skipTxt);
            backgroundFrame = findViewById(R.id.img_bg_frame);
            buyForMonth = findViewById(R.id.buy_for_month);
            buyForYear = findViewById(R.id.buy_for_year);
            buyForSixMonths = findViewById(R.id.buyforsixmonths);
            upgradeButton = findViewById(R.id.upgrade_btn);
            descriptionText = findViewById(R.id.txt_des);
            findViewById(R.id.back).setOnClickListener(this);
            skipText.setText(Html.fromHtml(  getString( R.string.skip_underline)));
            upgradeButton.setOnClickListener(this);
            monthlyLayout.setOnClickListener(this);
            halfYearlyLayout.setOnClickListener(this);
            yearlyLayout.setOnClickListener(this);
            skipText.setOnClickListener(this);
            backgroundFrame.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_top, getTheme()));

            String descriptionHtml;
            // Picks one of three texts. With no ad-shown time, the new-user text is used. With a
            // time that has not elapsed, the old-user text is followed by the remaining days and
            // the plural word: for 3 days, the old-user string, then "3", then the days plural
            // chosen for quantity 3. Once the time has elapsed, the trial-expired text is used.
            if (AppPrefs.hasAdShownTime()) {
                if (!AppPrefs.isAdTimeElapsed()) {
                    long daysUntilDeadline = CommonUtils.daysUntilDeadline();
                    descriptionHtml = getString(R.string.upgrade_des_old_user) + daysUntilDeadline + "" + getResources().getQuantityString(R.plurals.days, (int) daysUntilDeadline);

                    descriptionText.setText(Html.fromHtml(descriptionHtml));
                } else {
                    descriptionText.setText(Html.fromHtml(getString(R.string.trialexpired_payment_msg)));
                }
            } else {
                descriptionText.setText(Html.fromHtml(getString(R.string.upgrade_des_new_user)));
            }

            // Yearly is preselected, so the upgrade button buys the yearly plan unless another row
            // is tapped.
            yearlyLayout.setSelected(true);
            // Fills the prices from details the handler already holds. Details that arrive later
            // come through onSkuDetailsReceived.
            updateProductPrices();
            Bundle bundle = new Bundle();
            // The screen-open tag extra names the analytics event. The "" + concatenation turns a
            // missing extra into the text "null" in the parameter.
            bundle.putString("PurchaseScreenOpenAt", "" + getIntent().getStringExtra(AppConstants.screenOpenTagKey));
            FirebaseAnalytics.getInstance(this).logEvent(getIntent().getStringExtra(AppConstants.screenOpenTagKey), bundle);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stored on every pause, so onResume can measure how long the screen was away.
        AppPrefs.setPurchaseLockTime(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The passcode is required again only when no purchase was started and more than 500 ms
        // have passed since the last pause. For example, pausing at t and resuming at t+300 leaves
        // the requirement unchanged. The flag is cleared either way, so it covers only one pause
        // and resume.
        if (!purchaseInProgress && AppPrefs.getPurchaseLockTime() + 500 < System.currentTimeMillis()) {
            AppPrefs.setPasscodeNeeded(true);
        }
        purchaseInProgress = false;
    }
}
