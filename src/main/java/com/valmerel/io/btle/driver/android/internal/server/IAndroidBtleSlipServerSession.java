/*
 * A server session: started by init, queried with isActive, ended by close.
 */
package com.valmerel.io.btle.driver.android.internal.server;

import com.valmerel.io.btle.api.exception.BtleSlipServerStartFailedException;

public interface IAndroidBtleSlipServerSession {
    boolean isActive();

    void init() throws BtleSlipServerStartFailedException;

    void close();
}
