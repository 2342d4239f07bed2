// Stand-in for the V364 SDK (not served here): a mobile key in the key chain, with the serial
// number that it was added under.
package com.valmerel.v364droidsdk.core.keychain.model;

import com.valmerel.v364coresdk.core.keychain.MobileCredential;
import com.valmerel.v364coresdk.core.platformservice.model.MobileKey;

public class DroidMobileKey extends MobileKey implements MobileCredential {
    private final String serialNumber;

    public DroidMobileKey(String serialNumber, String gateUid, String gateName, String gateDescription,
                          int gateType, boolean emergency, boolean alwaysOpen, boolean openOnPrivacy,
                          boolean takeOwnership, boolean resetOwnership, byte[] keyRawData) {
        super(gateUid, gateName, gateDescription, gateType, emergency, alwaysOpen, openOnPrivacy,
                takeOwnership, resetOwnership, keyRawData);
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
