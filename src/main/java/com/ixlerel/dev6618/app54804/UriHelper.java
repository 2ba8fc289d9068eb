/*
 * Static helpers only: toWebUri rewrites the scheme, and toUriWithCode passes links through
 * untouched.
 */
package com.ixlerel.dev6618.app54804;

import android.net.Uri;

/**
 * Turns the links a web page opens into the forms that are handed on to other apps.
 */
final class UriHelper {

    private UriHelper() {
    }

    /** The same host and path on the web; a link with no host has no web form. */
    static Uri toWebUri(Uri uri) {
        if (uri.getAuthority() == null) {
            throw new IllegalArgumentException("No host in " + uri);
        }
        // buildUpon keeps the authority, path, query and fragment, so a link with a host differs
        // only in that its scheme becomes http.
        return uri.buildUpon().scheme("http").build();
    }

    /**
     * The link handed on for an app of the kind code names (the screen passes 5432 for dial, sms and
     * market links, 5418 for mail and map links, 5383 for video links). Nothing reads the code back,
     * so the link goes on as it is.
     */
    static Uri toUriWithCode(Uri uri, int code) {
        return uri;
    }
}
