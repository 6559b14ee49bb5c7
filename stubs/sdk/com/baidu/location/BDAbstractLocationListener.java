/*
 * Stand-in for the device location SDK's listener base class (not the vendor's code).
 */
package com.baidu.location;

/**
 * Receives each fix a {@link LocationClient} delivers, on the main thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
