// Stand-in for the V364 SDK (not served here): creates the key validation service.
package com.valmerel.v364droidsdk.service.validationservice;

import com.valmerel.v364coresdk.service.scanservice.IScanManagerService;
import com.valmerel.v364coresdk.service.validationservice.IKeyValidationService;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationErrorCode;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationException;
import com.valmerel.v364droidsdk.AndroidContext;

public class DroidKeyValidationServiceFactory {
    /** The stand-in reaches keys through its device world, so it does not use the scan manager. */
    public IKeyValidationService createKeyValidationService(IScanManagerService scanManagerService)
            throws KeyValidationException {
        if (AndroidContext.getContext() == null) {
            throw new KeyValidationException(KeyValidationErrorCode.CONTEXT_ERROR, "no Android context set");
        }
        return new DroidKeyValidationService();
    }
}
