/*
 * Takes fetched track info and fills the activity's track fields, using the captured item for the
 * title and description. It then refreshes the activity, updates the track dialog, and swaps
 * dialog 3 for dialog 2.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$17 implements TrackInfoListener {
    final Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.clearTrackState(this$0);
        this$0.itemTitle = val$item.title;
        // A null trackInfo leaves artist, album and year as empty strings rather than null.
        if(trackInfo != null)
        {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackYear = trackInfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        // Cleared on both paths, since this path sets no shoutcast value.
        this$0.trackShoutcast = "";
        this$0.itemDescription = val$item.description;
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.refreshTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec.updateTrackDialog(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec$17(Audioplayer_1577665423_206a7ce8a7_f1a0ed53ec activity, 
            AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
