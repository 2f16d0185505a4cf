// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves and which needs
// the ad network: no ad ever loads; a load request posts its failure to the listener on the main thread.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
