// Stand-in for the V364 SDK (not served here): the credentials that this app holds.
package com.valmerel.v364coresdk.core.keychain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyChain {
    private final List<MobileCredential> mobileCredentials = new CopyOnWriteArrayList<>();

    public void add(MobileCredential mobileCredential) {
        mobileCredentials.add(mobileCredential);
    }

    public List<MobileCredential> getMobileCredentials() {
        return mobileCredentials;
    }
}
