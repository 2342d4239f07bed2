/*
 * Connects Flutter method-channel calls for Bluetooth key scanning to a scan manager that the
 * constructor creates, and sends each key the scanner finds to Flutter as a map through a
 * ScanStream. onMethodCall picks a private handler from the prefixed method name, and each handler
 * replies through the given Result. The scan manager and the last key seen are shared by the
 * channel handlers and the scan callbacks. startScan and stopScan clear that key, and onF9000Found
 * sets it.
 */
package com.valmerel.v364plugin.v364sdk;

import android.util.Log;

import com.valmerel.v364coresdk.service.scanservice.IScanManagerService;
import com.valmerel.v364coresdk.service.scanservice.exception.ScanManagerException;
import com.valmerel.v364coresdk.service.scanservice.model.IKeyScanInfo;
import com.valmerel.v364coresdk.service.scanservice.model.ILockScanInfo;
import com.valmerel.v364coresdk.service.scanservice.model.IMobileCredentialScanInfo;
import com.valmerel.v364coresdk.service.scanservice.model.IScanBTManagerEvent;
import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerServiceFactory;
import com.valmerel.v364plugin.IFlutterV364Method;
import com.valmerel.v364plugin.v364sdk.stream.ScanStream;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterScanMangerService implements IFlutterV364Method, IScanBTManagerEvent {

    private static final String TAG = "FlScanMangerService";

    private DroidScanManagerServiceFactory droidScanManagerServiceFactory;
    private IScanManagerService scanManagerService;
    /**
     * Holds the key from the latest onF9000Found. It is reset to null when a scan starts, or when
     * a stop succeeds.
     */
    private IKeyScanInfo lastKeyScanInfo;
    private ScanStream scanStream = new ScanStream();

    public ScanStream getScanStream() {
        return this.scanStream;
    }

    public IKeyScanInfo getLastKeyScanInfo() {
        return lastKeyScanInfo;
    }

    public IScanManagerService getScanManagerService() {
        return scanManagerService;
    }

    /**
     * Registers this object as the manager's event listener, so found keys come back through
     * onF9000Found. A ScanManagerException here is only logged.
     */
    public FlutterScanMangerService() {
        try {
            droidScanManagerServiceFactory = new DroidScanManagerServiceFactory();
            this.scanManagerService = droidScanManagerServiceFactory.createScanManager();
            this.scanManagerService.setScanBTManagerEvent(this);

        } catch (ScanManagerException exception) {
            Log.d(TAG, "FlutterScanMangerService: ");
        }

    }

    /**
     * Matches the method name against "SCAN_" plus an action, for example "SCAN_startScan". Any
     * other name gets notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals(FlutterServiceConstants.SCAN_SERVICES_PREFIX + "checkPermission")) {
            checkPermission(result);
        } else if (call.method.equals(FlutterServiceConstants.SCAN_SERVICES_PREFIX + "canStartScan")) {
            canStartScan(result);
        } else if (call.method.equals(FlutterServiceConstants.SCAN_SERVICES_PREFIX + "startScan")) {
            startScan(result);
        } else if (call.method.equals(FlutterServiceConstants.SCAN_SERVICES_PREFIX + "isScanning")) {
            isScanning(result);
        } else if (call.method.equals(FlutterServiceConstants.SCAN_SERVICES_PREFIX + "stopScan")) {
            stopScan(result);
        }
        else {
            result.notImplemented();
        }
    }

    /**
     * Replies true only when the factory reports that the location runtime permission is granted.
     */
    private void checkPermission(MethodChannel.Result result) {
        if (!droidScanManagerServiceFactory.isLocationRuntimePermissionGranted()) {
            result.success(false);
            return;
        }
        result.success(true);
    }


    /**
     * Replies whether Bluetooth LE is enabled. It does not start a scan.
     */
    private void canStartScan(MethodChannel.Result result) {
        if (!this.scanManagerService.isBtleEnabled()) {
            result.success(false);
            return;
        }
        result.success(true);
    }


    /**
     * Replies with a "BT_NO_AVAILABLE" error when Bluetooth LE is off or the start throws.
     * Otherwise it replies with null.
     */
    private void startScan(MethodChannel.Result result){
        try {
            if (!this.scanManagerService.isBtleEnabled()) {
                result.error("BT_NO_AVAILABLE", "BT NOT ENABLED", null);
                return;
            }

            // Cleared before starting, so a key from an earlier scan is not taken as found in this
            // one.
            lastKeyScanInfo = null;
            scanManagerService.startScanKey(false);
            result.success(null);
        } catch (ScanManagerException btleError) {
            result.error("BT_NO_AVAILABLE", btleError.getMessage(), null);
        }
    }

    private void isScanning(MethodChannel.Result result) {
        result.success(this.scanManagerService.isScanning());
    }

    /**
     * If the stop fails, lastKeyScanInfo keeps its value.
     */
    private void stopScan(MethodChannel.Result result){
        try {
            this.scanManagerService.stopScan();
            lastKeyScanInfo = null;
            result.success(null);
        } catch (ScanManagerException btleError) {
            // Both branches use the code "BT_NO_AVAILABLE". The exception message is sent only
            // while Bluetooth LE is still on; otherwise the fixed "BT NOT ENABLED" text is sent.
            if (this.scanManagerService.isBtleEnabled()) {
                result.error("BT_NO_AVAILABLE", btleError.getMessage(), null);
            } else {
                result.error("BT_NO_AVAILABLE", "BT NOT ENABLED", null);
            }
        }
    }

    /**
     * Sends a map with name, uuid and application to Flutter. For example, a key in
     * KeySwState.APPLICATION gives application=true, and any other state gives false. The key is
     * stored as the last one before the event is emitted.
     */
    @Override
    public void onF9000Found(IKeyScanInfo keyScanInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("name",keyScanInfo.getName());
        map.put("uuid",keyScanInfo.getUuid());

        if (keyScanInfo.getKeySwState() == KeySwState.APPLICATION)  {
            map.put("application",true);
        } else {
            map.put("application",false);
        }

        lastKeyScanInfo = keyScanInfo;
        scanStream.events.success(map);
    }

    /**
     * Lock results are ignored, so only keys reach Flutter.
     */
    @Override
    public void onLockFound(ILockScanInfo iLockScanInfo, IMobileCredentialScanInfo iMobileCredentialScanInfo) {

    }
}
