/*
 * Receives the outcome of a stream metadata fetch for one item. A result is passed to the owner's
 * showTrackInfo together with that item. An error only stores its message in the owner's
 * lastErrorHtml when the code is -3 or -1; other codes are ignored.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578072823_0a2803c504_8a30674e49$16
  implements StreamMetadataFetcher.ResultCallback
{
  final Audioplayer_1578072823_0a2803c504_8a30674e49 owner;
  final AudioItem item;
  
  Audioplayer_1578072823_0a2803c504_8a30674e49$16(Audioplayer_1578072823_0a2803c504_8a30674e49 paramAudioplayer, AudioItem paramAudioItem)
  {
    this.owner = paramAudioplayer;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onResult(StreamMetadata paramStreamMetadata)
  {
    Audioplayer_1578072823_0a2803c504_8a30674e49.showTrackInfo(this.owner, this.item, paramStreamMetadata);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this.owner.lastErrorHtml = paramString;
    }
  }
}
