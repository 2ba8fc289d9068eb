/*
 * Stateless checks and rewrites of links by kind: app, web and telephone.
 */
package com.ixlerel.dev6618.app54804;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells apart the links a web page opens and writes them for messages.
 */
final class UrlHelper {

    /** The scheme of links meant for the app itself (app links). */
    static final String APP_SCHEME = "andromo";

    private UrlHelper() {
    }

    static boolean isAppLink(Uri uri) {
        // This scheme match is case-sensitive, unlike isWebLink, which also accepts HTTP or Https.
        return APP_SCHEME.equals(uri.getScheme());
    }

    static boolean isWebLink(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The link as a reader sees it: escapes such as %20 decoded. */
    static String toDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A web address without its http:// or https:// and trailing slash, as it is typed. */
    static String toDisplayText(String url) {
        String text = url.replaceFirst("(?i)^https?://", "");
        return text.endsWith("/") ? text.substring(0, text.length() - 1) : text;
    }

    /** A tel: link with the number's separators (spaces, dashes, brackets) taken out. */
    static Uri toTelUri(Uri uri) {
        // getSchemeSpecificPart is already decoded, so encoded spaces are stripped too:
        // tel:12%2034-56 becomes tel:123456.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }
}
