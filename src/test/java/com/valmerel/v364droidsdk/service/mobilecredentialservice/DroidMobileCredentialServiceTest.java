/*
 * Checks that mobile keys given to the credential service land in the scan manager's key chain one
 * for one, in the order they were added, each carrying the serial number passed in and every field
 * of its platform key.
 */
package com.valmerel.v364droidsdk.service.mobilecredentialservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valmerel.v364coresdk.core.keychain.MobileCredential;
import com.valmerel.v364coresdk.core.platformservice.model.MobileKey;
import com.valmerel.v364coresdk.model.btproduct.BTProductFactory;
import com.valmerel.v364coresdk.model.v364.V364Factory;
import com.valmerel.v364droidsdk.AndroidContext;
import com.valmerel.v364droidsdk.core.keychain.model.DroidMobileKey;
import com.valmerel.v364droidsdk.service.model.DroidUserIdentity;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerService;
import com.valmerel.v364droidsdk.service.scanservice.DroidScanManagerServiceFactory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroidMobileCredentialServiceTest {
    @Test
    public void platformKeysLandInTheScanManagersKeyChainFieldForField() throws Exception {
        // The Android context is set before any of the services below is built.
        AndroidContext.setContext(RuntimeEnvironment.getApplication());
        DroidScanManagerService scanManager = new DroidScanManagerServiceFactory().createScanManager();
        DroidMobileCredentialService service = new DroidMobileCredentialService(scanManager, new V364Factory(),
                DroidUserIdentity.load(RuntimeEnvironment.getApplication()), new BTProductFactory());
        // The two keys have every boolean flipped between them and raw data of different lengths,
        // so a field copied into the wrong getter shows up in one key or the other.
        MobileKey[] platformKeys = {
                new MobileKey("gate-1", "Main gate", "North", 1, true, false, true, false, true, new byte[]{1, 2}),
                new MobileKey("gate-2", "Garage", "South", 2, false, true, false, true, false, new byte[]{3})};

        for (MobileKey platformKey : platformKeys) {
            // Both keys are added under one serial number, which each key chain entry must then
            // carry.
            service.addMobileKey("SN-7", platformKey);
        }

        List<MobileCredential> keyChain = scanManager.getKeyChain().getMobileCredentials();
        // Exactly two entries: the chain holds the added keys and nothing else.
        assertEquals(2, keyChain.size());
        for (int i = 0; i < 2; i++) {
            // The cast also checks that the service stores DroidMobileKey entries; any other type
            // fails here with a ClassCastException.
            DroidMobileKey key = (DroidMobileKey) keyChain.get(i);
            MobileKey expected = platformKeys[i];
            assertEquals("SN-7", key.getSerialNumber());
            assertEquals(expected.getGateUid(), key.getGateUid());
            assertEquals(expected.getGateName(), key.getGateName());
            assertEquals(expected.getGateDescription(), key.getGateDescription());
            assertEquals(expected.getGateType(), key.getGateType());
            // The five flags are compared as one list, so a failure shows all of them at once, in
            // the order emergency, alwaysOpen, openOnPrivacy, takeOwnership, resetOwnership.
            assertEquals(List.of(expected.isEmergency(), expected.isAlwaysOpen(), expected.isOpenOnPrivacy(),
                            expected.isTakeOwnership(), expected.isResetOwnership()),
                    List.of(key.isEmergency(), key.isAlwaysOpen(), key.isOpenOnPrivacy(),
                            key.isTakeOwnership(), key.isResetOwnership()));
            // Raw bytes are compared by content, so the same array and a copy both pass.
            assertArrayEquals(expected.getKeyRawData(), key.getKeyRawData());
        }
    }
}
