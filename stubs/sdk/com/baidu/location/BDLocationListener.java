/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * the callback a LocationClient delivers fixes to. Written from the app's calls only.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
