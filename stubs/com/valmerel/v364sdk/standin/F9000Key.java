// Part of the V364 SDK stand-in (the SDK and its devices are not here): one F9000 key as it is
// seen in range. It is also what the stand-in hands out as a connection to the key.
package com.valmerel.v364sdk.standin;

import com.valmerel.v364coresdk.service.firmwareupdate.model.IBTBootloader;
import com.valmerel.v364coresdk.service.scanservice.model.IKeyScanInfo;
import com.valmerel.v364coresdk.service.scanservice.model.KeySwState;
import com.valmerel.v364coresdk.service.validationservice.model.IF9000Application;

public final class F9000Key implements IKeyScanInfo, IF9000Application, IBTBootloader {
    private final String name;
    private final String uuid;
    private final KeySwState keySwState;
    public final int batteryLevel;
    public final String firmwareVersion;

    public F9000Key(String name, String uuid, KeySwState keySwState, int batteryLevel, String firmwareVersion) {
        this.name = name;
        this.uuid = uuid;
        this.keySwState = keySwState;
        this.batteryLevel = batteryLevel;
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public KeySwState getKeySwState() {
        return keySwState;
    }
}
