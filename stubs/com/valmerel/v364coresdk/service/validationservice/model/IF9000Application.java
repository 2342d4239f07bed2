// Stand-in for the V364 SDK (not served here): a connection to an F9000 key in application state.
package com.valmerel.v364coresdk.service.validationservice.model;

public interface IF9000Application {
}
