/*
 * Stand-in for Umeng push's UTrack (com.umeng.message), an SDK no registry serves: only the
 * callback type this app uses.
 */
package com.umeng.message;

public class UTrack {

    /** Answer to an alias request: whether it was done, and a message. */
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
