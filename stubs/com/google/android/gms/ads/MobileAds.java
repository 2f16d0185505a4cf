// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves and which needs
// the ad network: no ad ever loads; a load request posts its failure to the listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
