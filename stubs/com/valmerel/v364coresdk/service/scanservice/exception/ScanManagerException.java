// Stand-in for the V364 SDK (not served here): a scan that cannot start or stop.
package com.valmerel.v364coresdk.service.scanservice.exception;

public class ScanManagerException extends Exception {
    public ScanManagerException(String message) {
        super(message);
    }
}
