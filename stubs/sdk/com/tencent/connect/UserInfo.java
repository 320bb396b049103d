/*
 * Stand-in for the Tencent QQ SDK (com.tencent.connect), which no registry serves:
 * reads the signed-in user's profile. Written from the app's calls only. The profile is made
 * from the token: the nickname is "QQ user " and the openid's last six characters.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers onComplete with {ret, nickname}, or onError when there is no valid session. */
    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "not signed in", null));
            return;
        }
        String openId = token.getOpenId();
        String tail = openId.length() > 6 ? openId.substring(openId.length() - 6) : openId;
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", "QQ user " + tail);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        listener.onComplete(info);
    }
}
