/*
 * Marks one entry of an audio cache file as downloaded and writes the file back. It reports SAVED,
 * CANCELLED or ERROR through local broadcasts that carry the request's extras. For SET_DOWNLOADED,
 * onHandleIntent on the worker thread loads a fresh AudioCacheMap from the named file, sets the
 * path, the downloaded flag and the DOWNLOADED state for the key, then saves it. The load and the
 * save each run under their own CancelSignal held in currentTask, which onStartCommand cancels
 * from the main thread on the CANCEL action. Foreground handling mirrors AudioCacheSaver, using
 * the same channel and notification id.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";

    private boolean foregroundStarted;

    private LocalBroadcastManager broadcastManager;

    /**
     * Signal of the load or save now running, or null between steps. The main-thread CANCEL and
     * onDestroy cancel through it.
     */
    private CancelableTask currentTask;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies the request's extras so a receiver can match the outcome to its filename and key.
     * Both helpers send under this service's own action names, which are distinct from
     * AudioCacheSaver's.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent cancelledintent = new Intent();
        cancelledintent.setAction("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.CANCELLED");
        cancelledintent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            cancelledintent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(cancelledintent);
    }

    private void sendErrorBroadcast(Intent intent) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            errorIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a load or save still running when the service is destroyed.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }

        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The label lets any failure or cancel jump straight to the stopForeground step at the
        // end, skipping the remaining work but not the cleanup.
        handling:
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev6618.app54804.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_CACHE_FILENAME");
                // Filename, key and path must each be present and non-empty. The first one missing
                // ends the request with a single ERROR broadcast; for example, a request with
                // filename and key but no PATH extra lands in the else just below the path check.
                if (filename != null && filename.length() > 0) {
                    final String key = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.KEY");
                    if (key != null && key.length() > 0) {
                        final String path = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.PATH");
                        if (path != null && path.length() > 0) {
                            // A new map is filled from the file rather than taken from
                            // AudioCacheService, so the entry is added to what is on disk.
                            AudioCacheMap audioCacheMap = new AudioCacheMap();
                            CancelableTask loadTask = new CancelSignal();
                            currentTask = loadTask;
                            // FileNotFoundException must be caught before IOException, its
                            // superclass. A missing file is not treated as an error here, and
                            // processing continues with the new map.
                            try {
                                audioCacheMap.load(this, filename, loadTask);
                                // A cancelled load stops before anything is changed or saved.
                                if (loadTask.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    currentTask = null;
                                    break handling;
                                }
                                currentTask = null;
                            } catch (FileNotFoundException e) {
                                // ignore the file does not exist
                            } catch (IOException e) {
                                // Any other read failure ends the request with ERROR and saves
                                // nothing.
                                e.printStackTrace();
                                sendErrorBroadcast(intent);
                                currentTask = null;
                                break handling;
                            }
                            // The setters run only after a load that succeeded or found no file,
                            // so the entries for other keys are kept when the map is saved.
                            audioCacheMap.setPath(key, path);
                            audioCacheMap.setDownloaded(key, true);
                            audioCacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);

                            if (filename != null && filename.length() > 0) {
                                // The save gets its own signal, so a CANCEL arriving now stops the
                                // write and not the finished load.
                                CancelableTask saveTask = new CancelSignal();
                                currentTask = saveTask;
                                try {
                                    audioCacheMap.save(this, filename, saveTask);

                                    // A cancelled save sends CANCELLED and skips SAVED.
                                    if (saveTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);
                                        break handling;
                                    }

                                    currentTask = null;

                                    // send saved broadcast

                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheUpdater.broadcast.SAVED");
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        broadcastIntent.putExtras(intent.getExtras());
                                    }
                                    broadcastManager.sendBroadcast(broadcastIntent);

                                } catch (IOException e) {
                                    // A write failure sends ERROR in place of SAVED.
                                    e.printStackTrace();

                                    sendErrorBroadcast(intent);
                                }
                            } else {
                                sendErrorBroadcast(intent);
                            }
                        } else {
                            sendErrorBroadcast(intent);
                        }
                    } else {
                        sendErrorBroadcast(intent);
                    }
                } else {
                    sendErrorBroadcast(intent);
                }
            } else if ("com.ixlerel.dev6618.app54804.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        // Reached on every path, including each break handling, so the notification is removed
        // after each request.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // Foreground starts for every non-null start on Android O and later, before the intent
            // is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();

                foregroundStarted = true;
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();

            // Handled here on the main thread because the worker cannot see a queued CANCEL until
            // the current request is done.
            if (action != null && action.equals("com.ixlerel.dev6618.app54804.AudioCacheUpdater.action.CANCEL")) {

                if (currentTask != null) {
                    currentTask.cancel();
                }

                stopForeground(true);
                foregroundStarted = false;
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
