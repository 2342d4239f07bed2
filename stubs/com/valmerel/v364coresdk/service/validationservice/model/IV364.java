// Stand-in for the V364 SDK (not served here): a V364 controller on the network.
package com.valmerel.v364coresdk.service.validationservice.model;

public interface IV364 {
}
