// Stand-in for Google Mobile Ads (not rebuilt): the events an InterstitialAd reports.
package com.google.android.gms.ads;

/**
 * onAdLoaded and onAdFailedToLoad are never reported here, unlike the SDK.
 */
public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
