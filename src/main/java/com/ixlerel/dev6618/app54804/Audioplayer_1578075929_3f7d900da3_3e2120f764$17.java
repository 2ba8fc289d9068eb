/*
 * Fills the owner's track-info fields for one item and shows dialog 2 after removing dialog 3. The
 * title and description always come from the item, and the shoutcast field is always cleared.
 * Artist, album and year come from the result, or are blanked when it is null. showingTrackInfo is
 * set before access$5500 runs and the dialog opens.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075929_3f7d900da3_3e2120f764$17
implements TrackInfoListener
{
  final Audioplayer_1578075929_3f7d900da3_3e2120f764 owner;
  final AudioItem item;
  
  Audioplayer_1578075929_3f7d900da3_3e2120f764$17(Audioplayer_1578075929_3f7d900da3_3e2120f764 activity, AudioItem audioItem)
  {
    this.owner = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5300(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.owner.trackInfoArtist = trackInfo.artist;
      this.owner.trackInfoAlbum = trackInfo.album;
      this.owner.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5100(this.owner);
    this.owner.showingTrackInfo = true;
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5500(this.owner);
    this.owner.showDialog(2);
  }
}
