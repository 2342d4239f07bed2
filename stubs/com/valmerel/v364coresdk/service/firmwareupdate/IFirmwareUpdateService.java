// Stand-in for the V364 SDK (not served here): updates the firmware of an F9000 key in bootloader state.
package com.valmerel.v364coresdk.service.firmwareupdate;

import com.valmerel.v364coresdk.service.firmwareupdate.exception.FirmwareUpdateException;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IBTBootloader;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IFirmwareUpdateEvent;
import com.valmerel.v364coresdk.service.model.IUserIdentity;
import com.valmerel.v364coresdk.service.validationservice.model.IV364;

public interface IFirmwareUpdateService {
    IBTBootloader connectBootDevice(String uuid) throws FirmwareUpdateException;

    void updateFirmware(IBTBootloader bootloader, IUserIdentity userIdentity, IV364 v364,
                        IFirmwareUpdateEvent firmwareUpdateEvent) throws FirmwareUpdateException;
}
