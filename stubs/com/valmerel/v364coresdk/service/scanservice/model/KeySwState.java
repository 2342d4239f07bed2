// Stand-in for the V364 SDK (not served here): the software an F9000 key runs.
package com.valmerel.v364coresdk.service.scanservice.model;

public enum KeySwState {
    APPLICATION,
    BOOTLOADER
}
