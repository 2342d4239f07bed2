// Stand-in for the V364 SDK (not served here): enrols this app's user on V364s and validates F9000
// keys on them.
package com.valmerel.v364coresdk.service.validationservice;

import com.valmerel.v364coresdk.service.firmwareupdate.model.IFirmwareUpdateEvent;
import com.valmerel.v364coresdk.service.model.IUserIdentity;
import com.valmerel.v364coresdk.service.scanservice.model.IKeyScanInfo;
import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationException;
import com.valmerel.v364coresdk.service.validationservice.model.IActivationPinCodeEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IF9000Application;
import com.valmerel.v364coresdk.service.validationservice.model.IPollingEvent;
import com.valmerel.v364coresdk.service.validationservice.model.IV364;
import com.valmerel.v364coresdk.service.validationservice.model.IValidationResult;

public interface IKeyValidationService {
    /** Throws ContextException when the SDK has no Android context. */
    IUserIdentity getUserIdentity();

    IV364 getV364(String address) throws KeyValidationException;

    void enrollUser(IV364 v364, String regCode) throws KeyValidationException;

    void enrollUser(IV364 v364) throws KeyValidationException;

    int getEncoderId(IV364 v364) throws KeyValidationException;

    void disableFwUpgrade(IV364 v364) throws KeyValidationException;

    void startPolling(IV364 v364, IPollingEvent pollingEvent) throws KeyValidationException;

    void stopPolling() throws KeyValidationException;

    boolean isPollingRunning();

    IF9000Application keyConnect(IKeyScanInfo keyScanInfo) throws KeyValidationException;

    IValidationResult doValidation(IV364 v364, IF9000Application f9000Application,
                                   IFirmwareUpdateEvent firmwareUpdateEvent,
                                   IActivationPinCodeEvent activationPinCodeEvent) throws KeyValidationException;
}
