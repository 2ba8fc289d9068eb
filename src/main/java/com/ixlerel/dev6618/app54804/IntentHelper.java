/*
 * Stateless helpers that turn a link into an intent and start it. They choose between send and
 * view, open plain links in a browser, and map an app link onto an explicit intent for one of this
 * package's screens.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts the intents that open a web page's links outside the page.
 */
final class IntentHelper {

    private IntentHelper() {
    }

    /** sms: and smsto: links start a message to the number; other links are viewed. */
    static Intent buildIntent(Uri uri, String scheme) {
        // The scheme is matched case-sensitively, so only lower-case sms or smsto gives
        // ACTION_SENDTO; either way the whole uri, number included, goes into the intent.
        boolean message = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Opens url in a browser; throws ActivityNotFoundException when there is none. */
    static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);
    }

    /**
     * Opens an app link, andromo://&lt;screen class&gt;/&lt;page&gt;: the app's screen of that class name,
     * given the page's path as its NAVIGATION_PAGE extra. False when the link names no screen.
     */
    static boolean tryOpenUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null) {
            return false;
        }
        String packageName = activity.getPackageName();
        Intent intent = new Intent().setClassName(activity, packageName + "." + screen);
        String page = uri.getPath();
        // A length above 1 skips a missing path and a bare "/", so a link whose path is only "/"
        // opens the screen with no page extra.
        if (page != null && page.length() > 1) {
            intent.putExtra(packageName + ".NAVIGATION_PAGE", page);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
