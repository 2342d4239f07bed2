// Stand-in for the V364 SDK (not served here): a mobile key as the credential platform hands it.
package com.valmerel.v364coresdk.core.platformservice.model;

public class MobileKey {
    private final String gateUid;
    private final String gateName;
    private final String gateDescription;
    private final int gateType;
    private final boolean emergency;
    private final boolean alwaysOpen;
    private final boolean openOnPrivacy;
    private final boolean takeOwnership;
    private final boolean resetOwnership;
    private final byte[] keyRawData;

    public MobileKey(String gateUid, String gateName, String gateDescription, int gateType,
                     boolean emergency, boolean alwaysOpen, boolean openOnPrivacy,
                     boolean takeOwnership, boolean resetOwnership, byte[] keyRawData) {
        this.gateUid = gateUid;
        this.gateName = gateName;
        this.gateDescription = gateDescription;
        this.gateType = gateType;
        this.emergency = emergency;
        this.alwaysOpen = alwaysOpen;
        this.openOnPrivacy = openOnPrivacy;
        this.takeOwnership = takeOwnership;
        this.resetOwnership = resetOwnership;
        this.keyRawData = keyRawData;
    }

    public String getGateUid() {
        return gateUid;
    }

    public String getGateName() {
        return gateName;
    }

    public String getGateDescription() {
        return gateDescription;
    }

    public int getGateType() {
        return gateType;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public boolean isAlwaysOpen() {
        return alwaysOpen;
    }

    public boolean isOpenOnPrivacy() {
        return openOnPrivacy;
    }

    public boolean isTakeOwnership() {
        return takeOwnership;
    }

    public boolean isResetOwnership() {
        return resetOwnership;
    }

    public byte[] getKeyRawData() {
        return keyRawData;
    }
}
