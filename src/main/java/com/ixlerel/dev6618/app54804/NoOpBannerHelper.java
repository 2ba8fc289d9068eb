/*
 * Banner helper that does nothing: isEnabled, loadInline and loadBanner all return false whatever
 * they are given, and getAdType always returns 0.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerHelper extends BannerHelperBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean loadInline(Activity activity, View inlineBannerView) {
        return false;
    }

    @Override
    public final boolean loadBanner(Activity activity, ViewGroup bannerAdContainerOnPage, int pageNo) {
        return false;
    }

    @Override
    protected final int getAdType() {
        return 0;
    }
}
