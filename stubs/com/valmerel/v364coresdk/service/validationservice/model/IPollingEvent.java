// Stand-in for the V364 SDK (not served here): what polling a V364 reports.
package com.valmerel.v364coresdk.service.validationservice.model;

import com.valmerel.v364coresdk.service.validationservice.exception.KeyValidationException;

public interface IPollingEvent {
    void onValidation(IValidationResult result);

    void onAutonomousModeChange(Boolean autonomousMode);

    void onError(KeyValidationException keyValidationException);
}
