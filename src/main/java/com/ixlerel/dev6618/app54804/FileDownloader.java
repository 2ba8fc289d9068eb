/*
 * Downloads one URL per queued intent on the IntentService worker thread and writes it to a file,
 * or into a directory under a name guessed from the URL. The app learns how the download goes
 * through local broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and CANCELLED. Each broadcast
 * carries the request's extras plus its own fields. onHandleIntent reads the request and calls
 * downloadFile, which holds a Wi-Fi lock while FileDownloadHelper does the transfer and reports to
 * a ProgressReporter. A CANCEL intent is seen in onStartCommand on the main thread. There it
 * raises flags that the worker thread reads through the shared volatile fields and the reporter.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
    /**
     * Assigned in onCreate, so it is set before any intent is handled.
     */
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Replaced for each download. onStartCommand and onDestroy read it on the main thread to flag
     * cancellation.
     */
    ProgressReporter progressReporter;
    /**
     * Volatile because these fields are written on one thread and read on the other: the worker
     * thread and the main thread.
     */
    private volatile boolean cancelled;
    private volatile long timestamp;
    private volatile String url;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or when it already exists and overwrite is false.
     * Returns null for null arguments or after an IOException, which is first broadcast as ERROR.
     * Throws IllegalArgumentException if no file name can be derived.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              Collection<String> unacceptableMimeTypes, boolean overwrite,
                              Intent originalIntent) {
        if (fromUri != null && toPath != null) {
            File dst = new File(toPath);

            if (dst.isDirectory()) {
                String fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                dst = new File(dst, fileName);
            }

            // An existing file is returned without a DOWNLOADING broadcast. onHandleIntent then
            // still reports it as DOWNLOADED.
            if (!overwrite && dst.exists()) {
                return dst;
            }

            final WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader"); // FULL or FULL_HIGH_PERF

            try {
                if (wifiLock != null) {
                    // Not reference-counted, so the single release in the finally block frees it
                    // however many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (final UnsupportedOperationException uoe) {
                        uoe.printStackTrace();
                    }
                }

                final String dstAbsolutePath = dst.getAbsolutePath();

                Intent intent;
                // broadcast start of download
                intent = new Intent();
                intent.setAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", dstAbsolutePath);
                localBroadcastManager.sendBroadcast(intent);

                // Progress broadcasts carry the request's extras through a copy of the request
                // intent.
                progressReporter = new ProgressReporter(fromUri, new Intent(originalIntent));
                // Blocks this worker thread until the transfer ends, fails with IOException, or
                // the listener reports cancellation.
                FileDownloadHelper.download(fromUri, dst, acceptHeader, unacceptableMimeTypes, progressReporter);

                return dst;
            } catch (final IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), originalIntent);
            } finally {
                // Runs on every exit, including the normal return and the IllegalArgumentException
                // path.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return null;
    }

    /**
     * The request's extras are copied first, so FROM_URI set afterwards replaces any value with
     * the same key.
     */
    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Same layout as the cancel broadcast, plus the error message.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev6618.app54804.extra.ERROR_MESSAGE", errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the current reporter, so a download still running stops
        // reporting progress.
        cancelled = true;
        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in fields so onStartCommand can match cancel requests against the download in
        // progress.
        url = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev6618.app54804.extra.TIMESTAMP", 0);
        final String toPath = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev6618.app54804.extra.UNACCEPTABLE_MIME_TYPES");
        // If the extra is absent, an existing file is overwritten.
        final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev6618.app54804.extra.OVERWRITE", true);

        // Without a source URL or target path, only an ERROR broadcast is sent.
        if (url == null || toPath == null) {
            broadcastError(url, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File outputFile = downloadFile(url, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

        // Checked before the success branch, so a cancelled download reports CANCELLED instead of
        // DOWNLOADED.
        if (cancelled) {
            broadcastCancelled(url, intent);
            return;
        }

        if (outputFile != null) {
            String fromUri = url;
            String toPath2 = outputFile.getAbsolutePath();

            Intent downloadedIntent = new Intent();
            downloadedIntent.setAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.DOWNLOADED");
            downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloadedIntent.putExtras(intent.getExtras());
            }
            downloadedIntent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
            downloadedIntent.putExtra("com.ixlerel.dev6618.app54804.extra.TO_PATH", toPath2);
            localBroadcastManager.sendBroadcast(downloadedIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent processes intents one at a
            // time and would reach this one only after the current download.
            if (action != null && action.equals("com.ixlerel.dev6618.app54804.FileDownloader.action.CANCEL")) {
                final String url = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI");
                final long timestamp = intent.getLongExtra("com.ixlerel.dev6618.app54804.extra.TIMESTAMP", 0);

                boolean proceed = true;

                // A cancel older than the current request is ignored, e.g. cancel timestamp 1500
                // against current 2000. If either timestamp is 0, no comparison is made.
                if (timestamp != 0 && this.timestamp != 0) {
                    if (timestamp < this.timestamp) {
                        proceed = false;
                    }
                }

                // A null URL cancels whatever is running. Otherwise the URL must be non-empty,
                // equal the current one and pass the timestamp check.
                if (url == null || (url.length() > 0
                        && url.equals(this.url)
                        && proceed)) {
                    cancelled = true;
                    if (progressReporter != null) {
                        progressReporter.cancelled = true;
                    }
                    broadcastCancelled(this.url, intent);
                    stopSelf();
                }
            }
        }

        // Every intent, including a CANCEL, is handed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Listener given to FileDownloadHelper. It turns progress callbacks into PROGRESS broadcasts
     * and hands the cancellation flag back as its return value.
     */
    final class ProgressReporter implements FileDownloadHelper.DownloadListener2 {
        boolean cancelled;
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;

        ProgressReporter(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getBufferSize() {
            // Five percent of the total size, but at least 2 MiB. For 100 MiB that gives 5 MiB,
            // for 10 MiB 0.5 MiB rounds up to 2 MiB, and before setTotalBytes (total 0) it is 2
            // MiB.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no more PROGRESS broadcasts are sent, and true is returned to the
            // caller.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev6618.app54804.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("com.ixlerel.dev6618.app54804.extra.TOTAL_BYTES", totalBytes);
                localBroadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
