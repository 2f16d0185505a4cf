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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dalsafen.lockerforwhatsapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AdHelper {

    public static s3.a_2 interstitialAd;

    public static void loadInterstitial(Context context, Boolean showLoading) {
        f3.g_2 adRequest = new f3.g_2.a_2().g();

        s3.a_2.b(context, context.getResources().getString(R.string.full_page_id), adRequest, new s3.b_2() {
            @Override
            public void a(f3.k_2 loadError) {
                interstitialAd = null;
                String error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadError.b(), loadError.a(),
                        loadError.c());
                Toast.makeText(context, "onAdFailedToLoad() with error: " + error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void b(Object o) {
                s3.a_2 newInterstitial = (s3.a_2) o;


                setInterstitial(newInterstitial);
            }

            public void setInterstitial(s3.a_2 interstitialAd) {
                AdHelper.interstitialAd = interstitialAd;
                AdHelper.interstitialAd.c(new f3.j_2() {
                    @Override
                    public void b() {

                    }

                    @Override
                    public void c(f3.b_2 adError) {

                    }

                    @Override
                    public void e() {

                    }
                });
            }
        });
    }


    public static f3.h_2 getAdaptiveBannerSize(Activity activity,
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

        int adWidth = (int) (adWidthPixels / density);
        return f3.h_2.a(activity, adWidth);
    }

    public static f3.h_2 getBannerSize(Context context, int verticalPadding) {
        // Screen width in dp, less the given padding, is used as the ad width.
        int adWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density) - verticalPadding;
        return f3.h_2.a(context, adWidth);
    }


    public static void loadBanner(final FrameLayout container, final Context context, int verticalPadding) {
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(context)) {
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.admob_banner_id));
            adView.setAdSize(getBannerSize(context, verticalPadding));
            container.addView(adView);
            adView.setAdListener(new f3.d_2() {
                @Override
                public void h() {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void e(f3.k_2 loadError) {


                    if (AppConstants.debugEnabled) {
                        Toast.makeText(context, "" + loadError.a(), Toast.LENGTH_SHORT).show();
                    }

                    container.setVisibility(View.GONE);
                }
            });
            MobileAds.a(context);
            loadAdWithTestDevices(adView);
        }

    }

    public static AdView createBannerAd(Activity activity, LinearLayout adContainerView, f3.h_2 h) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdaptiveBannerSize(activity, adContainerView));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Start loading the ad in the background.
        f3.g_2 adRequest = new f3.g_2.a_2().g();
        adView.b(adRequest);
        return adView;
    }


    public static void loadAdWithTestDevices(AdView adView) {


        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("0836a17e-9908-4c2e-afbf-7ec64150796b");
        testDeviceIds.add("7b107de7-c648-4d8d-b12c-10ca1ad1abe1");
        f3.r_2 configuration =
                new f3.r_2.a_2().b(testDeviceIds).a();

        MobileAds.b(configuration);

        f3.g_2 adRequest = new f3.g_2.a_2().g();
        adView.b(adRequest);
    }


    public static AdView createAndLoadBanner(Activity activity, LinearLayout adContainerView) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdSize(getAdaptiveBannerSize(activity, adContainerView));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Start loading the ad in the background.
        f3.g_2 adRequest = new f3.g_2.a_2().g();
        adView.b(adRequest);
        return adView;
    }


    public static void showBanner(final LinearLayout container, Activity activity, AdView adView) {
        if (!AppPrefs.hasLinkedEmail() && !PromoHelper.isFixerBundleInstalled(activity) && !PromoHelper.isKidsBundleInstalled(activity)) {


            if (AppPrefs.hasLinkedEmail() && !AppPrefs.isNewUser() && PromoHelper.isKidsBundleInstalled(activity) && PromoHelper.isFixerBundleInstalled(activity)) {
                return;
            }


            if (adView != null) {
                container.removeAllViews();
                container.addView(adView);
            }
            container.setVisibility(View.VISIBLE);

            adView.setAdListener(new f3.d_2() {
                @Override
                public void h() {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void e(f3.k_2 loadError) {


                    if (AppConstants.debugEnabled) {
                        Toast.makeText(activity, "" + loadError.a(), Toast.LENGTH_SHORT).show();
                    }

                    container.setVisibility(View.GONE);
                    createAndLoadBanner(activity, container);
                }
            });

        }
    }


    public static void showInterstitial(Context context, Boolean showLoading) {
        if (interstitialAd != null) {
            interstitialAd.e((Activity) context);
        } else {
            loadInterstitial(context, true);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            showInterstitial(context, true);
        }
    }

}
