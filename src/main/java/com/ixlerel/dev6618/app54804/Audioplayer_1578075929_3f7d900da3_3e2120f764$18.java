/*
 * Same as the track-info listener, but without any lookup result: artist, album, year and
 * shoutcast are blanked, and title and description come from the item. Unlike that listener,
 * access$5500 runs before the fields are filled and before showingTrackInfo is set.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075929_3f7d900da3_3e2120f764$18
implements Runnable
{
  final Audioplayer_1578075929_3f7d900da3_3e2120f764 owner;
  final AudioItem item;
  
  Audioplayer_1578075929_3f7d900da3_3e2120f764$18(Audioplayer_1578075929_3f7d900da3_3e2120f764 activity, AudioItem audioItem)
  {
    this.owner = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5300(this.owner);
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5500(this.owner);
    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$5100(this.owner);
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2);
  }
}
