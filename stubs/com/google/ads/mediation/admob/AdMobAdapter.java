/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it never has an ad to show, and
 * every load ends in onAdFailedToLoad. Only the members the app calls are here.
 */
package com.google.ads.mediation.admob;

/**
 * The AdMob network's adapter; the app names its class to key the network extras of a request.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
