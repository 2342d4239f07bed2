// Stand-in for the V364 SDK (not served here): the base of the credential service. A subclass
// sets the fields; addMobileKey runs its mapper and puts the credential in its key chain.
package com.valmerel.v364coresdk.service.mobilecredentialservice.impl;

import com.valmerel.v364coresdk.core.keychain.KeyChain;
import com.valmerel.v364coresdk.core.keychain.MobileCredential;
import com.valmerel.v364coresdk.core.platformservice.model.MobileKey;
import com.valmerel.v364coresdk.model.btproduct.BTProductFactory;
import com.valmerel.v364coresdk.model.v364.V364Factory;
import com.valmerel.v364coresdk.service.model.IUserIdentity;
import com.valmerel.v364coresdk.service.scanservice.IScanManagerService;

public class MobileCredentialService {
    protected IScanManagerService scanManagerService;
    protected KeyChain keyChain;
    protected BTProductFactory btProductFactory;
    protected V364Factory v364Factory;
    protected IMobileCredentialKeyMapper iMobileCredentialKeyMapper;
    protected IUserIdentity userIdentity;

    public MobileCredentialService() {
    }

    public void addMobileKey(String serialNumber, MobileKey mobileKey) {
        keyChain.add(iMobileCredentialKeyMapper.map(serialNumber, mobileKey));
    }

    public interface IMobileCredentialKeyMapper {
        MobileCredential map(String serialNumber, MobileKey mobileKey);
    }
}
