/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast with duration 1, which
 * is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578072823_0a2803c504_8a30674e49$19
  implements Runnable
{
  final Audioplayer_1578072823_0a2803c504_8a30674e49 owner;
  
  Audioplayer_1578072823_0a2803c504_8a30674e49$19(Audioplayer_1578072823_0a2803c504_8a30674e49 paramAudioplayer)
  {
    this.owner = paramAudioplayer;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
