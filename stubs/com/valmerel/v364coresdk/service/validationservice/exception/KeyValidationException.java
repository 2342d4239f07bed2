// Stand-in for the V364 SDK (not served here): a key validation call that failed.
package com.valmerel.v364coresdk.service.validationservice.exception;

public class KeyValidationException extends Exception {
    private final KeyValidationErrorCode keyValidationError;

    public KeyValidationException(KeyValidationErrorCode keyValidationError, String message) {
        super(message);
        this.keyValidationError = keyValidationError;
    }

    public KeyValidationErrorCode getKeyValidationError() {
        return keyValidationError;
    }
}
