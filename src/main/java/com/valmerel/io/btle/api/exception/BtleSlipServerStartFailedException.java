/*
 * Carries an int failure code beside the usual message and cause, so callers can branch on
 * getFailureCode rather than on the text; every constructor takes the code first and stores it
 * unchanged.
 */
package com.valmerel.io.btle.api.exception;

/**
 * A SLIP server session that could not start, with the code of the failure.
 */
public class BtleSlipServerStartFailedException extends Exception {
    private final int failureCode;

    public BtleSlipServerStartFailedException(int failureCode, Throwable cause) {
        super(cause);
        this.failureCode = failureCode;
    }

    public BtleSlipServerStartFailedException(int failureCode, String message) {
        super(message);
        this.failureCode = failureCode;
    }

    public BtleSlipServerStartFailedException(int failureCode, String message, Throwable cause) {
        super(message, cause);
        this.failureCode = failureCode;
    }

    public int getFailureCode() {
        return failureCode;
    }
}
