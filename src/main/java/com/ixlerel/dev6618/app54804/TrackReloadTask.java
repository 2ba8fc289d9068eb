/*
 * Completes a track load without track info, taking only the title and duration from the item and
 * leaving the other text fields blank.
 */
package com.ixlerel.dev6618.app54804;

final class TrackReloadTask implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem item;

    TrackReloadTask(final AudioplayerActivity activity,
                    final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);

        AudioplayerActivity.clearTrackState(activity);
        // Album art is refreshed here, after clearing and before loaded becomes true, whereas
        // TrackInfoCallback refreshes it after setting loaded.
        AudioplayerActivity.updateAlbumArt(activity);

        activity.title = item.title;
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.comment = "";
        activity.duration = item.duration;
        AudioplayerActivity.refreshTrackViews(activity);

        activity.loaded = true;
        activity.showDialog(2);
    }
}
