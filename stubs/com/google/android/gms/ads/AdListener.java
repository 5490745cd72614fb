// Stand-in for AdMob's com.google.android.gms.ads.AdListener (the ad SDK can't be had here).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
