/*
 * Stand-in for the push backend SDK's open tracking (not served by any registry): it sends nothing.
 */
package com.calralix.cloud.mb;

import android.content.Intent;

public class NCMBAnalytics {

    public static void trackAppOpened(Intent intent) {
    }
}
