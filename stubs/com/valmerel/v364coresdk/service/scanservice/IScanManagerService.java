// Stand-in for the V364 SDK (not served here): scans for F9000 keys over Bluetooth LE.
package com.valmerel.v364coresdk.service.scanservice;

import com.valmerel.v364coresdk.service.scanservice.exception.ScanManagerException;
import com.valmerel.v364coresdk.service.scanservice.model.IScanBTManagerEvent;

public interface IScanManagerService {
    boolean isBtleEnabled();

    void startScanKey(boolean repeat) throws ScanManagerException;

    boolean isScanning();

    void stopScan() throws ScanManagerException;

    void setScanBTManagerEvent(IScanBTManagerEvent scanBTManagerEvent);
}
