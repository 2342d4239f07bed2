// Stand-in for the V364 SDK (not served here): creates the firmware update service.
package com.valmerel.v364droidsdk.service.firmwareupdate;

import com.valmerel.v364coresdk.service.firmwareupdate.IFirmwareUpdateService;
import com.valmerel.v364coresdk.service.firmwareupdate.exception.FirmwareUpdateException;
import com.valmerel.v364droidsdk.AndroidContext;

public class DroidFirmwareUpdateServiceFactory {
    public IFirmwareUpdateService createFirmwareUpdateServiceFactory() throws FirmwareUpdateException {
        if (AndroidContext.getContext() == null) {
            throw new FirmwareUpdateException(FirmwareUpdateException.FirmwareErrorCode.CONTEXT_ERROR,
                    "no Android context set");
        }
        return new DroidFirmwareUpdateService();
    }
}
