// Stand-in for the V364 SDK (not served here): a firmware update that cannot run.
package com.valmerel.v364coresdk.service.firmwareupdate.exception;

public class FirmwareUpdateException extends Exception {
    public enum FirmwareErrorCode {
        CONTEXT_ERROR,
        BOOTLOADER_NOT_FOUND,
        USER_NOT_ENROLLED
    }

    private final FirmwareErrorCode firmwareErrorCode;

    public FirmwareUpdateException(FirmwareErrorCode firmwareErrorCode, String message) {
        super(message);
        this.firmwareErrorCode = firmwareErrorCode;
    }

    public FirmwareErrorCode getFirmwareErrorCode() {
        return firmwareErrorCode;
    }
}
