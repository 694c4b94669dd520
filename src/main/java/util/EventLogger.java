package util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts a user event (0 and 1: sign-in, 10: quit reminder switched on, 11: plan reminder
 * switched on) with the analytics service, under the code as its event id.
 */
public abstract class EventLogger {

    public static void logEvent(Context context, int code) {
        MobclickAgent.onEvent(context, String.valueOf(code));
    }
}
