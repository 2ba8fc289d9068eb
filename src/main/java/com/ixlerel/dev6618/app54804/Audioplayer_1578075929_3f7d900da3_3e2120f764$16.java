/*
 * Forwards the metadata download result for one audio item to the owning activity: loaded metadata
 * goes with the item to the owner's access$3300, and a status message with code -3 or -1 is kept
 * as metadataErrorMessage.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578075929_3f7d900da3_3e2120f764$16
implements MetadataTask2.DownloadListener2
{
  final Audioplayer_1578075929_3f7d900da3_3e2120f764 owner;
  final AudioItem item;
  
  Audioplayer_1578075929_3f7d900da3_3e2120f764$16(Audioplayer_1578075929_3f7d900da3_3e2120f764 activity, AudioItem audioItem)
  {
    this.owner = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onMetadataLoaded(StreamMetadata metadata)
  {
    Audioplayer_1578075929_3f7d900da3_3e2120f764.access$3300(this.owner, this.item, metadata);
  }
  
  @Override
  public final void onStatus(String message, int code)
  {
    // Other codes are ignored, and a later matching message replaces an earlier one.
    if (code == -3 || code == -1) {
      this.owner.metadataErrorMessage = message;
    }
  }
}
