/*
 * The fields are package-private state shared between a subclass and the receiver. The subclass
 * arms audioPausePending; the receiver disarms it and fills pausedAudioItem. broadcastManager must
 * be assigned before startListeningForAudioPause is called. Each start needs a matching stop,
 * since there is only one receiver instance.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Base of the interstitial helpers. While a helper shows an ad it pauses AudioService
 * (PAUSE_IF_PLAYING) and listens here for the service's state broadcast: a Paused state that comes
 * while the pause is pending keeps the paused item, which the helper hands back with PLAY_IF_PAUSED
 * once the ad closes.
 */
public abstract class InterstitialHelperBase {
    private static final String TAG = "InterstitialHelperBase";

    /** The activity the ad is shown over, while it shows. */
    Context showingContext;
    boolean audioServiceExists;
    /** Set while the pause sent for the ad has not been answered by a Paused state. */
    boolean audioPausePending;
    LocalBroadcastManager broadcastManager;
    /** The item the service paused for the ad; null when the ad paused nothing. */
    AudioItem pausedAudioItem;

    private final BroadcastReceiver audioPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state travels as its enum name string. Only the first Paused state after the
            // flag is armed counts: the flag is cleared at once, so later broadcasts leave the
            // stored item alone. Any other state is ignored.
            if (audioPausePending && AudioService.PlaybackState.Paused.name().equals(intent.getStringExtra(AudioService.EXTRA_STATE))) {
                audioPausePending = false;
                pausedAudioItem = intent.getParcelableExtra(AudioService.EXTRA_AUDIO_ITEM);
            }
        }
    };

    protected abstract boolean isEnabled();

    /** Starts loading an ad; false when the helper loads none. */
    protected abstract boolean initialize(Activity activity);

    /** One of the AdType constants. */
    protected abstract int getAdType();

    /** Shows the loaded ad; false when none is ready. */
    protected abstract boolean show(Activity activity);

    protected abstract boolean isReady();

    /** Drops the ad held, so that the next initialize loads a new one. */
    protected abstract void reset();

    /** Lets go of the ad for good; a helper that holds none has nothing to do. */
    protected void dispose() {
    }

    protected void startListeningForAudioPause() {
        IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers only broadcasts sent inside this app, and on the main
        // thread, so the receiver and the helper touch these fields from the same thread.
        broadcastManager.registerReceiver(audioPauseReceiver, filter);
    }

    protected void stopListeningForAudioPause() {
        broadcastManager.unregisterReceiver(audioPauseReceiver);
    }

    /**
     * These hooks only log here; a subclass overrides them to react when the ad closes or fails.
     */
    protected void onInterstitialClosed() {
        Log.d(TAG, "Interstitial closed");
    }

    protected void onInterstitialFailed() {
        Log.d(TAG, "Interstitial failed to load");
    }
}
