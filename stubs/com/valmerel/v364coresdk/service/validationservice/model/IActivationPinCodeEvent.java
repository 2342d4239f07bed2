// Stand-in for the V364 SDK (not served here): asks the app for a V364's activation pin.
package com.valmerel.v364coresdk.service.validationservice.model;

public interface IActivationPinCodeEvent {
    /** Returns the pin that the user typed. */
    String onActivationPinCodeRequested(IActivationPinRequested activationPinRequested);
}
