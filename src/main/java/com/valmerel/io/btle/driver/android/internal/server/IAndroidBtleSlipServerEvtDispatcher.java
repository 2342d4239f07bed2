package com.valmerel.io.btle.driver.android.internal.server;

/**
 * Handed in by the session's caller: tells it when the server starts and stops.
 */
public interface IAndroidBtleSlipServerEvtDispatcher {
    void dispatchServerStartedEvent();

    void dispatchServerStoppedEvent();
}
