/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast with duration 1,
 * which is Toast.LENGTH_LONG; no owner fields change.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578075929_3f7d900da3_3e2120f764$19
implements Runnable
{
  final Audioplayer_1578075929_3f7d900da3_3e2120f764 owner;
  
  Audioplayer_1578075929_3f7d900da3_3e2120f764$19(Audioplayer_1578075929_3f7d900da3_3e2120f764 activity)
  {
    this.owner = activity;
  }
  
  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
