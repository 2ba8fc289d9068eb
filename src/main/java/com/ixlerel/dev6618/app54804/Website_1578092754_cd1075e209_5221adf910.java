/*
 * Hosts a WebView screen that loads a bundled asset page (optionally a sub-path passed in the
 * starting intent), restored state, or default content. Navigation goes through
 * NavigationWebViewClient, which hands tel, sms, mailto, geo, market, vnd.youtube and app links to
 * other apps through intents. GeolocationChromeClient answers page location prompts and parks the
 * callback in pendingGeoCallback and pendingGeoOrigin until a dialog or onRequestPermissionsResult
 * answers it. The loading and currentUrl fields drive the refresh item's animation, the refresh
 * action and the retry dialog. A load error swaps the page for about:blank, and a later
 * about:blank navigation replays lastUrl. webView can become null after a renderer crash.
 */
package com.ixlerel.dev6618.app54804;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1578092754_cd1075e209_5221adf910 extends AndromoActivity {

    /**
     * Requested together under request code 1, the code that onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * When true, sms and smsto links skip openExternalUri, and non-web links are converted by
     * UriHelper.toWebUri and opened in the browser.
     */
    private boolean externalSchemeMode = false;
    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu uses it to start
     * the animation if a load is already running.
     */
    private boolean loading = false;
    /**
     * Gates both the WebSettings geolocation flag and the prompt handling; when false, every
     * prompt is denied.
     */
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * The last URL other than about:blank that began loading. Refresh and Retry reload it, and
     * showErrorDialog compares errors against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the error dialog is shown only while this holds.
     */
    private boolean resumed;
    /**
     * -1 means not yet resolved; onCreate fills it in.
     */
    int themeId = -1;
    private int stateIndex = -1;
    /**
     * onRenderProcessGone can set this to null, so later callers must null-check it.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    MenuItem refreshItem;

    /**
     * Holds an unanswered prompt until the dialog or the permission result answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Splits each path segment on both backslash and slash, so a ".." hidden inside one segment is
     * still found. For example, the path "a%2F..%2Fb" gives the segment "a/../b", whose parts
     * include "..", so the method returns true.
     */
    private static boolean hasParentSegment(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[\\\\/]")) {
                if (part.equals("..")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls a no-argument WebView method by name through reflection. A missing method or a failed
     * call is ignored, which makes it a no-op.
     */
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(this.webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * The expanded action view of the refresh item is the loading indicator; onPageFinished
     * collapses it.
     */
    final protected void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class GeolocationChromeClient extends WebChromeClient {
        private GeolocationChromeClient() {
        }

        /**
         * Each time the quota is exceeded, grants twice the page's estimated size. For example, an
         * estimate of 5 MB gives a 10 MB quota.
         */
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse location must be granted before the page gets location
                // without asking.
                if (ContextCompat.checkSelfPermission(Website_1578092754_cd1075e209_5221adf910.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Website_1578092754_cd1075e209_5221adf910.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // The last argument, false, means the grant isn't remembered for later
                    // prompts.
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any request so that a later answer can reach this prompt.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // If neither permission needs a rationale, the system is asked directly; otherwise
                // a dialog explains first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1578092754_cd1075e209_5221adf910.this, "android.permission.ACCESS_FINE_LOCATION") &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Website_1578092754_cd1075e209_5221adf910.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    // Request code 1 must match the check in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Website_1578092754_cd1075e209_5221adf910.this, locationPermissions, 1);
                } else {
                    String alertMessage = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int whichButton) {
                            switch (whichButton) {
                                // The positive path defers the answer to onRequestPermissionsResult.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Choosing Cancel denies location for this prompt.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website_1578092754_cd1075e209_5221adf910.this, locationPermissions, 1);
                                    return;
                                default:
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialogInterface) {
                            // Dismissing the dialog without choosing a button also denies
                            // location.
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website_1578092754_cd1075e209_5221adf910.this);
                    builder.setMessage(alertMessage).setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                }
            } else {
                // Location is switched off for this screen, so the prompt is denied without
                // asking.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class NavigationWebViewClient extends WebViewClient {
        /**
         * The last URL this client handed off or let load. The about:blank branch of
         * handleUrlLoading replays it.
         */
        String lastUrl = "";

        private NavigationWebViewClient() {
        }

        public final void onLoadResource(WebView view, String url) {}

        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after each page finishes.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // about:blank here comes from showErrorDialog. Clearing all history means Back no
                // longer walks through pages loaded before the error.
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the failed page, so Refresh and Retry
            // reload that page and not the placeholder.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            loading = true;
            startRefreshAnimation();
        }

        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                // Returning true tells the system the crash was handled. The dead WebView is
                // destroyed and the field is nulled, which the other methods guard against.
                webView.destroy();
                webView = null;
            }

            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both shouldOverrideUrlLoading overloads reduce to handleUrlLoading.
            return handleUrlLoading(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are swallowed; returning true stops the WebView from loading
            // them.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlLoading(view, Uri.parse(url));
        }

        /**
         * Returns true when the URL was dealt with here (handed to another app, or answered with a
         * message) and false to let the WebView load it. The checks run in order, so app links
         * come first, and tel, mailto, geo, market and vnd.youtube links are handled whatever
         * externalSchemeMode is. Most branches record lastUrl so that an about:blank navigation
         * can replay it.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String origUrl = uri.toString();

            // Links meant for the app itself
            if (UrlHelper.isAppLink(uri)) {

                if (!IntentHelper.tryOpenUri(Website_1578092754_cd1075e209_5221adf910.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlHelper.toDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // The number is normalized by UrlHelper.toTelUri and passed through
                // UriHelper.toUriWithCode before ACTION_DIAL opens the dialer.
                Uri telUri = UriHelper.toUriWithCode(UrlHelper.toTelUri(uri), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;

            } else if (!externalSchemeMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // sms and smsto links reach this branch only when externalSchemeMode is off.
                Uri updatedUri = UriHelper.toUriWithCode(uri, 5432);
                openExternalUri(updatedUri, scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                Uri mailUri = UriHelper.toUriWithCode(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                Uri geoUri = UriHelper.toUriWithCode(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                Uri marketUri = UriHelper.toUriWithCode(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                Uri vndYouTubeUri = UriHelper.toUriWithCode(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, vndYouTubeUri, R.string.no_app_found_to_open_url);
                return true;

            } else if (externalSchemeMode) {
                String fallbackUrl = null;
                Uri uriToOpen = null;

                try {
                    // Web links still load inside the WebView in this mode.
                    if (UrlHelper.isWebLink(uri)) {
                        lastUrl = origUrl;
                        return false;
                    }

                    // Other schemes are converted to a web URI and opened in the browser. Any
                    // exception other than ActivityNotFoundException drops to the messages below,
                    // and uriToOpen tells how far the conversion got.
                    Uri webUri = UriHelper.toWebUri(uri);
                    uriToOpen = webUri;

                    fallbackUrl = webUri.toString();
                    try {
                        IntentHelper.openInBrowser(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fallbackUrl;
                    return true;

                } catch (Exception ignored) {
                }

                // Web links show their display text; a converted URI shows the converted URL and
                // records it; anything else shows the original URI.
                if (UrlHelper.isWebLink(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlHelper.toDisplayText(UrlHelper.toDisplayUrl(uri))),
                            Toast.LENGTH_SHORT).show();

                } else if (uriToOpen != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlHelper.toDisplayUrl(uriToOpen)),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUrl;
                    return true;

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlHelper.toDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = origUrl;
                return true;

            } else if ("file:///android_asset/webkit/".equals(origUrl)) {
                // Let the WebView load its own asset page
                return false;

            } else if ("about:blank".equalsIgnoreCase(origUrl)) {
                boolean shouldExtLaunch = false;
                Uri urlUri = Uri.parse(lastUrl);

                if (urlUri != null) {
                    String urlScheme = urlUri.getScheme();
                    if ("andromo".equals(urlScheme)
                            || "tel".equals(urlScheme)
                            || "mailto".equals(urlScheme)
                            || "geo".equals(urlScheme)
                            || "market".equals(urlScheme)
                            || "vnd.youtube".equals(urlScheme)
                            || "sms".equals(urlScheme)
                            || "smsto".equals(urlScheme)) {
                        shouldExtLaunch = true;
                    }
                }

                if (shouldExtLaunch) {
                    handleUrlLoading(view, urlUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;

            } else {
                // Ordinary URLs load in the WebView and become lastUrl.
                lastUrl = origUrl;
                return false;
            }
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            // lastUrl is recorded before launching so it can be replayed. Any failure, not only a
            // missing handler, shows a toast and returns false.
            lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.buildIntent(uri, scheme);
                startActivity(intent);
                return true;

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMsg) {
            // Same pattern as openExternalUri, using a plain intent. A fallbackMsg of 0 suppresses
            // the toast.
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;

            } catch (Exception e) {
                if (fallbackMsg != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both onReceivedError overloads reduce to showErrorDialog with the failing URL.
            showErrorDialog(view, request.getUrl().toString());
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorDialog(view, failingUrl);
        }

        private void showErrorDialog(final WebView view, String failingUrl) {
            // Acts only when the failing URL equals currentUrl, so failed subresources with other
            // URLs are ignored. The page is replaced with about:blank, and the dialog appears only
            // while the activity is resumed and not finishing.
            if (!(currentUrl == null || !currentUrl.equals(failingUrl))) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder progressBar = new AlertDialog.Builder(Website_1578092754_cd1075e209_5221adf910.this);
                    progressBar.setTitle("No Internet connection");
                    progressBar.setMessage("Please check your connection and try again.");
                    progressBar.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed URL, because onPageStarted
                                // skips about:blank.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    progressBar.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    progressBar.create().show();
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1578092754_cd1075e209_5221adf910_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Entries in this resource array are the classes treated as this screen's parents.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent check is delegated to the shared static checker.
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (themeId == -1) {
            // Resolved only while still -1, so it is looked up at most once per instance.
            themeId = AppIdResolver.resolveThemeId(this);
        }

        setToolbarTitle(R.string.Website_1578092754_cd1075e209_5221adf910_activity_title);

        // The instance must exist before getInstance is called in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeolocationChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new NavigationWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The databases directory inside the app's data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure content. Third-party cookies
            // are accepted for this WebView on API 21 and above.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // This check holds on every device that runs the code above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled controls five settings together. On-screen zoom buttons stay hidden even
        // when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to an app that handles its URL and MIME type; if none exists, the
        // URL is opened in the browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Start order: a page path from the intent wins, then saved state, then the default
        // content string.
        String urlParam = "";

        Intent startIntent = getIntent();
        if (startIntent != null) {
            urlParam = startIntent.getStringExtra("com.ixlerel.dev6618.app54804.NAVIGATION_PAGE");
        }

        if (urlParam != null && !urlParam.equals("")) {
            String url = "file:///android_asset/Website_1578092754_cd1075e209_5221adf910" + urlParam;
            if (!hasParentSegment(Uri.parse(url))) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(getString(R.string.Website_1578092754_cd1075e209_5221adf910_webview_content));
            }
        } else if (bundle != null) {
            webView.restoreState(bundle);
        } else {
            webView.loadUrl(getString(R.string.Website_1578092754_cd1075e209_5221adf910_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Captured so that page callbacks can animate it. If a load began before the menu existed,
        // the animation starts now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent keyEvent) {
        // Back walks the WebView history first. webView is null-checked here because it can be
        // null after a renderer crash.
        if (keyCoder == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCoder, keyEvent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
            if (webView != null) {
                // currentUrl is preferred so that after an error the failed page reloads, not
                // about:blank. reload is used only before any page has started.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie sync and clears resumed, so no error dialog appears
        // while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results with no pending prompt, go to the base
        // class.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean locationResult = false;
            // Location is granted only if every result is granted. An empty array, from an
            // interrupted request, denies it; [GRANTED, DENIED] also gives false.
            if (grantResults.length > 0) {
                locationResult = true;
                int length = grantResults.length;

                for (int i = 0; i < length; i++) {
                    int result = grantResults[i];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        locationResult = false;
                        break;
                    }
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, locationResult, false);
            // Cleared so that a later result with code 1 can't reach a stale callback.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie sync and lets error dialogs show
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (this.webView != null) {
            // If the renderer crashed, webView is null and no page state is saved.
            webView.saveState(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.webView1, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
