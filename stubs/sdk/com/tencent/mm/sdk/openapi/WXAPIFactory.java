/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves:
 * makes IWXAPI handles. Written from the app's calls only. It also keeps the last request
 * any handle sent, so tests can see the sign-in or share request the app built.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** The stand-in has no app id or signature check, so appId and checkSignature are unused. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context);
    }

    /** The last request sent through any handle, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    /** For tests: forgets the last request. */
    public static synchronized void clearLastRequest() {
        lastRequest = null;
    }

    static synchronized void recordRequest(BaseReq req) {
        lastRequest = req;
    }
}
