/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it never has an ad to show, and
 * every load ends in onAdFailedToLoad. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

/**
 * Told what becomes of an ad. Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
