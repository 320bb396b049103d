/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. Written from the
 * app's calls only. initialize() makes a client id once; push can be turned off and on.
 * sendPayload() plays the part of the push service: it hands a pass-through message to the
 * app's getui.PushDemoReceiver as a broadcast carrying the extras that receiver reads
 * ("action" = 10001 for a payload, "payload", "taskid", "messageid").
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    /** The "action" extra value of a pass-through message (payload). */
    private static final int GET_MSG_DATA = 10001;

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private boolean pushOn = true;
    private int messageCount;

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

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    /** For tests: forgets the client id and turns push back on, as on a fresh install. */
    public synchronized void reset() {
        clientId = null;
        pushOn = true;
        messageCount = 0;
    }

    /**
     * Delivers a pass-through message to the app's getui.PushDemoReceiver, as the push service
     * would. Nothing is sent (and false is returned) before initialize() or while push is off.
     */
    public boolean sendPayload(Context context, byte[] payload) {
        String taskId;
        String messageId;
        synchronized (this) {
            if (clientId == null || !pushOn) {
                return false;
            }
            messageCount++;
            taskId = "task-" + messageCount;
            messageId = clientId + "-" + messageCount;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".getui.PushDemoReceiver");
        intent.putExtra("action", GET_MSG_DATA);
        intent.putExtra("payload", payload);
        intent.putExtra("taskid", taskId);
        intent.putExtra("messageid", messageId);
        context.sendBroadcast(intent);
        return true;
    }
}
