// Stand-in for the V364 SDK (not served here): a V364's request for the activation pin of a key.
package com.valmerel.v364coresdk.service.validationservice.model;

public interface IActivationPinRequested {
    int getPinLength();
}
