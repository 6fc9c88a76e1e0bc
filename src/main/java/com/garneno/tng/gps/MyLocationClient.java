/*
 * Start and stop contract that MyLocationMap drives on whichever provider client it created.
 */
package com.garneno.tng.gps;

public abstract class MyLocationClient {
    abstract void start();
    abstract void stop();

}
