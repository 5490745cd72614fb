// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (the ad SDK can't be had here).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
