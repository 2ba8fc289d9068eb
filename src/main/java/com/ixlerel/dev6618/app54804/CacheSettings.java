/*
 * Both switches return a constant true, so any code that checks them always sees the cache and
 * automatic download switched on.
 */
package com.ixlerel.dev6618.app54804;

/**
 * The audio cache settings. The app has no settings screen, so they are fixed.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    /**
     * Downloads are kept in the cache; when off, nothing is downloaded and downloaded entries are
     * cleared.
     */
    public static boolean isCacheEnabled() {
        return true;
    }

    /**
     * Entries left queued are downloaded again when a player brings its list in line with the
     * cache.
     */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
