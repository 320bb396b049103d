/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves:
 * the app's handle on WeChat. Written from the app's calls only.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    /** The WeChat API level; the app shares to the timeline from 0x21020001 on. */
    int getWXAppSupportAPI();

    boolean openWXApp();

    /** Sends a request; WeChat answers by starting the app's wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer out of an intent; false when the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
