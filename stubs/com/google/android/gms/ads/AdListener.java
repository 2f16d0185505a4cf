// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves and which needs
// the ad network: no ad ever loads; a load request posts its failure to the listener on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
