package com.valmerel.io.btle.driver.android.internal.server;

import android.bluetooth.BluetoothManager;

/**
 * Handed in by the session's caller: the Bluetooth manager, and the GATT IO handler of each start.
 */
public interface IAndroidBtleSlipServerGattIoHandlerFactory {
    BluetoothManager getAndroidBtMgr();

    IAndroidBtleSlipServerGattIoHandler createSlipServerGattIoHandler(
            Object gattConfiguration,
            Object connectionSettings,
            IAndroidBtleSlipServerEvtDispatcher evtDispatcher);
}
