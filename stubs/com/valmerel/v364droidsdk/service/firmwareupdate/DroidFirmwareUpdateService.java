// Stand-in for the V364 SDK (not served here): updates a key in bootloader state, in range of the
// stand-in's device world, to its V364's firmware.
package com.valmerel.v364droidsdk.service.firmwareupdate;

import com.valmerel.v364coresdk.service.firmwareupdate.IFirmwareUpdateService;
import com.valmerel.v364coresdk.service.firmwareupdate.exception.FirmwareUpdateException;
import com.valmerel.v364coresdk.service.firmwareupdate.exception.FirmwareUpdateException.FirmwareErrorCode;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IBTBootloader;
import com.valmerel.v364coresdk.service.firmwareupdate.model.IFirmwareUpdateEvent;
import com.valmerel.v364coresdk.service.model.IUserIdentity;
import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364coresdk.service.validationservice.model.IV364;
import com.valmerel.v364sdk.standin.DeviceWorld;
import com.valmerel.v364sdk.standin.F9000Key;
import com.valmerel.v364sdk.standin.V364;

class DroidFirmwareUpdateService implements IFirmwareUpdateService {
    static final int BLOCKS = 10;

    @Override
    public IBTBootloader connectBootDevice(String uuid) throws FirmwareUpdateException {
        F9000Key key = DeviceWorld.keyInRange(uuid);
        if (key == null || key.getKeySwState() != KeySwState.BOOTLOADER) {
            throw new FirmwareUpdateException(FirmwareErrorCode.BOOTLOADER_NOT_FOUND,
                    "no key in bootloader state with uuid " + uuid);
        }
        return key;
    }

    /** Writes the V364's firmware block by block; the key then restarts in application state. */
    @Override
    public void updateFirmware(IBTBootloader bootloader, IUserIdentity userIdentity, IV364 v364,
                               IFirmwareUpdateEvent firmwareUpdateEvent) throws FirmwareUpdateException {
        F9000Key key = (F9000Key) bootloader;
        V364 device = (V364) v364;
        if (device.encoderIdOf(userIdentity.getKeyValidationUUID()) == null) {
            throw new FirmwareUpdateException(FirmwareErrorCode.USER_NOT_ENROLLED,
                    "user not enrolled on V364 " + device.address);
        }
        firmwareUpdateEvent.initialization();
        firmwareUpdateEvent.start();
        for (int block = 1; block <= BLOCKS; block++) {
            firmwareUpdateEvent.progress(BLOCKS, block);
        }
        DeviceWorld.bringInRange(new F9000Key(key.getName(), key.getUuid(), KeySwState.APPLICATION,
                key.batteryLevel, device.firmwareVersion));
        firmwareUpdateEvent.end();
    }
}
