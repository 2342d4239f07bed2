// Stand-in for the V364 SDK (not served here): why a key validation call failed.
package com.valmerel.v364coresdk.service.validationservice.exception;

public enum KeyValidationErrorCode {
    CONTEXT_ERROR,
    V364_NOT_FOUND,
    WRONG_REG_CODE,
    USER_NOT_ENROLLED,
    POLLING_NOT_RUNNING,
    KEY_NOT_FOUND
}
