/*
 * Passes each push broadcast to the Repro base receiver first. It then records the push as
 * received with Repro, but only when Repro says the app should handle it and the push has not
 * already been received. Pushes that Repro shows itself, and repeated pushes, are only logged.
 */
package jp.co.welvolio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.repro.android.Repro;
import io.repro.android.ReproReceiver;

public class ReproNotificationReceiver extends ReproReceiver {
    private static final String TAG = "ReproNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final Bundle extras = intent.getExtras();

        // 通知を表示すべき (true) または Repro 側で通知を表示する (false)
        if (!Repro.applicationShouldHandlePushNotification(context, extras)) {
            Log.d(TAG, "Ignore push notification: it will be handled by Repro SDK");
            return;
        }

        // Repro 側で既に通知を表示済みのメッセージの場合
        if (Repro.isAlreadyReceivedPushNotification(context, extras)) {
            Log.d(TAG, "Ignore push notification: it was already received");
            return;
        }

        Log.d(TAG, "Mark push notification as received");
        // Repro 側にカウントを送ります。
        Repro.markPushNotificationReceived(context, extras);

    }

}
