// Stand-in for the V364 SDK (not served here): a connection to a key's bootloader.
package com.valmerel.v364coresdk.service.firmwareupdate.model;

public interface IBTBootloader {
}
