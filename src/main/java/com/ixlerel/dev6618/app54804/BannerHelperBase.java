/*
 * Sets the contract each banner helper fills: an enabled switch, its ad type, and two ways to load
 * a banner, into a view the layout already has or into a given container.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner helpers: each loads banners of one ad network into a screen's views, or
 * reports that it loads none.
 */
public abstract class BannerHelperBase {
    protected abstract boolean isEnabled();

    /** Loads a banner into a banner view that the layout already holds; false when none loads. */
    protected abstract boolean loadInline(Activity activity, View bannerView);

    /** Loads a banner into the container; false when none loads. */
    public abstract boolean loadBanner(Activity activity, ViewGroup adContainer, int createInView);

    /** One of the AdType constants. */
    protected abstract int getAdType();
}
