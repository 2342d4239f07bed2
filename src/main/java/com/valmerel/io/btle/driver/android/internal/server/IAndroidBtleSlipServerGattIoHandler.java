/*
 * A GATT IO handler as the session sees it: something it closes.
 */
package com.valmerel.io.btle.driver.android.internal.server;

public interface IAndroidBtleSlipServerGattIoHandler {
    void close();
}
