// Stand-in for the V364 SDK (not served here): a lock's mobile credential data found by a scan (type only).
package com.valmerel.v364coresdk.service.scanservice.model;

public interface IMobileCredentialScanInfo {
}
