/*
 * Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), an SDK no registry serves.
 */
package com.tencent.tauth;

/** Result of a QQ sign-in or share request. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
