/*
 * Stand-in for the push backend SDK (not served by any registry); push through it is off in
 * this build (AppEnv.needMBaas() is false). It keeps the keys it is given and sends nothing.
 */
package com.calralix.cloud.mb;

import android.content.Context;

public class NCMB {

    static String applicationKey;
    static String clientKey;

    public static void initialize(Context context, String applicationKey, String clientKey) {
        NCMB.applicationKey = applicationKey;
        NCMB.clientKey = clientKey;
    }
}
