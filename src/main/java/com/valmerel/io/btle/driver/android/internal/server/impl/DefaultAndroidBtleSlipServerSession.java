/*
 * Runs one BLE server session on Android. init() reads the current Bluetooth adapter and its LE
 * advertiser, builds a GATT I/O handler through the factory, starts advertising and blocks until
 * the advertise result arrives. It then marks the session active and dispatches a started event.
 * close() and each init that fails with a start or runtime exception both go through
 * internalClose(), which closes the handler, stops advertising, clears the active flag and
 * dispatches a stopped event. init() and close() are synchronized, so they never interleave, while
 * isActive() reads the atomic flag without the lock.
 */
package com.valmerel.io.btle.driver.android.internal.server.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.valmerel.iclc.utils.lang.ArgUtils;
import com.valmerel.io.btle.api.core.BtleSlipServerSettings;
import com.valmerel.io.btle.api.exception.BtleAdapterNotPoweredException;
import com.valmerel.io.btle.api.exception.BtleSlipServerStartFailedException;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerEvtDispatcher;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandler;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandlerFactory;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerSession;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAndroidBtleSlipServerSession implements IAndroidBtleSlipServerSession {
    private final BtleSlipServerSettings settings;
    private final IAndroidBtleSlipServerGattIoHandlerFactory gattIoHandlerFactory;
    private final AndroidBtleAdvHelper advHelper;
    private final IAndroidBtleSlipServerEvtDispatcher evtDispatcher;
    /**
     * Set to true only after advertising reports success; it makes a repeated init() or close()
     * return without doing anything.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);
    /**
     * Holds the handler from its creation in init until internalClose swaps it to null, so each
     * stored handler is closed at most once.
     */
    private final AtomicReference<IAndroidBtleSlipServerGattIoHandler> gattIoHandlerRef = new AtomicReference<>(null);
    /**
     * Milliseconds that init() waits for the advertiser's start result; with 5000, an advertiser
     * that never answers makes init fail with code 1 after five seconds.
     */
    public final static int STARTUP_TIMEOUT_MS = 5000;
    private final static Logger LOGGER = LoggerFactory.getLogger(DefaultAndroidBtleSlipServerSession.class);

    public DefaultAndroidBtleSlipServerSession(
            BtleSlipServerSettings settings,
            IAndroidBtleSlipServerGattIoHandlerFactory gattIoHandlerFactory,
            AndroidBtleAdvHelper advHelper,
            IAndroidBtleSlipServerEvtDispatcher evtDispatcher)
            throws IllegalArgumentException {
        // All four collaborators are required; a null one is rejected here by ArgUtils, not later
        // inside init or close.
        ArgUtils.assertNotNull(settings);
        ArgUtils.assertNotNull(gattIoHandlerFactory);
        ArgUtils.assertNotNull(advHelper);
        ArgUtils.assertNotNull(evtDispatcher);

        this.settings = settings;
        this.gattIoHandlerFactory = gattIoHandlerFactory;
        this.advHelper = advHelper;
        this.evtDispatcher = evtDispatcher;
    }

    @Override
    public boolean isActive() {
        return active.get();
    }

    @Override
    public synchronized void init() throws BtleSlipServerStartFailedException {
        // The session is already running, so a repeated init creates no second handler and does
        // not restart advertising.
        if (active.get()) {
            return;
        }

        try {
            LOGGER.trace("initializing..");

            //NOTE: the BT adapter is taken dynamically at every startup
            final BluetoothAdapter btAdapter = gattIoHandlerFactory.getAndroidBtMgr().getAdapter();

            // A null adapter fails with code 2 before anything is created; the catch below still
            // runs internalClose, so a stopped event is dispatched even though nothing started.
            if (btAdapter == null) {
                throw new BtleSlipServerStartFailedException(
                        2,
                        new BtleAdapterNotPoweredException("BT disabled (got null default adapter)")
                );
            }

            final BluetoothLeAdvertiser leAdv = btAdapter.getBluetoothLeAdvertiser();

            // The adapter exists but gives no LE advertiser; this is handled the same way, with
            // code 2 and an adapter-not-powered cause.
            if (leAdv == null) {
                throw new BtleSlipServerStartFailedException(
                        2,
                        new BtleAdapterNotPoweredException("BT disabled (got null LeAdvertiser)")
                );
            }

            final IAndroidBtleSlipServerGattIoHandler gattIoHandler = gattIoHandlerFactory.createSlipServerGattIoHandler(
                    settings.getGattConfiguration(),
                    settings.getConnectionSettings(),
                    evtDispatcher
            );

            //NOTE: set it anyway to allow correct shutdown
            gattIoHandlerRef.set(gattIoHandler);

            // Advertising starts only once the handler exists; if it fails, internalStartAdv
            // throws and the catch closes the handler stored just above.
            internalStartAdv(leAdv);

            // The flag goes up only after a successful advertise result, so a session that failed
            // to advertise is never reported as active.
            active.set(true);

            LOGGER.trace("up and running");

            // The started event is the last step; a RuntimeException thrown by the dispatcher here
            // still tears the session down and surfaces as code 1.
            evtDispatcher.dispatchServerStartedEvent();
        }
        catch (BtleSlipServerStartFailedException exc) {
            //NOTE: stop anything that could be engaged in init failure
            internalClose();

            throw exc;

        }
        catch (RuntimeException exc) {
            //NOTE: stop anything that could be engaged in init failure
            internalClose();

            // Any other runtime failure is wrapped as code 1 with the original as cause, after
            // teardown, so callers handle a single exception type.
            throw new BtleSlipServerStartFailedException(
                    1,
                    "internal error while initializing server session",
                    exc);
        }
    }

    @Override
    public synchronized void close() {
        // Closing an inactive session does nothing and dispatches no stopped event; cleanup after
        // a failed start is done inside init.
        if (!active.get()) {
            return;
        }

        LOGGER.trace("closing..");

        internalClose();

        LOGGER.trace("closed..");
    }

    private void internalStartAdv(final BluetoothLeAdvertiser leAdv) throws BtleSlipServerStartFailedException {
        ArgUtils.assertNotNull(leAdv);

        LOGGER.trace("starting server advertising..");

        // This call only issues the asynchronous request; the outcome is collected by the wait
        // that follows.
        advHelper.startAdvertising(leAdv);

        //NOTE: here we want to synch the async call ...to be notified of failure (eg: adv too large)
        final Integer startResult;
        try {
            // Blocks the calling thread, which still holds the session lock, for up to
            // STARTUP_TIMEOUT_MS.
            startResult = advHelper.awaitStartResult(STARTUP_TIMEOUT_MS);
        } catch (InterruptedException e) {
            // An interrupt during the wait becomes code 3.
            throw new BtleSlipServerStartFailedException(
                    3,
                    "interrupted while waiting for startAdvertising() result",
                    e
            );
        }

        if (startResult == null) {//timeout
            throw new BtleSlipServerStartFailedException(
                    1,
                    "timeout while waiting for startAdvertising() result"
            );
        }
        // null was rejected just above, so unboxing startResult for this comparison cannot throw.
        if (startResult == AdvertiseCallback.ADVERTISE_SUCCESS) {
            LOGGER.trace("server advertising started");
        } else {
            throw doHandleStartAdvFailed(startResult);
        }
    }

    /**
     * Turns a non-success advertise code into an exception. A result equal to
     * ADVERTISE_FAILED_DATA_TOO_LARGE gives code 10 with the suffix " (adv data too large)",
     * ADVERTISE_FAILED_FEATURE_UNSUPPORTED gives code 11, and any other value gives code 1. The
     * raw value is always part of the message.
     */
    private BtleSlipServerStartFailedException doHandleStartAdvFailed(int result) {
        int failCode = 1;
        String failMsg = "startAdvertising() FAILED with: " + result;

        // sub-switch for known failures
        switch (result) {
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                failCode = 11;
                failMsg += " (unsupported feature)";
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                failCode = 10;
                failMsg += " (adv data too large)";
                break;
            default:
                break;
        }

        return new BtleSlipServerStartFailedException(failCode, failMsg);
    }

    private void internalClose() {

        // getAndSet takes the handler and clears the slot in one step, so a second call finds null
        // and skips the close.
        final IAndroidBtleSlipServerGattIoHandler gattIoHandler = gattIoHandlerRef.getAndSet(null);

        if (gattIoHandler != null) {
            gattIoHandler.close();
        }

        // Advertising is stopped in every case, including when init failed before startAdvertising
        // was ever called.
        advHelper.stopAdvertising();

        // The flag is cleared before the stopped event, so listeners that query isActive() see
        // false.
        active.set(false);

        evtDispatcher.dispatchServerStoppedEvent();
    }
}
