/*
 * Holds the prefixes that group channel method names by service; scan calls start with "SCAN_".
 */
package com.valmerel.v364plugin.v364sdk;

public class FlutterServiceConstants {
    public static final String SCAN_SERVICES_PREFIX = "SCAN_";
    public static final String VALIDATION_SERVICES_PREFIX = "KEY_VALIDATION_";
    public static final String PREFERENCES_SERVICES_PREFIX = "PREFERENCES_";
}
