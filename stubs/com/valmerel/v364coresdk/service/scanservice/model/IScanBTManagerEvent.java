// Stand-in for the V364 SDK (not served here): what a scan reports.
package com.valmerel.v364coresdk.service.scanservice.model;

public interface IScanBTManagerEvent {
    void onF9000Found(IKeyScanInfo keyScanInfo);

    void onLockFound(ILockScanInfo lockScanInfo, IMobileCredentialScanInfo mobileCredentialScanInfo);
}
