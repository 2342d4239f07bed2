// Stand-in for the V364 SDK (not served here): scans for the F9000 keys in range of the
// stand-in's device world, over the phone's Bluetooth adapter state.
package com.valmerel.v364droidsdk.service.scanservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmerel.v364coresdk.core.keychain.KeyChain;
import com.valmerel.v364coresdk.service.scanservice.IScanManagerService;
import com.valmerel.v364coresdk.service.scanservice.exception.ScanManagerException;
import com.valmerel.v364coresdk.service.scanservice.model.IScanBTManagerEvent;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;

import java.util.function.Consumer;

public class DroidScanManagerService implements IScanManagerService {
    private final Context context;
    private final KeyChain keyChain = new KeyChain();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Consumer<F9000Key> keyListener = this::report;
    private volatile boolean scanning;
    private volatile IScanBTManagerEvent scanBTManagerEvent;

    DroidScanManagerService(Context context) {
        this.context = context;
    }

    public KeyChain getKeyChain() {
        return keyChain;
    }

    @Override
    public boolean isBtleEnabled() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Each key in range, and each brought in range while the scan runs, is reported once per sighting. */
    @Override
    public synchronized void startScanKey(boolean repeat) throws ScanManagerException {
        if (!isBtleEnabled()) {
            throw new ScanManagerException("Bluetooth LE is not enabled");
        }
        if (scanning) {
            throw new ScanManagerException("a scan is already running");
        }
        scanning = true;
        DeviceWorld.addKeyListener(keyListener);
        DeviceWorld.keysInRange().forEach(this::report);
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public synchronized void stopScan() throws ScanManagerException {
        if (!scanning) {
            throw new ScanManagerException("no scan is running");
        }
        scanning = false;
        DeviceWorld.removeKeyListener(keyListener);
    }

    @Override
    public void setScanBTManagerEvent(IScanBTManagerEvent scanBTManagerEvent) {
        this.scanBTManagerEvent = scanBTManagerEvent;
    }

    private void report(F9000Key key) {
        mainHandler.post(() -> {
            IScanBTManagerEvent event = scanBTManagerEvent;
            if (scanning && event != null) {
                event.onF9000Found(key);
            }
        });
    }
}
