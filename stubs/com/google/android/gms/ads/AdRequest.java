/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: it never has an ad to show, and
 * every load ends in onAdFailedToLoad. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * What an ad load asks for. No ad network reads it here, so the builder keeps nothing.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
