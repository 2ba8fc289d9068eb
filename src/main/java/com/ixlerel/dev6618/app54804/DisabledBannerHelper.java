/*
 * Banner helper that is switched off: it reports not enabled, both loadInline and loadBanner
 * always return false without loading anything, and its ad type is 0.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledBannerHelper extends BannerHelperBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean loadInline(Activity activity, View bannerView) {
        return false;
    }

    @Override
    public final boolean loadBanner(Activity activity, ViewGroup adContainer, int createInView) {
        return false;
    }

    @Override
    protected final int getAdType() {
        return 0;
    }
}
