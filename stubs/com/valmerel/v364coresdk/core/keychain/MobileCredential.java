// Stand-in for the V364 SDK (not served here): a credential that the key chain holds.
package com.valmerel.v364coresdk.core.keychain;

public interface MobileCredential {
}
