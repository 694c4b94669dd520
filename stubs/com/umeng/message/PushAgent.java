/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message), an SDK no registry serves. The push
 * service is not rebuilt: nothing registers, and alias requests answer that they were not done.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, "推送服务不可用");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, "推送服务不可用");
    }
}
