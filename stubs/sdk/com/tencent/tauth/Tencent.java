/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no registry serves:
 * QQ sign-in and sharing. Written from the app's calls only. QQ is taken as installed, with
 * one user on the device, and willing: login() answers at once with the openid of that user
 * for the app id (the same each time), an access token made from the openid, and expires_in;
 * shareToQQ() starts QQ with the share's Bundle as extras, as the SDK hands a share to QQ, and
 * completes at once, so no result comes back and onActivityResult() has nothing to do.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    /** The intent extra handleLoginData() reads: a login answer as a JSON string. */
    public static final String EXTRA_LOGIN_RESPONSE = "stub.qq.login.response";

    /** The token lifetime login() reports, in seconds (90 days). */
    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs in and calls listener.onComplete with {ret, openid, access_token, expires_in}. */
    public void login(Activity activity, String scope, IUiListener listener) {
        String openId = hex(String.valueOf(appId));
        String accessToken = hex(openId + ":" + scope);
        String expiresIn = String.valueOf(EXPIRES_IN_SECONDS);
        token.setOpenId(openId);
        token.setAccessToken(accessToken, expiresIn);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", expiresIn);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(response);
        }
    }

    /**
     * Reads a login answer (EXTRA_LOGIN_RESPONSE) out of an activity result, takes its session,
     * and calls onComplete; calls onError when the intent carries none.
     */
    public void handleLoginData(Intent data, IUiListener listener) {
        String text = data != null ? data.getStringExtra(EXTRA_LOGIN_RESPONSE) : null;
        if (text == null) {
            if (listener != null) {
                listener.onError(new UiError(-1, "no login data in the intent", null));
            }
            return;
        }
        JSONObject response;
        try {
            response = new JSONObject(text);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(new UiError(-1, "bad login data", text));
            }
            return;
        }
        String openId = response.optString("openid", null);
        String accessToken = response.optString("access_token", null);
        String expiresIn = response.optString("expires_in", null);
        if (openId != null && accessToken != null && expiresIn != null) {
            token.setOpenId(openId);
            token.setAccessToken(accessToken, expiresIn);
        }
        if (listener != null) {
            listener.onComplete(response);
        }
    }

    /** No result of the stand-in comes back: always false. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.clear();
    }

    /** expiresIn is the token's lifetime in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Starts QQ's share page with params as extras, then calls onComplete({ret}). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq")
                .putExtras(params));
        if (listener != null) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return;
            }
            listener.onComplete(response);
        }
    }

    private static String hex(String from) {
        return UUID.nameUUIDFromBytes(from.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
    }
}
