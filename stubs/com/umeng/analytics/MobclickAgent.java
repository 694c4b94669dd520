/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), an SDK no registry serves.
 * The analytics service is not rebuilt: these calls record and send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
