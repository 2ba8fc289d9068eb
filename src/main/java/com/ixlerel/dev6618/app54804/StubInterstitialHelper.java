/*
 * Inactive interstitial helper: isEnabled, isReady, initialize and show all return false, reset
 * has an empty body, and getAdType reports AdType.NONE.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;

public final class StubInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    protected final int getAdType() {
        return AdType.NONE;
    }

    @Override
    protected final void reset() {
    }

    @Override
    protected final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }
}
