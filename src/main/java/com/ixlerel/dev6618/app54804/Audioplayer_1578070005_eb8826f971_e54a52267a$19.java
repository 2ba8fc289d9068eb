/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev6618.app54804;

import android.widget.Toast;

final class Audioplayer_1578070005_eb8826f971_e54a52267a$19 implements Runnable {
    final Audioplayer_1578070005_eb8826f971_e54a52267a this$0;

    Audioplayer_1578070005_eb8826f971_e54a52267a$19(Audioplayer_1578070005_eb8826f971_e54a52267a activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
