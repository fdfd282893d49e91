/*
 * Stand-in for the Repro SDK's push receiver (not served by any registry): it shows nothing.
 */
package io.repro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReproReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
