/*
 * Runs when track info can't be fetched: removes the owner's dialog 3 and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1577664945_3df51983e8_225522cc19 owner;

    TrackInfoErrorRunnable(Audioplayer_1577664945_3df51983e8_225522cc19 owner2) 
    {
        owner = owner2;
    }

    @Override
    public final void run() 
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
