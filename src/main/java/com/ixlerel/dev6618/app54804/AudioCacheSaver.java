/*
 * Saves an audio cache map to storage on the IntentService worker thread and reports the outcome
 * through local broadcasts. For each start, onStartCommand runs first on the main thread. On
 * Android O and later it puts the service in the foreground with a quiet notification, and for the
 * CANCEL action it cancels whatever save currentTask holds. onHandleIntent then looks up the map
 * for the FILENAME extra, saves it under a fresh CancelSignal and broadcasts SAVED, CANCELLED or
 * ERROR. currentTask is the one piece of state that the main-thread callbacks and the worker
 * share.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    /**
     * These channel and notification ids are the same values AudioCacheUpdater uses, so both
     * services share one channel and one notification id.
     */
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;

    /**
     * Set once startForeground has been called, so stopForeground is only called when a
     * notification is up.
     */
    private boolean foregroundStarted;

    private LocalBroadcastManager broadcastManager;

    /**
     * Signal of the save in progress. onStartCommand and onDestroy run on the main thread and
     * cancel through it while the worker is inside save.
     */
    private CancelableTask currentTask;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, matching the O-only startForeground call in
        // onStartCommand.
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
        // Destroying the service mid-save signals the running save to stop.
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
        String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");

        AudioCacheMap audioCacheMap = AudioCacheService.getCacheMap(filename);

        // Without a non-empty filename and a map from AudioCacheService, no save is attempted and
        // only ERROR is broadcast.
        if (audioCacheMap != null && filename != null && filename.length() > 0) {
            CancelableTask task = new CancelSignal();
            currentTask = task;
            boolean error = false;
            try {
                audioCacheMap.save(this, filename, task);
                // After save returns, isCancelled alone decides between CANCELLED and SAVED. The
                // request's extras are copied onto either broadcast so receivers can tell which
                // file it concerns.
                if (task.isCancelled()) {
                    Intent cancelledintent = new Intent();
                    cancelledintent.setAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.CANCELLED");
                    cancelledintent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        cancelledintent.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(cancelledintent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        broadcastIntent.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }

            // An IOException only raises the flag, and ERROR goes out here after the try, so a
            // failed save sends neither SAVED nor CANCELLED.
            if (error) {
                Intent errorIntent = new Intent();
                errorIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.ERROR");
                errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    errorIntent.putExtras(intent.getExtras());
                }
                broadcastManager.sendBroadcast(errorIntent);
            }
        } else {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheSaver.broadcast.ERROR");
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null && intent.getExtras() != null) {
                errorIntent.putExtras(intent.getExtras());
            }
            broadcastManager.sendBroadcast(errorIntent);
        }

        // Runs on every path through this method, so the notification is removed once this intent
        // is done.
        if (foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            // Foreground is entered for every non-null start, CANCEL included, before the intent
            // is queued to the worker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(),
                        channelId)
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

            // Cancel is handled here and not in onHandleIntent because the worker is busy with the
            // running save and would only reach a queued CANCEL after that save finishes.
            if (action != null && action.equals("com.ixlerel.dev6618.app54804.AudioCacheSaver.action.CANCEL")) {

                if (currentTask != null) {
                    currentTask.cancel();
                }

                stopForeground(true);
                foregroundStarted = false;
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
