// Stand-in for the V364 SDK (not served here): what a scan tells of one F9000 key.
package com.valmerel.v364coresdk.service.scanservice.model;

public interface IKeyScanInfo {
    String getName();

    String getUuid();

    KeySwState getKeySwState();
}
