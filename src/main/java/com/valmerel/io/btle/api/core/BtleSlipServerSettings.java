package com.valmerel.io.btle.api.core;

/**
 * What a SLIP server session is started with. The session hands both parts to its GATT IO handler
 * factory as they are.
 */
public class BtleSlipServerSettings {
    private final Object gattConfiguration;
    private final Object connectionSettings;

    public BtleSlipServerSettings(Object gattConfiguration, Object connectionSettings) {
        this.gattConfiguration = gattConfiguration;
        this.connectionSettings = connectionSettings;
    }

    public Object getGattConfiguration() {
        return gattConfiguration;
    }

    public Object getConnectionSettings() {
        return connectionSettings;
    }
}
