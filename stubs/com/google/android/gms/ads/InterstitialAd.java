/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it never has an ad to show, and
 * every load ends in onAdFailedToLoad. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. No ad network answers here: a load fails, on the main thread as the SDK
 * reports its results, with the "no fill" code, and nothing is ever loaded to show.
 */
public final class InterstitialAd {
    /** The SDK's code for a request that no ad filled. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** No ad network is asked, so the unit id goes nowhere. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Unlike the Google Mobile Ads SDK, which throws if no ad unit id was set before loading, this
     * stub never checks.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
