/*
 * Stand-in for the Tencent QQ SDK (com.tencent.connect.auth), which no registry serves:
 * the session of a QQ sign-in (openid, access token and its expiry).
 * Written from the app's calls only.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the token's lifetime in seconds, as a number string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000;
    }

    /** True while there is an openid and an access token that has not expired. */
    public boolean isSessionValid() {
        return openId != null && accessToken != null
                && System.currentTimeMillis() < expiresAtMillis;
    }

    /** Ends the session. */
    public void clear() {
        openId = null;
        accessToken = null;
        expiresAtMillis = 0;
    }
}
