/*
 * Integer codes for the ad network a helper serves; the private constructor keeps the class from
 * being instantiated.
 */
package com.ixlerel.dev6618.app54804;

/**
 * The ad network a helper serves, as its getAdType() reports it.
 */
final class AdType {
    /** No ad network is used. */
    static final int NONE = 0;
    static final int ADMOB = 1;

    private AdType() {
    }
}
