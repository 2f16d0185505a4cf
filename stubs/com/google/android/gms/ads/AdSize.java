// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves and which needs
// the ad network: no ad ever loads; a load request posts its failure to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
