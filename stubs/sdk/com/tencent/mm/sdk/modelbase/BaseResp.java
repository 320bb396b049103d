/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves:
 * the base of a response WeChat hands back to the app. Written from the app's calls only.
 * The ErrCode values are compile-time constants because the app uses them as case labels.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    /** The kind of request this answers (the same value as the request's getType()). */
    public abstract int getType();
}
