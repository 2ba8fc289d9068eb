/*
 * Wraps a Google Mobile Ads interstitial for the shared interstitial helper base. initialize
 * creates an ad on the activity's application context, attaches a listener and starts loading a
 * request from buildAdRequest; isReady and show then depend on that ad having loaded. show and the
 * listener's onAdClosed share the base class's audio fields: show asks AudioService to pause
 * playback before displaying, and closing asks it to resume the paused item. Load failure and
 * close both clear interstitialAd and notify the base, so initialize has to run again before show
 * can succeed.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitialHelper extends InterstitialHelperBase {
    /**
     * Set once by the constructor and given to each InterstitialAd that initialize creates; the
     * listener also compares it with a fixed literal to decide whether to log analytics.
     */
    private String adUnitId;
    /**
     * Null before initialize and after load failure, close, reset or dispose; isReady and show
     * treat null as not ready.
     */
    InterstitialAd interstitialAd;

    public AdMobInterstitialHelper(String adMobAdUnitId) {
        adUnitId = adMobAdUnitId;
    }

    /**
     * Returns the same builder it was given. A null builder is returned untouched and an empty
     * list adds nothing, but a null list would throw at isEmpty.
     */
    private static AdRequest.Builder addTestDevices(AdRequest.Builder adRequestBuilder, List<String> testDeviceIds) {
        if (adRequestBuilder != null && !testDeviceIds.isEmpty()) {
            int i = 0;
            // Walks indices 0 to size-1, adding one test device per pass; a list of nine ids gives
            // nine addTestDevice calls.
            while (true) {
                int size = testDeviceIds.size();
                if (i >= size) {
                    break;
                }
                adRequestBuilder.addTestDevice(testDeviceIds.get(i));
                size = i + 1;
                i = size;
            }
        }
        return adRequestBuilder;
    }

    private static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Serve test ads on the emulator.
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder = addTestDevices(builder, Arrays.asList(new String[]{"C3A07D917FB812C0D983BB0E8D5D9AF5",
                "5444FE11789FF7333B9F56DB9EC0C446", "390628E1FDFD79E35567637E2603A8EB",
                "EED192D773A9B7436C3A9A743587FA4D", "622AA3C27ADCC76B9ABFE62D22F8D4EF",
                "2286CDC2A13EC017EDC99FCD411F0C92", "40B1500D2CDD19C0520EF1919AB29C70",
                "E43A84FAA5F4D1437B4F711DB66BCD5E", "C59B8D0CED3705D8942A7832FB2A3C28"}));
        String devices = "";
        List<String> oldList = new ArrayList<>();
        if (!devices.isEmpty()) {
            if (!devices.isEmpty()) {
                oldList = Arrays.asList(devices.split("\\s*,\\s*"));
            }
            builder = addTestDevices(builder, oldList);
        }
        // When personalized ads are not allowed, the AdMob adapter receives the "npa"="1" extra,
        // which asks for non-personalized ads.
        if (!AdHelper.isPersonalizedAdsAllowed()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    @Override
    protected final boolean isEnabled() {
        return true;
    }

    @Override
    protected final boolean initialize(final Activity activity) {
        StringBuilder sb = new StringBuilder("initializeInterstitial: AdMob unitID - ");
        sb.append(adUnitId);
        if (activity != null) {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(adUnitId);
            if (interstitialAd != null) {
                if (!interstitialAd.isLoaded()) {
                    AdRequest adBuilder = buildAdRequest();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public final void onAdOpened() {
                            // Analytics are logged only when the unit id differs from this
                            // literal; the same check guards the Failed and Received events.
                            if (!"${andromo.ads.interstitial.andromo.admob.pool.id}".equals(adUnitId)) {
                                Analytics.logEvent("AdMob Interstitial", "Shown", null);
                            }
                        }

                        @Override
                        public final void onAdFailedToLoad(int i) {
                            if (!"${andromo.ads.interstitial.andromo.admob.pool.id}".equals(adUnitId)) {
                                Analytics.logEvent("AdMob Interstitial", "Failed", null);
                            }
                            // Dropping the ad makes isReady false and show return false until
                            // initialize creates a new one.
                            interstitialAd = null;
                            onInterstitialFailed();
                        }

                        @Override
                        public final void onAdLoaded() {
                            if (!"${andromo.ads.interstitial.andromo.admob.pool.id}".equals(adUnitId)) {
                                Analytics.logEvent("AdMob Interstitial", "Received", null);
                            }
                        }

                        @Override
                        public final void onAdClosed() {
                            interstitialAd = null;
                            // Audio is touched only if show recorded an activity and the audio
                            // service was found. If a paused item was stored, a PLAY_IF_PAUSED
                            // request resumes it; otherwise the pending-pause flag is just
                            // cleared.
                            if (showingContext != null && audioServiceExists) {
                                stopListeningForAudioPause();
                                if (pausedAudioItem != null) {
                                    Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PLAY_IF_PAUSED", null, showingContext, AudioService.class);
                                    intent.putExtra("com.ixlerel.dev6618.app54804.extra.AUDIO_ITEM", pausedAudioItem);
                                    showingContext.startService(intent);
                                    pausedAudioItem = null;
                                } else {
                                    audioPausePending = false;
                                }
                            }
                            // The activity reference is released before the base is told the ad
                            // closed.
                            showingContext = null;
                            onInterstitialClosed();
                        }
                    });
                    interstitialAd.loadAd(adBuilder);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected final int getAdType() {
        return AdType.ADMOB;
    }

    @Override
    protected final boolean show(Activity activity) {
        boolean z = true;
        StringBuilder sb = new StringBuilder("showInterstitial - AdMob unitID");
        sb.append(adUnitId);
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            z = false;
        } else {
            broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(activity);
            showingContext = activity;
            startListeningForAudioPause();
            audioPausePending = true;
            Intent intent = new Intent("com.ixlerel.dev6618.app54804.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class);
            // Context.startService returns null when no matching service exists, so this flag
            // records whether AudioService is present.
            audioServiceExists = activity.startService(intent) != null;
            StringBuilder sb2 = new StringBuilder("Audio service exists: ");
            sb2.append(audioServiceExists);
            // Without the service the audio bookkeeping is undone, but the ad is still shown.
            if (!audioServiceExists) {
                Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                showingContext = null;
                audioPausePending = false;
                stopListeningForAudioPause();
            }
            interstitialAd.show();
        }
        return z;
    }

    @Override
    protected final boolean isReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    protected final void reset() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    protected final void dispose() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }
}
