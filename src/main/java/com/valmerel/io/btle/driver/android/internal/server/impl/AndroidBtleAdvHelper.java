/*
 * Starts LE advertising with settings and data fixed at construction, and lets a caller block
 * until the platform answers through the two callbacks. startAdvertising, the callbacks and
 * stopAdvertising share one lock; awaitStartResult takes it only to pick up the current latch.
 * stopAdvertising acts only after a start and then forgets the advertiser, so a second stop does
 * nothing.
 */
package com.valmerel.io.btle.driver.android.internal.server.impl;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Advertises what its caller gave it, and is itself the callback that hears whether the start
 * worked.
 */
public class AndroidBtleAdvHelper extends AdvertiseCallback {
    private final AdvertiseSettings settings;
    private final AdvertiseData advertiseData;
    private BluetoothLeAdvertiser advertiser;
    private CountDownLatch started = new CountDownLatch(1);
    private volatile Integer startResult;

    public AndroidBtleAdvHelper(AdvertiseSettings settings, AdvertiseData advertiseData) {
        this.settings = settings;
        this.advertiseData = advertiseData;
    }

    public synchronized void startAdvertising(BluetoothLeAdvertiser advertiser) {
        this.advertiser = advertiser;
        startResult = null;
        // The result is cleared and a fresh latch made before the platform call, because the
        // answer may arrive during that call and must count down this start's latch.
        started = new CountDownLatch(1);
        advertiser.startAdvertising(settings, advertiseData, this);
    }

    /**
     * ADVERTISE_SUCCESS, or the failure code that the callback reported; null when no answer came
     * within the timeout.
     */
    public Integer awaitStartResult(int timeoutMs) throws InterruptedException {
        CountDownLatch latch;
        synchronized (this) {
            latch = started;
        }
        // The wait runs outside the lock, since answer needs that lock to count the latch down.
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS) ? startResult : null;
    }

    public synchronized void stopAdvertising() {
        if (advertiser != null) {
            advertiser.stopAdvertising(this);
            advertiser = null;
        }
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        answer(ADVERTISE_SUCCESS);
    }

    @Override
    public void onStartFailure(int errorCode) {
        answer(errorCode);
    }

    private synchronized void answer(int result) {
        // The result is set before the latch opens, so a waiter that wakes always reads this
        // start's answer.
        startResult = result;
        started.countDown();
    }
}
