/*
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat), which no registry serves.
 * Written from the app's calls only. The app reports page views and events for analytics and
 * never reads anything back, so these methods record nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    /** Marks the start of a page view. Analytics only: nothing is recorded. */
    public static void onPageStart(Context context, String pageName) {
    }

    /** Marks the end of a page view. Analytics only: nothing is recorded. */
    public static void onPageEnd(Context context, String pageName) {
    }

    /** Reports an event. Analytics only: nothing is recorded. */
    public static void onEvent(Context context, String eventId, String label, int acc) {
    }
}
