package com.valmerel.io.btle.driver.android.internal.server.impl;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

/**
 * Plays the radio, which Robolectric's advertiser does not: each advertise start is answered with
 * {@link #answer} (ADVERTISE_SUCCESS or a failure code), or not at all while it is null.
 */
public class AnsweringAdvHelper extends AndroidBtleAdvHelper {
    public volatile Integer answer;

    public AnsweringAdvHelper() {
        super(new AdvertiseSettings.Builder().build(), new AdvertiseData.Builder().setIncludeDeviceName(true).build());
    }

    @Override
    public synchronized void startAdvertising(BluetoothLeAdvertiser advertiser) {
        super.startAdvertising(advertiser);
        Integer result = answer;
        if (result == null) {
            return;
        }
        if (result == ADVERTISE_SUCCESS) {
            onStartSuccess(null);
        } else {
            onStartFailure(result);
        }
    }
}
