/*
 * Checks the scan calls against keys placed in DeviceWorld, switching Bluetooth and the
 * fine-location permission through Robolectric shadows. Each test empties DeviceWorld, puts one
 * key in application state in range, then builds a fresh host. Keys the scan reports are collected
 * in host.events under "scanEvent". host.idle() is called after a key is brought in range, before
 * that list is read. Failures come back as a reply carrying a code and a message.
 */
package com.valmerel.v364plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;

import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    private FlutterHost host;

    @Before
    public void attach() {
        // Clearing first keeps keys from an earlier test out of this test's scan events.
        DeviceWorld.clear();
        DeviceWorld.bringInRange(new F9000Key("F9000-0001", "uuid-1", KeySwState.APPLICATION, 80, "1.0"));
        host = new FlutterHost(false);
    }

    /**
     * The adapter is off until this runs, as the first assertion of canStartScanFollowsBluetooth
     * shows, so every test that scans calls this first.
     */
    static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    }

    private FlutterHost.Reply call(String method) {
        return host.call("scanManagerService", method, null);
    }

    @Test
    public void checkPermissionTellsWhetherFineLocationIsGranted() {
        // Fine location is not granted until the shadow grants it, so the first answer is false.
        assertEquals(false, call("SCAN_checkPermission").value);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, call("SCAN_checkPermission").value);
    }

    @Test
    public void canStartScanFollowsBluetooth() {
        assertEquals(false, call("SCAN_canStartScan").value);
        bluetoothOn();
        assertEquals(true, call("SCAN_canStartScan").value);
    }

    @Test
    public void startScanWithBluetoothOffIsAnError() {
        FlutterHost.Reply reply = call("SCAN_startScan");
        // With Bluetooth off, start and stop fail the same way: code BT_NO_AVAILABLE with message
        // "BT NOT ENABLED".
        assertEquals("BT_NO_AVAILABLE", reply.code);
        assertEquals("BT NOT ENABLED", reply.message);
    }

    @Test
    public void stopScanWithBluetoothOffIsAnError() {
        FlutterHost.Reply reply = call("SCAN_stopScan");
        assertEquals("BT_NO_AVAILABLE", reply.code);
        assertEquals("BT NOT ENABLED", reply.message);
    }

    @Test
    public void startScanReportsKeysInRangeAndBroughtInRange() {
        bluetoothOn();
        assertEquals("success", call("SCAN_startScan").kind);
        DeviceWorld.bringInRange(new F9000Key("F9000-0002", "uuid-2", KeySwState.BOOTLOADER, 50, "0.9"));
        host.idle();

        // Both keys are reported in order: F9000-0001 was in range before the scan and F9000-0002
        // arrived during it. "application" is true only for the APPLICATION state, so the
        // BOOTLOADER key gives false. Battery level and firmware version do not appear in the
        // event map.
        assertEquals(List.of(Map.of("name", "F9000-0001", "uuid", "uuid-1", "application", true),
                        Map.of("name", "F9000-0002", "uuid", "uuid-2", "application", false)),
                host.events.get("scanEvent"));
    }

    @Test
    public void scanRunsFromStartToStopAndReportsNoKeyAfterwards() {
        bluetoothOn();
        // isScanning is false before start and after stop, and true only between them.
        assertEquals(false, call("SCAN_isScanning").value);
        call("SCAN_startScan");
        assertEquals(true, call("SCAN_isScanning").value);
        assertEquals("success", call("SCAN_stopScan").kind);
        assertEquals(false, call("SCAN_isScanning").value);

        DeviceWorld.bringInRange(new F9000Key("F9000-0003", "uuid-3", KeySwState.APPLICATION, 50, "1.0"));
        host.idle();
        // A key brought in range after stopScan is not reported, so the list still holds just
        // F9000-0001 from the scan.
        assertEquals(1, host.events.get("scanEvent").size());
    }

    @Test
    public void startScanWhileScanningIsAnErrorWithTheSdkMessage() {
        bluetoothOn();
        call("SCAN_startScan");
        FlutterHost.Reply reply = call("SCAN_startScan");
        assertEquals("BT_NO_AVAILABLE", reply.code);
        // A second start while scanning keeps the code BT_NO_AVAILABLE, but the message is the
        // scan exception's own text, not "BT NOT ENABLED".
        assertEquals("a scan is already running", reply.message);
    }
}
