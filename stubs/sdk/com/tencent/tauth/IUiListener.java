/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no registry serves:
 * the callback of QQ sign-in, user info and sharing. Written from the app's calls only.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** Called with a JSONObject holding the answer. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
