/*
 * Android-specific MobileCredentialService that fills the inherited fields from its constructor
 * arguments and takes the key chain from the scan manager service. It installs a mapper that turns
 * a serial-number string plus a platform MobileKey into a DroidMobileKey.
 */
package com.valmerel.v364droidsdk.service.mobilecredentialservice;

import com.valmerel.v364coresdk.core.keychain.MobileCredential;
import com.valmerel.v364coresdk.core.platformservice.model.MobileKey;
import com.valmerel.v364coresdk.model.btproduct.BTProductFactory;
import com.valmerel.v364coresdk.model.v364.V364Factory;
import com.valmerel.v364coresdk.service.mobilecredentialservice.impl.MobileCredentialService;
import com.valmerel.v364droidsdk.core.keychain.model.DroidMobileKey;
import com.valmerel.v364droidsdk.service.model.DroidUserIdentity;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerService;

public class DroidMobileCredentialService extends MobileCredentialService {

    public DroidMobileCredentialService(DroidScanManagerService droidScanManagerService,
                                        V364Factory v364Factory,
                                        DroidUserIdentity userIdentity,
                                        BTProductFactory btProductFactory) {
        super();
        this.scanManagerService = droidScanManagerService;
        // The key chain is not a separate argument; it is read from the scan manager service
        // passed in.
        this.keyChain = droidScanManagerService.getKeyChain();
        this.btProductFactory = btProductFactory;
        this.v364Factory = v364Factory;
        // The method reference fills the mapper slot, so the base class converts keys by calling
        // toMobileKey.
        this.iMobileCredentialKeyMapper = this::toMobileKey;
        this.userIdentity = userIdentity;

    }

    /**
     * Puts sn first, then passes each gate field and flag of mobileKey one to one, ending with its
     * raw key data.
     */
    private MobileCredential toMobileKey(String sn, MobileKey mobileKey) {
        return new DroidMobileKey(
                sn,
                mobileKey.getGateUid(),
                mobileKey.getGateName(),
                mobileKey.getGateDescription(),
                mobileKey.getGateType(),
                mobileKey.isEmergency(),
                mobileKey.isAlwaysOpen(),
                mobileKey.isOpenOnPrivacy(),
                mobileKey.isTakeOwnership(),
                mobileKey.isResetOwnership(),
                mobileKey.getKeyRawData()
        );
    }
}
