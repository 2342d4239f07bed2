// Stand-in for the V364 SDK (not served here): the user of this app, as V364s enrol it.
package com.valmerel.v364coresdk.service.model;

public interface IUserIdentity {
    String getKeyValidationUUID();
}
