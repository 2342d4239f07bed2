/*
 * Drives a SLIP server session against Robolectric's Bluetooth adapter, with an advertise helper
 * whose answer each test sets, and records each visible effect in one ordered log: handler
 * creation and close, advertising stop, and the started and stopped events. Comparing that log
 * whole pins down the sequence a start and a close produce. The failure tests check the code init
 * reports when the adapter is missing, Bluetooth is off, or advertising fails or never answers,
 * and that each failed start leaves nothing open.
 */
package com.valmerel.io.btle.driver.android.internal.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;

import com.valmerel.io.btle.api.core.BtleSlipServerSettings;
import com.valmerel.io.btle.api.exception.BtleSlipServerStartFailedException;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerEvtDispatcher;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandler;
import com.valmerel.io.btle.driver.android.internal.server.IAndroidBtleSlipServerGattIoHandlerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class DefaultAndroidBtleSlipServerSessionTest {
    private final BluetoothManager btManager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
    /**
     * The assertions compare this log whole, so a missing, extra or reordered entry fails a test.
     */
    private final List<String> happened = Collections.synchronizedList(new ArrayList<>());
    /**
     * Overridden only to log the stop before delegating, so the log shows where advertising stops
     * relative to the handler close.
     */
    private final AnsweringAdvHelper advHelper = new AnsweringAdvHelper() {
        @Override
        public synchronized void stopAdvertising() {
            happened.add("advertising stopped");
            super.stopAdvertising();
        }
    };
    private final DefaultAndroidBtleSlipServerSession session = new DefaultAndroidBtleSlipServerSession(
            new BtleSlipServerSettings("gatt", "connection"),
            new IAndroidBtleSlipServerGattIoHandlerFactory() {
                @Override
                public BluetoothManager getAndroidBtMgr() {
                    return btManager;
                }

                @Override
                public IAndroidBtleSlipServerGattIoHandler createSlipServerGattIoHandler(
                        Object gattConfiguration, Object connectionSettings, IAndroidBtleSlipServerEvtDispatcher evtDispatcher) {
                    happened.add("handler created with " + gattConfiguration + ", " + connectionSettings);
                    // The returned handler's close only adds an entry to the log.
                    return () -> happened.add("handler closed");
                }
            },
            advHelper,
            new IAndroidBtleSlipServerEvtDispatcher() {
                @Override
                public void dispatchServerStartedEvent() {
                    happened.add("started");
                }

                @Override
                public void dispatchServerStoppedEvent() {
                    happened.add("stopped");
                }
            });
    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        adapter = btManager.getAdapter();
        // Every test starts with the adapter on; the tests that need it off or absent change that
        // afterwards.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void startsWhenAdvertisingStartsAndStopsOnClose() throws Exception {
        advHelper.answer = AdvertiseCallback.ADVERTISE_SUCCESS;
        session.init();
        assertTrue(session.isActive());
        // A second init on an active session must leave the log as it was: no second handler and
        // no second started event.
        session.init();
        assertEquals(List.of("handler created with gatt, connection", "started"), happened);

        session.close();
        assertFalse(session.isActive());
        // The order a close must keep: handler closed, then advertising stopped, then the stopped
        // event.
        assertEquals(List.of("handler created with gatt, connection", "started",
                "handler closed", "advertising stopped", "stopped"), happened);
    }

    /** The failure code of an init that fails; the failed start has closed what it opened. */
    private int failureCode() {
        try {
            session.init();
            fail("init started");
        } catch (BtleSlipServerStartFailedException e) {
            assertFalse(session.isActive());
            // Creation and close must appear together, so a start that fails before creating the
            // handler passes as well as one that created it and then closed it.
            assertEquals(happened.contains("handler created with gatt, connection"), happened.contains("handler closed"));
            // Wherever the start failed, the stopped event is the last entry.
            assertEquals("stopped", happened.get(happened.size() - 1));
            return e.getFailureCode();
        }
        // Java requires a return here, though fail throws before it is reached.
        return -1;
    }

    private int advertiseFailureCode(int errorCode) {
        // The helper answers the next advertise start with this code instead of success.
        advHelper.answer = errorCode;
        return failureCode();
    }

    @Test
    public void noAdapterFailsWithCode2() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(2, failureCode());
    }

    @Test
    public void bluetoothOffGivesNoLeAdvertiserAndFailsWithCode2() {
        // LE stays on while BLE scanning is always available, even with Bluetooth off
        shadowOf(adapter).setEnabled(false);
        // With both switches off the adapter gives no LE advertiser, and the expected code is 2,
        // the same as with no adapter at all.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        assertEquals(2, failureCode());
    }

    @Test
    public void advertiseDataTooLargeFailsWithCode10() {
        assertEquals(10, advertiseFailureCode(AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE));
    }

    @Test
    public void advertiseFeatureUnsupportedFailsWithCode11() {
        assertEquals(11, advertiseFailureCode(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED));
    }

    @Test
    public void otherAdvertiseFailuresFailWithCode1() {
        // The internal-error code stands for any advertise failure other than the two above; all
        // of them are expected to give 1.
        assertEquals(1, advertiseFailureCode(AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR));
    }

    @Test
    public void noAdvertiseAnswerInTimeFailsWithCode1() {
        // answer stays null here, so the helper never answers, the session's own wait runs out,
        // and the expected code is 1, as for a generic advertise failure.
        assertEquals(1, failureCode());
        // Unlike the adapter cases, the handler was created before the wait, so its close must be
        // in the log.
        assertTrue(happened.contains("handler closed"));
    }
}
