/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves:
 * the IWXAPI handle. Written from the app's calls only. WeChat is taken as installed and
 * willing: sendReq() hands the request to WeChat's package in an ACTION_SEND intent (extras type,
 * and for a share scene, title, description, thumbData and webpageUrl), then
 * answers at once, as WeChat does, by starting the app's activity <package>.wxapi.WXEntryActivity
 * with the response in the intent's extras, and handleIntent() reads it back. A sign-in gets
 * ERR_OK and a code made from the request's state and a counter; a share gets ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

final class StandInWXAPI implements IWXAPI {

    /** The API level this stand-in reports: the first one that shares to the timeline. */
    static final int SUPPORT_API = 0x21020001;

    private static final String EXTRA_TYPE = "stub.wx.resp.type";
    private static final String EXTRA_ERR_CODE = "stub.wx.resp.errCode";
    private static final String EXTRA_TRANSACTION = "stub.wx.resp.transaction";
    private static final String EXTRA_CODE = "stub.wx.resp.code";
    private static final String EXTRA_STATE = "stub.wx.resp.state";

    private static int codeCount;

    private final Context context;
    private boolean registered;

    StandInWXAPI(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public boolean registerApp(String appId) {
        registered = true;
        return true;
    }

    @Override
    public void unregisterApp() {
        registered = false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean openWXApp() {
        return true;
    }

    /** Returns false, sending nothing, when the app is not registered or the request is unknown. */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || !(req instanceof SendAuth.Req || req instanceof SendMessageToWX.Req)) {
            return false;
        }
        Intent toWeChat = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", req.getType());
        Intent answer = new Intent();
        String packageName = context.getPackageName();
        answer.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            answer.putExtra(EXTRA_CODE, makeCode(auth));
            answer.putExtra(EXTRA_STATE, auth.state);
        } else {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            toWeChat.putExtra("scene", share.scene)
                    .putExtra("title", share.message.title)
                    .putExtra("description", share.message.description)
                    .putExtra("thumbData", share.message.thumbData)
                    .putExtra("webpageUrl",
                            ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        }
        context.startActivity(toWeChat);
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == SendMessageToWX.TYPE) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    private static synchronized String makeCode(SendAuth.Req req) {
        codeCount++;
        String from = req.state != null ? req.state : req.transaction;
        return from != null ? from + "-" + codeCount : "code-" + codeCount;
    }
}
