/*
 * Decides the ads every screen gets: banners go to a helper that loads nothing, and interstitials
 * go to one helper shared by all screens. Screens call loadContentAd once their content is built
 * and refresh when they restart. The static flag between these two calls limits a session to a
 * single interstitial request.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' ads. The app has no ad account: the code offers no banner network, so banners go
 * to a disabled helper, and the interstitial unit id is the unreplaced placeholder that the AdMob
 * helper is handed as it is. One interstitial is asked for per session; a restart starts a new one.
 */
public final class AdHelper {
    private static final String INTERSTITIAL_UNIT_ID = "${andromo.ads.interstitial.andromo.admob.pool.id}";

    private static final BannerHelperBase bannerHelper = new DisabledBannerHelper();
    private static final InterstitialHelperBase interstitialHelper = new AdMobInterstitialHelper(INTERSTITIAL_UNIT_ID);
    /**
     * Takes the result of initialize, so a request that initialize reports as not made is tried
     * again on the next load. Only refresh clears it.
     */
    private static boolean interstitialRequested;

    private AdHelper() {
    }

    /**
     * Loads the banner into the screen's content ad container, and shows the interstitial if one
     * has loaded since it was asked for (else asks for one, once per session).
     */
    static void loadContentAd(Activity activity, LinearLayout contentAdLayout) {
        if (contentAdLayout != null) {
            // 1: the banner view is made inside the container.
            bannerHelper.loadBanner(activity, contentAdLayout, 1);
        }
        // A ready interstitial is shown before any request is considered. Once the flag is set it
        // stays set after showing, so no second request follows until refresh.
        if (interstitialHelper.isReady()) {
            interstitialHelper.show(activity);
        } else if (!interstitialRequested) {
            interstitialRequested = interstitialHelper.initialize(activity);
        }
    }

    /** A screen restarted: the ad held is dropped and the next content ad load asks anew. */
    static void refresh() {
        interstitialHelper.reset();
        // Clearing the flag is what lets loadContentAd call initialize again.
        interstitialRequested = false;
    }

    /** The app asks the user for no consent, so ads are asked for non-personalized. */
    static boolean isPersonalizedAdsAllowed() {
        return false;
    }
}
