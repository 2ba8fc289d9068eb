/*
 * Fills the owner's track-info fields for one audio item when track info arrives, then opens
 * dialog 2, after first removing dialog 3 and clearing the owner's cached info. Title and
 * description always come from the item; artist, album and year come from the TrackInfo, or are
 * blank when it is null.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578072823_0a2803c504_8a30674e49$17
  implements TrackInfoListener
{
  final Audioplayer_1578072823_0a2803c504_8a30674e49 owner;
  final AudioItem item;
  
  Audioplayer_1578072823_0a2803c504_8a30674e49$17(Audioplayer_1578072823_0a2803c504_8a30674e49 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.owner.removeDialog(3);
    Audioplayer_1578072823_0a2803c504_8a30674e49.clearTrackInfoCache(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.owner.trackInfoArtist = paramTrackInfo.artist;
      this.owner.trackInfoAlbum = paramTrackInfo.album;
      this.owner.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    // The Shoutcast field is blanked in both cases. notifyTrackInfoChanged runs only after every
    // field is set and showingTrackInfo is true.
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    Audioplayer_1578072823_0a2803c504_8a30674e49.updateTrackInfoFields(this.owner);
    this.owner.showingTrackInfo = true;
    Audioplayer_1578072823_0a2803c504_8a30674e49.notifyTrackInfoChanged(this.owner);
    this.owner.showDialog(2);
  }
}
