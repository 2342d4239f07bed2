package com.valmerel.io.btle.api.exception;

/**
 * The Bluetooth adapter, or its LE advertiser, is not there or not on.
 */
public class BtleAdapterNotPoweredException extends Exception {
    public BtleAdapterNotPoweredException(String message) {
        super(message);
    }
}
