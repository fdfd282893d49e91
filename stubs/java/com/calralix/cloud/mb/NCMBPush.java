/*
 * Stand-in for the push backend SDK's push settings (not served by any registry).
 */
package com.calralix.cloud.mb;

import android.app.Activity;
import android.content.Context;

public class NCMBPush {

    static Class<? extends Activity> defaultActivity;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
        defaultActivity = activity;
    }
}
