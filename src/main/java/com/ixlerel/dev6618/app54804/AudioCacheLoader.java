/*
 * Runs each load request on IntentService's single worker, one intent at a time, so two loads
 * never overlap. A request builds a fresh map, fills it from the named file under a CancelSignal
 * that onDestroy can trip, and registers the map only if the load finished without being
 * cancelled. Every request ends in exactly one broadcast, even when the file name is missing.
 */
package com.ixlerel.dev6618.app54804;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads one audio cache map from its file on a background worker, registers it with
 * AudioCacheService under the file name and reports the outcome as a local broadcast: LOADED,
 * FILE_NOT_FOUND, CANCELLED or ERROR, each carrying the extras of the starting intent (so a
 * MERGE_AND_DELETE load says so in its reply).
 */
public class AudioCacheLoader extends IntentService {

    /**
     * Set in onCreate, before any intent is handled.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onDestroy reads it on the main thread while the worker sets and clears it.
     */
    private volatile CancelableTask currentTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load still running on the worker stops and reports CANCELLED.
        CancelableTask task = currentTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev6618.app54804.extra.FILENAME");
        // The default result: a missing or empty file name, and any IOException other than a
        // missing file, both report ERROR.
        String result = "ERROR";

        if (filename != null && filename.length() > 0) {
            AudioCacheMap audioCacheMap = new AudioCacheMap();
            CancelableTask task = new CancelSignal();
            currentTask = task;
            try {
                audioCacheMap.load(this, filename, task);
                // A cancelled load may have read only some of the entries, so its map is dropped
                // rather than registered.
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerCacheMap(filename, audioCacheMap);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentTask = null;
        }

        Intent broadcastIntent = new Intent();
        // The action name carries the result, for example the action ending in "broadcast.LOADED",
        // so receivers register for each outcome separately.
        broadcastIntent.setAction("com.ixlerel.dev6618.app54804.AudioCacheLoader.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The copied extras, file name included, let a receiver match the reply to its request.
        if (intent.getExtras() != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
