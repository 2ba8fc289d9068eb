/*
 * Fills in the activity's track fields when track info arrives for an item: it closes dialog 3 and
 * clears old state, takes title and duration from the item and the other fields from the info,
 * then refreshes the views and album art and opens dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class TrackInfoCallback implements TrackInfoListener {

    final AudioplayerActivity activity;
    final AudioItem item;

    TrackInfoCallback(final AudioplayerActivity activity,
                      final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackState(activity);
        activity.title = item.title;
        // A null info still completes the load, with artist, album and genre left blank.
        if (trackInfo != null) {
            activity.artist = trackInfo.artist;
            activity.album = trackInfo.album;
            activity.genre = trackInfo.genre;
        } else {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.comment = "";
        activity.duration = item.duration;
        AudioplayerActivity.refreshTrackViews(activity);
        activity.loaded = true;
        AudioplayerActivity.updateAlbumArt(activity);
        activity.showDialog(2);
    }
}
