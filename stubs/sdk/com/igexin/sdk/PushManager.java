/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. Written from the
 * app's calls only. initialize() makes a client id once; turning push off and on changes
 * nothing here. The push service is not played: a pass-through message reaches the app, as
 * from the service, by a broadcast to getui.PushDemoReceiver ("action" = 10001, "payload").
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service. The client id is made on the first call and then kept. */
    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** The client id, or null before initialize(). */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public void turnOnPush(Context context) {
    }

    public void turnOffPush(Context context) {
    }
}
