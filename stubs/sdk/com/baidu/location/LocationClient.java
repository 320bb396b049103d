/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * a device stand-in for the location client. Written from the app's calls only.
 * start() delivers one fix to every registered listener, posted to the main thread as the
 * real client does. The address comes from the system properties "stub.location.province",
 * "stub.location.city" and "stub.location.district", with plain defaults.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    /** The stand-in needs nothing from the context: the fix comes from system properties. */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The fix is the same whatever the options say, so they are not kept. */
    public void setLocOption(LocationClientOption option) {
    }

    /** Starts the client. One fix is delivered to each listener, unless stop() comes first. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliverFix();
            }
        });
    }

    public void stop() {
        started = false;
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        BDLocation location = new BDLocation(
                System.getProperty("stub.location.province", "Guangdong"),
                System.getProperty("stub.location.city", "Shenzhen"),
                System.getProperty("stub.location.district", "Nanshan"));
        // A listener may stop the client or register another one while it is called.
        List<BDLocationListener> current = new ArrayList<BDLocationListener>(listeners);
        for (BDLocationListener listener : current) {
            listener.onReceiveLocation(location);
        }
    }
}
