// Stand-in for the V364 SDK (not served here): creates the scan manager.
package com.valmerel.v364droidsdk.service.scanservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valmerel.v364coresdk.service.scanservice.exception.ScanManagerException;
import com.valmerel.v364droidsdk.AndroidContext;

public class DroidScanManagerServiceFactory {
    public DroidScanManagerService createScanManager() throws ScanManagerException {
        Context context = AndroidContext.getContext();
        if (context == null) {
            throw new ScanManagerException("no Android context set");
        }
        return new DroidScanManagerService(context);
    }

    public boolean isLocationRuntimePermissionGranted() {
        Context context = AndroidContext.getContext();
        return context != null
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
