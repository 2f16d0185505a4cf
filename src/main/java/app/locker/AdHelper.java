/*
 * Manages the app's ads. One loaded interstitial is kept in a shared static slot and shown once
 * through showInterstitial. The banner helpers build AdView instances, size them to the screen or
 * container width in dp, attach them to a layout, and switch that layout's visibility from the
 * load callbacks. loadBanner and showBanner add no ad when AppPrefs reports a linked email or
 * PromoHelper reports a bundle installed. In showBanner, a banner that fails to load is replaced
 * by a fresh adaptive banner created in the same container.
 */
package app.locker;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.promo.PromoHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dalsafen.lockerforwhatsapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AdHelper {

    /**
     * Slot for the single ready interstitial, where null means none is ready. The load callback
     * fills it, and it is cleared again when a load fails or after the ad is shown.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Requests an interstitial using the unit id from the full_page_id string resource. The result
     * arrives later through the callback, so interstitialAd is not yet set when this method
     * returns.
     */
    public static void loadInterstitial(Context context, Boolean showLoading) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, context.getResources().getString(R.string.full_page_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                // Clearing the slot on failure makes showInterstitial start a new load instead of
                // showing an old ad.
                interstitialAd = null;
                String error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadError.getDomain(), loadError.getCode(),
                        loadError.getMessage());
                // The formatted error is only shown as a toast when AppConstants.debugEnabled is
                // set; otherwise a failed load is silent.
                if (AppConstants.debugEnabled)
                    Toast.makeText(context, "onAdFailedToLoad() with error: " + error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdLoaded(InterstitialAd o) {
                InterstitialAd newInterstitial = (InterstitialAd) o;


                setInterstitial(newInterstitial);
            }

            // Stores the new ad in the shared field first and then attaches the full-screen
            // callback to that same instance, which is the one showInterstitial will later show.
            public void setInterstitial(InterstitialAd interstitialAd) {
                AdHelper.interstitialAd = interstitialAd;
                AdHelper.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            }
        });
    }


    /**
     * Returns an anchored adaptive banner size from the container's measured width in dp. For
     * example, a container 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, truncated to
     * 392 dp.
     */
    public static AdSize getAdaptiveBannerSize(Activity activity,
                                               LinearLayout adContainerView) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Dividing by density converts pixels to dp, and the int cast truncates the result.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Works from the screen width rather than a container. For example, 1080 px at density 3.0 is
     * 360 dp, and a verticalPadding of 16 leaves 344 dp. The padding is therefore subtracted in
     * dp, not pixels.
     */
    public static AdSize getBannerSize(Context context, int verticalPadding) {
        // Screen width in dp, less the given padding, is used as the ad width.
        int adWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density) - verticalPadding;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    /**
     * Adds a banner only when there is no linked email and the bundle is not installed. The
     * container becomes visible when the ad loads and is hidden when it fails, and until one of
     * these callbacks fires it keeps whatever visibility it had.
     */
    public static void loadBanner(final FrameLayout container, final Context context, int verticalPadding) {
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(context)) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.admob_banner_id));
            adView.setAdSize(getBannerSize(context, verticalPadding));
            container.addView(adView);
            // The listener is attached before loadAd is called at the end, so neither load
            // callback can fire before the listener is in place.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {


                    if (AppConstants.debugEnabled) {
                        Toast.makeText(context, "" + loadError.getCode(), Toast.LENGTH_SHORT).show();
                    }

                    container.setVisibility(View.GONE);
                }
            });
            // Mobile Ads is initialised before the request is made through loadAdWithTestDevices.
            MobileAds.initialize(context);
            loadAdWithTestDevices(adView);
        }

    }

    /**
     * Replaces every child of the container with a new adaptive banner and starts loading it. No
     * listener is attached, so the caller decides how the container's visibility follows the load
     * result.
     */
    public static AdView createBannerAd(Activity activity, LinearLayout adContainerView, AdSize adSize) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdaptiveBannerSize(activity, adContainerView));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }


    /**
     * Sets a process-wide request configuration listing fixed test device ids, then loads the
     * banner. Because MobileAds keeps this configuration globally, later requests from other
     * helpers also carry it.
     */
    public static void loadAdWithTestDevices(AdView adView) {


        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("0836a17e-9908-4c2e-afbf-7ec64150796b");
        testDeviceIds.add("7b107de7-c648-4d8d-b12c-10ca1ad1abe1");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

        MobileAds.setRequestConfiguration(configuration);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Does the same steps as createBannerAd and returns the view, so a caller such as showBanner
     * can attach its own listener to it.
     */
    public static AdView createAndLoadBanner(Activity activity, LinearLayout adContainerView) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdaptiveBannerSize(activity, adContainerView));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }


    /**
     * Moves a preloaded banner into the container and shows the container straight away. A later
     * failure hides the container and starts loading a replacement banner in its place.
     */
    public static void showBanner(final LinearLayout container, Activity activity, AdView adView) {
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(activity) && !PromoHelper.isKidsBundleInstalled(activity)) {


            if (AppPrefs.hasLinkedEmail() && !AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(activity) && PromoHelper.isFixerBundleInstalled(activity)) {
                return;
            }


            // With a null adView, the container is still made visible but gets no new child, and
            // no listener is set.
            if (adView != null) {
                container.removeAllViews();
                container.addView(adView);
            }
            container.setVisibility(View.VISIBLE);

            if (adView != null) adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadError) {


                    if (AppConstants.debugEnabled) {
                        Toast.makeText(activity, "" + loadError.getCode(), Toast.LENGTH_SHORT).show();
                    }

                    container.setVisibility(View.GONE);
                    // The replacement banner shows the container again once it loads.
                    createAndLoadBanner(activity, container).setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            container.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

        }
    }


    /**
     * The context is cast to Activity, so it must be an Activity whenever an ad is ready.
     * Otherwise the cast throws.
     */
    public static void showInterstitial(Context context, Boolean showLoading) {
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
            // An interstitial shows once; the next call loads a new one.
            interstitialAd = null;
        } else {
            // When no ad is ready, nothing is shown on this call. A load starts, and a later call
            // can show the result.
            loadInterstitial(context, true);
        }
    }

}
