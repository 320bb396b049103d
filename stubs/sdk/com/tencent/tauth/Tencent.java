/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no registry serves:
 * QQ sign-in and sharing. Written from the app's calls only. QQ is taken as installed and
 * willing: login() answers at once with an openid made from the app id and a counter, an
 * access token made from the openid, and expires_in; shareToQQ() completes and keeps the
 * shared Bundle for tests. No activity is started, so onActivityResult() has nothing to do.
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

    private static int loginCount;
    private static Bundle lastShared;

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs in and calls listener.onComplete with {ret, openid, access_token, expires_in}. */
    public void login(Activity activity, String scope, IUiListener listener) {
        int count;
        synchronized (Tencent.class) {
            count = ++loginCount;
        }
        String openId = String.format("%08X%08X", String.valueOf(appId).hashCode(), count);
        String accessToken = UUID.nameUUIDFromBytes((openId + ":" + scope)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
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

    /** The stand-in starts no activity, so no result is its own: always false. */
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

    /** Shares, keeps a copy of params for getLastSharedBundle(), and calls onComplete({ret}). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            lastShared = params != null ? new Bundle(params) : null;
        }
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

    /** The Bundle last passed to shareToQQ() by any instance, or null. */
    public static synchronized Bundle getLastSharedBundle() {
        return lastShared;
    }

    /** For tests: forgets the last shared Bundle. */
    public static synchronized void clearLastSharedBundle() {
        lastShared = null;
    }
}
