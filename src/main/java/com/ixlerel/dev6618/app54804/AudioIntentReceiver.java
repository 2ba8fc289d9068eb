/*
 * Broadcast receiver whose onReceive has an empty body, so every intent it is given is ignored.
 */
package com.ixlerel.dev6618.app54804;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
